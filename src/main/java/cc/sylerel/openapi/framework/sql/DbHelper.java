/*
 * Keeps saved accounts in a SQLite table keyed by uid, reached through one shared instance. init
 * must run first, because every other method goes through mHelper, which is null until then. save,
 * removeUser and resetPassword write to the table. getAllUser and getFirst read it back, newest
 * save first.
 */
package cc.sylerel.openapi.framework.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地账号数据库，每个uid一行，最近保存的排在最前
 */
public class DbHelper {
    private static final DbHelper INSTANCE = new DbHelper();
    private static final String TABLE = "user";

    private SQLiteOpenHelper mHelper;

    public static DbHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Uses the application context so the helper holds no Activity; the database file is
        // opened on the first get*Database call, not here.
        mHelper = new SQLiteOpenHelper(context.getApplicationContext(), "dkm_user.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // uid is the primary key, which is what lets replace in save swap out an existing
                // row instead of adding a second one.
                db.execSQL("CREATE TABLE " + TABLE + " (uid TEXT PRIMARY KEY, token TEXT, type TEXT, username TEXT, password TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * REPLACE删除旧行再插入，新行的rowid最大，所以按rowid倒序即最近保存在前
     */
    public void save(UserData userData) {
        ContentValues values = new ContentValues();
        values.put("uid", userData.uid);
        values.put("token", userData.token);
        values.put("type", userData.type);
        values.put("username", userData.username);
        values.put("password", userData.password);
        // For example, saving A, then B, then A again leaves two rows, read back as A then B.
        mHelper.getWritableDatabase().replace(TABLE, null, values);
    }

    public UserData getFirst() {
        List<UserData> list = getAllUser();
        // Returns null when no account is saved.
        return list.isEmpty() ? null : list.get(0);
    }

    public List<UserData> getAllUser() {
        List<UserData> list = new ArrayList<>();
        // Orders by rowid, highest first; see save for why this puts the newest save first.
        Cursor cursor = mHelper.getReadableDatabase().query(TABLE, null, null, null, null, null, "rowid DESC");
        try {
            while (cursor.moveToNext()) {
                list.add(new UserData(
                        cursor.getString(cursor.getColumnIndexOrThrow("uid")),
                        cursor.getString(cursor.getColumnIndexOrThrow("token")),
                        cursor.getString(cursor.getColumnIndexOrThrow("type")),
                        cursor.getString(cursor.getColumnIndexOrThrow("username")),
                        cursor.getString(cursor.getColumnIndexOrThrow("password"))));
            }
        } finally {
            // Closed in finally so that an exception thrown while reading rows still releases the
            // cursor.
            cursor.close();
        }
        return list;
    }

    public void removeUser(UserData userData) {
        // Matches on uid only; the other fields of userData are ignored, and an unknown uid
        // deletes nothing.
        mHelper.getWritableDatabase().delete(TABLE, "uid = ?", new String[]{userData.uid});
    }

    /**
     * 改密后旧token失效，清空token，下次快速登录用新密码
     */
    public void resetPassword(String uid, String password) {
        ContentValues values = new ContentValues();
        values.put("password", password);
        values.put("token", "");
        // An unknown uid updates no row and inserts none.
        mHelper.getWritableDatabase().update(TABLE, values, "uid = ?", new String[]{uid});
    }
}
