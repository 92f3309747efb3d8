/*
 * Reads and writes the label table through Room on SQLite: inserting and deleting Label rows and
 * finding label ids by name. The constructor builds one statement adapter per kind of write on the
 * shared RoomDatabase. insert and delete run their adapter inside a transaction. Each query method
 * borrows a pooled RoomSQLiteQuery, reads every cursor row into a new list, then closes the cursor
 * and releases the query.
 */
package xin.sparkle.wechatlite.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import xin.sparkle.wechatlite.database.entity.Label;

public final class LabelDaoImpl implements LabelDao {
    private final RoomDatabase database;

    private final EntityInsertionAdapter<Label> insertionAdapter;

    private final EntityDeletionOrUpdateAdapter<Label> deletionAdapter;

    private final EntityDeletionOrUpdateAdapter<Label> updateAdapter;

    public LabelDaoImpl(RoomDatabase database) {
        this.database = database;
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite generates the id; any other id is
        // kept, and OR REPLACE overwrites an existing row with that id. Example: Label with id 0
        // and name fun gets a fresh id such as 3 in a table holding ids 1 and 2, while Label with
        // id 2 and name fun replaces the name of row 2.
        this.insertionAdapter = new EntityInsertionAdapter<Label>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `label` (`id`,`name`) VALUES (nullif(?, 0),?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Label value) {
                statement.bindLong(1, value.id);
                if (value.name == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.name);
                }
            }
        };
        // Only the id is bound, so a Label with the right id removes the row whatever its name.
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Label>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `label` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Label value) {
                statement.bindLong(1, value.id);
            }
        };

        // The id is bound twice, as the new value and as the WHERE key, so a matched row keeps its
        // id and only its name changes; OR ABORT stops the statement on a constraint failure.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<Label>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `label` SET `id` = ?,`name` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Label value) {
                statement.bindLong(1, value.id);
                if (value.name == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.name);
                }
                statement.bindLong(3, value.id);
            }
        };
    }

    @Override
    public long insert(Label label) {
        // beginTransaction is called before the try, so endTransaction runs only once it has
        // returned. setTransactionSuccessful follows the adapter call, so it is reached only when
        // the insert did not throw, while endTransaction in finally runs on every path.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // For an id of 0 the returned value is the generated id; otherwise it is the id that
            // was given.
            long _result = insertionAdapter.insertAndReturnId(label);
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public List<Label> getAll() {
        // Table names are case-insensitive in SQLite, so LABEL names the label table.
        final String _sql = "select * from LABEL";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        // false skips copying the cursor and null passes no cancellation signal.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Both lookups throw if the column is absent, before any row is read.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            // Presized from the row count; an empty table yields an empty list, not null.
            final List<Label> _result = new ArrayList<Label>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Label _item;
                _item = new Label();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _item.name = _cursor.getString(_cursorIndexOfName);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before _statement.release(), and both run even when reading a
            // row throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Several labels may share a name, so the list can hold more than one id; no match gives an
     * empty list.
     */
    @Override
    public List<Long> findIdsByName(String name) {
        final String _sql = "select id from LABEL where name=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // A null name binds SQL NULL, and name = NULL is never true, so the result is then empty.
        if (name == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, name);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Long _item;
                // Index 0 is the only selected column; a NULL there becomes a null element rather
                // than 0.
                if (_cursor.isNull(0)) {
                    _item = null;
                } else {
                    _item = _cursor.getLong(0);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * The OR is tested once per row, so a label matching both names is listed once; the same name
     * twice behaves like findIdsByName, and a null for one name leaves only the other able to
     * match.
     */
    @Override
    public List<Long> findIdsByEitherName(String name, String otherName) {
        final String _sql = "select id from LABEL where name=? or name=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        if (name == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, name);
        }
        if (otherName == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, otherName);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Long _item;
                if (_cursor.isNull(0)) {
                    _item = null;
                } else {
                    _item = _cursor.getLong(0);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * A Label whose id is not in the table changes no row and raises no error.
     */
    @Override
    public void delete(Label label) {
        // Same ordering as insert: setTransactionSuccessful only after the delete returns,
        // endTransaction always.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            deletionAdapter.handle(label);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
