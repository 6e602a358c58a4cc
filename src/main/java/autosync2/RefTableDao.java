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
 * Access to tb_ref_tables, where each row holds a server_id, a code and a value, all as strings.
 */
public final class RefTableDao extends RefDao {
    private final j0_2 __db;

    private final h_2<RefEntry> __insertionAdapterOfRefEntry;

    private final s0_2 __preparedStmtOfDeleteByServerAndCode;

    private final s0_2 __preparedStmtOfDeleteByServer;

    public RefTableDao(final j0_2 __db) {
        this.__db = __db;
        this.__insertionAdapterOfRefEntry = new h_2<RefEntry>(__db) {
            @Override
            public String e() {
                // OR REPLACE makes a conflicting insert overwrite the stored row instead of
                // failing. Column order fixes bind indexes 1..3 below.
                return "INSERT OR REPLACE INTO `tb_ref_tables` (`server_id`,`code`,`value`) VALUES (?,?,?)";
            }

            @Override
            public void i(final k_2 statement, final RefEntry value) {
                // Every index is reached in both branches, so all three placeholders get a call
                // even for null fields.
                if (value.getServerId() == null) {
                    statement.Z0(1);
                } else {
                    statement.R(1, value.getServerId());
                }
                if (value.getCode() == null) {
                    statement.Z0(2);
                } else {
                    statement.R(2, value.getCode());
                }
                if (value.getValue() == null) {
                    statement.Z0(3);
                } else {
                    statement.R(3, value.getValue());
                }
            }
        };
        this.__preparedStmtOfDeleteByServerAndCode = new s0_2(__db) {
            @Override
            public String e() {
                // Needs both arguments: the server first, then the code.
                final String _query = "\n        DELETE \n          FROM tb_ref_tables \n         WHERE server_id = ? \n           AND code = ?\n    ";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteByServer = new s0_2(__db) {
            @Override
            public String e() {
                // Clears every code stored for one server in a single statement.
                final String _query = "\n        DELETE \n          FROM tb_ref_tables\n         WHERE server_id = ?\n    ";
                return _query;
            }
        };
    }

    @Override
    public void insert(final RefEntry entity) {
        __db.d();
        // The insert runs between e() and i(). A() is reached only when the insert returns
        // normally, while i() runs even if it throws.
        __db.e();
        try {
            __insertionAdapterOfRefEntry.j(entity);
            __db.A();
        } finally {
            __db.i();
        }
    }

    @Override
    public RefEntry findByServerAndCode(final String serverId, final String refCodeId) {
        // Returns only the first matching row, or null when there is none.
        final String _sql = "\n        SELECT * \n          FROM tb_ref_tables t \n         WHERE t.server_id = ? \n           AND t.code = ?\n    ";
        final m0_2 _statement = m0_2.c(_sql, 2);
        int _argIndex = 1;
        if (serverId == null) {
            _statement.Z0(_argIndex);
        } else {
            _statement.R(_argIndex, serverId);
        }
        // The second placeholder is the code, matching the order of the ? marks in the query.
        _argIndex = 2;
        if (refCodeId == null) {
            _statement.Z0(_argIndex);
        } else {
            _statement.R(_argIndex, refCodeId);
        }
        __db.d();
        final Cursor _cursor = b_2.b(__db, _statement, false, null);
        try {
            final int _cursorIndexOfServerId = a_2.e(_cursor, "server_id");
            final int _cursorIndexOfCode = a_2.e(_cursor, "code");
            final int _cursorIndexOfValue = a_2.e(_cursor, "value");
            final RefEntry _result;
            // An empty cursor makes moveToFirst fail, which leads to the null result.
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
            _statement.f();
        }
    }

    @Override
    public List<RefEntry> findAllByCode(final String refCodeId) {
        // Matches the code across all servers, so one entry can come back per server.
        final String _sql = "\n        SELECT * \n          FROM tb_ref_tables t \n         WHERE t.code = ?\n    ";
        final m0_2 _statement = m0_2.c(_sql, 1);
        int _argIndex = 1;
        if (refCodeId == null) {
            _statement.Z0(_argIndex);
        } else {
            _statement.R(_argIndex, refCodeId);
        }
        __db.d();
        final Cursor _cursor = b_2.b(__db, _statement, false, null);
        try {
            final int _cursorIndexOfServerId = a_2.e(_cursor, "server_id");
            final int _cursorIndexOfCode = a_2.e(_cursor, "code");
            final int _cursorIndexOfValue = a_2.e(_cursor, "value");
            // An empty result gives an empty list, never null.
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
            return _result;
        } finally {
            _cursor.close();
            _statement.f();
        }
    }

    /**
     * No converters are needed, since all three fields map straight to String.
     */
    public static List<Class<?>> requiredConverters() {
        return Collections.<Class<?>>emptyList();
    }
}
