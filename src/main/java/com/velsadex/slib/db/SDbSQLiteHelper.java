/*
 * Opens a SQLite database on demand through SQLiteOpenHelper, runs statements and queries for
 * SDbQuery, and passes database creation and version upgrades to an SOnDbEventHandler. exec and
 * query open the database first. That opening may itself trigger onCreate or onUpgrade, which give
 * the handler the SDbQuery so it can call createTable and dropTable on the database the event
 * supplies. Failures are kept as message text in mLastError.
 */
package com.velsadex.slib.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class SDbSQLiteHelper extends SQLiteOpenHelper {
    private static final String TAG = "SDbSQLiteHelper";

    private static final boolean DEBUG = false;

    public static final String ERROR_DB_CAN_NOT_OPEN = "Can NOT open database.";

    private SDbQuery mDbQuery;
    /**
     * The database passed to the latest onCreate or onUpgrade. createTable and dropTable use only
     * this one, because during those events getWritableDatabase has not yet returned and mDb is
     * still null.
     */
    private SQLiteDatabase mDbInEvent;

    /**
     * Set false while exec or query opens the database, so that an onCreate or onUpgrade fired by
     * that open does not close the database being opened.
     */
    private boolean mAllowClose = true;

    private SQLiteDatabase mDb;
    private SOnDbEventHandler mOnDbEventHandler;
    private String mLastError;

    SDbSQLiteHelper(Context context, SDbQuery dbQuery, String name, int version, SOnDbEventHandler onDbEventHandler) {
        super(context, name, null, version);
        mDbQuery = dbQuery;
        mOnDbEventHandler = onDbEventHandler;
        mAllowClose = true;
    }

    public String getError() {
        return mLastError;
    }

    /**
     * Reuses mDb until close clears it. A failed open returns false and leaves mDb null.
     */
    boolean open() {
        if (mDb == null) {
            try {
                mDb = getWritableDatabase();
            } catch (SQLException ex) {
                // mDb stays null, so the caller reports ERROR_DB_CAN_NOT_OPEN.
            }
        }
        return mDb != null;
    }

    @Override
    public void close() {
        // Clearing mDb makes the next open call getWritableDatabase again.
        super.close();
        if (mDb != null) {
            mDb = null;
        }
    }

    void createTable(String table, String content) {
        if (mDbInEvent == null) {
            return;
        }
        String sql = "CREATE TABLE " + table + " ( " + content + " );";
        mDbInEvent.execSQL(sql);
    }

    void dropTable(String table) {
        if (mDbInEvent == null) {
            return;
        }
        String sql = "DROP TABLE " + table + ";";
        mDbInEvent.execSQL(sql);
    }

    /**
     * Returns "" on success, or the exception message, which is also kept in mLastError.
     */
    String exec(String sql) {
        String error = "";

        mAllowClose = false;
        if (open()) {
            mAllowClose = true;
            try {
                mDb.execSQL(sql);
            } catch (SQLException ex) {
                mLastError = ex.getMessage();
                error = mLastError;
            }
        } else {
            mAllowClose = true;
            mLastError = ERROR_DB_CAN_NOT_OPEN;
            error = mLastError;
        }

        return error;
    }

    /**
     * Each row becomes a map from column name to text, and SQL NULL values map to null. Returns an
     * empty list when nothing matches, and null when the query or the open fails.
     */
    List<HashMap<String, String>> query(String sql) {
        List<HashMap<String, String>> result = null;

        mAllowClose = false;
        if (open()) {
            mAllowClose = true;
            Cursor cursor = null;
            try {
                result = new ArrayList<>();
                cursor = mDb.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    do {
                        HashMap<String, String> result_set = new HashMap<>();
                        for (int i = 0; i < cursor.getColumnCount(); i++) {
                            // A real value as text keeps all its digits, where getString keeps six.
                            result_set.put(cursor.getColumnName(i), cursor.getType(i) == Cursor.FIELD_TYPE_FLOAT
                                    ? String.valueOf(cursor.getDouble(i)) : cursor.getString(i));
                        }
                        result.add(result_set);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (SQLException ex) {
                if (cursor != null) {
                    cursor.close();
                }
                mLastError = ex.getMessage();
                result = null;
            }
        } else {
            mAllowClose = true;
            mLastError = ERROR_DB_CAN_NOT_OPEN;
        }

        return result;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        mDbInEvent = db;
        if (mOnDbEventHandler != null) {
            mOnDbEventHandler.onCreate(mDbQuery);
        }
        // Reached when the event did not come from an open inside exec or query; the database is
        // closed once the handler has run.
        if (mAllowClose) {
            close();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        mDbInEvent = db;
        if (mOnDbEventHandler != null) {
            mOnDbEventHandler.onUpgrade(mDbQuery, oldVersion, newVersion);
        }
        if (mAllowClose) {
            // Same as in onCreate: the database is closed unless this event came from an open
            // inside exec or query.
            close();
        }
    }
}
