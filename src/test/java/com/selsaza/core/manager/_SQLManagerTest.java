/*
 * Checks _SQLManager on an entity whose table was never created. clearAll and delete on it must
 * not fail, and saving a note whose Boolean field is null must store one row. The test opens the
 * database file by its name and reads the row back with plain SQL.
 */
package com.selsaza.core.manager;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selsaza.core.interfaces.Column;
import com.selsaza.core.interfaces.Table;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class _SQLManagerTest {

    @Table("flag_note")
    public static class FlagNote {
        @Column(name = "title", unique = true)
        public String title;
        @Column(name = "done")
        public Boolean done;
    }

    @Test
    public void clearsATableNeverSavedAndSavesAnUnsetFlag() {
        FlagNote note = new FlagNote();
        note.title = "milk";
        _SQLManager.clearAll(note);
        _SQLManager.delete(note);
        _SQLManager.save(note);

        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
                new File(RuntimeEnvironment.getApplication().getFilesDir(), _SQLManager.DB_NAME), null);
        Cursor c = db.rawQuery("select title, done from flag_note", null);
        c.moveToFirst();
        assertEquals(1, c.getCount());
        // The unset done field is stored as the text false, not as null.
        assertEquals("false", c.getString(1));
        c.close();
        db.close();
    }
}
