/*
 * Is a process-wide singleton that init creates and getInstance returns. Each public method is
 * synchronized on it. Writes go through toValues, which flattens a User into columns. Reads go
 * through query, which rebuilds Users from the columns newest first by date. A login is stored as
 * a row with online = 1, and setLoginOut sets every such row back to 0.
 */
package com.lordazo.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lordazo.bean.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Keeps the merchant accounts in one SQLite table. At most one of them is online at a time.
 */
public class UserHelper extends SQLiteOpenHelper {

    private static final String TABLE = "user";
    /**
     * Stays null until init runs, so getInstance before init returns null.
     */
    private static UserHelper instance;

    private UserHelper(Context context) {
        // Schema version 1 with an empty onUpgrade, so a version bump would leave the table as it
        // is.
        super(context, "user.db", null, 1);
    }

    public static synchronized void init(Context context) {
        // Uses the application context so the helper does not hold an Activity. Calling init again
        // replaces the instance.
        instance = new UserHelper(context.getApplicationContext());
    }

    public static UserHelper getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Flags are stored as INTEGER 0 or 1, and date as epoch milliseconds or NULL.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, phone TEXT, name TEXT, avatar TEXT,"
                + " sex TEXT, token TEXT, online INTEGER, approval_status TEXT, home_approval_status TEXT,"
                + " shop_approval_status TEXT, purchased INTEGER, date INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The most recently stamped online user, or an offline empty User when nobody is online.
     */
    public synchronized User getOnLineUser() {
        // Ordered by date DESC with limit 1, so among several online rows the newest date wins.
        // SQLite sorts NULL dates last in this order.
        List<User> users = query("online = ?", new String[]{"1"}, "1");
        // An empty list yields a fresh offline User instead of null.
        return users.isEmpty() ? new User() : users.get(0);
    }

    public synchronized List<User> getAllUser() {
        return query(null, null, null);
    }

    public synchronized void setLoginOut() {
        ContentValues values = new ContentValues();
        values.put("online", 0);
        // Sets every online row offline in one update. Rows that are already offline are
        // untouched.
        getWritableDatabase().update(TABLE, values, "online = ?", new String[]{"1"});
    }

    public synchronized void insert(User user) {
        // CONFLICT_REPLACE overwrites the whole row that has the same id, so columns the given
        // User leaves null become NULL.
        getWritableDatabase().insertWithOnConflict(TABLE, null, toValues(user), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void update(User user) {
        // Matches on id only; when no row has that id, nothing is written.
        getWritableDatabase().update(TABLE, toValues(user), "id = ?", new String[]{String.valueOf(user.getId())});
    }

    private List<User> query(String selection, String[] args, String limit) {
        List<User> users = new ArrayList<>();
        // Every read is ordered newest first, including getAllUser.
        Cursor c = getReadableDatabase().query(TABLE, null, selection, args, null, null, "date DESC", limit);
        try {
            while (c.moveToNext()) {
                User user = new User();
                user.setId(c.getLong(c.getColumnIndex("id")));
                user.setPhone(c.getString(c.getColumnIndex("phone")));
                user.setName(c.getString(c.getColumnIndex("name")));
                user.setAvatar(c.getString(c.getColumnIndex("avatar")));
                user.setSex(c.getString(c.getColumnIndex("sex")));
                user.setToken(c.getString(c.getColumnIndex("token")));
                // Only the value 1 counts as online or purchased.
                user.setIsOnline(c.getInt(c.getColumnIndex("online")) == 1);
                user.setApprovalStatus(c.getString(c.getColumnIndex("approval_status")));
                user.setHomeApprovalStatus(c.getString(c.getColumnIndex("home_approval_status")));
                user.setShopApprovalStatus(c.getString(c.getColumnIndex("shop_approval_status")));
                user.setIsPurchased(c.getInt(c.getColumnIndex("purchased")) == 1);
                int dateIndex = c.getColumnIndex("date");
                // The date column is checked for NULL, since getLong would turn it into the epoch.
                user.setDate(c.isNull(dateIndex) ? null : new Date(c.getLong(dateIndex)));
                users.add(user);
            }
        } finally {
            c.close();
        }
        return users;
    }

    private static ContentValues toValues(User user) {
        ContentValues values = new ContentValues();
        values.put("id", user.getId());
        values.put("phone", user.getPhone());
        values.put("name", user.getName());
        values.put("avatar", user.getAvatar());
        values.put("sex", user.getSex());
        values.put("token", user.getToken());
        values.put("online", user.isNot() ? 0 : 1);
        values.put("approval_status", user.getApprovalStatus());
        values.put("home_approval_status", user.getHomeApprovalStatus());
        values.put("shop_approval_status", user.getShopApprovalStatus());
        values.put("purchased", user.getIsPurchased() ? 1 : 0);
        // A null date is stored as NULL rather than 0, which query turns back into null.
        values.put("date", user.getDate() == null ? null : user.getDate().getTime());
        return values;
    }
}
