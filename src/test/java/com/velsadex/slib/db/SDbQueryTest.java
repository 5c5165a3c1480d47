/*
 * Exercises SDbQuery, a chained query builder over an SQLite file, test.db. The open helper builds
 * one with a version and a handler whose create and upgrade callbacks log to mEvents and build the
 * items table. The tests insert rows from string maps and read them back with where, orderBy,
 * limit, offset, distinct and the aggregates, then update and delete; the write calls return an
 * empty string on success and error text otherwise. Reopening with the same version keeps the
 * stored rows and logs no create, and a higher version runs the upgrade.
 */
package com.velsadex.slib.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.velsadex.period.Statics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/** The SQLite query builder. */
@RunWith(RobolectricTestRunner.class)
public class SDbQueryTest {
    private final List<String> mEvents = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Statics.reset();
    }

    private SDbQuery open(int version) {
        // Each call makes a new query object on the same file; only the version decides whether
        // the handler's upgrade is run.
        return new SDbQuery(RuntimeEnvironment.getApplication(), "test.db", version, new SOnDbEventHandler() {
            @Override
            public void onCreate(SDbQuery db) {
                mEvents.add("create");
                // The column list is written as SQL after the table name, and id is generated, so
                // records never supply it.
                db.createTable("items", "id INTEGER PRIMARY KEY AUTOINCREMENT, name varchar(20), qty int");
            }

            @Override
            public void onUpgrade(SDbQuery db, int oldVersion, int newVersion) {
                mEvents.add("upgrade " + oldVersion + ">" + newVersion);
                db.dropTable("items");
                db.createTable("items", "id INTEGER PRIMARY KEY AUTOINCREMENT, name varchar(20), qty int");
            }
        });
    }

    /**
     * Every value is passed as a string, qty included, and the builder takes text for all columns.
     */
    private static HashMap<String, String> rec(String name, int qty) {
        HashMap<String, String> r = new HashMap<>();
        r.put("name", name);
        r.put("qty", "" + qty);
        return r;
    }

    private static List<String> names(List<HashMap<String, String>> rows) {
        List<String> out = new ArrayList<>();
        for (HashMap<String, String> r : rows) {
            out.add(r.get("name"));
        }
        return out;
    }

    @Test
    public void storesQueriesUpdatesAndDeletes() {
        SDbQuery db = open(1);
        // The apostrophe in the name must not break the insert statement.
        assertEquals("", db.table("items").insert(rec("O'Brien", 3)));
        assertEquals("", db.table("items").insert(Arrays.asList(rec("apple", 5), rec("pear", 2), rec("fig", 5))));
        assertEquals(Arrays.asList("create"), mEvents);

        // Sorting names as text puts the capital O before lower-case letters, so O'Brien comes
        // first.
        assertEquals(Arrays.asList("O'Brien", "apple", "fig", "pear"),
                names(db.table("items").orderBy("name", "asc").get()));
        assertEquals("3", db.table("items").where("name", "=", "O'Brien").value("qty"));
        // Two rows have qty 5, and ordering by id makes first() pick apple, which was inserted
        // before fig.
        assertEquals("apple", db.table("items").where("qty", "=", "5").orderBy("id", "asc").first().get("name"));
        assertEquals(4, db.table("items").count("id"));
        // 3 + 5 + 2 + 5 = 15.
        assertEquals(15, db.table("items").sum("qty"), 0);
        assertEquals(5, db.table("items").max("qty"), 0);
        assertEquals(2, db.table("items").min("qty"), 0);

        HashMap<String, String> change = new HashMap<>();
        change.put("qty", "9");
        assertEquals("", db.table("items").where("name", "=", "pear").update(change));
        assertEquals("9", db.table("items").where("name", "=", "pear").value("qty"));
        // Deleting qty 5 removes apple and fig, which leaves O'Brien and the updated pear.
        assertEquals("", db.table("items").where("qty", "=", "5").delete());
        assertEquals(Arrays.asList("O'Brien", "pear"), names(db.table("items").orderBy("id", "asc").get()));

        // Stored rows outlive the query object and are read by a new one.
        assertEquals(2, open(1).table("items").count("id"));
        // The reopen logs no second create, so the table found in the file is used as it is.
        assertEquals(Arrays.asList("create"), mEvents);
    }

    @Test
    public void clauseRules() {
        SDbQuery db = open(1);
        // The quantities are 1, 2, 2, 3 and 4.
        db.table("items").insert(Arrays.asList(rec("a", 1), rec("b", 2), rec("c", 2), rec("d", 3), rec("e", 4)));

        // Several where clauses are joined by AND; a bare clause goes in as written.
        assertEquals(Arrays.asList("b", "c"),
                names(db.table("items").where("qty", ">=", "2").where("qty", "<", "3").orderBy("id", "asc").get()));
        assertEquals(Arrays.asList("a"), names(db.table("items").where("name IN ('a', 'z')").get()));
        // Descending by qty with limit 2 gives e (4) and then d (3).
        assertEquals(Arrays.asList("e", "d"), names(db.table("items").orderBy("qty", "desc").limit(2).get()));
        // Offset 1 skips a, then limit 2 takes b and c.
        assertEquals(Arrays.asList("b", "c"), names(db.table("items").orderBy("id", "asc").limit(2).offset(1).get()));
        assertEquals(5, db.table("items").count("qty"));
        // The distinct quantities are 1, 2, 3 and 4: four values summing to 10, against five rows
        // summing to 12 without distinct.
        assertEquals(4, db.table("items").distinct().count("qty"));
        assertEquals(10, db.table("items").distinct().sum("qty"), 0);
        // Real values and totals past the int range come back as they are.
        assertEquals(1.5, db.table("items").sum("qty / 8.0"), 0);
        // 4 * 1500000000 = 6e9 lies past the int range but is returned whole.
        assertEquals(6e9, db.table("items").max("qty * 1500000000"), 0);
        assertEquals(4000000.25, db.table("items").max("qty * 1000000 + 0.25"), 0);

        // Later records of a batch go into the first record's columns, whatever their key order.
        LinkedHashMap<String, String> nameFirst = new LinkedHashMap<>();
        nameFirst.put("name", "f");
        nameFirst.put("qty", "6");
        // If values were taken by position in each record's own key order, f's qty would not read
        // back as 6.
        assertEquals("", db.table("items").insert(Arrays.asList(rec("g", 7), nameFirst)));
        assertEquals("6", db.table("items").where("name", "=", "f").value("qty"));

        // A quote in a value stays inside the literal.
        assertEquals(0, db.table("items").where("name", "=", "a' OR '1'='1").count("id"));
        // No row gives null; a bad statement returns the error text.
        assertNull(db.table("items").where("name", "=", "zz").value("qty"));
        // An empty record gives the builder's ERROR_DB_NOT_READY text rather than an exception.
        assertEquals(SDbQuery.ERROR_DB_NOT_READY, db.table("items").insert(new HashMap<String, String>()));
        // Deleting from a missing table returns non-empty error text.
        assertFalse(db.table("nothing").delete().isEmpty());

        // A new version runs the upgrade, which may drop and create tables.
        SDbQuery v2 = open(2);
        // The upgrade dropped and recreated items, so the rows stored under version 1 are gone.
        assertEquals(0, v2.table("items").count("id"));
        assertEquals(Arrays.asList("create", "upgrade 1>2"), mEvents);
    }
}
