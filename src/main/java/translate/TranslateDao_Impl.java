/*
 * Room implementation of TranslateDao over tb_translate_tables. save binds its three values into
 * one shared INSERT OR REPLACE statement and runs it in a transaction. translate runs a
 * two-parameter select and returns the first row's value, or an empty string.
 */
package translate;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

public final class TranslateDao_Impl extends TranslateDao {
    private final RoomDatabase __db;

    private final SharedSQLiteStatement __preparedStmtOfSave;

    public TranslateDao_Impl(final RoomDatabase __db) {
        this.__db = __db;
        // Shared by all save calls; each acquire below is paired with a release in finally so the
        // statement can be reused.
        this.__preparedStmtOfSave = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO tb_translate_tables (code, lang_code, value) VALUES (?, ?, ?)";
            }
        };
    }

    @Override
    public void save(final String code, final String langCode, final String value) {
        // Throws when called inside a suspending Room transaction, since this method blocks.
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfSave.acquire();
        _stmt.bindString(1, code);
        _stmt.bindString(2, langCode);
        _stmt.bindString(3, value);
        __db.beginTransaction();
        try {
            _stmt.executeInsert();
            __db.setTransactionSuccessful();
        } finally {
            // The transaction commits only if setTransactionSuccessful ran, so a failed insert is
            // rolled back.
            __db.endTransaction();
            __preparedStmtOfSave.release(_stmt);
        }
    }

    @Override
    public String translate(final String code, final String langCode) {
        final String _sql = "SELECT value FROM tb_translate_tables WHERE code = ? AND lang_code = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        _statement.bindString(1, code);
        _statement.bindString(2, langCode);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // With no matching row, e.g. a code never saved, the result is "" rather than null.
            return _cursor.moveToFirst() ? _cursor.getString(0) : "";
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.<Class<?>>emptyList();
    }
}
