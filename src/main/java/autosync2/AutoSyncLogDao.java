/*
 * Stores and reads sync-job log rows in auto_sync_log_tables through Room, on one RoomDatabase
 * shared by every call. The constructor builds one insertion adapter and two reusable DELETE
 * statements. The two writes, insertEntry and deleteExpired, each run inside their own
 * transaction. The two reads bind their arguments into a pooled query and map each cursor row into
 * an AutoSyncLog, column by column; they close the cursor and release the query in finally. All
 * nineteen columns travel as strings, and Java null and SQL NULL map onto each other. The INSERT
 * column order, the bind indexes and both constructor calls must stay in step.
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

public final class AutoSyncLogDao extends LogDao {
    /**
     * Every transaction, statement and query below runs on this database. The instance passed in
     * is kept as given.
     */
    private final RoomDatabase __db;

    /**
     * Holds the compiled INSERT OR REPLACE and the bind() mapping that insertEntry uses for each
     * entry.
     */
    private final EntityInsertionAdapter<AutoSyncLog> __insertionAdapterOfAutoSyncLog;

    /**
     * Reusable DELETE keyed on auto_sync_log_id. A caller takes the statement with acquire() and
     * hands it back with release(), as deleteExpired does with its own statement.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteByID;

    /**
     * Parameterless DELETE used by deleteExpired. Because it binds nothing, the same compiled
     * statement can be handed out again without re-binding.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteExpired;

    /**
     * The constructor only supplies SQL text through the createQuery() overrides, and Room
     * compiles each statement when it is first used. The three objects are final and shared by
     * every later call on this DAO.
     */
    public AutoSyncLogDao(final RoomDatabase __db) {
        this.__db = __db;
        // Each AutoSyncLog becomes one INSERT OR REPLACE. If a row clashes with an existing one on
        // a unique or primary key, SQLite deletes the old row and stores the new one. So inserting
        // the same id twice leaves a single row holding the later values.
        this.__insertionAdapterOfAutoSyncLog = new EntityInsertionAdapter<AutoSyncLog>(__db) {
            @Override
            public String createQuery() {
                // Column order here fixes the bind indexes 1..19 in bind(). Adding a column means a
                // new name, a new placeholder and a new index kept in the same position.
                return "INSERT OR REPLACE INTO `auto_sync_log_tables` (`auto_sync_log_id`,`server_id`,`filial_id`,`job_request_time`,`job_start_time`,`entries_count`,`body_size_byte`,`result_data_size_byte`,`status_code`,`network_type`,`battery_level`,`error_message`,`time_zone`,`stacktrace`,`job_end_time`,`sync_kind`,`expiry_time`,`extra_sync_status_code`,`extra_sync_error_message`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Each getter returns a String. A null result binds SQL NULL, and anything else binds
            // as text at the index of its column. Example: a log with only the id and server id
            // set binds text at 1 and 2 and NULL at 3 through 19.
            @Override
            public void bind(final SupportSQLiteStatement statement, final AutoSyncLog value) {
                // Index 1 is auto_sync_log_id, the value that findById and the delete-by-id
                // statement match on.
                if (value.getAutoSyncLogId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getAutoSyncLogId());
                }
                if (value.getServerId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getServerId());
                }
                if (value.getFilialId() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getFilialId());
                }
                // Job times are stored as the exact text the entity holds; nothing here parses or
                // normalises them.
                if (value.getJobRequestTime() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getJobRequestTime());
                }
                if (value.getJobStartTime() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getJobStartTime());
                }
                // Counts and byte sizes arrive as strings and go through bindString, so they are
                // stored as text, not as numbers.
                if (value.getEntriesCount() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getEntriesCount());
                }
                if (value.getBodySizeByte() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getBodySizeByte());
                }
                if (value.getResultDataSizeByte() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getResultDataSizeByte());
                }
                if (value.getStatusCode() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.getStatusCode());
                }
                if (value.getNetworkType() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, value.getNetworkType());
                }
                if (value.getBatteryLevel() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, value.getBatteryLevel());
                }
                if (value.getErrorMessage() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, value.getErrorMessage());
                }
                if (value.getTimeZone() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, value.getTimeZone());
                }
                if (value.getStacktrace() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, value.getStacktrace());
                }
                if (value.getJobEndTime() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, value.getJobEndTime());
                }
                if (value.getSyncKind() == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, value.getSyncKind());
                }
                // expiry_time is the column that deleteExpired compares with today's date, so the
                // text format written here decides which rows that method removes.
                if (value.getExpiryTime() == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, value.getExpiryTime());
                }
                if (value.getExtraSyncStatusCode() == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, value.getExtraSyncStatusCode());
                }
                // Index 19 matches the nineteenth and last placeholder in createQuery().
                if (value.getExtraSyncErrorMessage() == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindString(19, value.getExtraSyncErrorMessage());
                }
            }
        };
        // Deletes the rows whose auto_sync_log_id equals the bound value. A NULL binding matches
        // no row, because "= NULL" is never true in SQL.
        this.__preparedStmtOfDeleteByID = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "\n        DELETE \n          FROM auto_sync_log_tables \n         WHERE auto_sync_log_id = ? \n    ";
                return _query;
            }
        };
        // strftime('%Y%m%d','now') yields the current UTC date as eight digits, year then month
        // then day, and each row's expiry_time is compared with it. A row whose expiry_time is
        // NULL is never removed, since any comparison with NULL is not true.
        this.__preparedStmtOfDeleteExpired = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "\n        DELETE \n          FROM auto_sync_log_tables\n         WHERE expiry_time <= strftime('%Y%m%d','now')\n    ";
                return _query;
            }
        };
    }

    /**
     * Writes one log entry, adding a row or replacing a clashing one.
     */
    @Override
    public void insertEntry(final AutoSyncLog logEntry) {
        // The insert runs between beginTransaction() and endTransaction(). setTransactionSuccessful()
        // is reached only when the insert returns normally, while endTransaction() runs in every case.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // If the adapter throws, setTransactionSuccessful() is skipped, so endTransaction()
            // rolls back and the table is left as it was.
            __insertionAdapterOfAutoSyncLog.insert(logEntry);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Removes every row whose expiry date is today or earlier by the SQL comparison in the
     * statement. It takes no arguments and returns nothing.
     */
    @Override
    public void deleteExpired() {
        // Room check that throws if this blocking call is made where a coroutine-based transaction
        // is open on another thread.
        __db.assertNotSuspendingTransaction();
        // The statement is taken before beginTransaction() and handed back in finally after
        // endTransaction(), so it returns to its owner even when executeUpdateDelete() throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteExpired.acquire();
        __db.beginTransaction();
        try {
            // The returned count of deleted rows is dropped. Deleting zero rows is not an error
            // and still commits.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteExpired.release(_stmt);
        }
    }

    /**
     * Returns the log with the given id, or null when no row has it.
     */
    @Override
    public AutoSyncLog findById(final String autoSyncLogId) {
        // SELECT * is read by column name, not by position, so the column order in the table does
        // not affect the mapping below.
        final String _sql = "\n        SELECT * \n          FROM auto_sync_log_tables t \n         WHERE t.auto_sync_log_id = ? \n    ";
        // Takes a pooled query object sized for one argument. It must be handed back with
        // release(), which the finally block does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;

        // A null id binds NULL. Since "= NULL" matches nothing, a null id always leads to a null
        // result.
        if (autoSyncLogId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, autoSyncLogId);
        }
        // The cursor is closed and release() called on the statement in finally, both on a hit and on an
        // empty result.
        __db.assertNotSuspendingTransaction();
        // Passing false means the cursor is not copied into memory first, so the rows are read
        // straight from it and it must be closed.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Each index is resolved once before any row is read. If a named column is missing
            // from the result, getColumnIndexOrThrow throws, and finally still closes the cursor.
            final int _cursorIndexOfAutoSyncLogId = CursorUtil.getColumnIndexOrThrow(_cursor, "auto_sync_log_id");
            final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
            final int _cursorIndexOfFilialId = CursorUtil.getColumnIndexOrThrow(_cursor, "filial_id");
            final int _cursorIndexOfJobRequestTime = CursorUtil.getColumnIndexOrThrow(_cursor, "job_request_time");
            final int _cursorIndexOfJobStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "job_start_time");
            final int _cursorIndexOfEntriesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "entries_count");
            final int _cursorIndexOfBodySizeByte = CursorUtil.getColumnIndexOrThrow(_cursor, "body_size_byte");
            final int _cursorIndexOfResultDataSizeByte = CursorUtil.getColumnIndexOrThrow(_cursor, "result_data_size_byte");
            final int _cursorIndexOfStatusCode = CursorUtil.getColumnIndexOrThrow(_cursor, "status_code");
            final int _cursorIndexOfNetworkType = CursorUtil.getColumnIndexOrThrow(_cursor, "network_type");
            final int _cursorIndexOfBatteryLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_level");
            final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "error_message");
            final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone");
            final int _cursorIndexOfStacktrace = CursorUtil.getColumnIndexOrThrow(_cursor, "stacktrace");
            final int _cursorIndexOfJobEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "job_end_time");
            final int _cursorIndexOfSyncKind = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_kind");
            final int _cursorIndexOfExpiryTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expiry_time");
            final int _cursorIndexOfExtraSyncStatusCode = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_sync_status_code");
            final int _cursorIndexOfExtraSyncErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_sync_error_message");
            final AutoSyncLog _result;
            // Only the first row is mapped; if several rows shared the id, the rest would be
            // ignored. An empty result falls to the else branch.
            if(_cursor.moveToFirst()) {
                final String _tmpAutoSyncLogId;
                // Each column is checked with isNull before getString, so an SQL NULL becomes Java
                // null in the entity.
                if (_cursor.isNull(_cursorIndexOfAutoSyncLogId)) {
                    _tmpAutoSyncLogId = null;
                } else {
                    _tmpAutoSyncLogId = _cursor.getString(_cursorIndexOfAutoSyncLogId);
                }
                final String _tmpServerId;
                if (_cursor.isNull(_cursorIndexOfServerId)) {
                    _tmpServerId = null;
                } else {
                    _tmpServerId = _cursor.getString(_cursorIndexOfServerId);
                }
                final String _tmpFilialId;
                if (_cursor.isNull(_cursorIndexOfFilialId)) {
                    _tmpFilialId = null;
                } else {
                    _tmpFilialId = _cursor.getString(_cursorIndexOfFilialId);
                }
                final String _tmpJobRequestTime;
                if (_cursor.isNull(_cursorIndexOfJobRequestTime)) {
                    _tmpJobRequestTime = null;
                } else {
                    _tmpJobRequestTime = _cursor.getString(_cursorIndexOfJobRequestTime);
                }
                final String _tmpJobStartTime;
                if (_cursor.isNull(_cursorIndexOfJobStartTime)) {
                    _tmpJobStartTime = null;
                } else {
                    _tmpJobStartTime = _cursor.getString(_cursorIndexOfJobStartTime);
                }
                final String _tmpEntriesCount;
                if (_cursor.isNull(_cursorIndexOfEntriesCount)) {
                    _tmpEntriesCount = null;
                } else {
                    _tmpEntriesCount = _cursor.getString(_cursorIndexOfEntriesCount);
                }
                final String _tmpBodySizeByte;
                if (_cursor.isNull(_cursorIndexOfBodySizeByte)) {
                    _tmpBodySizeByte = null;
                } else {
                    _tmpBodySizeByte = _cursor.getString(_cursorIndexOfBodySizeByte);
                }
                final String _tmpResultDataSizeByte;
                if (_cursor.isNull(_cursorIndexOfResultDataSizeByte)) {
                    _tmpResultDataSizeByte = null;
                } else {
                    _tmpResultDataSizeByte = _cursor.getString(_cursorIndexOfResultDataSizeByte);
                }
                final String _tmpStatusCode;
                if (_cursor.isNull(_cursorIndexOfStatusCode)) {
                    _tmpStatusCode = null;
                } else {
                    _tmpStatusCode = _cursor.getString(_cursorIndexOfStatusCode);
                }
                final String _tmpNetworkType;
                if (_cursor.isNull(_cursorIndexOfNetworkType)) {
                    _tmpNetworkType = null;
                } else {
                    _tmpNetworkType = _cursor.getString(_cursorIndexOfNetworkType);
                }
                final String _tmpBatteryLevel;
                if (_cursor.isNull(_cursorIndexOfBatteryLevel)) {
                    _tmpBatteryLevel = null;
                } else {
                    _tmpBatteryLevel = _cursor.getString(_cursorIndexOfBatteryLevel);
                }
                final String _tmpErrorMessage;
                if (_cursor.isNull(_cursorIndexOfErrorMessage)) {
                    _tmpErrorMessage = null;
                } else {
                    _tmpErrorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
                }
                final String _tmpTimeZone;
                if (_cursor.isNull(_cursorIndexOfTimeZone)) {
                    _tmpTimeZone = null;
                } else {
                    _tmpTimeZone = _cursor.getString(_cursorIndexOfTimeZone);
                }
                final String _tmpStacktrace;
                if (_cursor.isNull(_cursorIndexOfStacktrace)) {
                    _tmpStacktrace = null;
                } else {
                    _tmpStacktrace = _cursor.getString(_cursorIndexOfStacktrace);
                }
                final String _tmpJobEndTime;
                if (_cursor.isNull(_cursorIndexOfJobEndTime)) {
                    _tmpJobEndTime = null;
                } else {
                    _tmpJobEndTime = _cursor.getString(_cursorIndexOfJobEndTime);
                }
                final String _tmpSyncKind;
                if (_cursor.isNull(_cursorIndexOfSyncKind)) {
                    _tmpSyncKind = null;
                } else {
                    _tmpSyncKind = _cursor.getString(_cursorIndexOfSyncKind);
                }
                final String _tmpExpiryTime;
                if (_cursor.isNull(_cursorIndexOfExpiryTime)) {
                    _tmpExpiryTime = null;
                } else {
                    _tmpExpiryTime = _cursor.getString(_cursorIndexOfExpiryTime);
                }
                final String _tmpExtraSyncStatusCode;
                if (_cursor.isNull(_cursorIndexOfExtraSyncStatusCode)) {
                    _tmpExtraSyncStatusCode = null;
                } else {
                    _tmpExtraSyncStatusCode = _cursor.getString(_cursorIndexOfExtraSyncStatusCode);
                }
                final String _tmpExtraSyncErrorMessage;
                if (_cursor.isNull(_cursorIndexOfExtraSyncErrorMessage)) {
                    _tmpExtraSyncErrorMessage = null;
                } else {
                    _tmpExtraSyncErrorMessage = _cursor.getString(_cursorIndexOfExtraSyncErrorMessage);
                }
                // Values are passed by position in the INSERT's column order. A change to the
                // constructor's parameter order must be made here and in findByServerAndFilial.
                _result = new AutoSyncLog(_tmpAutoSyncLogId,_tmpServerId,_tmpFilialId,_tmpJobRequestTime,_tmpJobStartTime,_tmpEntriesCount,_tmpBodySizeByte,_tmpResultDataSizeByte,_tmpStatusCode,_tmpNetworkType,_tmpBatteryLevel,_tmpErrorMessage,_tmpTimeZone,_tmpStacktrace,_tmpJobEndTime,_tmpSyncKind,_tmpExpiryTime,_tmpExtraSyncStatusCode,_tmpExtraSyncErrorMessage);
            } else {
                // No matching row, so the caller receives null rather than an exception.
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed first, then the query object goes back to the pool.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns every log whose server and filial both match. The result is never null, but may be
     * empty.
     */
    @Override
    public List<AutoSyncLog> findByServerAndFilial(final String serverId, final String filialId) {
        // Both conditions must hold. A null for either argument binds NULL and so matches nothing,
        // giving an empty list.
        final String _sql = "\n        SELECT * \n          FROM auto_sync_log_tables t\n         WHERE t.server_id = ?\n           AND t.filial_id = ?\n        \n    ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (serverId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, serverId);
        }
        // The second placeholder is t.filial_id.
        _argIndex = 2;
        if (filialId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, filialId);
        }
        __db.assertNotSuspendingTransaction();
        // Same uncopied cursor as in findById, closed in the finally below.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfAutoSyncLogId = CursorUtil.getColumnIndexOrThrow(_cursor, "auto_sync_log_id");
            final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
            final int _cursorIndexOfFilialId = CursorUtil.getColumnIndexOrThrow(_cursor, "filial_id");
            final int _cursorIndexOfJobRequestTime = CursorUtil.getColumnIndexOrThrow(_cursor, "job_request_time");
            final int _cursorIndexOfJobStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "job_start_time");
            final int _cursorIndexOfEntriesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "entries_count");
            final int _cursorIndexOfBodySizeByte = CursorUtil.getColumnIndexOrThrow(_cursor, "body_size_byte");
            final int _cursorIndexOfResultDataSizeByte = CursorUtil.getColumnIndexOrThrow(_cursor, "result_data_size_byte");
            final int _cursorIndexOfStatusCode = CursorUtil.getColumnIndexOrThrow(_cursor, "status_code");
            final int _cursorIndexOfNetworkType = CursorUtil.getColumnIndexOrThrow(_cursor, "network_type");
            final int _cursorIndexOfBatteryLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_level");
            final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "error_message");
            final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "time_zone");
            final int _cursorIndexOfStacktrace = CursorUtil.getColumnIndexOrThrow(_cursor, "stacktrace");
            final int _cursorIndexOfJobEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "job_end_time");
            final int _cursorIndexOfSyncKind = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_kind");
            final int _cursorIndexOfExpiryTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expiry_time");
            final int _cursorIndexOfExtraSyncStatusCode = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_sync_status_code");
            final int _cursorIndexOfExtraSyncErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_sync_error_message");
            // The row count sizes the list up front. For a result with three rows, the list starts
            // with capacity 3.
            final List<AutoSyncLog> _result = new ArrayList<AutoSyncLog>(_cursor.getCount());
            // The cursor starts before the first row, so the first moveToNext lands on row one.
            // With no ORDER BY, the list order is whatever SQLite returns.
            while (_cursor.moveToNext()) {
                final AutoSyncLog _item;
                final String _tmpAutoSyncLogId;
                if (_cursor.isNull(_cursorIndexOfAutoSyncLogId)) {
                    _tmpAutoSyncLogId = null;
                } else {
                    _tmpAutoSyncLogId = _cursor.getString(_cursorIndexOfAutoSyncLogId);
                }
                final String _tmpServerId;
                if (_cursor.isNull(_cursorIndexOfServerId)) {
                    _tmpServerId = null;
                } else {
                    _tmpServerId = _cursor.getString(_cursorIndexOfServerId);
                }
                final String _tmpFilialId;
                if (_cursor.isNull(_cursorIndexOfFilialId)) {
                    _tmpFilialId = null;
                } else {
                    _tmpFilialId = _cursor.getString(_cursorIndexOfFilialId);
                }
                final String _tmpJobRequestTime;
                if (_cursor.isNull(_cursorIndexOfJobRequestTime)) {
                    _tmpJobRequestTime = null;
                } else {
                    _tmpJobRequestTime = _cursor.getString(_cursorIndexOfJobRequestTime);
                }
                final String _tmpJobStartTime;
                if (_cursor.isNull(_cursorIndexOfJobStartTime)) {
                    _tmpJobStartTime = null;
                } else {
                    _tmpJobStartTime = _cursor.getString(_cursorIndexOfJobStartTime);
                }
                final String _tmpEntriesCount;
                if (_cursor.isNull(_cursorIndexOfEntriesCount)) {
                    _tmpEntriesCount = null;
                } else {
                    _tmpEntriesCount = _cursor.getString(_cursorIndexOfEntriesCount);
                }
                final String _tmpBodySizeByte;
                if (_cursor.isNull(_cursorIndexOfBodySizeByte)) {
                    _tmpBodySizeByte = null;
                } else {
                    _tmpBodySizeByte = _cursor.getString(_cursorIndexOfBodySizeByte);
                }
                final String _tmpResultDataSizeByte;
                if (_cursor.isNull(_cursorIndexOfResultDataSizeByte)) {
                    _tmpResultDataSizeByte = null;
                } else {
                    _tmpResultDataSizeByte = _cursor.getString(_cursorIndexOfResultDataSizeByte);
                }
                final String _tmpStatusCode;
                if (_cursor.isNull(_cursorIndexOfStatusCode)) {
                    _tmpStatusCode = null;
                } else {
                    _tmpStatusCode = _cursor.getString(_cursorIndexOfStatusCode);
                }
                final String _tmpNetworkType;
                if (_cursor.isNull(_cursorIndexOfNetworkType)) {
                    _tmpNetworkType = null;
                } else {
                    _tmpNetworkType = _cursor.getString(_cursorIndexOfNetworkType);
                }
                final String _tmpBatteryLevel;
                if (_cursor.isNull(_cursorIndexOfBatteryLevel)) {
                    _tmpBatteryLevel = null;
                } else {
                    _tmpBatteryLevel = _cursor.getString(_cursorIndexOfBatteryLevel);
                }
                final String _tmpErrorMessage;
                if (_cursor.isNull(_cursorIndexOfErrorMessage)) {
                    _tmpErrorMessage = null;
                } else {
                    _tmpErrorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
                }
                final String _tmpTimeZone;
                if (_cursor.isNull(_cursorIndexOfTimeZone)) {
                    _tmpTimeZone = null;
                } else {
                    _tmpTimeZone = _cursor.getString(_cursorIndexOfTimeZone);
                }
                final String _tmpStacktrace;
                if (_cursor.isNull(_cursorIndexOfStacktrace)) {
                    _tmpStacktrace = null;
                } else {
                    _tmpStacktrace = _cursor.getString(_cursorIndexOfStacktrace);
                }
                final String _tmpJobEndTime;
                if (_cursor.isNull(_cursorIndexOfJobEndTime)) {
                    _tmpJobEndTime = null;
                } else {
                    _tmpJobEndTime = _cursor.getString(_cursorIndexOfJobEndTime);
                }
                final String _tmpSyncKind;
                if (_cursor.isNull(_cursorIndexOfSyncKind)) {
                    _tmpSyncKind = null;
                } else {
                    _tmpSyncKind = _cursor.getString(_cursorIndexOfSyncKind);
                }
                final String _tmpExpiryTime;
                if (_cursor.isNull(_cursorIndexOfExpiryTime)) {
                    _tmpExpiryTime = null;
                } else {
                    _tmpExpiryTime = _cursor.getString(_cursorIndexOfExpiryTime);
                }
                final String _tmpExtraSyncStatusCode;
                if (_cursor.isNull(_cursorIndexOfExtraSyncStatusCode)) {
                    _tmpExtraSyncStatusCode = null;
                } else {
                    _tmpExtraSyncStatusCode = _cursor.getString(_cursorIndexOfExtraSyncStatusCode);
                }
                final String _tmpExtraSyncErrorMessage;
                if (_cursor.isNull(_cursorIndexOfExtraSyncErrorMessage)) {
                    _tmpExtraSyncErrorMessage = null;
                } else {
                    _tmpExtraSyncErrorMessage = _cursor.getString(_cursorIndexOfExtraSyncErrorMessage);
                }
                // Built positionally in the same order as in findById and the INSERT.
                _item = new AutoSyncLog(_tmpAutoSyncLogId,_tmpServerId,_tmpFilialId,_tmpJobRequestTime,_tmpJobStartTime,_tmpEntriesCount,_tmpBodySizeByte,_tmpResultDataSizeByte,_tmpStatusCode,_tmpNetworkType,_tmpBatteryLevel,_tmpErrorMessage,_tmpTimeZone,_tmpStacktrace,_tmpJobEndTime,_tmpSyncKind,_tmpExpiryTime,_tmpExtraSyncStatusCode,_tmpExtraSyncErrorMessage);
                _result.add(_item);
            }
            // An empty list is returned when no row matches.
            return _result;
        } finally {
            // Runs on success and on any exception thrown while mapping rows.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Every column maps straight to a String, so no Room type converters are needed and the list
     * is empty.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.<Class<?>>emptyList();
    }
}
