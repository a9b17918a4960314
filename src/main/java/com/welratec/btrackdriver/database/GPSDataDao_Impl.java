/*
 * Implements GPSDataDao on top of a RoomDatabase by binding SQL statements directly. The
 * constructor builds two statement adapters, one for insert and one for delete by id, and every
 * later call reuses them. Each write runs in its own transaction, which is marked successful only
 * if the adapter returns without throwing. The read runs a query and maps each cursor row into a
 * new GPSData. It then closes the cursor and releases the pooled query in a finally block.
 */
package com.welratec.btrackdriver.database;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class GPSDataDao_Impl implements GPSDataDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfGPSData;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfGPSData;

  public GPSDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGPSData = new EntityInsertionAdapter<GPSData>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so an unsaved GPSData is inserted without an explicit
        // key. OR ABORT makes an insert with an id that already exists fail and roll back.
        return "INSERT OR ABORT INTO `gps_data`(`id`,`data`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GPSData value) {
        stmt.bindLong(1, value.getId());
        // A null data field is bound as SQL NULL, because bindString does not accept null.
        if (value.getData() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getData());
        }
      }
    };
    this.__deletionAdapterOfGPSData = new EntityDeletionOrUpdateAdapter<GPSData>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `gps_data` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GPSData value) {
        // Only the id is bound, so a delete matches on id alone and ignores the data field.
        stmt.bindLong(1, value.getId());
      }
    };
  }

  @Override
  public void insertGPSData(GPSData gpsData) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfGPSData.insert(gpsData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteGPSData(ArrayList<GPSData> gpsData) {
    __db.beginTransaction();
    try {
      // handleMultiple runs the delete once for each element inside this one transaction, so an
      // exception on any element rolls back all of them.
      __deletionAdapterOfGPSData.handleMultiple(gpsData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<GPSData> getAllHistoryGPSData() {
    final String _sql = "SELECT * FROM gps_data LIMIT 50";
    // The query has zero bind arguments. It comes from a shared pool, and the finally block below
    // must release it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
      // getCount only sets the list's initial size. LIMIT 50 caps the list at fifty items, and an
      // empty table gives an empty list, not null.
      final List<GPSData> _result = new ArrayList<GPSData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final GPSData _item;
        _item = new GPSData();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpData;
        // A NULL data column comes back from getString as null and is stored on the item
        // unchanged.
        _tmpData = _cursor.getString(_cursorIndexOfData);
        _item.setData(_tmpData);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
