/*
 * Stores and reads GpsTrackSetting rows with Room; each call blocks, and each write runs in its
 * own transaction. Saves go through an insertion adapter, reads map every cursor row to a
 * GpsTrackSetting, and deleteByServer reuses one prepared statement. Distance, interval, times and
 * work-day count are stored as nullable text; only modify_on is stored as a number.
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

import app.gps.model.GpsTrackSetting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Access to gps_track_setting: one setting per client and filial.
 */
public final class GpsTrackSettingDaoImpl implements GpsTrackSettingDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<GpsTrackSetting> __insertionAdapterOfGpsTrackSetting;

    private final SharedSQLiteStatement __preparedStmtOfDeleteByServer;

    public GpsTrackSettingDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfGpsTrackSetting = new EntityInsertionAdapter<GpsTrackSetting>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE overwrites the row with the matching key, so saving the same client
                // and filial twice leaves one row holding the later values.
                return "INSERT OR REPLACE INTO `gps_track_setting` (`client_id`,`filial_id`,`distance`,`interval_time`,`begin_time`,`end_time`,`work_days_count`,`modify_on`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final GpsTrackSetting value) {
                statement.bindString(1, value.getClientId());
                statement.bindString(2, value.getFilialId());
                // The five optional values are bound in a loop, with entry i going to placeholder
                // i + 3. Distance therefore fills 3 and work_days_count fills 7, so this array
                // must keep the column-list order above.
                final String[] _optional = {value.getDistance(), value.getIntervalTime(), value.getBeginTime(), value.getEndTime(), value.getWorkDaysCount()};
                for (int _i = 0; _i < _optional.length; _i++) {
                    if (_optional[_i] == null) {
                        // bindString does not accept null, so a missing optional value is stored
                        // as SQL NULL.
                        statement.bindNull(_i + 3);
                    } else {
                        statement.bindString(_i + 3, _optional[_i]);
                    }
                }
                // modify_on is bound as a long and read back with getLong, unlike the text
                // columns.
                statement.bindLong(8, value.getModifyOn());
            }
        };
        this.__preparedStmtOfDeleteByServer = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // client_id holds the server id here, so one call removes the settings of every
                // filial of that server.
                return "DELETE FROM gps_track_setting WHERE client_id = ?";
            }
        };
    }

    @Override
    public void save(final GpsTrackSetting setting) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfGpsTrackSetting.insert(setting);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<GpsTrackSetting> loadAll() {
        // There is no ORDER BY, so rows come back in whatever order SQLite returns them.
        return query(RoomSQLiteQuery.acquire("SELECT * FROM gps_track_setting", 0));
    }

    @Override
    public List<GpsTrackSetting> findByClient(final String clientId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM gps_track_setting WHERE client_id = ?", 1);
        _statement.bindString(1, clientId);
        return query(_statement);
    }

    @Override
    public void deleteByServer(final String serverId) {
        __db.assertNotSuspendingTransaction();
        // The statement is acquired and bound before the transaction. It is released in finally
        // even if the delete throws, so the shared statement can be used again.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByServer.acquire();
        _stmt.bindString(1, serverId);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByServer.release(_stmt);
        }
    }

    private List<GpsTrackSetting> query(final RoomSQLiteQuery _statement) {
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Indexes are resolved by name once, before the loop; a missing column throws rather
            // than shifting the fields.
            final int _cursorIndexOfClientId = CursorUtil.getColumnIndexOrThrow(_cursor, "client_id");
            final int _cursorIndexOfFilialId = CursorUtil.getColumnIndexOrThrow(_cursor, "filial_id");
            final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
            final int _cursorIndexOfIntervalTime = CursorUtil.getColumnIndexOrThrow(_cursor, "interval_time");
            final int _cursorIndexOfBeginTime = CursorUtil.getColumnIndexOrThrow(_cursor, "begin_time");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
            final int _cursorIndexOfWorkDaysCount = CursorUtil.getColumnIndexOrThrow(_cursor, "work_days_count");
            final int _cursorIndexOfModifyOn = CursorUtil.getColumnIndexOrThrow(_cursor, "modify_on");
            final List<GpsTrackSetting> _result = new ArrayList<GpsTrackSetting>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(new GpsTrackSetting(_cursor.getString(_cursorIndexOfClientId),
                        _cursor.getString(_cursorIndexOfFilialId), _cursor.getString(_cursorIndexOfDistance),
                        _cursor.getString(_cursorIndexOfIntervalTime), _cursor.getString(_cursorIndexOfBeginTime),
                        _cursor.getString(_cursorIndexOfEndTime), _cursor.getString(_cursorIndexOfWorkDaysCount),
                        _cursor.getLong(_cursorIndexOfModifyOn)));
            }
            return _result;
        } finally {
            // The cursor and the pooled query are released even when mapping throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * No converters are needed, because each column maps directly to text or a long.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.<Class<?>>emptyList();
    }
}
