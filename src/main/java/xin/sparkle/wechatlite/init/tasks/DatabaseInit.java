package xin.sparkle.wechatlite.init.tasks;

import android.app.Application;
import android.util.Log;

import androidx.room.RoomDatabase;

import xin.sparkle.wechatlite.database.AppDatabase;
import xin.sparkle.wechatlite.database.DatabaseHolder;
import xin.sparkle.wechatlite.init.IInit;

public class DatabaseInit implements IInit {
    @Override
    public void init(Application application) {
        // The built result is cast to AppDatabase and stored in DatabaseHolder, which happens
        // during the synchronous init step.
        AppDatabase database = (AppDatabase) androidx.room.i.a(
                application,
                AppDatabase.class,
                "database_name")
                .a(new RoomDatabase.b() {
                    @Override
                    public void a(androidx.h.a.b db) {
                        super.a(db);
                        Log.e("DatabaseInit", "onCreate() " + db.e());
                    }

                    @Override
                    public void b(androidx.h.a.b db) {
                        super.b(db);
                        Log.e("DatabaseInit", "onOpen() " + db.e());
                    }
                })
                .a()
                .a(new EmoticonLabelsMigration(1, 2))
                .b()
                .c();
        DatabaseHolder.setDatabase(database);
    }

    @Override
    public void asyncInit(Application application) {

    }

    /**
     * Migration from version 1 to 2, which adds the recentTime and originUrl columns to
     * EmoticonLabels.
     */
    static class EmoticonLabelsMigration extends androidx.room.a.a {
        /**
         * Creates a new migration between {@code startVersion} and {@code endVersion}.
         *
         * @param startVersion The start version of the database.
         * @param endVersion   The end version of the database after this migration is applied.
         */
        public EmoticonLabelsMigration(int startVersion, int endVersion) {
            super(startVersion, endVersion);
        }

        @Override
        public void a(androidx.h.a.b database) {
            // SQLite needs a default for a NOT NULL column added by ALTER TABLE. The default is
            // the time the migration runs, so every existing row gets the same value, e.g.
            // 1700000000000 ms.
            database.c("alter table EmoticonLabels add column recentTime INTEGER not null default "
                    + System.currentTimeMillis());
            // originUrl is nullable, so existing rows get NULL.
            database.c("alter table EmoticonLabels add column originUrl TEXT");
        }
    }
}
