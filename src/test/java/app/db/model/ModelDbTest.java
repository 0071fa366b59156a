package app.db.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.myarrnnaa.manager.db.annotation.DbColumn;
import com.myarrnnaa.manager.db.annotation.DbField;
import com.myarrnnaa.manager.db.annotation.PrimaryKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ModelDbTest {
    /**
     * Its annotated field must also become a column of a subclass's table, as created does for
     * Item.
     */
    public static class Base {
        @DbField
        public long created;
    }

    /**
     * Has no annotations; used as a field, it is stored as one TEXT column holding JSON.
     */
    public static class Point {
        public int x;
        public int y;
    }

    public static class Item extends Base {
        @DbField
        @PrimaryKey
        public int id;
        @DbField
        @DbColumn(name = "title")
        public String name;
        @DbField
        public double price;
        @DbField
        public float weight;
        @DbField
        public short count;
        @DbField
        public boolean sold;
        @DbField
        public byte flags;
        @DbField
        public byte[] photo;
        @DbField
        public Point spot;
        /**
         * Not annotated, so it has no column and reads back as null.
         */
        public String note;

        public Item() {
        }

        Item(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /**
     * Has no primary key, so identical saves both insert.
     */
    public static class Note {
        @DbField
        public String text;
    }

    private Context ctx;

    @Before
    public void setUp() {
        // Resets the static database field so the next access opens it again.
        ModelDb.database = null;
        ctx = RuntimeEnvironment.getApplication();
        ModelDb.createTable(ctx, Item.class);
    }

    @After
    public void tearDown() {
        ModelDb.database.close();
    }

    private Map<String, String> columns(String table) {
        Map<String, String> types = new HashMap<>();
        // table_info gives one row per column: index 1 is the name, 2 the declared type and 5 the
        // key position, nonzero for key columns; for example id maps to "INTEGER pk".
        Cursor c = ModelDb.getDatabase(ctx).rawQuery("PRAGMA table_info(" + table + ")", null);
        while (c.moveToNext())
            types.put(c.getString(1), c.getString(2) + (c.getInt(5) > 0 ? " pk" : ""));
        c.close();
        return types;
    }

    private Item only(String id) {
        // Fails the test unless exactly one row has this id.
        ArrayList<Item> rows = ModelDb.queryList("select * from Item where id=?", new String[]{id}, Item.class, ctx);
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    @Test
    public void firstOpenCreatesTheIntruderTable() {
        // No createTable call for IntruderPic: opening the database must create it.
        assertEquals("TEXT pk", columns("IntruderPic").get("path"));
        assertEquals("INTEGER", columns("IntruderPic").get("attempts"));
    }

    @Test
    public void createTableMapsFieldTypesKeysAndInheritedFields() {
        Map<String, String> c = columns("Item");
        assertEquals("INTEGER pk", c.get("id"));
        assertEquals("TEXT", c.get("title"));
        assertEquals("REAL", c.get("price"));
        assertEquals("REAL", c.get("weight"));
        assertEquals("TEXT", c.get("count"));
        assertEquals("BOOLEAN", c.get("sold"));
        assertEquals("BLOB", c.get("flags"));
        assertEquals("TEXT", c.get("photo"));
        assertEquals("TEXT", c.get("spot"));
        assertEquals("INTEGER", c.get("created"));
        assertFalse(c.containsKey("note"));
        // Ten columns: created, id, title, price, weight, count, sold, flags, photo and spot; note
        // is absent.
        assertEquals(10, c.size());
    }

    @Test
    public void saveInsertsUpdatesOnlyWhenAskedAndKeepsIgnoredColumns() {
        Item item = new Item(1, "lamp");
        item.price = 9.5;
        // An insert returns true; a second save with the same key and update false returns false
        // and leaves the stored name.
        assertTrue(ModelDb.saveObject(ctx, item, false));
        item.name = "desk";
        assertFalse(ModelDb.saveObject(ctx, item, false));
        assertEquals("lamp", only("1").name);

        item.price = 12;
        // With update true, the trailing column names are left out of the update, so title keeps
        // its stored value while price changes.
        assertTrue(ModelDb.saveObject(ctx, item, true, "title"));
        Item stored = only("1");
        assertEquals("lamp", stored.name);
        assertEquals(12, stored.price, 0);
        assertTrue(ModelDb.saveObject(ctx, item, true));
        assertEquals("desk", only("1").name);

        ModelDb.createTable(ctx, Note.class);
        Note note = new Note();
        note.text = "same";
        assertTrue(ModelDb.saveObject(ctx, note, false));
        assertTrue(ModelDb.saveObject(ctx, note, false));
        // Without a key nothing conflicts, so two identical saves give two rows.
        assertEquals(2, ModelDb.queryList("select * from Note", null, Note.class, ctx).size());
    }

    @Test
    public void queryListReadsEveryFieldTypeJsonAndBlobs() {
        Item item = new Item(2, "chair");
        item.created = 1234567890123L;
        item.price = 3.25;
        item.weight = 1.5f;
        item.count = 7;
        item.sold = true;
        // A zero byte in the middle checks that the blob is read back whole.
        item.photo = new byte[]{1, 0, 2};
        item.spot = new Point();
        item.spot.x = 4;
        item.spot.y = 5;
        item.note = "not stored";
        ModelDb.saveObject(ctx, item, false);
        Item back = only("2");
        assertEquals(2, back.id);
        assertEquals("chair", back.name);
        assertEquals(1234567890123L, back.created);
        assertEquals(3.25, back.price, 0);
        assertEquals(1.5f, back.weight, 0);
        assertEquals(7, back.count);
        assertTrue(back.sold);
        assertArrayEquals(new byte[]{1, 0, 2}, back.photo);
        assertEquals(4, back.spot.x);
        assertEquals(5, back.spot.y);
        assertEquals(null, back.note);
    }

    @Test
    public void queryListWithDefaultGivesAPlaceholderWhenNothingMatches() {
        // With no rows, one placeholder with a preset password comes back instead of an empty
        // list; after a save only the real row is returned.
        ArrayList<IntruderPic> none = ModelDb.queryListWithDefault("select * from IntruderPic", null, IntruderPic.class, ctx);
        assertEquals(1, none.size());
        assertEquals("0101", none.get(0).password);

        IntruderPic pic = new IntruderPic("/pics/1.jpg", 3, "9999", "com.bank", new byte[]{7});
        assertTrue(ModelDb.saveObject(ctx, pic, false));
        ArrayList<IntruderPic> rows = ModelDb.queryListWithDefault("select * from IntruderPic", null, IntruderPic.class, ctx);
        assertEquals(1, rows.size());
        assertEquals("/pics/1.jpg", rows.get(0).path);
        assertEquals(3, rows.get(0).attempts);
        assertEquals("com.bank", rows.get(0).packageName);
    }

    @Test
    public void deleteRowsCountsAndGivesZeroOnError() {
        ModelDb.saveObject(ctx, new Item(1, "a"), false);
        ModelDb.saveObject(ctx, new Item(2, "b"), false);
        ModelDb.saveObject(ctx, new Item(3, "c"), false);
        // Ids 2 and 3 satisfy id>1, so two rows go; Note has no table in this test, so its delete
        // fails and 0 is expected.
        assertEquals(2, ModelDb.deleteRows(Item.class, "id>?", new String[]{"1"}, ctx));
        assertEquals(0, ModelDb.deleteRows(Note.class, null, null, ctx));
        assertEquals(1, ModelDb.queryList("select * from Item", null, Item.class, ctx).size());
    }
}
