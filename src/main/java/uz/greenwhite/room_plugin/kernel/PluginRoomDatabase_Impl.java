package uz.greenwhite.room_plugin.kernel;

import androidx.annotation.NonNull;

import i2.f_2;
import i2.l0_2;
import i2.n_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import k2.e_2;

import m2.g_2;
import m2.h_2;

import sync.store.RecordStore;
import sync.store.RefDao_Impl;
import translate.TranslateDao;
import translate.TranslateDao_Impl;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PluginRoomDatabase_Impl extends PluginRoomDatabase {
  private volatile RecordStore refDao;

  private volatile TranslateDao translateDao;

  @Override
  public RecordStore getPrefDao() {
    // The volatile field allows a lock-free read once it is set. The second null check inside the
    // lock stops two threads from each creating a RefDao_Impl.
    if (refDao != null) {
      return refDao;
    } else {
      synchronized(this) {
        if(refDao == null) {
          refDao = new RefDao_Impl(this);
        }
        return refDao;
      }
    }
  }

  @Override
  public TranslateDao getSettingsDao() {
    // This uses the same double-checked pattern as getPrefDao, so at most one TranslateDao_Impl is
    // ever created for this database.
    if (translateDao != null) {
      return translateDao;
    } else {
      synchronized(this) {
        if(translateDao == null) {
          translateDao = new TranslateDao_Impl(this);
        }
        return translateDao;
      }
    }
  }

  @Override
  protected n_2 g() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new n_2(this, _shadowTablesMap, _viewTables, "tb_ref_tables","tb_translate_tables");
  }

  @Override
  protected h_2 h(f_2 configuration) {
    // The first hash after this callback must stay identical to the one written into
    // room_master_table below. Both tables use IF NOT EXISTS, so running this on a database that
    // already has them leaves existing rows alone.
    final l0_2 _openCallback = new l0_2(configuration, new l0_2.b_2(1) {
      @Override
      public void a(g_2 _db) {
        _db.Q("CREATE TABLE IF NOT EXISTS `tb_ref_tables` (`server_id` TEXT NOT NULL, `code` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`server_id`, `code`))");
        _db.Q("CREATE UNIQUE INDEX IF NOT EXISTS `tb_ref_tables_u1` ON `tb_ref_tables` (`server_id`, `code`)");
        _db.Q("CREATE TABLE IF NOT EXISTS `tb_translate_tables` (`code` TEXT NOT NULL, `lang_code` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`code`, `lang_code`))");
        _db.Q("CREATE UNIQUE INDEX IF NOT EXISTS `tb_translate_tables_u1` ON `tb_translate_tables` (`code`, `lang_code`)");
        _db.Q("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id 42 together with INSERT OR REPLACE keeps exactly one row here, overwriting
        // any earlier hash instead of adding a second row.
        _db.Q("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '225371f43f05897a3c505022eca61b35')");
      }

      @Override
      public void b(g_2 _db) {
        _db.Q("DROP TABLE IF EXISTS `tb_ref_tables`");
        _db.Q("DROP TABLE IF EXISTS `tb_translate_tables`");
        // The list may be null, so it is checked before use. Its size is read once, and every
        // entry is then called in index order.
        if (PluginRoomDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = PluginRoomDatabase_Impl.this.h.size(); _i < _size; _i++) {
            PluginRoomDatabase_Impl.this.h.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void c(g_2 _db) {
        if (PluginRoomDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = PluginRoomDatabase_Impl.this.h.size(); _i < _size; _i++) {
            PluginRoomDatabase_Impl.this.h.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(g_2 _db) {
        PluginRoomDatabase_Impl.this.a = _db;
        PluginRoomDatabase_Impl.this.v(_db);
        if (PluginRoomDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = PluginRoomDatabase_Impl.this.h.size(); _i < _size; _i++) {
            PluginRoomDatabase_Impl.this.h.get(_i).c(_db);
          }
        }
      }

      @Override
      public void e(g_2 _db) {
      }

      @Override
      public void f(g_2 _db) {
        k2.b_2.a(_db);
      }

      @Override
      protected l0_2.c_2 g(g_2 _db) {
        // The fourth argument follows each column's place in PRIMARY KEY(`server_id`, `code`)
        // above: 1, 2, and 0 for `value`, which is outside the key. Edit these entries together
        // with the CREATE TABLE text, or the comparison below fails.
        final HashMap<String, e_2.a_2> _columnsTbRefTables = new HashMap<String, e_2.a_2>(3);
        _columnsTbRefTables.put("server_id", new e_2.a_2("server_id", "TEXT", true, 1, null, 1));
        _columnsTbRefTables.put("code", new e_2.a_2("code", "TEXT", true, 2, null, 1));
        _columnsTbRefTables.put("value", new e_2.a_2("value", "TEXT", true, 0, null, 1));
        final HashSet<e_2.c_2> _foreignKeysTbRefTables = new HashSet<e_2.c_2>(0);
        final HashSet<e_2.e_3> _indicesTbRefTables = new HashSet<e_2.e_3>(1);
        // This mirrors the unique index created in the open callback: same name, same column
        // order, both ascending.
        _indicesTbRefTables.add(new e_2.e_3("tb_ref_tables_u1", true, Arrays.asList("server_id", "code"), Arrays.asList("ASC", "ASC")));
        final e_2 _infoTbRefTables = new e_2("tb_ref_tables", _columnsTbRefTables, _foreignKeysTbRefTables, _indicesTbRefTables);
        final e_2 _existingTbRefTables = e_2.a(_db, "tb_ref_tables");
        // tb_ref_tables is checked first. A mismatch returns at once with the expected and found
        // descriptions, so tb_translate_tables is not compared in that case.
        if (!_infoTbRefTables.equals(_existingTbRefTables)) {
          return new l0_2.c_2(false, "tb_ref_tables(uz.greenwhite.room_plugin.kernel.ref.RefTable).\n"
                  + " Expected:\n" + _infoTbRefTables + "\n"
                  + " Found:\n" + _existingTbRefTables);
        }
        final HashMap<String, e_2.a_2> _columnsTbTranslateTables = new HashMap<String, e_2.a_2>(3);
        // As for tb_ref_tables, 1 and 2 follow PRIMARY KEY(`code`, `lang_code`), and 0 marks the
        // non-key `value`.
        _columnsTbTranslateTables.put("code", new e_2.a_2("code", "TEXT", true, 1, null, 1));
        _columnsTbTranslateTables.put("lang_code", new e_2.a_2("lang_code", "TEXT", true, 2, null, 1));
        _columnsTbTranslateTables.put("value", new e_2.a_2("value", "TEXT", true, 0, null, 1));
        final HashSet<e_2.c_2> _foreignKeysTbTranslateTables = new HashSet<e_2.c_2>(0);
        final HashSet<e_2.e_3> _indicesTbTranslateTables = new HashSet<e_2.e_3>(1);
        _indicesTbTranslateTables.add(new e_2.e_3("tb_translate_tables_u1", true, Arrays.asList("code", "lang_code"), Arrays.asList("ASC", "ASC")));
        final e_2 _infoTbTranslateTables = new e_2("tb_translate_tables", _columnsTbTranslateTables, _foreignKeysTbTranslateTables, _indicesTbTranslateTables);
        final e_2 _existingTbTranslateTables = e_2.a(_db, "tb_translate_tables");
        if (!_infoTbTranslateTables.equals(_existingTbTranslateTables)) {
          return new l0_2.c_2(false, "tb_translate_tables(uz.greenwhite.room_plugin.kernel.tr.TranslateTable).\n"
                  + " Expected:\n" + _infoTbTranslateTables + "\n"
                  + " Found:\n" + _existingTbTranslateTables);
        }
        // This is reached only when both tables matched their expected descriptions.
        return new l0_2.c_2(true, null);
      }
    }, "225371f43f05897a3c505022eca61b35", "d446597cec5c3ad554ef5285d31c574b");
    final h_2.b_2 _sqliteConfig = h_2.b_2.a(configuration.a)
            .c(configuration.b)
            .b(_openCallback)
            .a();
    final h_2 _helper = configuration.c.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> p() {
    // Each DAO interface is keyed to the converter list reported by its own implementation class.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(RecordStore.class, RefDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TranslateDao.class, TranslateDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public List<j2.a_2> j(
      @NonNull final Map<Class<Object>, Object> autoMigrationSpecs) {
    return Arrays.asList();
  }

  @Override
  public Set<Class<Object>> o() {
    return new HashSet<Class<Object>>();
  }
}
