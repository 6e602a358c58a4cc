/*
 * Keeps server-scoped code/value pairs in tb_ref_tables through Room. The inserted columns are
 * server_id, code and value, and an insert that clashes on a key replaces the existing row. Writes
 * run in a transaction. Reads bind their arguments into a pooled query, map each row by column
 * name into a RefEntry, and close the cursor and release the query in finally. A null argument
 * binds NULL, and because "= NULL" never matches, it finds nothing.
 */
package autosync2;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class RefTableDao extends RefDao {
    private final RoomDatabase __db;

    /**
     * Binds server_id, code and value at indexes 1 to 3, in the column order of its INSERT.
     */
    private final EntityInsertionAdapter<RefEntry> __insertionAdapterOfRefEntry;

    /**
     * Two-argument DELETE, server_id then code. A caller acquires it, binds both values, executes
     * it and releases it.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteByServerAndCode;

    /**
     * One-argument DELETE that clears every row of one server_id.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteByServer;

    public RefTableDao(final RoomDatabase __db) {
        this.__db = __db;
        // INSERT OR REPLACE: a row clashing on a unique or primary key is removed and the new one
        // stored, so re-inserting an existing pair overwrites its value.
        this.__insertionAdapterOfRefEntry = new EntityInsertionAdapter<RefEntry>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `tb_ref_tables` (`server_id`,`code`,`value`) VALUES (?,?,?)";
            }

            // Each null field binds SQL NULL; otherwise its text goes to the index of its column.
            @Override
            public void bind(final SupportSQLiteStatement statement, final RefEntry value) {
                if (value.getServerId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getServerId());
                }
                if (value.getCode() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getCode());
                }
                if (value.getValue() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getValue());
                }
            }
        };
        this.__preparedStmtOfDeleteByServerAndCode = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "\n        DELETE \n          FROM tb_ref_tables \n         WHERE server_id = ? \n           AND code = ?\n    ";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteByServer = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "\n        DELETE \n          FROM tb_ref_tables\n         WHERE server_id = ?\n    ";
                return _query;
            }
        };
    }

    /**
     * Stores one entry, replacing any clashing row.
     */
    @Override
    public void insert(final RefEntry entity) {
        __db.assertNotSuspendingTransaction();
        // The insert runs between beginTransaction() and endTransaction(). setTransactionSuccessful()
        // is reached only when the insert returns normally, while endTransaction() runs even if it
        // throws.
        __db.beginTransaction();
        try {
            __insertionAdapterOfRefEntry.insert(entity);
            // Only reached when the insert returns normally; otherwise endTransaction() rolls
            // back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Returns the entry for one server and code, or null if there is none. If several rows match,
     * only the first is used.
     */
    @Override
    public RefEntry findByServerAndCode(final String serverId, final String refCodeId) {
        final String _sql = "\n        SELECT * \n          FROM tb_ref_tables t \n         WHERE t.server_id = ? \n           AND t.code = ?\n    ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (serverId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, serverId);
        }
        _argIndex = 2;
        // The second placeholder is t.code. A null code binds NULL and so yields null.
        if (refCodeId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, refCodeId);
        }
        __db.assertNotSuspendingTransaction();
        // The cursor is not copied into memory, so it must be closed, which the finally block
        // does.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
            final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
            final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
            final RefEntry _result;
            // An empty result takes the else branch and returns null.
            if(_cursor.moveToFirst()) {
                final String _tmpServerId;
                if (_cursor.isNull(_cursorIndexOfServerId)) {
                    _tmpServerId = null;
                } else {
                    _tmpServerId = _cursor.getString(_cursorIndexOfServerId);
                }
                final String _tmpCode;
                if (_cursor.isNull(_cursorIndexOfCode)) {
                    _tmpCode = null;
                } else {
                    _tmpCode = _cursor.getString(_cursorIndexOfCode);
                }
                final String _tmpValue;
                if (_cursor.isNull(_cursorIndexOfValue)) {
                    _tmpValue = null;
                } else {
                    _tmpValue = _cursor.getString(_cursorIndexOfValue);
                }
                _result = new RefEntry(_tmpServerId,_tmpCode,_tmpValue);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Lists the entries of every server that has this code. The list is empty, never null, when
     * nothing matches.
     */
    @Override
    public List<RefEntry> findAllByCode(final String refCodeId) {
        final String _sql = "\n        SELECT * \n          FROM tb_ref_tables t \n         WHERE t.code = ?\n    ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (refCodeId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, refCodeId);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
            final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
            final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
            // The row count sets the list capacity. Rows come in SQLite's order, since the query
            // has no ORDER BY.
            final List<RefEntry> _result = new ArrayList<RefEntry>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final RefEntry _item;
                final String _tmpServerId;
                if (_cursor.isNull(_cursorIndexOfServerId)) {
                    _tmpServerId = null;
                } else {
                    _tmpServerId = _cursor.getString(_cursorIndexOfServerId);
                }
                final String _tmpCode;
                if (_cursor.isNull(_cursorIndexOfCode)) {
                    _tmpCode = null;
                } else {
                    _tmpCode = _cursor.getString(_cursorIndexOfCode);
                }
                final String _tmpValue;
                if (_cursor.isNull(_cursorIndexOfValue)) {
                    _tmpValue = null;
                } else {
                    _tmpValue = _cursor.getString(_cursorIndexOfValue);
                }
                _item = new RefEntry(_tmpServerId,_tmpCode,_tmpValue);
                _result.add(_item);
            }
            // Each matching row has become one RefEntry in the list.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * All three columns are Strings, so no type converters are needed.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.<Class<?>>emptyList();
    }
}
