/*
 * Maps RadioStatEntity objects to rows of the RadioStat table through Room. Each write runs one
 * prepared statement inside its own transaction, built by an adapter set up once in the
 * constructor; both reads go through query, which turns every cursor row back into an entity.
 * Column lookup, NULL handling and closing the cursor therefore live in one place.
 */
package radiostat;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import paladin.com.mantra.data.room.RadioStatDao;

/**
 * RadioStatDao on the RadioStat table that AppRoomDatabase_Impl creates: id, json (the payload)
 * and to_delete (the pending flag).
 */
public final class RadioStatDao_Impl implements RadioStatDao {

    private final RoomDatabase __db;

    /**
     * Each adapter's bind must number its parameters in the order the question marks appear in its
     * createQuery text.
     */
    private final EntityInsertionAdapter<RadioStatEntity> __insertionAdapterOfRadioStat;

    private final EntityDeletionOrUpdateAdapter<RadioStatEntity> __updateAdapterOfRadioStat;

    private final EntityDeletionOrUpdateAdapter<RadioStatEntity> __deletionAdapterOfRadioStat;

    public RadioStatDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // A new record gets its id from the table (AUTOINCREMENT), so id is not bound.
        this.__insertionAdapterOfRadioStat = new EntityInsertionAdapter<RadioStatEntity>(__db) {
            @Override
            public String createQuery() {
                // With OR ABORT a constraint failure throws, which skips setTransactionSuccessful
                // in insert so the transaction ends without committing.
                return "INSERT OR ABORT INTO `RadioStat` (`json`,`to_delete`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RadioStatEntity value) {
                bindPayload(stmt, 1, value);
                // The boolean is stored as an integer, true as 1 and false as 0.
                stmt.bindLong(2, value.pending ? 1 : 0);
            }
        };
        this.__updateAdapterOfRadioStat = new EntityDeletionOrUpdateAdapter<RadioStatEntity>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `RadioStat` SET `json` = ?,`to_delete` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RadioStatEntity value) {
                bindPayload(stmt, 1, value);
                stmt.bindLong(2, value.pending ? 1 : 0);
                // This is the WHERE key, so an entity whose id has no row changes nothing and
                // raises no error.
                stmt.bindLong(3, value.id);
            }
        };
        this.__deletionAdapterOfRadioStat = new EntityDeletionOrUpdateAdapter<RadioStatEntity>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `RadioStat` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RadioStatEntity value) {
                stmt.bindLong(1, value.id);
            }
        };
    }

    // The json column may be NULL.
    private static void bindPayload(SupportSQLiteStatement stmt, int index, RadioStatEntity value) {
        if (value.payload == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value.payload);
        }
    }

    @Override
    public void insert(RadioStatEntity radioStatEntity) {
        // Throws if the caller is inside a suspending transaction, where this blocking call may
        // not run.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfRadioStat.insert(radioStatEntity);
            // Reached only when the insert returned normally; without it, endTransaction rolls the
            // insert back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(RadioStatEntity radioStatEntity) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle returns the number of rows changed, which this method drops, so callers
            // cannot tell a missing id from a real update.
            __updateAdapterOfRadioStat.handle(radioStatEntity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(RadioStatEntity radioStatEntity) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __deletionAdapterOfRadioStat.handle(radioStatEntity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Oldest first, in the order the records were queued.
    @Override
    public List<RadioStatEntity> getAll() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM `RadioStat` ORDER BY `id`", 0);
        return query(_statement);
    }

    @Override
    public RadioStatEntity getById(long id) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM `RadioStat` WHERE `id` = ?", 1);
        _statement.bindLong(1, id);
        List<RadioStatEntity> result = query(_statement);
        // Returns null when no row has this id; id is the table's key, so at most one row comes
        // back.
        return result.isEmpty() ? null : result.get(0);
    }

    private List<RadioStatEntity> query(RoomSQLiteQuery _statement) {
        __db.assertNotSuspendingTransaction();
        // The false flag leaves the cursor uncopied, and null means no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up once by name before the loop, so the column order of
            // SELECT * does not matter; a missing column throws.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "json");
            final int _cursorIndexOfToDelete = CursorUtil.getColumnIndexOrThrow(_cursor, "to_delete");
            final List<RadioStatEntity> _result = new ArrayList<RadioStatEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final RadioStatEntity _item = new RadioStatEntity();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _item.payload = _cursor.isNull(_cursorIndexOfJson) ? null : _cursor.getString(_cursorIndexOfJson);
                // Any nonzero value reads as true, the inverse of the 1 or 0 the adapters write.
                _item.pending = _cursor.getInt(_cursorIndexOfToDelete) != 0;
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the statement released back to Room's pool even when a read
            // throws, so each call needs a freshly acquired statement.
            _cursor.close();
            _statement.release();
        }
    }

    // The DAO uses no type converters.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
