package com.brivolix.client.jiaoyun.application;

import com.brivolix.client.jiaoyun.util.CacheUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/**
 * Writes each uncaught exception's stack trace into logDir as "<millis>.txt", then hands the
 * exception on to the handler installed before this one. A null logDir skips writing.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultHandler; // 系统默认的异常处理

    private String logDir;
    private String tag;

    public CrashHandler(String logDir, String tag) {
        this.logDir = logDir;
        this.tag = tag;
        // Read at construction, so this holds the handler installed before this one.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        long time = new Date().getTime();
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        ex.printStackTrace(printWriter);
        String errorStr = stringWriter.toString();
        printWriter.close();
        // Two crashes in the same millisecond get the same file name.
        String fileName = time + ".txt";

        if (logDir != null) {
            CacheUtils.writeToFile(errorStr, logDir + "/" + fileName);
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
