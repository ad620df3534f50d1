/*
 * Stores and reads Place rows through Room's SQLite wrappers. Writes use shared statements built
 * once in the constructor: each caller acquires one, binds every argument, and hands it to
 * executeUpdate, which runs it and gives it back for reuse. Reads go through query, which maps
 * each cursor row to a new Place. The sync path inherited from PlaceDao calls updatePlaceDetails,
 * insertPlace and deletePlacesBefore, and the override here nests those per-call transactions
 * inside one outer transaction.
 */
package app.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dratalor.syrotix.model.Place;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for places over the Place table of SyroTixDatabase_Impl. Each write runs in its own
 * transaction, and syncPlaces wraps the whole sync in one outer transaction.
 */
public final class PlaceDaoImpl extends PlaceDao {
  private final RoomDatabase __db;

  /**
   * The adapter acquires and releases its own compiled insert statement around each call, so one
   * instance serves every insert.
   */
  private final EntityInsertionAdapter<Place> __insertionAdapterOfPlace;

  /**
   * A shared statement is compiled from createQuery on first use and handed out again after
   * release, so each one must be released once its call is done.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdatePlaceDetails;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByPlaceId;

  private final SharedSQLiteStatement __preparedStmtOfDeletePlacesBefore;

  private final SharedSQLiteStatement __preparedStmtOfSetDefaultPlace;

  public PlaceDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // OR ABORT: a place that already exists fails instead of being replaced, since a replace
    // deletes the row and the cascade would remove the place's devices and guests.
    this.__insertionAdapterOfPlace = new EntityInsertionAdapter<Place>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `Place`(`placeId`,`networkKey`,`placeName`,`user_type`,`address_line1`,`address_line2`,`landmark`,`city`,`state`,`pincode`,`isDefault`,`lastSyncTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Place value) {
        // Positions 1 to 12 follow the column list in createQuery, so moving a column there means
        // renumbering these binds.
        bindString(stmt, 1, value.getPlaceId());
        bindString(stmt, 2, value.getNetworkKey());
        bindString(stmt, 3, value.getName());
        bindString(stmt, 4, value.getUserType());
        bindString(stmt, 5, value.getAddressLineOne());
        bindString(stmt, 6, value.getAddressLineTwo());
        bindString(stmt, 7, value.getLandmark());
        bindString(stmt, 8, value.getCity());
        bindString(stmt, 9, value.getState());
        bindString(stmt, 10, value.getPinCode());
        // SQLite has no boolean type, so the flag is stored as 1 or 0.
        stmt.bindLong(11, value.getIsDefault() ? 1 : 0);
        stmt.bindLong(12, value.getLastSyncTime());
      }
    };
    this.__preparedStmtOfUpdatePlaceDetails = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE Place SET networkKey = ?, placeName = ?, user_type = ?, address_line1 = ?, address_line2 = ?, landmark = ?, city = ?, state = ?, pincode = ?, lastSyncTime = ? WHERE placeId = ?";
      }
    };
    this.__preparedStmtOfDeleteByPlaceId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The foreign keys cascade the delete to the place's devices and guests.
        return "DELETE FROM Place WHERE placeId = ?";
      }
    };
    this.__preparedStmtOfDeletePlacesBefore = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Strictly less than: a row stamped with exactly the given time is kept. Example: rows
        // stamped 100 and 200, called with 200, only the row at 100 is removed.
        return "DELETE FROM Place WHERE lastSyncTime < ?";
      }
    };
    this.__preparedStmtOfSetDefaultPlace = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // One statement sets the flag on the given place and clears it on all others.
        return "UPDATE Place SET isDefault = CASE WHEN placeId = ? THEN 1 ELSE 0 END";
      }
    };
  }

  /**
   * Routes null through bindNull, so a missing field is stored as SQL NULL rather than handed to
   * bindString.
   */
  private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public long insertPlace(final Place place) {
    // Room's guard against running this blocking call inside a suspending transaction; it throws
    // instead of going on.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // With the OR ABORT insert, a placeId that is already stored makes this call throw; the
      // finally still ends the transaction, which then rolls back because it was never marked
      // successful.
      long _result = __insertionAdapterOfPlace.insertAndReturnId(place);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Inside syncPlaces this is a nested end, and the outer transaction commits only if every
      // nested one was marked successful.
      __db.endTransaction();
    }
  }

  /**
   * Returns how many rows matched placeId; syncPlaces reads 0 as a place that is not stored yet
   * and inserts it instead.
   */
  @Override
  public int updatePlaceDetails(final String networkKey, final String placeName, final String userType,
      final String addressLineOne, final String addressLineTwo, final String landmark,
      final String city, final String state, final String pinCode, final long lastSyncTime,
      final String placeId) {
    __db.assertNotSuspendingTransaction();
    // Acquired before binding and released by executeUpdate, so every path that acquires must
    // reach executeUpdate.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePlaceDetails.acquire();
    bindString(_stmt, 1, networkKey);
    bindString(_stmt, 2, placeName);
    bindString(_stmt, 3, userType);
    bindString(_stmt, 4, addressLineOne);
    bindString(_stmt, 5, addressLineTwo);
    bindString(_stmt, 6, landmark);
    bindString(_stmt, 7, city);
    bindString(_stmt, 8, state);
    bindString(_stmt, 9, pinCode);
    _stmt.bindLong(10, lastSyncTime);
    // placeId is the WHERE argument, bound last to match the trailing placeholder of the query.
    bindString(_stmt, 11, placeId);
    return executeUpdate(__preparedStmtOfUpdatePlaceDetails, _stmt);
  }

  @Override
  public int deleteByPlaceId(final String placeId) {
    return executeWithString(__preparedStmtOfDeleteByPlaceId, placeId);
  }

  @Override
  public int setDefaultPlace(final Place place) {
    // place must not be null. The statement touches every row, so the count is the table size:
    // with 3 places stored it returns 3, even for an unknown placeId, which clears every flag.
    return executeWithString(__preparedStmtOfSetDefaultPlace, place.getPlaceId());
  }

  @Override
  public int deletePlacesBefore(final long syncTime) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePlacesBefore.acquire();
    _stmt.bindLong(1, syncTime);
    return executeUpdate(__preparedStmtOfDeletePlacesBefore, _stmt);
  }

  /**
   * Shared path for statements that take one string at position 1, used by deleteByPlaceId and
   * setDefaultPlace.
   */
  private int executeWithString(final SharedSQLiteStatement statement, final String arg) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = statement.acquire();
    bindString(_stmt, 1, arg);
    return executeUpdate(statement, _stmt);
  }

  /** Runs the bound statement in a transaction and releases it; returns the rows changed. */
  private int executeUpdate(final SharedSQLiteStatement statement, final SupportSQLiteStatement _stmt) {
    // Callers acquire and bind before this point, so the transaction covers only the execution.
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Released after the transaction ends, even when execution throws, so the shared statement
      // can be acquired again.
      statement.release(_stmt);
    }
  }

  @Override
  public List<Place> getAllPlaces() {
    // Returns an empty list, not null, when the table has no rows.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Place", 0);
    return query(_statement);
  }

  @Override
  public Place getDefaultPlace(final boolean isDefault) {
    // Without ORDER BY, the query does not fix which matching row comes first when more than one
    // place is flagged; passing false asks for any non-default place.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Place WHERE isDefault = ? LIMIT 1", 1);
    _statement.bindLong(1, isDefault ? 1 : 0);
    final List<Place> _result = query(_statement);
    // null when no row has the requested flag.
    return _result.isEmpty() ? null : _result.get(0);
  }

  private List<Place> query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column positions are looked up once by name before the loop; a missing column throws here
      // instead of a wrong field being read.
      final int _cursorIndexOfPlaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "placeId");
      final int _cursorIndexOfNetworkKey = CursorUtil.getColumnIndexOrThrow(_cursor, "networkKey");
      final int _cursorIndexOfPlaceName = CursorUtil.getColumnIndexOrThrow(_cursor, "placeName");
      final int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(_cursor, "user_type");
      final int _cursorIndexOfAddressLine1 = CursorUtil.getColumnIndexOrThrow(_cursor, "address_line1");
      final int _cursorIndexOfAddressLine2 = CursorUtil.getColumnIndexOrThrow(_cursor, "address_line2");
      final int _cursorIndexOfLandmark = CursorUtil.getColumnIndexOrThrow(_cursor, "landmark");
      final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfPincode = CursorUtil.getColumnIndexOrThrow(_cursor, "pincode");
      final int _cursorIndexOfIsDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "isDefault");
      final int _cursorIndexOfLastSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncTime");
      // Sized to the row count so the list does not grow while it is filled.
      final List<Place> _result = new ArrayList<Place>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Place _item = new Place();
        _item.setPlaceId(_cursor.getString(_cursorIndexOfPlaceId));
        _item.setNetworkKey(_cursor.getString(_cursorIndexOfNetworkKey));
        _item.setName(_cursor.getString(_cursorIndexOfPlaceName));
        _item.setUserType(_cursor.getString(_cursorIndexOfUserType));
        _item.setAddressLineOne(_cursor.getString(_cursorIndexOfAddressLine1));
        _item.setAddressLineTwo(_cursor.getString(_cursorIndexOfAddressLine2));
        _item.setLandmark(_cursor.getString(_cursorIndexOfLandmark));
        _item.setCity(_cursor.getString(_cursorIndexOfCity));
        _item.setState(_cursor.getString(_cursorIndexOfState));
        _item.setPinCode(_cursor.getString(_cursorIndexOfPincode));
        // Any nonzero value reads as true, matching the 1 written by the insert and by
        // setDefaultPlace.
        _item.setIsDefault(_cursor.getInt(_cursorIndexOfIsDefault) != 0);
        _item.setLastSyncTime(_cursor.getLong(_cursorIndexOfLastSyncTime));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even if mapping throws; the query must
      // not be used after release.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void syncPlaces(final long syncTime, List<Place> placeList) {
    // One outer transaction: the updates, inserts and the cleanup commit together.
    __db.beginTransaction();
    try {
      // An exception from any update, insert or delete skips setTransactionSuccessful, so the
      // whole sync rolls back. Example: places stamped 100 and a sync at 200 listing only one of
      // them leaves that one at 200 and deletes the other, but if an insert in the same sync
      // throws, neither change is kept.
      super.syncPlaces(syncTime, placeList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
