/*
 * Provides the Room database for two key-value tables, one keyed by server id and code and one by
 * code and language code, at schema version 1. Room calls createOpenHelper, whose delegate
 * creates, validates or drops the schema and forwards lifecycle events to registered callbacks;
 * onOpen also stores the open database and starts the invalidation tracker watching both tables.
 * Each DAO is built lazily, once per database instance, and shares this database. clearAllTables
 * empties both tables in one transaction and then compacts the file.
 */
package uz.greenwhite.room_plugin.kernel;

import androidx.annotation.NonNull;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import sync.store.RecordStore;
import sync.store.RefDao_Impl;
import translate.TranslateDao;
import translate.TranslateDao_Impl;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PluginRoomDatabase_Impl extends PluginRoomDatabase {
  // Volatile so that a DAO assigned inside the lock is seen by threads that read it without
  // locking.
  private volatile RecordStore refDao;

  private volatile TranslateDao translateDao;

  @Override
  public RecordStore getPrefDao() {
    // Double-checked locking: the unlocked read skips the lock once the DAO exists, and the second
    // null check under the lock stops two threads that both saw null from building two instances.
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
  public TranslateDao getTranslateDao() {
    if (translateDao != null) {
      return translateDao;
    } else {
      // Locks on the database itself, the same monitor as getPrefDao, so first-time creation of
      // one DAO briefly waits on the other.
      synchronized(this) {
        if(translateDao == null) {
          translateDao = new TranslateDao_Impl(this);
        }
        return translateDao;
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // No shadow tables or views, so both maps stay empty; the observed table names must match the
    // tables created in createAllTables or changes to them go unreported.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "tb_ref_tables","tb_translate_tables");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate declares version 1, and the first string after it must equal the value written
    // into room_master_table in createAllTables, which Room compares when it opens an existing
    // file.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_ref_tables` (`server_id` TEXT NOT NULL, `code` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`server_id`, `code`))");
        // The primary key already enforces uniqueness on (server_id, code); the index must still
        // exist because onValidateSchema expects it by this name.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `tb_ref_tables_u1` ON `tb_ref_tables` (`server_id`, `code`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_translate_tables` (`code` TEXT NOT NULL, `lang_code` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`code`, `lang_code`))");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `tb_translate_tables_u1` ON `tb_translate_tables` (`code`, `lang_code`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '225371f43f05897a3c505022eca61b35')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `tb_ref_tables`");
        _db.execSQL("DROP TABLE IF EXISTS `tb_translate_tables`");
        // mCallbacks is null when no callbacks were registered; the list size is read once before
        // the loop.
        if (PluginRoomDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = PluginRoomDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            PluginRoomDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (PluginRoomDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = PluginRoomDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            PluginRoomDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database must be stored before the tracker is initialised and before user callbacks
        // run, since both may use it.
        PluginRoomDatabase_Impl.this.mDatabase = _db;
        PluginRoomDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (PluginRoomDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = PluginRoomDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            PluginRoomDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Runs before any migration so that migrations do not run with leftover FTS sync triggers.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Checks the ref table and then the translate table, returning a failure with expected and
      // found descriptions at the first mismatch; only when both match is the schema reported
      // valid.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsTbRefTables = new HashMap<String, TableInfo.Column>(3);
        // Arguments are name, type, not-null, primary key position and default: server_id is key
        // column 1, code column 2, and value 0 because it is not part of the key.
        _columnsTbRefTables.put("server_id", new TableInfo.Column("server_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbRefTables.put("code", new TableInfo.Column("code", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbRefTables.put("value", new TableInfo.Column("value", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTbRefTables = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTbRefTables = new HashSet<TableInfo.Index>(1);
        // Validation matches the index on name, uniqueness, column order and the ASC order of each
        // column, so changing any of these in createAllTables fails validation.
        _indicesTbRefTables.add(new TableInfo.Index("tb_ref_tables_u1", true, Arrays.asList("server_id", "code"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoTbRefTables = new TableInfo("tb_ref_tables", _columnsTbRefTables, _foreignKeysTbRefTables, _indicesTbRefTables);
        final TableInfo _existingTbRefTables = TableInfo.read(_db, "tb_ref_tables");
        if (!_infoTbRefTables.equals(_existingTbRefTables)) {
          return new RoomOpenHelper.ValidationResult(false, "tb_ref_tables(uz.greenwhite.room_plugin.kernel.ref.RefTable).\n"
                  + " Expected:\n" + _infoTbRefTables + "\n"
                  + " Found:\n" + _existingTbRefTables);
        }
        final HashMap<String, TableInfo.Column> _columnsTbTranslateTables = new HashMap<String, TableInfo.Column>(3);
        _columnsTbTranslateTables.put("code", new TableInfo.Column("code", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbTranslateTables.put("lang_code", new TableInfo.Column("lang_code", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbTranslateTables.put("value", new TableInfo.Column("value", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTbTranslateTables = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTbTranslateTables = new HashSet<TableInfo.Index>(1);
        _indicesTbTranslateTables.add(new TableInfo.Index("tb_translate_tables_u1", true, Arrays.asList("code", "lang_code"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoTbTranslateTables = new TableInfo("tb_translate_tables", _columnsTbTranslateTables, _foreignKeysTbTranslateTables, _indicesTbTranslateTables);
        final TableInfo _existingTbTranslateTables = TableInfo.read(_db, "tb_translate_tables");
        if (!_infoTbTranslateTables.equals(_existingTbTranslateTables)) {
          return new RoomOpenHelper.ValidationResult(false, "tb_translate_tables(uz.greenwhite.room_plugin.kernel.tr.TranslateTable).\n"
                  + " Expected:\n" + _infoTbTranslateTables + "\n"
                  + " Found:\n" + _existingTbTranslateTables);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "225371f43f05897a3c505022eca61b35", "d446597cec5c3ad554ef5285d31c574b");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(_openCallback)
            .build();
    // The helper comes from the configured factory, so the SQLite backend is chosen by whoever
    // built the configuration, not here.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the deletes and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so a failure leaves neither table emptied.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `tb_ref_tables`");
      _db.execSQL("DELETE FROM `tb_translate_tables`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs even after a failure and rolls back when setTransactionSuccessful was
      // not reached.
      super.endTransaction();
      // A full WAL checkpoint writes the deletes into the main file first; the returned cursor is
      // closed at once.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction, so it is skipped when an outer transaction is
      // still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation needs.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(RecordStore.class, RefDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TranslateDao.class, TranslateDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No automatic migrations are declared, so the list is empty and none of the given specs are
    // used.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }
}
