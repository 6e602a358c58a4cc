/*
 * Stores, lists and deletes server configs in auto_send_setting through Room: save inserts or
 * replaces, loadAll reads every row, and remove deletes one server id. The insertion adapter and
 * the shared delete statement are built once in the constructor and reused on every call. Each
 * write runs in its own transaction.
 */
package dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.gps.model.ServerConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Access to auto_send_setting: the url and token of each server that tracks are sent to.
 */
public final class AutoSendDaoImpl implements AutoSendDao {
    private final RoomDatabase __db;

    /**
     * Binds serverId, url and token in the column order of the INSERT.
     */
    private final EntityInsertionAdapter<ServerConfig> __insertionAdapterOfServerConfig;

    /**
     * One compiled DELETE shared by every remove; it is acquired before use and released after, so
     * two callers don't bind into the same statement at once.
     */
    private final SharedSQLiteStatement __preparedStmtOfRemove;

    public AutoSendDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfServerConfig = new EntityInsertionAdapter<ServerConfig>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `auto_send_setting` (`serverId`,`url`,`token`) VALUES (?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final ServerConfig value) {
                statement.bindString(1, value.getServerId());
                statement.bindString(2, value.getUrl());
                statement.bindString(3, value.getToken());
            }
        };
        this.__preparedStmtOfRemove = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM auto_send_setting WHERE serverId = ?";
            }
        };
    }

    @Override
    public void save(final ServerConfig server) {
        // Room's guard that this blocking call is not made inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // On a key conflict the old row is replaced, so save is also the update path.
            __insertionAdapterOfServerConfig.insert(server);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<ServerConfig> loadAll() {
        // There are no arguments to bind, hence 0; the query is handed back to Room's pool in the
        // finally below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM auto_send_setting", 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Columns are found by name, so their order in the table doesn't matter; a missing
            // column throws.
            final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverId");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
            // Sized to the row count; an empty table gives an empty list, never null.
            final List<ServerConfig> _result = new ArrayList<ServerConfig>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(new ServerConfig(_cursor.getString(_cursorIndexOfServerId),
                        _cursor.getString(_cursorIndexOfUrl), _cursor.getString(_cursorIndexOfToken)));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void remove(final String serverId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfRemove.acquire();
        // Bound before the transaction starts; deleting an id that isn't stored changes no row and
        // is no error.
        _stmt.bindString(1, serverId);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Released even when the delete throws, so the shared statement is free for the next
            // remove.
            __preparedStmtOfRemove.release(_stmt);
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.<Class<?>>emptyList();
    }
}
