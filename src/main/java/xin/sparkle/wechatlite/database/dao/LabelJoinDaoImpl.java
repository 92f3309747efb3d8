/*
 * Read-only Room queries that relate emoticons to labels through the EmoticonLabels link table:
 * emoticons with no label, emoticons with at least one, and the labels of one emoticon. Each
 * method binds its arguments into a pooled RoomSQLiteQuery, maps every cursor row into a new
 * object, and closes the cursor and releases the query in finally. None of them opens a
 * transaction.
 */
package xin.sparkle.wechatlite.database.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;

import xin.sparkle.wechatlite.database.entity.Emoticon;
import xin.sparkle.wechatlite.database.model.InnerJoinLabelResult;

public final class LabelJoinDaoImpl implements LabelJoinDao {
    private final RoomDatabase database;

    public LabelJoinDaoImpl(RoomDatabase database) {
        this.database = database;

    }

    @Override
    public List<Emoticon> getUnlabeledEmoticons() {
        // EXCEPT keeps the Emoticon ids that never appear as an emoticon_id. Example: emoticons a,
        // b and c with links for a and c give only b.
        final String _sql = "select * from emoticon where id in (select id from Emoticon except select emoticon_id from EmoticonLabels)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // The Emoticon entity keeps imageUrl in column id, so that column fills imageUrl.
            final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
            final List<Emoticon> _result = new ArrayList<Emoticon>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Emoticon _item;
                _item = new Emoticon();
                _item.imageUrl = _cursor.getString(_cursorIndexOfImageUrl);
                _item.desc = _cursor.getString(_cursorIndexOfDesc);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<InnerJoinLabelResult> getLabelsByEmoticon(String emoticonId) {
        // EmoticonLabels has no id or name column, so both resolve to the Label columns. Its
        // primary key (emoticon_id, label_id) lets each label appear at most once per emoticon. A
        // null emoticonId binds NULL, which equals nothing, so the list is then empty.
        final String _sql = "select id, name from Label inner join EmoticonLabels on EmoticonLabels.label_id=Label.id where EmoticonLabels.emoticon_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (emoticonId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, emoticonId);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfLabelId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final List<InnerJoinLabelResult> _result = new ArrayList<InnerJoinLabelResult>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final InnerJoinLabelResult _item;
                _item = new InnerJoinLabelResult();
                _item.labelId = _cursor.getInt(_cursorIndexOfLabelId);
                _item.name = _cursor.getString(_cursorIndexOfName);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<Emoticon> getLabeledEmoticons() {
        // INTERSECT keeps the emoticon ids that have at least one link; wrapping it in IN means an
        // emoticon with three labels is still returned once. SQLite keywords and table names are
        // case-insensitive, so interSect and emoticon work as written.
        final String _sql = "select * from emoticon where id in (select id from emoticon interSect select emoticon_id from EmoticonLabels)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
            final List<Emoticon> _result = new ArrayList<Emoticon>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Emoticon _item;
                _item = new Emoticon();
                _item.imageUrl = _cursor.getString(_cursorIndexOfImageUrl);
                _item.desc = _cursor.getString(_cursorIndexOfDesc);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
