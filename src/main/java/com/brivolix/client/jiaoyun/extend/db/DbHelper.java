package com.brivolix.client.jiaoyun.extend.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * A small object store over SQLite: a table per class, named after it, a column per field, and
 * the field "id" as the key.
 */
public class DbHelper {

    private static final String TAG = DbHelper.class.getSimpleName();

    public interface UpgradeListener {
        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    private final SQLiteOpenHelper openHelper;
    private final boolean debug;

    private DbHelper(Context context, String name, boolean debug, int version, final UpgradeListener listener) {
        this.debug = debug;
        this.openHelper = new SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                if (listener != null) {
                    listener.onUpgrade(db, oldVersion, newVersion);
                }
            }
        };
    }

    public static DbHelper create(Context context, String name, boolean debug, int version, UpgradeListener listener) {
        return new DbHelper(context, name, debug, version, listener);
    }

    public <T> T findById(Object id, Class<T> type) throws Exception {
        SQLiteDatabase db = tableFor(type);
        Cursor cursor = db.rawQuery("SELECT * FROM " + type.getSimpleName() + " WHERE id = ?",
                new String[]{String.valueOf(id)});
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            T item = type.newInstance();
            for (Field field : fields(type)) {
                int index = cursor.getColumnIndex(field.getName());
                if (index >= 0 && !cursor.isNull(index)) {
                    field.set(item, read(cursor, index, field.getType()));
                }
            }
            return item;
        } finally {
            cursor.close();
        }
    }

    public void save(Object item) throws Exception {
        long row = tableFor(item.getClass()).insertOrThrow(item.getClass().getSimpleName(), null, values(item));
        log("save " + item.getClass().getSimpleName() + " row " + row);
    }

    public void update(Object item, String where) throws Exception {
        int rows = tableFor(item.getClass()).update(item.getClass().getSimpleName(), values(item), where, null);
        log("update " + item.getClass().getSimpleName() + " where " + where + ": " + rows);
    }

    public void deleteAll(Class<?> type) throws Exception {
        int rows = tableFor(type).delete(type.getSimpleName(), null, null);
        log("deleteAll " + type.getSimpleName() + ": " + rows);
    }

    private SQLiteDatabase tableFor(Class<?> type) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(type.getSimpleName()).append(" (");
        List<Field> fields = fields(type);
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            sql.append(i == 0 ? "" : ", ").append(field.getName()).append(' ').append(columnType(field.getType()));
            if ("id".equals(field.getName())) {
                sql.append(" PRIMARY KEY");
            }
        }
        db.execSQL(sql.append(')').toString());
        return db;
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static String columnType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        return "TEXT";
    }

    private static ContentValues values(Object item) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field field : fields(item.getClass())) {
            Object value = field.get(item);
            if (value == null) {
                values.putNull(field.getName());
            } else if (value instanceof Boolean) {
                values.put(field.getName(), (Boolean) value ? 1 : 0);
            } else {
                values.put(field.getName(), value.toString());
            }
        }
        return values;
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        }
        return cursor.getString(index);
    }

    private void log(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }
}
