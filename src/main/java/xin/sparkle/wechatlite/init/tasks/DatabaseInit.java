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
        // The built database is stored in DatabaseHolder, which happens
        // during the synchronous init step.
        AppDatabase database = androidx.room.Room.databaseBuilder(
                application,
                AppDatabase.class,
                "database_name")
                .addCallback(new RoomDatabase.Callback() {
                    @Override
                    public void onCreate(androidx.sqlite.db.SupportSQLiteDatabase db) {
                        super.onCreate(db);
                        Log.e("DatabaseInit", "onCreate() " + db.getPath());
                    }

                    @Override
                    public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase db) {
                        super.onOpen(db);
                        Log.e("DatabaseInit", "onOpen() " + db.getPath());
                    }
                })
                .allowMainThreadQueries()
                .addMigrations(new EmoticonLabelsMigration(1, 2))
                .fallbackToDestructiveMigration()
                .build();
        DatabaseHolder.setDatabase(database);
    }

    @Override
    public void asyncInit(Application application) {

    }

    /**
     * Migration from version 1 to 2, which adds the recentTime and originUrl columns to
     * EmoticonLabels.
     */
    static class EmoticonLabelsMigration extends androidx.room.migration.Migration {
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
        public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database) {
            // SQLite needs a default for a NOT NULL column added by ALTER TABLE. The default is
            // the time the migration runs, so every existing row gets the same value, e.g.
            // 1700000000000 ms.
            database.execSQL("alter table EmoticonLabels add column recentTime INTEGER not null default "
                    + System.currentTimeMillis());
            // originUrl is nullable, so existing rows get NULL.
            database.execSQL("alter table EmoticonLabels add column originUrl TEXT");
        }
    }
}
