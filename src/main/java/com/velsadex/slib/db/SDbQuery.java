/*
 * Builds SQL text from chained calls and runs it on SQLite through SDbSQLiteHelper. Rows come back
 * as lists of maps from column name to text. An SDbQuery picks the engine and creates the helper.
 * table() returns a Query that gathers where clauses, sort, limit, offset and distinct; insert,
 * update, delete or one of the reading methods then turns them into one statement. Every statement
 * that reaches the database closes the helper and clears the Query's where list, limit and offset,
 * so those apply to one statement only. The sort stays, and so does the distinct flag unless an
 * aggregate method clears it. Writes return an error text that is empty on success.
 */
package com.velsadex.slib.db;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SDbQuery {
    private static final String TAG = "SDbQuery";

    private static final boolean DEBUG = false;

    /**
     * Returned by raw when no helper exists, and by Query writes when the table or record is
     * missing.
     */
    public static final String ERROR_DB_NOT_READY = "Database is not ready yet.";

    private final String[] SUPPORTED_DB = new String[]{"sqlite"};
    /**
     * Defaults to "sqlite", so even when engine rejects a type the switches take the sqlite
     * branch. They then find no helper and fall back to their not-ready result.
     */
    private String mDbType = SUPPORTED_DB[0];

    private Context mContext;
    private String mDbName;
    private int mVersion;
    private SOnDbEventHandler mOnDbEventHandler;
    private SDbSQLiteHelper mSDbSQLiteHelper;

    public SDbQuery(Context context,
                    String dbName,
                    int version,
                    SOnDbEventHandler onDbEventHandler) {
        this(context, dbName, version, onDbEventHandler, "sqlite");
    }

    public SDbQuery(Context context,
                    String dbName,
                    int version,
                    SOnDbEventHandler onDbEventHandler,
                    String dbType) {
        mContext = context;
        mDbName = dbName;
        mVersion = version;
        mOnDbEventHandler = onDbEventHandler;
        engine(dbType);
    }

    /**
     * Matches dbType case-insensitively against SUPPORTED_DB, so "SQLite" selects "sqlite". An
     * unknown type logs a warning and keeps the previous type and helper. A null dbType throws at
     * toLowerCase.
     */
    public void engine(String dbType) {
        boolean isOK = false;
        for (String db : SUPPORTED_DB) {
            if (dbType.toLowerCase().equals(db)) {
                mDbType = db;
                isOK = true;
                break;
            }
        }

        if (!isOK) {
            Log.w(TAG, "DO NOT SUPPORT DB " + dbType);
            return;
        }

        isOK = false;
        switch (mDbType) {
            case "sqlite":
                // The helper receives this SDbQuery so its onCreate and onUpgrade handlers can
                // call createTable and dropTable on it.
                mSDbSQLiteHelper = new SDbSQLiteHelper(mContext, this, mDbName, mVersion, mOnDbEventHandler);
                isOK = true;
                break;

            default:
                break;
        }
        if (!isOK) {
            log("init " + dbType + " unsuccessful.");
        }
    }

    /**
     * content is the column list placed inside parentheses, so ("t", "id INTEGER, name TEXT")
     * gives "CREATE TABLE t ( id INTEGER, name TEXT );". The helper runs it only once an onCreate
     * or onUpgrade event has given it a database; before that the call does nothing.
     */
    public void createTable(String tableName, String content) {
        switch (mDbType) {
            case "sqlite":
                if (mSDbSQLiteHelper != null) {
                    mSDbSQLiteHelper.createTable(tableName, content);
                }
                break;

            default:
                log(ERROR_DB_NOT_READY);
                break;
        }
    }

    public void dropTable(String tableName) {
        switch (mDbType) {
            case "sqlite":
                if (mSDbSQLiteHelper != null) {
                    mSDbSQLiteHelper.dropTable(tableName);
                }
                break;

            default:
                log(ERROR_DB_NOT_READY);
                break;
        }
    }

    public Query table(String tableName) {
        return new Query(this, tableName);
    }

    /**
     * Runs a statement without reading rows. Returns "" on success, the SQLite error message on
     * failure, or ERROR_DB_NOT_READY when no helper was created.
     */
    public String raw(String sql) {
        String error = ERROR_DB_NOT_READY;

        switch (mDbType) {
            case "sqlite":
                if (mSDbSQLiteHelper != null) {
                    error = mSDbSQLiteHelper.exec(sql);
                }
                break;

            default:
                break;
        }

        return error;
    }

    /**
     * Null means there was no helper or the helper reported a failure; an empty list means the
     * query ran and matched nothing.
     */
    private List<HashMap<String, String>> query(String sql) {
        switch (mDbType) {
            case "sqlite":
                if (mSDbSQLiteHelper != null) {
                    return mSDbSQLiteHelper.query(sql);
                } else {
                    return null;
                }

            default:
                return null;
        }
    }

    /**
     * Private, but the nested Query calls it through finish after every statement.
     */
    private void close() {
        switch (mDbType) {
            case "sqlite":
                if (mSDbSQLiteHelper != null) {
                    mSDbSQLiteHelper.close();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Has an empty body, so every message passed here is dropped.
     */
    private static void log(String msg) {
    }

    // Doubles single quotes so a value can be placed inside a quoted SQL literal
    private static String escape(String val) {
        if (val == null) {
            return null;
        }
        // Doubles each quote, so O'Brien becomes O''Brien.
        return val.replace("'", "''");
    }

    // A quoted SQL literal, or NULL for a null value
    private static String literal(String val) {
        // null gives the bare keyword NULL, while a'b gives 'a''b'.
        return val == null ? "NULL" : "'" + escape(val) + "'";
    }

    /**
     * Holds the pieces of one statement for a single table. The setters return this so calls can
     * be chained, and state is reset by finish after each statement runs.
     */
    public static class Query {
        private SDbQuery mDb;
        private String mTable;
        private List<WhereClause> mWhereList;
        /**
         * A limit or offset of zero or less leaves that clause out of the SQL.
         */
        private int mOffset = 0;
        private int mLimit = 0;
        private String mSort = "";
        private boolean mDistinct = false;

        Query(SDbQuery db, String table) {
            mDb = db;
            mTable = table;
        }

        /**
         * With an empty operator the column text is used as the whole condition, so where("age >
         * 3") yields " WHERE age > 3".
         */
        public Query where(String col) {
            if (mWhereList == null) {
                mWhereList = new ArrayList<>();
            }
            List<WhereClause> whereList = new ArrayList<>();
            whereList.add(new WhereClause(col, "", ""));
            where(whereList);
            return this;
        }

        /**
         * Only val is quoted and escaped; col and op are inserted as written.
         */
        public Query where(String col, String op, String val) {
            if (mWhereList == null) {
                mWhereList = new ArrayList<>();
            }
            List<WhereClause> whereList = new ArrayList<>();
            whereList.add(new WhereClause(col, op, val));
            where(whereList);
            return this;
        }

        public Query where(List<WhereClause> whereList) {
            if (mWhereList == null) {
                mWhereList = new ArrayList<>();
            }
            // Clauses build up across where calls and are joined with AND until finish clears
            // them.
            mWhereList.addAll(whereList);
            return this;
        }

        public Query offset(int offset) {
            mOffset = offset;
            return this;
        }

        public Query limit(int limit) {
            mLimit = limit;
            return this;
        }

        /**
         * An empty col clears the sort. Any order other than "desc", in any case, sorts ascending,
         * so ("name", "DESC") gives " ORDER BY `name` DESC". finish does not reset this.
         */
        public Query orderBy(String col, String order) {
            mSort = "";
            if (!col.isEmpty()) {
                mSort = " ORDER BY `" + col + "` ";
                if (order.equalsIgnoreCase("desc")) {
                    mSort += "DESC";
                } else {
                    mSort += "ASC";
                }
            }
            return this;
        }

        public Query distinct() {
            mDistinct = true;
            return this;
        }

        /**
         * Appends the clauses in the order WHERE, ORDER BY, LIMIT, OFFSET. For example
         * where("a","=","x"), orderBy("a","asc"), limit(10) and offset(20) give " WHERE a = 'x'
         * ORDER BY `a` ASC LIMIT 10 OFFSET 20".
         */
        private String getCondition() {
            StringBuilder condition = new StringBuilder();
            if (mWhereList != null && !mWhereList.isEmpty()) {
                condition.append(" WHERE ");
                for (int i = 0; i < mWhereList.size(); i++) {
                    if (i > 0) {
                        condition.append(" AND ");
                    }
                    WhereClause where = mWhereList.get(i);
                    String col = where.column;
                    if (!where.op.isEmpty()) {
                        col += " " + where.op + " '" + escape(where.val) + "'";
                    }
                    condition.append(col);
                }
            }

            if (!mSort.isEmpty()) {
                condition.append(mSort);
            }
            if (mLimit > 0) {
                condition.append(" LIMIT ");
                condition.append(mLimit);
            }
            if (mOffset > 0) {
                condition.append(" OFFSET ");
                condition.append(mOffset);
            }

            return condition.toString();
        }

        /**
         * Closing after each statement makes the next one reopen the database. Sort and distinct
         * are left as they are.
         */
        private void finish() {
            mDb.close();
            mWhereList = null;
            mLimit = 0;
            mOffset = 0;
        }

        /**
         * Columns and values are appended in the same loop, so they stay paired in the map's
         * iteration order; {name=Ann, age=null} may give "INSERT INTO t (name,age) VALUES
         * ('Ann',NULL);". The database is not touched when the table or record is empty.
         */
        public String insert(HashMap<String, String> rec) {
            String error = ERROR_DB_NOT_READY;
            if (mDb == null || mTable == null || mTable.isEmpty() || rec == null || rec.isEmpty()) {
                return error;
            }

            String sql = "INSERT INTO " + mTable;
            StringBuilder rowStr = new StringBuilder();
            StringBuilder valStr = new StringBuilder();
            for (Map.Entry<String, String> entry : rec.entrySet()) {
                if (rowStr.length() > 0) {
                    rowStr.append(",");
                }
                rowStr.append(entry.getKey());

                if (valStr.length() > 0) {
                    valStr.append(",");
                }
                valStr.append(literal(entry.getValue()));
            }
            sql += " (" + rowStr.toString() + ") VALUES (" + valStr.toString() + ");";

            error = mDb.raw(sql);
            finish();
            return error;
        }

        /**
         * Builds one statement with a VALUES tuple per record, using the first record's keys as
         * the column list. Keys a later record lacks become NULL, and keys found only in later
         * records are ignored. So {a=1,b=2} then {a=3} gives "(a,b) VALUES ('1','2'),('3',NULL);".
         */
        public String insert(List<HashMap<String, String>> recs) {
            String error = ERROR_DB_NOT_READY;
            if (mDb == null || mTable == null || mTable.isEmpty() || recs == null || recs.isEmpty()) {
                return error;
            }

            String sql = "INSERT INTO " + mTable;
            StringBuilder rowStr = new StringBuilder();
            StringBuilder valStr = new StringBuilder();
            for (Map.Entry<String, String> entry : recs.get(0).entrySet()) {
                if (rowStr.length() > 0) {
                    rowStr.append(",");
                }
                rowStr.append(entry.getKey());

                if (valStr.length() > 0) {
                    valStr.append(",");
                }
                valStr.append(literal(entry.getValue()));
            }
            sql += " (" + rowStr.toString() + ") VALUES (" + valStr.toString() + ")";

            for (int i = 1; i < recs.size(); i++) {
                HashMap<String, String> rec = recs.get(i);
                valStr = new StringBuilder();
                // Values follow the first record's columns, whatever order this map keeps.
                for (String key : recs.get(0).keySet()) {
                    if (valStr.length() > 0) {
                        valStr.append(",");
                    }
                    valStr.append(literal(rec.get(key)));
                }
                sql += ",(" + valStr.toString() + ")";
            }
            sql += ";";
            error = mDb.raw(sql);
            finish();
            return error;
        }

        /**
         * The SET pairs come from rec. Everything after them comes from getCondition, so with no
         * where clause every row in the table is updated.
         */
        public String update(HashMap<String, String> rec) {
            String error = ERROR_DB_NOT_READY;
            if (mDb == null || mTable == null || mTable.isEmpty() || rec == null || rec.isEmpty()) {
                return error;
            }

            String sql = "UPDATE " + mTable + " SET ";
            StringBuilder sr = new StringBuilder();
            for (Map.Entry<String, String> entry : rec.entrySet()) {
                if (sr.length() > 0) {
                    sr.append(",");
                }
                sr.append(entry.getKey() + "=" + literal(entry.getValue()));
            }
            sql += sr.toString() + getCondition() + ";";

            error = mDb.raw(sql);
            finish();
            return error;
        }

        /**
         * With no where clause the statement is "DELETE FROM t;", which removes every row.
         */
        public String delete() {
            String error = ERROR_DB_NOT_READY;
            if (mDb == null || mTable == null || mTable.isEmpty()) {
                return error;
            }

            String sql = "DELETE FROM " + mTable;
            sql += getCondition() + ";";

            error = mDb.raw(sql);
            finish();
            return error;
        }

        /**
         * Selects just this column with first, and returns null when no row matches or the query
         * failed.
         */
        public String value(String col) {
            List<String> colList = new ArrayList<>();
            colList.add(col);
            HashMap<String, String> result = first(colList);
            String val = null;
            if (result != null) {
                val = result.get(col);
            }
            return val;
        }

        public List<HashMap<String, String>> get(List<String> colList) {
            return query(colList);
        }

        /**
         * A null column list makes query select "*".
         */
        public List<HashMap<String, String>> get() {
            return get(null);
        }

        /**
         * Forces LIMIT 1, replacing any limit set before; finish clears it again after the query.
         */
        public HashMap<String, String> first(List<String> colList) {
            limit(1);
            List<HashMap<String, String>> result = query(colList);
            if (result == null || result.size() < 1) {
                return null;
            }
            return result.get(0);
        }

        public HashMap<String, String> first() {
            return first(null);
        }

        /**
         * The expression, for example "COUNT(DISTINCT name)", is both the selected column and the
         * key read back from the row. Distinct is cleared first so query does not also emit SELECT
         * DISTINCT. A missing or non-integer result gives 0.
         */
        public int count(String col) {
            List<String> colList = new ArrayList<>();
            String func = mDistinct? "COUNT(" + "DISTINCT ": "COUNT(";
            mDistinct = false;
            String key = func + col + ")";
            colList.add(key);
            List<HashMap<String, String>> result = query(colList);
            if (result == null || result.size() < 1) {
                return 0;
            }
            HashMap<String, String> map = result.get(0);
            if (map == null) {
                return 0;
            }
            int data = 0;
            try {
                data = Integer.valueOf(map.get(key));
            } catch (Exception ex) {
            }
            return data;
        }

        /**
         * Same pattern as count, read as a double. SUM over no matching rows yields NULL, which
         * fails to parse and returns 0.
         */
        public double sum(String col) {
            List<String> colList = new ArrayList<>();
            String func = mDistinct? "SUM(" + "DISTINCT ": "SUM(";
            mDistinct = false;
            String key = func + col + ")";
            colList.add(key);
            List<HashMap<String, String>> result = query(colList);
            if (result == null || result.size() < 1) {
                return 0;
            }
            HashMap<String, String> map = result.get(0);
            if (map == null) {
                return 0;
            }
            double data = 0;
            try {
                data = Double.valueOf(map.get(key));
            } catch (Exception ex) {
            }
            return data;
        }

        /**
         * Returns 0 for an empty match as well as for a real maximum of 0; the two cannot be told
         * apart.
         */
        public double max(String col) {
            List<String> colList = new ArrayList<>();
            String func = mDistinct? "MAX(" + "DISTINCT ": "MAX(";
            mDistinct = false;
            String key = func + col + ")";
            colList.add(key);
            List<HashMap<String, String>> result = query(colList);
            if (result == null || result.size() < 1) {
                return 0;
            }
            HashMap<String, String> map = result.get(0);
            if (map == null) {
                return 0;
            }
            double data = 0;
            try {
                data = Double.valueOf(map.get(key));
            } catch (Exception ex) {
            }
            return data;
        }

        /**
         * Same pattern as max, so an empty match also returns 0.
         */
        public double min(String col) {
            List<String> colList = new ArrayList<>();
            String func = mDistinct? "MIN(" + "DISTINCT ": "MIN(";
            mDistinct = false;
            String key = func + col + ")";
            colList.add(key);
            List<HashMap<String, String>> result = query(colList);
            if (result == null || result.size() < 1) {
                return 0;
            }
            HashMap<String, String> map = result.get(0);
            if (map == null) {
                return 0;
            }
            double data = 0;
            try {
                data = Double.valueOf(map.get(key));
            } catch (Exception ex) {
            }
            return data;
        }

        /**
         * Builds, for example, "SELECT DISTINCT city FROM t;" after distinct() and get(["city"]).
         * Returns null without touching the database when there is no table; distinct stays set
         * after the call.
         */
        private List<HashMap<String, String>> query(List<String> colList) {
            if (mDb == null || mTable == null || mTable.isEmpty()) {
                return null;
            }

            String columns = "*";
            if (colList != null) {
                StringBuilder sr = new StringBuilder();
                for (String col : colList) {
                    if (sr.length() > 0) {
                        sr.append(",");
                    }
                    sr.append(col);
                }
                columns = sr.toString();
            }
            String sql = mDistinct? "SELECT " + "DISTINCT ": "SELECT ";
            sql += columns + " FROM " + mTable;
            sql += getCondition() + ";";
            log(sql);
            List<HashMap<String, String>> result = mDb.query(sql);
            finish();
            return result;
        }
    }

    /**
     * The two-argument constructor uses "=". The fields have package access and are read directly
     * by Query.getCondition.
     */
    public static class WhereClause {
        String column;
        String op;
        String val;

        public WhereClause(String column, String op, String val) {
            this.column = column;
            this.op = op;
            this.val = val;
        }

        public WhereClause(String column, String val) {
            this.column = column;
            this.op = "=";
            this.val = val;
        }
    }
}
