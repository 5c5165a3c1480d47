package com.velsadex.slib.db;

/**
 * Called by SDbSQLiteHelper while the database is being created or upgraded. The SDbQuery passed
 * in can create and drop tables only during these calls.
 */
public interface SOnDbEventHandler {
    void onCreate(SDbQuery db);
    void onUpgrade(SDbQuery db, int oldVersion, int newVersion);
}
