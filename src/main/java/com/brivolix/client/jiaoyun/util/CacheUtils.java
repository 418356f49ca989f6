/*
 * Finds cache and log directories under external or internal app storage, measures files and
 * folders, and formats byte counts as text. getFileSize walks a directory recursively through
 * getFolderSize, adds up per-file sizes from measureFile and turns the total into text with
 * formatSize. getCacheRoot picks the external cache when external storage is mounted and the
 * internal cache otherwise. Both directory helpers fall back to it when their own directory cannot
 * be created.
 */
package com.brivolix.client.jiaoyun.util;

import android.content.Context;
import android.os.Environment;

import com.brivolix.client.jiaoyun.application.JiaoYunApplication;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.text.DecimalFormat;

public class CacheUtils
{

    /**
     * Adds up file sizes depth-first; each nested folder contributes its own total through
     * recursion.
     */
    private static long getFolderSize(File file) throws Exception
    {

        long size = 0;

        File[] fileList = file.listFiles();

        for (int i = 0; i < fileList.length; i++)
        {

            if (fileList[i].isDirectory())
            {

                size += getFolderSize(fileList[i]);

            }
            else
            {

                size += measureFile(fileList[i]);

            }
        }
        return size;
    }

    public static String getImageCacheDir()
    {
        String pathDir = Environment.getExternalStorageDirectory() + "/JiaoYunBike/image/cache/";
        File dir = new File(pathDir);
        if (!dir.exists())
        {
            // Falls back to the app cache root when the directory is missing and either creating
            // it fails or external storage is not mounted. A directory that already exists is
            // returned as is.
            if (!dir.mkdirs() || !isExternalStorageMounted())
            {
                pathDir = getCacheRoot() + "/JiaoYunBike/image/cache/";
            }
        }
        return pathDir;
    }

    private static String formatSize(long size)
    {

        // At least two decimals are always printed, so 512 bytes becomes "512.00B" and 1536 bytes
        // becomes 1536 / 1024 = 1.5, printed as "1.50KB".
        DecimalFormat df = new DecimalFormat("#.00");

        String fileSizeString = null;

        if (size != 0)
        {

            // Units step by powers of 1024: below 1024 is bytes, below 1024 squared is KB, below
            // 1024 cubed is MB, and anything larger is GB.
            if (size < 1024)
            {

                fileSizeString = df.format((double) size) + "B";

            }
            else if (size < 1048576)
            {

                fileSizeString = df.format((double) size / 1024) + "KB";

            }
            else if (size < 1073741824)
            {

                fileSizeString = df.format((double) size / 1048576) + "MB";

            }
            else
            {

                fileSizeString = df.format((double) size / 1073741824) + "GB";

            }
        }
        else
        {

            fileSizeString = "0B";

        }
        return fileSizeString;
    }

    public static String getFileSize(String pathDir)
    {

        long blockSize = 0;
        File file = new File(pathDir);

        // Errors are only printed. The size then stays 0 and formats as "0B".
        try
        {

            if (file.isDirectory())
            {

                blockSize = getFolderSize(file);

            }
            else
            {

                blockSize = measureFile(file);

            }
        }
        catch (Exception e)
        {

            e.printStackTrace();

        }

        return formatSize(blockSize);
    }

    public static void writeToFile(String json, String filePath)
    {
        // Overwrites the file with the given text. The writer is closed by try-with-resources, and
        // failures are only printed.
        try (BufferedWriter out = new BufferedWriter(new FileWriter(filePath)))
        {
            out.write(json);
            out.flush();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private static long measureFile(File f) throws Exception
    {

        long size = 0;

        try
        {
            // Measuring a missing path creates it as an empty file and counts its size as 0.
            if (f.exists())
            {
                try (FileInputStream fis = new FileInputStream(f))
                {
                    size = fis.available();
                }
            }
            else
            {
                f.createNewFile();
            }
        }
        catch (Exception e)
        {
            // the size stays 0 when the file cannot be read or created
        }

        return size;
    }

    //获取日志目录路径
    public static String getLogDir()
    {
        //日志根目录
        String pathDir = getCacheRoot() + "/log/";

        //判断不存在,生成目录
        File dir = new File(pathDir);
        boolean isSdexist = true;
        if (!dir.exists())
        {
            isSdexist = dir.mkdirs();
        }
        // If the log directory cannot be created, the cache root itself is returned, without the
        // "/log/" suffix.
        if (!isSdexist)
        {
            pathDir = getCacheRoot();
        }
        return pathDir;
    }

    //获取缓存根目录路径
    private static String getCacheRoot()
    {
        Context context = JiaoYunApplication.getContext();
        File dirTemp = isExternalStorageMounted() ? context.getExternalCacheDir() : context.getCacheDir();

        // A null cache directory yields an empty string.
        return dirTemp == null ? "" : dirTemp.getPath();
    }

    private static boolean isExternalStorageMounted()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

}
