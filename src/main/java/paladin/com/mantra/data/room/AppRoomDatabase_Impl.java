package paladin.com.mantra.data.room;

import i6.o_2;
import i6.u_2;
import i6.w_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import m6.g_2;
import m6.h_2;

import radiostat.RadioStatDao_Impl;

public final class AppRoomDatabase_Impl extends AppRoomDatabase {
  /**
   * The field is volatile so the unlocked read in getRadioStatDao sees a fully constructed DAO.
   */
  private volatile RadioStatDao _radioStatDao;

  @Override
  protected h_2 h(i6.f_2 config) {
    final w_2 _openCallback = new w_2(config, new w_2.b_2(3) {
      @Override
      public void a(g_2 _db) {
        // json may be NULL, but to_delete is NOT NULL, so every insert must supply it.
        _db.n("CREATE TABLE IF NOT EXISTS `RadioStat` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `json` TEXT, `to_delete` INTEGER NOT NULL)");
        _db.n("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This literal must stay identical to the first string passed after the callback below.
        _db.n("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd108dcce95524fbede7f5b22b23fe35d')");
      }

      @Override
      public void b(g_2 _db) {
        // The table is dropped before the registered callbacks run.
        _db.n("DROP TABLE IF EXISTS `RadioStat`");
        if (AppRoomDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = AppRoomDatabase_Impl.this.h.size(); _i < _size; _i++) {
            ((u_2.b_2) AppRoomDatabase_Impl.this.h.get(_i)).b(_db);
          }
        }
      }

      @Override
      public void c(g_2 _db) {
        if (AppRoomDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = AppRoomDatabase_Impl.this.h.size(); _i < _size; _i++) {
            ((u_2.b_2) AppRoomDatabase_Impl.this.h.get(_i)).a(_db);
          }
        }
      }

      @Override
      public void d(g_2 _db) {
        // Store the handle before calling u, so that u and the callbacks below already see it.
        AppRoomDatabase_Impl.this.a = _db;
        AppRoomDatabase_Impl.this.u(_db);
        if (AppRoomDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = AppRoomDatabase_Impl.this.h.size(); _i < _size; _i++) {
            ((u_2.b_2) AppRoomDatabase_Impl.this.h.get(_i)).c(_db);
          }
        }
      }

      @Override
      public void e(g_2 _db) {
      }

      @Override
      public void f(g_2 _db) {
        k6.b_2.a(_db);
      }

      @Override
      public w_2.c_2 g(g_2 _db) {
        // This expected schema must mirror the CREATE TABLE above. The third argument is true
        // exactly for the NOT NULL columns, id and to_delete.
        final HashMap<String, k6.e_2.a_2> _columnsRadioStat = new HashMap<String, k6.e_2.a_2>(3);
        _columnsRadioStat.put("id", new k6.e_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsRadioStat.put("json", new k6.e_2.a_2("json", "TEXT", false, 0, null, 1));
        _columnsRadioStat.put("to_delete", new k6.e_2.a_2("to_delete", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysRadioStat = new HashSet(0);
        final HashSet _indicesRadioStat = new HashSet(0);
        final k6.e_2 _infoRadioStat = new k6.e_2("RadioStat", _columnsRadioStat, _foreignKeysRadioStat, _indicesRadioStat);
        final k6.e_2 _existingRadioStat = k6.e_2.a(_db, "RadioStat");
        // Any difference in columns, foreign keys or indices fails the check. The message shows
        // both the expected and the found schema.
        if (! _infoRadioStat.equals(_existingRadioStat)) {
          return new w_2.c_2(false, "RadioStat(paladin.com.mantra.data.room.RadioStat).\n"
                  + " Expected:\n" + _infoRadioStat + "\n"
                  + " Found:\n" + _existingRadioStat);
        }
        return new w_2.c_2(true, null);
      }
    }, "d108dcce95524fbede7f5b22b23fe35d", "09e745e1fc241c31a708ae65e1de6039");
    final h_2.b_2 _sqliteConfig = h_2.b_2.a(config.a).c(config.b).b(_openCallback).a();
    final h_2 _helper = config.c.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected o_2 g() {
    // There are no shadow tables or views, and RadioStat is the only table listed.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new o_2(this, _shadowTablesMap, _viewTables, "RadioStat");
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> p() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // RadioStatDao's converters come from its implementation class.
    _typeConvertersMap.put(RadioStatDao.class, RadioStatDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set o() {
    // There are no auto-migration specs, so the list below is empty.
    final HashSet _autoMigrationSpecsSet = new HashSet();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<j6.a_2> j(
      Map autoMigrationSpecs) {
    return Arrays.asList();
  }

  @Override
  public RadioStatDao getRadioStatDao() {
    // Double-checked locking: the lock is taken only on first use, and the second null check stops
    // two threads from each building a DAO.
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
