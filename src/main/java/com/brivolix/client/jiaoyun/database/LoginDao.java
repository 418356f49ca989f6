/*
 * Static helper for reading and writing LoginDB rows in the SQLite file jiaoyun_login.db through
 * one shared DbHelper. Each method catches every exception, logs it, and reports failure as null
 * or false instead of throwing. save checks whether a row with the item's id exists and then
 * chooses between update and insert.
 */
package com.brivolix.client.jiaoyun.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brivolix.client.jiaoyun.application.JiaoYunApplication;
import com.brivolix.client.jiaoyun.bean.LoginDB;
import com.brivolix.client.jiaoyun.extend.db.DbHelper;
import com.brivolix.client.jiaoyun.util.LogUtils;

public class LoginDao {

    private static final String TAG = LoginDao.class.getSimpleName();

    /**
     * Built during class initialisation from JiaoYunApplication.getContext(). The first use of
     * LoginDao must therefore come after the application's onCreate has stored the context.
     */
    private final static DbHelper db = DbHelper.create(JiaoYunApplication.getContext(),
            "jiaoyun_login.db", false, 1, new DbHelper.UpgradeListener() {
                @Override
                public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
                    Cursor cursor = sqLiteDatabase.rawQuery(//筛选数据
                            "SELECT name FROM sqlite_master WHERE type ='table' AND name != 'sqlite_sequence'",
                            null);

                    if (cursor != null) {
                        while (cursor.moveToNext()) {//筛选出所有的表名称并逐一删除
                            // Uses the table name read from the cursor's first column, such as
                            // DROP TABLE followed by that name.
                            sqLiteDatabase.execSQL("DROP TABLE " + cursor.getString(0));
                        }

                    }

                    // Closes the cursor after the loop so the query's resources are released even
                    // when no tables were found.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
    );

    /**
     * 通过id查询缓存
     *
     * @param id 主键
     * @return 查询到的缓存，失败时为null
     */
    public static LoginDB findById(String id) {
        try {
            // Any exception is logged and turned into a null return, so null can mean either an
            // error or whatever the helper returns when no row is found.
            return db.findById(id, LoginDB.class);
        } catch (Exception e) {
            LogUtils.log(TAG, "-findRowInfoById" + e.toString());
        }
        return null;
    }

    /**
     * 清空所有缓存
     */
    public static boolean clearAll() {
        try {
            // Removes every LoginDB row; true means only that no exception was thrown.
            db.deleteAll(LoginDB.class);
            return true;
        } catch (Exception e) {
            LogUtils.log(TAG, "-clearAllCache:" + e.toString());
        }
        return false;
    }


    /**
     * 根据id添加或更新缓存
     *
     * @param item 缓存对象数据
     */
    public static boolean save(LoginDB item) {
        try {
            // The id is turned into a string by concatenation, so a null id becomes the text null
            // and is looked up as such.
            LoginDB info = findById("" + item.getId());
            if (info != null) {
                // When a row exists, the result of update is returned directly. Otherwise the item
                // is inserted and true is returned.
                return update(item);
            } else {
                db.save(item);
            }
            return true;
        } catch (Exception e) {
            LogUtils.log(TAG, "-addListCache" + e.toString());
        }
        return false;
    }

    /**
     * 根据Id修改缓存
     */
    public static boolean update(LoginDB info) {
        try {
            // The where clause is built by concatenation: an id of 7 gives id = 7, and a null id
            // gives id = null.
            db.update(info, "id = " + info.getId());
            return true;
        } catch (Exception e) {
            LogUtils.log(TAG, "-updateRowInfoById" + e.toString());
        }
        return false;
    }

}
