/*
 * Concrete Room database behind AutoSyncDatabase, supplying the SQLite open helper, the
 * invalidation tracker and the two DAO instances. When the file is opened, the RoomOpenHelper
 * delegate creates both tables with their unique indexes on a fresh database and drops them on
 * destructive fallback. It also checks both table shapes against the expected columns, keys and
 * indexes. The identity hash written into room_master_table is compared with the one passed
 * alongside the delegate, for schema version 2. Each DAO is created on first request under this
 * instance's monitor and reused afterwards.
 */
package uz.greenwhite.auto_sync.ref;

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

import autosync2.AutoSyncLogDao;
import autosync2.LogDao;
import autosync2.RefDao;
import autosync2.RefTableDao;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AutoSyncDatabase_Impl extends AutoSyncDatabase {
  // Volatile so the unsynchronized fast path in getRefDao sees a fully constructed object.
  private volatile RefDao refDao;

  // Cached the same way as refDao, through getLogDao.
  private volatile LogDao logDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 2 is the schema version; an older file goes through the migrations registered by
    // AutoSyncDatabase or, if none fits, is rebuilt destructively.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // server_id and code form the composite key, so at most one row can exist per pair.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_ref_tables` (`server_id` TEXT NOT NULL, `code` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`server_id`, `code`))");
        // This index covers the same columns as the primary key; schema validation expects it
        // under exactly this name and uniqueness.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `tb_ref_tables_u1` ON `tb_ref_tables` (`server_id`, `code`)");
        // Every log column is TEXT NOT NULL, including counts, sizes and times, so numbers are
        // stored as strings and each insert needs a non-null value for all 19 columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `auto_sync_log_tables` (`auto_sync_log_id` TEXT NOT NULL, `server_id` TEXT NOT NULL, `filial_id` TEXT NOT NULL, `job_request_time` TEXT NOT NULL, `job_start_time` TEXT NOT NULL, `entries_count` TEXT NOT NULL, `body_size_byte` TEXT NOT NULL, `result_data_size_byte` TEXT NOT NULL, `status_code` TEXT NOT NULL, `network_type` TEXT NOT NULL, `battery_level` TEXT NOT NULL, `error_message` TEXT NOT NULL, `time_zone` TEXT NOT NULL, `stacktrace` TEXT NOT NULL, `job_end_time` TEXT NOT NULL, `sync_kind` TEXT NOT NULL, `expiry_time` TEXT NOT NULL, `extra_sync_status_code` TEXT NOT NULL, `extra_sync_error_message` TEXT NOT NULL, PRIMARY KEY(`auto_sync_log_id`))");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `auto_sync_log_tables_u1` ON `auto_sync_log_tables` (`auto_sync_log_id`)");
        // Room reads the stored hash on later opens to detect a schema that changed without a
        // version bump.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '51fd4ab65f1919858f39e165a78b4283')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used on destructive fallback: both data tables are dropped, then every registered
        // callback is told of the destructive migration.
        _db.execSQL("DROP TABLE IF EXISTS `tb_ref_tables`");
        _db.execSQL("DROP TABLE IF EXISTS `auto_sync_log_tables`");
        // mCallbacks stays null when the builder registered no callbacks, so each loop is guarded.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs after createAllTables on a brand-new file, letting registered callbacks seed or
        // inspect the fresh schema.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The opened handle is kept for the base class, and the invalidation tracker is set up on
        // this same connection before any callback's onOpen runs.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Clears FTS sync triggers before migrations run, so a migration cannot trip over triggers
        // tied to tables it changes.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Builds the expected description of each table and compares it with what TableInfo.read
      // finds in the file; the first mismatch returns an invalid result carrying both
      // descriptions, which Room turns into an error instead of opening the database.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsTbRefTables = new HashMap<String, TableInfo.Column>(3);
        // The integer is the column's position in the primary key, with 0 meaning not part of it:
        // server_id is 1 and code is 2, matching PRIMARY KEY(server_id, code).
        _columnsTbRefTables.put("server_id", new TableInfo.Column("server_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbRefTables.put("code", new TableInfo.Column("code", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbRefTables.put("value", new TableInfo.Column("value", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTbRefTables = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTbRefTables = new HashSet<TableInfo.Index>(1);
        // Index comparison includes name, uniqueness, column order and sort order, so any change
        // to the CREATE INDEX above must be mirrored here.
        _indicesTbRefTables.add(new TableInfo.Index("tb_ref_tables_u1", true, Arrays.asList("server_id", "code"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoTbRefTables = new TableInfo("tb_ref_tables", _columnsTbRefTables, _foreignKeysTbRefTables, _indicesTbRefTables);
        final TableInfo _existingTbRefTables = TableInfo.read(_db, "tb_ref_tables");
        // TableInfo equality covers columns, foreign keys and indices together, so one nullable
        // column or renamed index fails the whole check.
        if (! _infoTbRefTables.equals(_existingTbRefTables)) {
          return new RoomOpenHelper.ValidationResult(false, "tb_ref_tables(uz.greenwhite.auto_sync.ref.RefTable).\n"
                  + " Expected:\n" + _infoTbRefTables + "\n"
                  + " Found:\n" + _existingTbRefTables);
        }
        // Capacity 19 matches the number of log columns added below.
        final HashMap<String, TableInfo.Column> _columnsAutoSyncLogTables = new HashMap<String, TableInfo.Column>(19);
        // auto_sync_log_id is the only key column, so it alone has position 1 and every other
        // column has 0.
        _columnsAutoSyncLogTables.put("auto_sync_log_id", new TableInfo.Column("auto_sync_log_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoSyncLogTables.put("server_id", new TableInfo.Column("server_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoSyncLogTables.put("filial_id", new TableInfo.Column("filial_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoSyncLogTables.put("job_request_time", new TableInfo.Column("job_request_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoSyncLogTables.put("job_start_time", new TableInfo.Column("job_start_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoSyncLogTables.put("entries_count", new TableInfo.Column("entries_count", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoSyncLogTables.put("body_size_byte", new TableInfo.Column("body_size_byte", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoSyncLogTables.put("result_data_size_byte", new TableInfo.Column("result_data_size_byte", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoSyncLogTables.put("status_code", new TableInfo.Column("status_code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoSyncLogTables.put("network_type", new TableInfo.Column("network_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoSyncLogTables.put("battery_level", new TableInfo.Column("battery_level", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoSyncLogTables.put("error_message", new TableInfo.Column("error_message", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoSyncLogTables.put("time_zone", new TableInfo.Column("time_zone", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoSyncLogTables.put("stacktrace", new TableInfo.Column("stacktrace", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoSyncLogTables.put("job_end_time", new TableInfo.Column("job_end_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoSyncLogTables.put("sync_kind", new TableInfo.Column("sync_kind", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoSyncLogTables.put("expiry_time", new TableInfo.Column("expiry_time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoSyncLogTables.put("extra_sync_status_code", new TableInfo.Column("extra_sync_status_code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoSyncLogTables.put("extra_sync_error_message", new TableInfo.Column("extra_sync_error_message", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAutoSyncLogTables = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAutoSyncLogTables = new HashSet<TableInfo.Index>(1);
        _indicesAutoSyncLogTables.add(new TableInfo.Index("auto_sync_log_tables_u1", true, Arrays.asList("auto_sync_log_id"), Arrays.asList("ASC")));
        final TableInfo _infoAutoSyncLogTables = new TableInfo("auto_sync_log_tables", _columnsAutoSyncLogTables, _foreignKeysAutoSyncLogTables, _indicesAutoSyncLogTables);
        final TableInfo _existingAutoSyncLogTables = TableInfo.read(_db, "auto_sync_log_tables");
        if (! _infoAutoSyncLogTables.equals(_existingAutoSyncLogTables)) {
          return new RoomOpenHelper.ValidationResult(false, "auto_sync_log_tables(uz.greenwhite.auto_sync.ref.AutoSyncLogTable).\n"
                  + " Expected:\n" + _infoAutoSyncLogTables + "\n"
                  + " Found:\n" + _existingAutoSyncLogTables);
        }
        // Reached only when both tables match their expected shape.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "51fd4ab65f1919858f39e165a78b4283", "a9c5ec6ddf466b10a03eca10af7f795c");
    // File name and context come from the builder configuration, so this opens the file named in
    // AutoSyncDatabase.getInstance.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only these two tables are watched; with no shadow tables or views there is nothing else to
    // map.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "tb_ref_tables","auto_sync_log_tables");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless main-thread queries are allowed, which AutoSyncDatabase
    // enables.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables end up empty or neither changes.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `tb_ref_tables`");
      _db.execSQL("DELETE FROM `auto_sync_log_tables`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint writes the write-ahead log into the main file and VACUUM then shrinks it;
      // VACUUM is skipped while an outer transaction is still open, because SQLite refuses to
      // vacuum inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each DAO type maps to the converter classes its implementation reports needing.
    _typeConvertersMap.put(RefDao.class, RefTableDao.getRequiredConverters());
    _typeConvertersMap.put(LogDao.class, AutoSyncLogDao.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs are needed, so the set is empty.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No auto-migrations exist; schema changes come only from migrations added on the builder.
    List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
    return _autoMigrations;
  }

  @Override
  public RefDao getRefDao() {
    // Once set, the field is returned without locking; otherwise the monitor on this instance
    // makes concurrent first callers share one RefTableDao.
    if (refDao != null) {
      return refDao;
    } else {
      synchronized(this) {
        if(refDao == null) {
          refDao = new RefTableDao(this);
        }
        return refDao;
      }
    }
  }

  @Override
  public LogDao getLogDao() {
    // Same lazy, locked creation as getRefDao, yielding one AutoSyncLogDao per database.
    if (logDao != null) {
      return logDao;
    } else {
      synchronized(this) {
        if(logDao == null) {
          logDao = new AutoSyncLogDao(this);
        }
        return logDao;
      }
    }
  }
}
