/*
 * Concrete Room database for the gps_data table. createOpenHelper wires a RoomOpenHelper delegate
 * that creates, drops and checks that table, and getGPSDataDao lazily builds the single DAO bound
 * to this instance. When the file opens, the delegate stores the SQLite handle and starts the
 * invalidation tracker before any registered callback runs, so callbacks and observers see the
 * same database. clearAllTables empties the table in a transaction and then compacts the file.
 */
package com.welratec.btrackdriver.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.db.SupportSQLiteOpenHelper.Callback;
import android.arch.persistence.db.SupportSQLiteOpenHelper.Configuration;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.RoomOpenHelper.Delegate;
import android.arch.persistence.room.util.TableInfo;
import android.arch.persistence.room.util.TableInfo.Column;
import android.arch.persistence.room.util.TableInfo.ForeignKey;
import android.arch.persistence.room.util.TableInfo.Index;
import java.lang.IllegalStateException;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class AppDatabase_Impl extends AppDatabase {
  /**
   * volatile so the double-checked creation in getGPSDataDao hands other threads a fully built
   * DAO.
   */
  private volatile GPSDataDao _gPSDataDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1 matches the @Database version; RoomOpenHelper checks the two hash strings against
    // the value stored in room_master_table when the file opens.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // AUTOINCREMENT gives a GPSData saved with id 0 a fresh rowid that is never reused after
        // deletes; data may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `gps_data` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `data` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 is the fixed row Room reads, and INSERT OR REPLACE keeps it to a single row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"eaa9b24c692128d0b2a75df46e46e597\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only gps_data is dropped; room_master_table stays.
        _db.execSQL("DROP TABLE IF EXISTS `gps_data`");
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
        // Set before the tracker starts and the callbacks fire, so both can already run statements
        // on this handle.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Expected schema: id is an INTEGER primary key at position 1, data is nullable TEXT, and
        // there are no foreign keys or indices.
        final HashMap<String, TableInfo.Column> _columnsGpsData = new HashMap<String, TableInfo.Column>(2);
        _columnsGpsData.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsGpsData.put("data", new TableInfo.Column("data", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGpsData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGpsData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGpsData = new TableInfo("gps_data", _columnsGpsData, _foreignKeysGpsData, _indicesGpsData);
        final TableInfo _existingGpsData = TableInfo.read(_db, "gps_data");
        // Any difference, such as a missing data column or a nullable id, stops the open, and the
        // message carries both schemas.
        if (! _infoGpsData.equals(_existingGpsData)) {
          throw new IllegalStateException("Migration didn't properly handle gps_data(com.welratec.btrackdriver.database.GPSData).\n"
                  + " Expected:\n" + _infoGpsData + "\n"
                  + " Found:\n" + _existingGpsData);
        }
      }
    }, "eaa9b24c692128d0b2a75df46e46e597", "73bbdf0d7a4f038e903c9945ae6b1807");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The helper comes from the factory in the builder's configuration, with this callback driving
    // create, open and migration.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Writes to gps_data notify observers registered for that table name.
    return new InvalidationTracker(this, "gps_data");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete is kept only if setTransactionSuccessful runs; otherwise endTransaction rolls
      // it back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `gps_data`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM run after the transaction ends, since VACUUM cannot run inside
      // one; inTransaction skips it while a caller's outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public GPSDataDao getGPSDataDao() {
    if (_gPSDataDao != null) {
      return _gPSDataDao;
    } else {
      // Locks this instance, so two threads racing here still build one GPSDataDao_Impl.
      synchronized(this) {
        if(_gPSDataDao == null) {
          _gPSDataDao = new GPSDataDao_Impl(this);
        }
        return _gPSDataDao;
      }
    }
  }
}
