package autosync2;

import android.database.Cursor;

import i2.h_2;
import i2.j0_2;
import i2.m0_2;
import i2.s0_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import k2.a_2;
import k2.b_2;
import m2.k_2;

/**
 * Access to auto_sync_log_tables. Every one of the 19 columns is written and read as a String,
 * including counts, sizes, battery level and times.
 */
public final class AutoSyncLogDao extends LogDao {
    private final j0_2 __db;

    private final h_2<AutoSyncLog> __insertionAdapterOfAutoSyncLog;

    private final s0_2 __preparedStmtOfDeleteByID;

    private final s0_2 __preparedStmtOfDeleteExpired;

    public AutoSyncLogDao(final j0_2 __db) {
        this.__db = __db;
        // The insert is built once per DAO and reused for each insertEntry call.
        this.__insertionAdapterOfAutoSyncLog = new h_2<AutoSyncLog>(__db) {
            @Override
            public String e() {
                // Column order here fixes the bind indexes 1..19 in i(). Adding a column means a
                // new name, a new placeholder and a new index kept in the same position.
                return "INSERT OR REPLACE INTO `auto_sync_log_tables` (`auto_sync_log_id`,`server_id`,`filial_id`,`job_request_time`,`job_start_time`,`entries_count`,`body_size_byte`,`result_data_size_byte`,`status_code`,`network_type`,`battery_level`,`error_message`,`time_zone`,`stacktrace`,`job_end_time`,`sync_kind`,`expiry_time`,`extra_sync_status_code`,`extra_sync_error_message`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void i(final k_2 statement, final AutoSyncLog value) {
                // Each index is handled in both branches, so every placeholder gets a call whether
                // or not the field is null. A skipped index would leave a value from an earlier
                // insert in place.
                if (value.getAutoSyncLogId() == null) {
                    statement.Z0(1);
                } else {
                    statement.R(1, value.getAutoSyncLogId());
                }
                if (value.getServerId() == null) {
                    statement.Z0(2);
                } else {
                    statement.R(2, value.getServerId());
                }
                if (value.getFilialId() == null) {
                    statement.Z0(3);
                } else {
                    statement.R(3, value.getFilialId());
                }
                if (value.getJobRequestTime() == null) {
                    statement.Z0(4);
                } else {
                    statement.R(4, value.getJobRequestTime());
                }
                if (value.getJobStartTime() == null) {
                    statement.Z0(5);
                } else {
                    statement.R(5, value.getJobStartTime());
                }
                if (value.getEntriesCount() == null) {
                    statement.Z0(6);
                } else {
                    statement.R(6, value.getEntriesCount());
                }
                if (value.getBodySizeByte() == null) {
                    statement.Z0(7);
                } else {
                    statement.R(7, value.getBodySizeByte());
                }
                if (value.getResultDataSizeByte() == null) {
                    statement.Z0(8);
                } else {
                    statement.R(8, value.getResultDataSizeByte());
                }
                if (value.getStatusCode() == null) {
                    statement.Z0(9);
                } else {
                    statement.R(9, value.getStatusCode());
                }
                if (value.getNetworkType() == null) {
                    statement.Z0(10);
                } else {
                    statement.R(10, value.getNetworkType());
                }
                if (value.getBatteryLevel() == null) {
                    statement.Z0(11);
                } else {
                    statement.R(11, value.getBatteryLevel());
                }
                if (value.getErrorMessage() == null) {
                    statement.Z0(12);
                } else {
                    statement.R(12, value.getErrorMessage());
                }
                if (value.getTimeZone() == null) {
                    statement.Z0(13);
                } else {
                    statement.R(13, value.getTimeZone());
                }
                if (value.getStacktrace() == null) {
                    statement.Z0(14);
                } else {
                    statement.R(14, value.getStacktrace());
                }
                if (value.getJobEndTime() == null) {
                    statement.Z0(15);
                } else {
                    statement.R(15, value.getJobEndTime());
                }
                if (value.getSyncKind() == null) {
                    statement.Z0(16);
                } else {
                    statement.R(16, value.getSyncKind());
                }
                if (value.getExpiryTime() == null) {
                    statement.Z0(17);
                } else {
                    statement.R(17, value.getExpiryTime());
                }
                if (value.getExtraSyncStatusCode() == null) {
                    statement.Z0(18);
                } else {
                    statement.R(18, value.getExtraSyncStatusCode());
                }
                if (value.getExtraSyncErrorMessage() == null) {
                    statement.Z0(19);
                } else {
                    statement.R(19, value.getExtraSyncErrorMessage());
                }
            }
        };
        // Removes at most the rows whose auto_sync_log_id equals the single bound argument.
        this.__preparedStmtOfDeleteByID = new s0_2(__db) {
            @Override
            public String e() {
                final String _query = "\n        DELETE \n          FROM auto_sync_log_tables \n         WHERE auto_sync_log_id = ? \n    ";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteExpired = new s0_2(__db) {
            @Override
            public String e() {
                // strftime yields an eight-digit year-month-day string for the current UTC day.
                // Because the test is <=, a row is removed on its expiry day itself. expiry_time
                // must be stored in that same form for the comparison to order by date.
                final String _query = "\n        DELETE \n          FROM auto_sync_log_tables\n         WHERE expiry_time <= strftime('%Y%m%d','now')\n    ";
                return _query;
            }
        };
    }

    @Override
    public void insertEntry(final AutoSyncLog logEntry) {
        // The insert runs between e() and i(). A() is reached only when the insert returns
        // normally, while i() runs in every case.
        __db.d();
        __db.e();
        try {
            __insertionAdapterOfAutoSyncLog.j(logEntry);
            __db.A();
        } finally {
            __db.i();
        }
    }

    @Override
    public void deleteExpired() {
        __db.d();
        // The statement is taken before e() and handed back in finally after i(), so it returns to
        // its owner even when Z() throws.
        final k_2 _stmt = __preparedStmtOfDeleteExpired.b();
        __db.e();
        try {
            _stmt.Z();
            __db.A();
        } finally {
            __db.i();
            __preparedStmtOfDeleteExpired.h(_stmt);
        }
    }

    @Override
    public AutoSyncLog findById(final String autoSyncLogId) {
        // SELECT * is tolerated because columns are located by name below, not by position.
        final String _sql = "\n        SELECT * \n          FROM auto_sync_log_tables t \n         WHERE t.auto_sync_log_id = ? \n    ";
        final m0_2 _statement = m0_2.c(_sql, 1);
        int _argIndex = 1;

        if (autoSyncLogId == null) {
            _statement.Z0(_argIndex);
        } else {
            _statement.R(_argIndex, autoSyncLogId);
        }
        // The cursor is closed and f() called on the statement in finally, both on a hit and on an
        // empty result.
        __db.d();
        final Cursor _cursor = b_2.b(__db, _statement, false, null);
        try {
            // Each index is looked up once, keyed by column name, before any row is read.
            final int _cursorIndexOfAutoSyncLogId = a_2.e(_cursor, "auto_sync_log_id");
            final int _cursorIndexOfServerId = a_2.e(_cursor, "server_id");
            final int _cursorIndexOfFilialId = a_2.e(_cursor, "filial_id");
            final int _cursorIndexOfJobRequestTime = a_2.e(_cursor, "job_request_time");
            final int _cursorIndexOfJobStartTime = a_2.e(_cursor, "job_start_time");
            final int _cursorIndexOfEntriesCount = a_2.e(_cursor, "entries_count");
            final int _cursorIndexOfBodySizeByte = a_2.e(_cursor, "body_size_byte");
            final int _cursorIndexOfResultDataSizeByte = a_2.e(_cursor, "result_data_size_byte");
            final int _cursorIndexOfStatusCode = a_2.e(_cursor, "status_code");
            final int _cursorIndexOfNetworkType = a_2.e(_cursor, "network_type");
            final int _cursorIndexOfBatteryLevel = a_2.e(_cursor, "battery_level");
            final int _cursorIndexOfErrorMessage = a_2.e(_cursor, "error_message");
            final int _cursorIndexOfTimeZone = a_2.e(_cursor, "time_zone");
            final int _cursorIndexOfStacktrace = a_2.e(_cursor, "stacktrace");
            final int _cursorIndexOfJobEndTime = a_2.e(_cursor, "job_end_time");
            final int _cursorIndexOfSyncKind = a_2.e(_cursor, "sync_kind");
            final int _cursorIndexOfExpiryTime = a_2.e(_cursor, "expiry_time");
            final int _cursorIndexOfExtraSyncStatusCode = a_2.e(_cursor, "extra_sync_status_code");
            final int _cursorIndexOfExtraSyncErrorMessage = a_2.e(_cursor, "extra_sync_error_message");
            final AutoSyncLog _result;
            // No row gives null. If several rows match, only the first is used and the rest are
            // ignored.
            if(_cursor.moveToFirst()) {
                final String _tmpAutoSyncLogId;
                // The isNull check keeps a SQL NULL as a Java null instead of reading it as text.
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
                // Argument order must follow the constructor of AutoSyncLog. It is the same order
                // as the insert column list, so both change together.
                _result = new AutoSyncLog(_tmpAutoSyncLogId,_tmpServerId,_tmpFilialId,_tmpJobRequestTime,_tmpJobStartTime,_tmpEntriesCount,_tmpBodySizeByte,_tmpResultDataSizeByte,_tmpStatusCode,_tmpNetworkType,_tmpBatteryLevel,_tmpErrorMessage,_tmpTimeZone,_tmpStacktrace,_tmpJobEndTime,_tmpSyncKind,_tmpExpiryTime,_tmpExtraSyncStatusCode,_tmpExtraSyncErrorMessage);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.f();
        }
    }

    @Override
    public List<AutoSyncLog> findByServerAndFilial(final String serverId, final String filialId) {
        // Both conditions must hold, so a row matching only the server or only the filial is left
        // out.
        final String _sql = "\n        SELECT * \n          FROM auto_sync_log_tables t\n         WHERE t.server_id = ?\n           AND t.filial_id = ?\n        \n    ";
        final m0_2 _statement = m0_2.c(_sql, 2);
        int _argIndex = 1;
        if (serverId == null) {
            _statement.Z0(_argIndex);
        } else {
            _statement.R(_argIndex, serverId);
        }
        // Bind indexes follow the order of the ? marks: server first, filial second.
        _argIndex = 2;
        if (filialId == null) {
            _statement.Z0(_argIndex);
        } else {
            _statement.R(_argIndex, filialId);
        }
        __db.d();
        final Cursor _cursor = b_2.b(__db, _statement, false, null);
        try {
            final int _cursorIndexOfAutoSyncLogId = a_2.e(_cursor, "auto_sync_log_id");
            final int _cursorIndexOfServerId = a_2.e(_cursor, "server_id");
            final int _cursorIndexOfFilialId = a_2.e(_cursor, "filial_id");
            final int _cursorIndexOfJobRequestTime = a_2.e(_cursor, "job_request_time");
            final int _cursorIndexOfJobStartTime = a_2.e(_cursor, "job_start_time");
            final int _cursorIndexOfEntriesCount = a_2.e(_cursor, "entries_count");
            final int _cursorIndexOfBodySizeByte = a_2.e(_cursor, "body_size_byte");
            final int _cursorIndexOfResultDataSizeByte = a_2.e(_cursor, "result_data_size_byte");
            final int _cursorIndexOfStatusCode = a_2.e(_cursor, "status_code");
            final int _cursorIndexOfNetworkType = a_2.e(_cursor, "network_type");
            final int _cursorIndexOfBatteryLevel = a_2.e(_cursor, "battery_level");
            final int _cursorIndexOfErrorMessage = a_2.e(_cursor, "error_message");
            final int _cursorIndexOfTimeZone = a_2.e(_cursor, "time_zone");
            final int _cursorIndexOfStacktrace = a_2.e(_cursor, "stacktrace");
            final int _cursorIndexOfJobEndTime = a_2.e(_cursor, "job_end_time");
            final int _cursorIndexOfSyncKind = a_2.e(_cursor, "sync_kind");
            final int _cursorIndexOfExpiryTime = a_2.e(_cursor, "expiry_time");
            final int _cursorIndexOfExtraSyncStatusCode = a_2.e(_cursor, "extra_sync_status_code");
            final int _cursorIndexOfExtraSyncErrorMessage = a_2.e(_cursor, "extra_sync_error_message");
            // Sized from the row count. An empty result yields an empty list, never null.
            final List<AutoSyncLog> _result = new ArrayList<AutoSyncLog>(_cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits every row exactly once,
            // in query order.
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
                _item = new AutoSyncLog(_tmpAutoSyncLogId,_tmpServerId,_tmpFilialId,_tmpJobRequestTime,_tmpJobStartTime,_tmpEntriesCount,_tmpBodySizeByte,_tmpResultDataSizeByte,_tmpStatusCode,_tmpNetworkType,_tmpBatteryLevel,_tmpErrorMessage,_tmpTimeZone,_tmpStacktrace,_tmpJobEndTime,_tmpSyncKind,_tmpExpiryTime,_tmpExtraSyncStatusCode,_tmpExtraSyncErrorMessage);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.f();
        }
    }

    /**
     * No type converters are listed, which matches every mapped field being a String.
     */
    public static List<Class<?>> requiredConverters() {
        return Collections.<Class<?>>emptyList();
    }
}
