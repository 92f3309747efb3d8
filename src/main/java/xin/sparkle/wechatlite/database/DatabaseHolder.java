/*
 * Static slot for the app's AppDatabase; getDatabase returns null until setDatabase has run.
 */
package xin.sparkle.wechatlite.database;

/**
 * Keeps the AppDatabase that DatabaseInit builds.
 */
public class DatabaseHolder {
    private static AppDatabase database;

    public static void setDatabase(AppDatabase appDatabase) {
        database = appDatabase;
    }

    public static AppDatabase getDatabase() {
        return database;
    }
}
