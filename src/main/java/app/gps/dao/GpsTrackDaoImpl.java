/*
 * Runs each DAO call as a blocking call against Room's database, and each write runs in its own
 * transaction. Writes reuse three shared prepared statements through execute, which binds its
 * string arguments in the order of the SQL placeholders. Reads go through query or queryStrings;
 * both always close the cursor and release the pooled query, and query maps every row to a
 * GpsTrack. Every ORDER BY casts track_time to INTEGER so that fixes sort numerically.
 */
package app.gps.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.gps.model.GpsTrack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Access to gps_track. Tracks are ordered by their fix time, which is kept as epoch milliseconds
 * in text.
 */
public final class GpsTrackDaoImpl implements GpsTrackDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<GpsTrack> __insertionAdapterOfGpsTrack;

    private final SharedSQLiteStatement __preparedStmtOfUpdateDateTime;

    private final SharedSQLiteStatement __preparedStmtOfUpdateRequestId;

    private final SharedSQLiteStatement __preparedStmtOfDeleteByRequest;

    public GpsTrackDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        // Binds the ten columns in the order of the INSERT column list. OR REPLACE overwrites a
        // row whose key already exists instead of failing the insert.
        this.__insertionAdapterOfGpsTrack = new EntityInsertionAdapter<GpsTrack>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `gps_track` (`client_id`,`original_client_id`,`track_time`,`date`,`time`,`location`,`accuracy`,`provider`,`request_id`,`filial_id`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final GpsTrack value) {
                // client_id takes the unique "client#filial" id, while original_client_id keeps
                // the client id that all finders and deletes filter on.
                statement.bindString(1, value.getClientUniqueId());
                statement.bindString(2, value.getOriginalClientId());
                statement.bindString(3, value.getTrackTime());
                statement.bindString(4, value.getDate());
                statement.bindString(5, value.getTime());
                statement.bindString(6, value.getLocation());
                statement.bindString(7, value.getAccuracy());
                statement.bindString(8, value.getProvider());
                // Only request_id and filial_id may be null. The other getters must return
                // non-null values, because bindString throws on null.
                bindNullable(statement, 9, value.getRequestId());
                bindNullable(statement, 10, value.getFilialId());
            }
        };
        this.__preparedStmtOfUpdateDateTime = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE gps_track SET date = ?, time = ? WHERE client_id = ? AND track_time = ?";
            }
        };
        this.__preparedStmtOfUpdateRequestId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Matches on date alone, so every client's and filial's tracks of that date get
                // this request id, replacing any earlier one.
                return "UPDATE gps_track SET request_id = ? WHERE date = ?";
            }
        };
        this.__preparedStmtOfDeleteByRequest = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM gps_track WHERE original_client_id = ? AND filial_id = ? AND request_id = ?";
            }
        };
    }

    /**
     * bindString does not accept null, so a null value is bound as SQL NULL instead.
     */
    private static void bindNullable(final SupportSQLiteStatement statement, final int index, final String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    @Override
    public void insert(final GpsTrack track) {
        // Throws if called inside a suspending Room transaction. If insert throws before
        // setTransactionSuccessful, endTransaction rolls the write back.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfGpsTrack.insert(track);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<GpsTrack> loadAll() {
        // The cast makes the order numeric. As text, "999" would sort after "1000"; as integers,
        // 999 comes first.
        return query(RoomSQLiteQuery.acquire("SELECT * FROM gps_track ORDER BY CAST(track_time AS INTEGER)", 0));
    }

    @Override
    public List<GpsTrack> findByClient(final String clientId, final String filialId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM gps_track WHERE original_client_id = ? AND filial_id = ? ORDER BY CAST(track_time AS INTEGER)", 2);
        _statement.bindString(1, clientId);
        _statement.bindString(2, filialId);
        return query(_statement);
    }

    @Override
    public List<GpsTrack> findByRequest(final String clientId, final String filialId, final String requestId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM gps_track WHERE original_client_id = ? AND filial_id = ? AND request_id = ? ORDER BY CAST(track_time AS INTEGER)", 3);
        _statement.bindString(1, clientId);
        _statement.bindString(2, filialId);
        _statement.bindString(3, requestId);
        return query(_statement);
    }

    @Override
    public GpsTrack findLast() {
        // DESC with LIMIT 1 keeps only the newest fix. An empty table gives an empty list, which
        // is returned as null.
        final List<GpsTrack> _result = query(RoomSQLiteQuery.acquire("SELECT * FROM gps_track ORDER BY CAST(track_time AS INTEGER) DESC LIMIT 1", 0));
        return _result.isEmpty() ? null : _result.get(0);
    }

    @Override
    public GpsTrack findLastForClient(final String clientId, final String filialId) {
        // Same newest-first query, limited to one client and filial; no match gives null.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM gps_track WHERE original_client_id = ? AND filial_id = ? ORDER BY CAST(track_time AS INTEGER) DESC LIMIT 1", 2);
        _statement.bindString(1, clientId);
        _statement.bindString(2, filialId);
        final List<GpsTrack> _result = query(_statement);
        return _result.isEmpty() ? null : _result.get(0);
    }

    @Override
    public List<String> loadDates() {
        // Orders the groups by their earliest fix rather than by the date text. If one date's
        // first fix is at 5000 and another's is at 3000, the second date comes out first, whatever
        // the date format.
        return queryStrings(RoomSQLiteQuery.acquire("SELECT date FROM gps_track GROUP BY date ORDER BY MIN(CAST(track_time AS INTEGER))", 0));
    }

    @Override
    public List<String> loadRequestIds(final String clientId) {
        // Filters only on the original client id, so request ids from all filials are included.
        // Untagged tracks are excluded, and the ids are sorted as text.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT DISTINCT request_id FROM gps_track WHERE original_client_id = ? AND request_id IS NOT NULL ORDER BY request_id", 1);
        _statement.bindString(1, clientId);
        return queryStrings(_statement);
    }

    @Override
    public void updateDateTime(final String uniqueId, final String trackTime, final String date, final String time) {
        // Arguments follow the placeholder order: date and time fill SET, then the unique id and
        // track time select the row.
        execute(__preparedStmtOfUpdateDateTime, date, time, uniqueId, trackTime);
    }

    @Override
    public void updateRequestId(final String date, final String requestId) {
        // requestId comes first because it fills the SET placeholder; date fills the WHERE
        // placeholder.
        execute(__preparedStmtOfUpdateRequestId, requestId, date);
    }

    @Override
    public void deleteByRequest(final String clientId, final String filialId, final String requestId) {
        execute(__preparedStmtOfDeleteByRequest, clientId, filialId, requestId);
    }

    /**
     * Binds args[i] as text at position i + 1, so callers must pass values in the SQL placeholder
     * order. The statement is released in finally even if the update throws, so the shared
     * statement can be acquired again.
     */
    private void execute(final SharedSQLiteStatement statement, final String... args) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = statement.acquire();
        for (int _i = 0; _i < args.length; _i++) {
            _stmt.bindString(_i + 1, args[_i]);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            statement.release(_stmt);
        }
    }

    private List<String> queryStrings(final RoomSQLiteQuery _statement) {
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Reads column 0, the only selected column; a NULL value in it is returned as null.
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(_cursor.getString(0));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    private List<GpsTrack> query(final RoomSQLiteQuery _statement) {
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indexes are looked up by name once, before the loop. A missing column throws
            // instead of reading the wrong field.
            final int _cursorIndexOfClientId = CursorUtil.getColumnIndexOrThrow(_cursor, "client_id");
            final int _cursorIndexOfOriginalClientId = CursorUtil.getColumnIndexOrThrow(_cursor, "original_client_id");
            final int _cursorIndexOfTrackTime = CursorUtil.getColumnIndexOrThrow(_cursor, "track_time");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
            final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
            final int _cursorIndexOfProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "provider");
            final int _cursorIndexOfRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "request_id");
            final int _cursorIndexOfFilialId = CursorUtil.getColumnIndexOrThrow(_cursor, "filial_id");
            final List<GpsTrack> _result = new ArrayList<GpsTrack>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // Constructor arguments follow the table's column order; request_id and filial_id
                // may come back null.
                _result.add(new GpsTrack(_cursor.getString(_cursorIndexOfClientId),
                        _cursor.getString(_cursorIndexOfOriginalClientId), _cursor.getString(_cursorIndexOfTrackTime),
                        _cursor.getString(_cursorIndexOfDate), _cursor.getString(_cursorIndexOfTime),
                        _cursor.getString(_cursorIndexOfLocation), _cursor.getString(_cursorIndexOfAccuracy),
                        _cursor.getString(_cursorIndexOfProvider), _cursor.getString(_cursorIndexOfRequestId),
                        _cursor.getString(_cursorIndexOfFilialId)));
            }
            return _result;
        } finally {
            _cursor.close();
            // The cursor and the pooled query are released even if mapping throws, which returns
            // the query object to Room's pool.
            _statement.release();
        }
    }

    /**
     * No type converters are needed, because every column is read and written as plain text.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.<Class<?>>emptyList();
    }
}
