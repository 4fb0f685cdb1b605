/*
 * Wraps one SQLiteOpenHelper in a process-wide singleton. The helper creates both tables on the
 * first open at schema version 1, and onUpgrade does nothing. updateMessage writes SmsMessage rows
 * keyed by timestamp and number.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database: the operator's subscriber numbers and the SMS sent.
 */
public final class MainDB {

    private static MainDB instance;

    public final SQLiteOpenHelper helper;

    private MainDB(Context context) {
        // Building the helper doesn't open the file; onCreate runs on the first
        // getWritableDatabase or getReadableDatabase call.
        helper = new SQLiteOpenHelper(context, "main.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE subscriber (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT)");
                db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, text TEXT, timestamp INTEGER, status INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized MainDB getInstance(Context context) {
        if (instance == null) {
            // The application context lets the singleton outlive the activity or service that
            // first asks for it.
            instance = new MainDB(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Updates the row with the message's timestamp and number, or inserts the message.
     */
    public synchronized void updateMessage(SmsMessage message) {
        ContentValues values = new ContentValues();
        values.put("number", message.number);
        values.put("text", message.text);
        values.put("timestamp", message.timestamp);
        values.put("status", message.status);
        SQLiteDatabase db = helper.getWritableDatabase();
        String[] key = {String.valueOf(message.timestamp), message.number};
        // update returns the number of rows changed. 0 means no row has this timestamp and number
        // yet, so the message is inserted. Two messages with the same number and timestamp share
        // one row, and synchronized keeps the update and insert together on this instance.
        if (db.update("sms", values, "timestamp = ? AND number = ?", key) == 0) {
            db.insert("sms", null, values);
        }
    }
}
