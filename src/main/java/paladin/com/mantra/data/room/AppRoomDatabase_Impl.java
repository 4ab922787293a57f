/*
 * Builds the Room database that holds RadioStat rows, each with an auto-increment id, optional
 * json text and a required to_delete integer. createOpenHelper wires a RoomOpenHelper delegate
 * that creates, drops, validates and opens the schema, and forwards each event to the registered
 * callbacks. getRadioStatDao lazily builds one RadioStatDao_Impl that all callers share.
 */
package paladin.com.mantra.data.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import radiostat.RadioStatDao_Impl;

public final class AppRoomDatabase_Impl extends AppRoomDatabase {
  /**
   * Volatile so that threads reading it outside the lock in getRadioStatDao see a fully built DAO.
   */
  private volatile RadioStatDao _radioStatDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Schema version 3; Room checks the identity hash stored in room_master_table against the
    // hashes passed after the delegate to decide whether the file matches this schema.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RadioStat` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `json` TEXT, `to_delete` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This stored hash is the same string given to RoomOpenHelper below, so the two must
        // change together.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd108dcce95524fbede7f5b22b23fe35d')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used for destructive migration: the table is dropped first, then each registered
        // callback receives onDestructiveMigration.
        _db.execSQL("DROP TABLE IF EXISTS `RadioStat`");
        if (AppRoomDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppRoomDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppRoomDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (AppRoomDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppRoomDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppRoomDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase and the invalidation tracker are set up before the user callbacks run, so work
        // started from onOpen finds them ready.
        AppRoomDatabase_Impl.this.mDatabase = _db;
        AppRoomDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (AppRoomDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppRoomDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppRoomDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The expected layout mirrors createAllTables: id is NOT NULL and primary-key column 1,
        // json is nullable, to_delete is NOT NULL, and there are no foreign keys or indices.
        final HashMap<String, TableInfo.Column> _columnsRadioStat = new HashMap<String, TableInfo.Column>(3);
        _columnsRadioStat.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsRadioStat.put("json", new TableInfo.Column("json", "TEXT", false, 0, null, 1));
        _columnsRadioStat.put("to_delete", new TableInfo.Column("to_delete", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysRadioStat = new HashSet(0);
        final HashSet _indicesRadioStat = new HashSet(0);
        final TableInfo _infoRadioStat = new TableInfo("RadioStat", _columnsRadioStat, _foreignKeysRadioStat, _indicesRadioStat);
        final TableInfo _existingRadioStat = TableInfo.read(_db, "RadioStat");
        // Any mismatch with the table read from disk, such as to_delete allowing NULL, returns a
        // failed result that lists both layouts.
        if (! _infoRadioStat.equals(_existingRadioStat)) {
          return new RoomOpenHelper.ValidationResult(false, "RadioStat(radiostat.RadioStatEntity).\n"
                  + " Expected:\n" + _infoRadioStat + "\n"
                  + " Found:\n" + _existingRadioStat);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "d108dcce95524fbede7f5b22b23fe35d", "09e745e1fc241c31a708ae65e1de6039");
    // The configured factory builds the SQLite helper under the configured name, with the
    // RoomOpenHelper as its callback so that the delegate above runs.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only RadioStat is observed; the empty maps declare no shadow tables or views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "RadioStat");
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Maps each DAO class to the converters it needs, as listed by RadioStatDao_Impl.
    _typeConvertersMap.put(RadioStatDao.class, RadioStatDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public void clearAllTables() {
    // Empties RadioStat in one transaction, off the main thread like every other query.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // endTransaction in finally closes the transaction even on error; if the DELETE throws, the
      // success mark is never set and the change rolls back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `RadioStat`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public RadioStatDao getRadioStatDao() {
    // The fast path skips the lock once the DAO is built; the second null check inside
    // synchronized stops two threads that both saw null from creating two DAOs.
    if (_radioStatDao != null) {
      return _radioStatDao;
    } else {
      synchronized(this) {
        if(_radioStatDao == null) {
          _radioStatDao = new RadioStatDao_Impl(this);
        }
        return _radioStatDao;
      }
    }
  }
}
