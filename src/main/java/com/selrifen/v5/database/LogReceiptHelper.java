package com.selrifen.v5.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local receipt table: a copy of each purchase kept until the server has it, keyed by
 * order id. All values go to SQLite as parameters.
 */
public class LogReceiptHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "com_gamota_log_receipt.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "log_receipt";
    private static final String KEY_ORDER_ID = "order_id";
    private static final String KEY_RECEIPT = "receipt";
    private static final String KEY_TIME = "time";

    public LogReceiptHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_ORDER_ID + " TEXT UNIQUE NOT NULL, " + KEY_RECEIPT + " TEXT, " + KEY_TIME + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    private static String key(String orderId) {
        return orderId != null ? orderId : "";
    }

    private static ContentValues values(LogReceipt log) {
        ContentValues values = new ContentValues();
        values.put(KEY_ORDER_ID, key(log.getOrderId()));
        values.put(KEY_RECEIPT, log.getReceipt());
        values.put(KEY_TIME, log.getTime());
        return values;
    }

    /** Inserts the row; a row already kept for the order id is replaced. */
    public long createLogReceipt(LogReceipt log) {
        return getWritableDatabase().insertWithOnConflict(TABLE, null, values(log), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Rewrites receipt and time of the row for the order id; returns the rows changed. */
    public int updateLogReceipt(LogReceipt log) {
        ContentValues values = values(log);
        values.remove(KEY_ORDER_ID);
        return getWritableDatabase().update(TABLE, values, KEY_ORDER_ID + " = ?", new String[]{key(log.getOrderId())});
    }

    /** The row for the order id, or a LogReceipt whose fields are "" when there is none. */
    public LogReceipt getLogReceipt(String orderId) {
        LogReceipt log = new LogReceipt();
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{KEY_ORDER_ID, KEY_RECEIPT, KEY_TIME},
                KEY_ORDER_ID + " = ?", new String[]{key(orderId)}, null, null, null, "1");
        try {
            if (cursor.moveToFirst()) {
                log.setOrderId(cursor.getString(0));
                log.setReceipt(cursor.isNull(1) ? "" : cursor.getString(1));
                log.setTime(cursor.isNull(2) ? "" : cursor.getString(2));
            }
        } finally {
            cursor.close();
        }
        return log;
    }

    public boolean isExistsReceiptLocal(String orderId) {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE, KEY_ORDER_ID + " = ?",
                new String[]{key(orderId)}) > 0;
    }

    public int deleteOrderId(String orderId) {
        return getWritableDatabase().delete(TABLE, KEY_ORDER_ID + " = ?", new String[]{key(orderId)});
    }
}
