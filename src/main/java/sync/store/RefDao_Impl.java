/*
 * Room access to tb_ref_tables, keyed by server_id and code. save writes one record inside a
 * transaction. load and loadAll bind their arguments into a pooled query, and both go through
 * query to map rows into SyncRecords. The insertion adapter is built once in the constructor and
 * reused for each save.
 */
package sync.store;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Access to tb_ref_tables for the room_database plugin: one string value per server_id and code.
 */
public final class RefDao_Impl extends RecordStore {
    private final RoomDatabase __db;

    /**
     * Binds server_id, code and value in the INSERT's column order.
     */
    private final EntityInsertionAdapter<SyncRecord> __insertionAdapterOfSyncRecord;

    public RefDao_Impl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfSyncRecord = new EntityInsertionAdapter<SyncRecord>(__db) {
            @Override
            public String createQuery() {
                // A second save of the same server_id and code replaces the stored value.
                return "INSERT OR REPLACE INTO `tb_ref_tables` (`server_id`,`code`,`value`) VALUES (?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final SyncRecord value) {
                statement.bindString(1, value.getServer_id());
                statement.bindString(2, value.getCode());
                statement.bindString(3, value.getValue());
            }
        };
    }

    @Override
    public void save(final SyncRecord value) {
        // Room's guard that this blocking call isn't made inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The write commits only after setTransactionSuccessful; an exception skips that, and
            // endTransaction rolls it back.
            __insertionAdapterOfSyncRecord.insert(value);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public SyncRecord load(final String serverId, final String code) {
        // The first matching row, or null when there is none.
        final String _sql = "SELECT * FROM tb_ref_tables t WHERE t.server_id = ? AND t.code = ?";
        // Two arguments, server id then code, in the order of the placeholders.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        _statement.bindString(1, serverId);
        _statement.bindString(2, code);
        final List<SyncRecord> _result = query(_statement);
        // When several rows match, only the first is returned.
        return _result.isEmpty() ? null : _result.get(0);
    }

    @Override
    public List<SyncRecord> loadAll(final String code) {
        // One record per server that holds the code; an empty list when none does.
        final String _sql = "SELECT * FROM tb_ref_tables t WHERE t.code = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindString(1, code);
        // query releases the statement, so it must not be used after this returns.
        return query(_statement);
    }

    private List<SyncRecord> query(final RoomSQLiteQuery _statement) {
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Columns are looked up by name, so their order in the table doesn't matter; a missing
            // column throws.
            final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
            final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
            final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
            // Sized to the row count; moveToNext starts before the first row, so the loop reads
            // every row once.
            final List<SyncRecord> _result = new ArrayList<SyncRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(new SyncRecord(_cursor.getString(_cursorIndexOfServerId),
                        _cursor.getString(_cursorIndexOfCode), _cursor.getString(_cursorIndexOfValue)));
            }
            return _result;
        } finally {
            // Closed and released in finally, so the cursor and the pooled statement are freed
            // even when mapping a row throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * No converters are needed, since all three columns map straight to String.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.<Class<?>>emptyList();
    }
}
