/*
 * Implements the Room database over three tables: gps_track, gps_track_setting and
 * auto_send_setting. createOpenHelper builds a RoomOpenHelper whose delegate creates, drops and
 * validates those tables at schema version 2, and it writes an identity hash into
 * room_master_table that is compared on later opens. Each DAO getter lazily builds one shared
 * instance using double-checked locking on a volatile field. clearAllTables empties all three
 * tables in one transaction, then checkpoints and vacuums the file. The invalidation tracker
 * watches the same three table names.
 */
package uz.greenwhite.gps_tracking_plugin.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import dao.AutoSendDao;
import dao.AutoSendDaoImpl;
import app.gps.dao.GpsTrackDao;
import app.gps.dao.GpsTrackDaoImpl;
import app.gps.dao.GpsTrackSettingDao;
import app.gps.dao.GpsTrackSettingDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class GpsTrackingDatabase_Impl extends GpsTrackingDatabase {
  /**
   * Volatile so the unsynchronized fast path in the getters sees a fully constructed DAO published
   * by another thread.
   */
  private volatile GpsTrackDao _gpsTrackDao;

  private volatile GpsTrackSettingDao _gpsTrackSettingDao;

  private volatile AutoSendDao _autoSendDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's version 2 is compared with the on-disk version to decide between creating,
    // migrating or destructively rebuilding.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The composite key allows one row per client per track_time, so inserting the same
        // (client_id, track_time) pair twice conflicts.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `gps_track` (`client_id` TEXT NOT NULL, `original_client_id` TEXT NOT NULL, `track_time` TEXT NOT NULL, `date` TEXT NOT NULL, `time` TEXT NOT NULL, `location` TEXT NOT NULL, `accuracy` TEXT NOT NULL, `provider` TEXT NOT NULL, `request_id` TEXT, `filial_id` TEXT, PRIMARY KEY(`client_id`, `track_time`))");
        // modify_on is the only INTEGER column in the schema; every other column in all three
        // tables is TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `gps_track_setting` (`client_id` TEXT NOT NULL, `filial_id` TEXT NOT NULL, `distance` TEXT, `interval_time` TEXT, `begin_time` TEXT, `end_time` TEXT, `work_days_count` TEXT, `modify_on` INTEGER NOT NULL, PRIMARY KEY(`client_id`, `filial_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `auto_send_setting` (`serverId` TEXT NOT NULL, `url` TEXT NOT NULL, `token` TEXT NOT NULL, PRIMARY KEY(`serverId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the identity hash that RoomOpenHelper checks on later opens; it must equal the
        // first hash passed to the RoomOpenHelper constructor below, or opening fails.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1fc86bfed296ce1b6977b2bd427c9252')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `gps_track`");
        _db.execSQL("DROP TABLE IF EXISTS `gps_track_setting`");
        _db.execSQL("DROP TABLE IF EXISTS `auto_send_setting`");
        // Callbacks are told after the drop so they can react to the data loss of a destructive
        // migration.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and the invalidation tracker initialized before user callbacks
        // run, so queries made in those callbacks already notify observers.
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
        // The FTS sync triggers are removed before any migration step runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Builds the expected TableInfo for each table, reads the actual one with TableInfo.read and
      // compares them. The first mismatch, checked in the order gps_track, gps_track_setting,
      // auto_send_setting, returns failure with an Expected/Found text, and later tables are not
      // checked.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(
          SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsGpsTrack = new HashMap<String, TableInfo.Column>(10);
        // The third argument is the not-null flag, matching NOT NULL in the CREATE statement. The
        // fourth is the primary-key position: client_id is 1 and track_time is 2, as in PRIMARY
        // KEY(client_id, track_time), and 0 means the column is not part of the key.
        _columnsGpsTrack.put("client_id", new TableInfo.Column("client_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsTrack.put("original_client_id", new TableInfo.Column("original_client_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsTrack.put("track_time", new TableInfo.Column("track_time", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsTrack.put("date", new TableInfo.Column("date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsTrack.put("time", new TableInfo.Column("time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsTrack.put("location", new TableInfo.Column("location", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsTrack.put("accuracy", new TableInfo.Column("accuracy", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsTrack.put("provider", new TableInfo.Column("provider", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsTrack.put("request_id", new TableInfo.Column("request_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsTrack.put("filial_id", new TableInfo.Column("filial_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGpsTrack = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGpsTrack = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGpsTrack = new TableInfo("gps_track", _columnsGpsTrack, _foreignKeysGpsTrack, _indicesGpsTrack);
        final TableInfo _existingGpsTrack = TableInfo.read(_db, "gps_track");
        if (! _infoGpsTrack.equals(_existingGpsTrack)) {
          // The message names the table and its entity class and shows both schemas, which helps
          // to diagnose a migration that left the table different.
          return new RoomOpenHelper.ValidationResult(false, "gps_track(uz.greenwhite.gps_tracking_plugin.db.entries.GpsTrack).\n"
                  + " Expected:\n" + _infoGpsTrack + "\n"
                  + " Found:\n" + _existingGpsTrack);
        }
        final HashMap<String, TableInfo.Column> _columnsGpsTrackSetting = new HashMap<String, TableInfo.Column>(8);
        _columnsGpsTrackSetting.put("client_id", new TableInfo.Column("client_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsTrackSetting.put("filial_id", new TableInfo.Column("filial_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsTrackSetting.put("distance", new TableInfo.Column("distance", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsTrackSetting.put("interval_time", new TableInfo.Column("interval_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsTrackSetting.put("begin_time", new TableInfo.Column("begin_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsTrackSetting.put("end_time", new TableInfo.Column("end_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsTrackSetting.put("work_days_count", new TableInfo.Column("work_days_count", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsTrackSetting.put("modify_on", new TableInfo.Column("modify_on", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGpsTrackSetting = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGpsTrackSetting = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGpsTrackSetting = new TableInfo("gps_track_setting", _columnsGpsTrackSetting, _foreignKeysGpsTrackSetting, _indicesGpsTrackSetting);
        final TableInfo _existingGpsTrackSetting = TableInfo.read(_db, "gps_track_setting");
        if (! _infoGpsTrackSetting.equals(_existingGpsTrackSetting)) {
          return new RoomOpenHelper.ValidationResult(false, "gps_track_setting(uz.greenwhite.gps_tracking_plugin.db.entries.GpsTrackSetting).\n"
                  + " Expected:\n" + _infoGpsTrackSetting + "\n"
                  + " Found:\n" + _existingGpsTrackSetting);
        }
        final HashMap<String, TableInfo.Column> _columnsAutoSendSetting = new HashMap<String, TableInfo.Column>(3);
        // serverId is the sole key, so each server id has at most one url/token row.
        _columnsAutoSendSetting.put("serverId", new TableInfo.Column("serverId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoSendSetting.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoSendSetting.put("token", new TableInfo.Column("token", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAutoSendSetting = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAutoSendSetting = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAutoSendSetting = new TableInfo("auto_send_setting", _columnsAutoSendSetting, _foreignKeysAutoSendSetting, _indicesAutoSendSetting);
        final TableInfo _existingAutoSendSetting = TableInfo.read(_db, "auto_send_setting");
        if (! _infoAutoSendSetting.equals(_existingAutoSendSetting)) {
          return new RoomOpenHelper.ValidationResult(false, "auto_send_setting(uz.greenwhite.gps_tracking_plugin.db.entries.AutoSendServer).\n"
                  + " Expected:\n" + _infoAutoSendSetting + "\n"
                  + " Found:\n" + _existingAutoSendSetting);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "1fc86bfed296ce1b6977b2bd427c9252", "33e6f864b6c6a51748441cf9d09ad308");
    // Registering _openHelper as the callback routes the factory helper's create, upgrade and open
    // events through the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openHelper)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no FTS shadow tables or views to map.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These names must match the created tables so that writes to them reach observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "gps_track","gps_track_setting","auto_send_setting");
  }

  @Override
  public void clearAllTables() {
    // Room throws here when called on the main thread, because the deletes and VACUUM below are
    // blocking disk work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The base class transaction methods are used so the invalidation tracker is kept in step
      // with the writes.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `gps_track`");
      _db.execSQL("DELETE FROM `gps_track_setting`");
      _db.execSQL("DELETE FROM `auto_send_setting`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full WAL checkpoint moves the deletions into the main file. VACUUM cannot run inside a
      // transaction, so it is skipped if an outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public GpsTrackDao getLocationDao() {
    // Example: two threads that both see null serialize on this; the first creates the DAO, and
    // the second finds it non-null inside the lock and returns the same instance.
    if (_gpsTrackDao != null) {
      return _gpsTrackDao;
    } else {
      synchronized(this) {
        if(_gpsTrackDao == null) {
          _gpsTrackDao = new GpsTrackDaoImpl(this);
        }
        return _gpsTrackDao;
      }
    }
  }

  @Override
  public GpsTrackSettingDao getSettingsDao() {
    if (_gpsTrackSettingDao != null) {
      return _gpsTrackSettingDao;
    } else {
      synchronized(this) {
        if(_gpsTrackSettingDao == null) {
          _gpsTrackSettingDao = new GpsTrackSettingDaoImpl(this);
        }
        return _gpsTrackSettingDao;
      }
    }
  }

  @Override
  public AutoSendDao getTrackDao() {
    if (_autoSendDao != null) {
      return _autoSendDao;
    } else {
      synchronized(this) {
        if(_autoSendDao == null) {
          _autoSendDao = new AutoSendDaoImpl(this);
        }
        return _autoSendDao;
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converters its implementation needs, so Room can check that
    // they were supplied when the database was built.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(GpsTrackDao.class, GpsTrackDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(GpsTrackSettingDao.class, GpsTrackSettingDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(AutoSendDao.class, AutoSendDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // An empty set means no auto-migration spec classes must be provided.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // An empty list means no auto migrations are registered for any version step.
    return Arrays.asList();
  }
}
