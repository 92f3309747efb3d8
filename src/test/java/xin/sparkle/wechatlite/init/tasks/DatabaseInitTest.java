/*
 * Builds a version-1 SQLite file by hand, then runs DatabaseInit and checks that the migration
 * keeps the emoticon-label links and the labels while adding new columns to the link rows.
 */
package xin.sparkle.wechatlite.init.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import xin.sparkle.wechatlite.database.AppDatabase;
import xin.sparkle.wechatlite.database.DatabaseHolder;
import xin.sparkle.wechatlite.database.entity.EmoticonLabel;

@RunWith(RobolectricTestRunner.class)
public class DatabaseInitTest {
    @Test
    public void version1DatabaseKeepsLinksAndGainsColumns() {
        Application app = RuntimeEnvironment.getApplication();
        // This is the file name DatabaseInit opens, so it finds this version-1 database instead of
        // creating a new one.
        File file = app.getDatabasePath("database_name");
        file.getParentFile().mkdirs();
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(file, null);
        v1.execSQL("CREATE TABLE Emoticon (id TEXT NOT NULL, `desc` TEXT, PRIMARY KEY(id))");
        v1.execSQL("CREATE TABLE label (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name TEXT)");
        v1.execSQL("CREATE TABLE EmoticonLabels (emoticon_id TEXT NOT NULL, label_id INTEGER NOT NULL,"
                + " PRIMARY KEY(emoticon_id, label_id))");
        v1.execSQL("INSERT INTO label (id, name) VALUES (7, 'cat')");
        v1.execSQL("INSERT INTO EmoticonLabels VALUES ('/a.png', 7)");
        // Version 1 makes the next open run the migrations from that version.
        v1.setVersion(1);
        v1.close();
        // Lower bound for the timestamp the migration fills in.
        long before = System.currentTimeMillis();

        new DatabaseInit().init(app);
        AppDatabase db = DatabaseHolder.getDatabase();
        List<EmoticonLabel> links = db.emoticonLabelDao().findByLabelId(7);
        assertEquals(1, links.size());
        // The old emoticon_id value now appears as username.
        assertEquals("/a.png", links.get(0).username);
        // The new updateTime column is set during the migration, so it falls between the start
        // time and now.
        assertTrue(links.get(0).updateTime >= before && links.get(0).updateTime <= System.currentTimeMillis());
        // The new description column starts empty.
        assertNull(links.get(0).description);
        assertEquals("cat", db.labelDao().getAll().get(0).name);
        db.close();
    }
}
