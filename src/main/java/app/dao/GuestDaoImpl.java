/*
 * Room-style implementation of GuestDao that binds Guest fields to fixed SQL statements. Guests
 * are matched by the pair user_id and place_id. Each single operation opens and closes its own
 * transaction. syncGuests wraps the inherited update, insert and prune loop in one outer
 * transaction so the whole batch is applied together.
 */
package app.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import com.dratalor.syrotix.model.Guest;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class GuestDaoImpl extends GuestDao {
  private final RoomDatabase __db;

  /**
   * INSERT OR REPLACE, so a conflicting row is replaced instead of making the insert fail.
   * insertGuest uses this adapter.
   */
  private final EntityInsertionAdapter<Guest> __insertionAdapterOfGuest;

  /**
   * The same column binding as the adapter above, but INSERT OR ABORT, so a constraint conflict
   * aborts the statement.
   */
  private final EntityInsertionAdapter<Guest> __insertionAdapterOfGuest_1;

  private final EntityDeletionOrUpdateAdapter<Guest> __deletionAdapterOfGuest;

  private final EntityDeletionOrUpdateAdapter<Guest> __updateAdapterOfGuest;

  private final SharedSQLiteStatement __preparedStmtOfDeleteGuestsBefore;

  public GuestDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGuest = new EntityInsertionAdapter<Guest>(__db) {
      @Override
      public String createQuery() {
        // The eight placeholders follow the column list in order, and bind fills indexes 1 to 8 to
        // match.
        return "INSERT OR REPLACE INTO `Guest`(`id`,`user_id`,`phone`,`countryCode`,`name`,`place_id`,`userType`,`lastSyncTime`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Guest value) {
        stmt.bindLong(1, value.getId());
        // Nullable string fields are bound as SQL NULL instead of passing null to bindString.
        if (value.getUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserId());
        }
        if (value.getPhone() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPhone());
        }
        if (value.getCountryCode() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCountryCode());
        }
        if (value.getName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getName());
        }
        if (value.getPlaceId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPlaceId());
        }
        // The user type is bound as a number and read back in getGuestsByPlace with a char cast.
        stmt.bindLong(7, value.getUserType());
        stmt.bindLong(8, value.getLastSyncTime());
      }
    };
    this.__insertionAdapterOfGuest_1 = new EntityInsertionAdapter<Guest>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `Guest`(`id`,`user_id`,`phone`,`countryCode`,`name`,`place_id`,`userType`,`lastSyncTime`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Guest value) {
        stmt.bindLong(1, value.getId());
        if (value.getUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserId());
        }
        if (value.getPhone() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPhone());
        }
        if (value.getCountryCode() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCountryCode());
        }
        if (value.getName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getName());
        }
        if (value.getPlaceId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPlaceId());
        }
        stmt.bindLong(7, value.getUserType());
        stmt.bindLong(8, value.getLastSyncTime());
      }
    };
    this.__deletionAdapterOfGuest = new EntityDeletionOrUpdateAdapter<Guest>(__db) {
      @Override
      public String createQuery() {
        // A null user id or place id binds NULL, and a comparison with NULL matches no row, so
        // such a guest deletes nothing.
        return "DELETE FROM `Guest` WHERE `user_id` = ? AND `place_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Guest value) {
        if (value.getUserId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUserId());
        }
        if (value.getPlaceId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPlaceId());
        }
      }
    };
    this.__updateAdapterOfGuest = new EntityDeletionOrUpdateAdapter<Guest>(__db) {
      @Override
      public String createQuery() {
        // Parameters 1 to 8 set every column. Parameters 9 and 10 locate the row by its current
        // user_id and place_id, which are rebound from the same guest, so the key columns keep
        // their values.
        return "UPDATE OR ABORT `Guest` SET `id` = ?,`user_id` = ?,`phone` = ?,`countryCode` = ?,`name` = ?,`place_id` = ?,`userType` = ?,`lastSyncTime` = ? WHERE `user_id` = ? AND `place_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Guest value) {
        stmt.bindLong(1, value.getId());
        if (value.getUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserId());
        }
        if (value.getPhone() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPhone());
        }
        if (value.getCountryCode() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCountryCode());
        }
        if (value.getName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getName());
        }
        if (value.getPlaceId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPlaceId());
        }
        stmt.bindLong(7, value.getUserType());
        stmt.bindLong(8, value.getLastSyncTime());
        if (value.getUserId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getUserId());
        }
        if (value.getPlaceId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getPlaceId());
        }
      }
    };
    this.__preparedStmtOfDeleteGuestsBefore = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The strict less-than keeps rows stamped with exactly syncTime, which syncGuests has just
        // written.
        return "DELETE FROM Guest WHERE lastSyncTime < ?";
      }
    };
  }

  @Override
  public long insertGuest(final Guest command) {
    // Room's guard that rejects this blocking call when it is made inside a suspending
    // transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id, which GuestDao.syncGuests checks for a negative failure value.
      long _result = __insertionAdapterOfGuest.insertAndReturnId(command);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateGuest(final Guest command) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, so zero tells syncGuests that the guest is not
      // stored yet.
      _total +=__updateAdapterOfGuest.handle(command);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteGuest(final Guest command) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      _total +=__deletionAdapterOfGuest.handle(command);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteGuestsBefore(final long syncTime) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is reused across calls, and release in the finally block returns it
    // even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteGuestsBefore.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, syncTime);
    __db.beginTransaction();
    try {
      // Returns the number of deleted rows.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteGuestsBefore.release(_stmt);
    }
  }

  @Override
  public List<Guest> getGuestsByPlace(final String placeId) {
    final String _sql = "SELECT * FROM Guest WHERE place_id = ?";
    // The 1 is the number of bind arguments in the query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null placeId binds NULL, and place_id = NULL matches nothing, so the result is an empty
    // list.
    if (placeId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, placeId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column positions are looked up once before the loop, and a missing column throws instead
      // of returning wrong data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
      final int _cursorIndexOfCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "countryCode");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPlaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "place_id");
      final int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(_cursor, "userType");
      final int _cursorIndexOfLastSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncTime");
      final List<Guest> _result = new ArrayList<Guest>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Guest _item;
        _item = new Guest();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final String _tmpPhone;
        _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
        _item.setPhone(_tmpPhone);
        final String _tmpCountryCode;
        _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
        _item.setCountryCode(_tmpCountryCode);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpPlaceId;
        _tmpPlaceId = _cursor.getString(_cursorIndexOfPlaceId);
        _item.setPlaceId(_tmpPlaceId);
        final char _tmpUserType;
        // The stored integer is narrowed back to a char. For example, 65 becomes 'A'.
        _tmpUserType = (char) _cursor.getInt(_cursorIndexOfUserType);
        _item.setUserType(_tmpUserType);
        final long _tmpLastSyncTime;
        _tmpLastSyncTime = _cursor.getLong(_cursorIndexOfLastSyncTime);
        _item.setLastSyncTime(_tmpLastSyncTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and the pooled query are released even when reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void syncGuests(final long syncTime, List<Guest> guestList) {
    // The nested transactions inside updateGuest, insertGuest and deleteGuestsBefore join this
    // one, so the batch commits only if the loop and the prune both complete.
    __db.beginTransaction();
    try {
      super.syncGuests(syncTime, guestList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
