/*
 * The storage rules that the login history rests on: DbHelper builds the tables that fit its
 * version and drops and recreates them on upgrade; the 1.x account store's blank-key XOR coding
 * (SecurityUtil with UserDao's blank key) leaves text as it is and decodes back.
 */
package cn.uc.gamesdk.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.uc.gamesdk.security.SecurityUtil;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric gives DbHelper a real SQLite database on the host.
 */
@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    /**
     * The last two numbers give the versions that hold each table, as the assertions below bear
     * out. "kept" (0, -1) is in versions 1 and 2, "old_only" (1, 1) is only in 1, and "since_two"
     * (2, -1) is only in 2.
     */
    private static final ArrayList<TableSpec> TABLES = new ArrayList<TableSpec>(Arrays.asList(
            new TableSpec("CREATE TABLE kept (v TEXT)", "DROP TABLE IF EXISTS kept", 0, -1),
            new TableSpec("CREATE TABLE old_only (v TEXT)", "DROP TABLE IF EXISTS old_only", 1, 1),
            new TableSpec("CREATE TABLE since_two (v TEXT)", "DROP TABLE IF EXISTS since_two", 2, -1)));

    /**
     * Every open uses the same file, so later opens see what earlier ones wrote. Only the version
     * argument decides between keeping the data and upgrading.
     */
    private static DbHelper open(Context ctx, int version) {
        return new DbHelper(ctx, "TestDb", TABLES, version, "helper_test.db", "/ucgamesdk/db", new byte[0]);
    }

    private static String tables(DbHelper db) {
        // Tables whose names start with "android" are left out, so only TABLES' own appear,
        // sorted.
        Cursor c = db.getDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'android%' ORDER BY name", null);
        StringBuilder names = new StringBuilder();
        while (c.moveToNext()) {
            // A comma goes only before the second and later names, giving for example
            // "kept,old_only".
            names.append(names.length() > 0 ? "," : "").append(c.getString(0));
        }
        c.close();
        return names.toString();
    }

    private static long rows(DbHelper db) {
        return android.database.DatabaseUtils.queryNumEntries(db.getDatabase(), "kept");
    }

    @Test
    public void createsTheTablesOfItsVersionKeepsDataAndRecreatesOnUpgrade() {
        Context ctx = RuntimeEnvironment.getApplication();
        DbHelper v1 = open(ctx, 1);
        assertEquals("kept,old_only", tables(v1));
        ContentValues row = new ContentValues();
        row.put("v", "a");
        assertTrue(v1.insert(row, "kept"));
        // At version 1, since_two does not exist, so insert reports false.
        assertFalse("no such table", v1.insert(row, "since_two"));
        row.put("v", "b");
        // The update changes the one row and returns the count 1.
        assertEquals(1, v1.update(row, "v='a'", "kept"));

        // Reopening at the same version is no upgrade, so the row survives.
        assertEquals("the same version keeps the data", 1, rows(open(ctx, 1)));

        DbHelper v2 = open(ctx, 2);
        assertEquals("kept,since_two", tables(v2));
        // The upgrade drops every table and recreates only those of version 2, so "kept" comes
        // back empty and "old_only" is gone.
        assertEquals("upgrade drops and recreates", 0, rows(v2));
        assertEquals(2, v2.getDatabase().getVersion());
    }

    @Test
    public void blankKeyXorCodingRoundTrips() {
        String password = "Secret-123";
        String coded = SecurityUtil.xorEncode(password, "");
        // A blank key leaves each character's code as it is, written as four decimal digits: 'S'
        // is 83, giving "0083", and 'e' is 101, giving "0101".
        assertEquals("0083010100990114010101160045004900500051", coded);
        assertEquals(password, SecurityUtil.xorDecode(coded, ""));
        // A non-blank key must be given again, unchanged, to decode.
        assertEquals(password, SecurityUtil.xorDecode(SecurityUtil.xorEncode(password, "k3y"), "k3y"));
    }
}
