/*
 * Persists Device rows in SQLite through Room and maps them back into Device, ModelConfiguration
 * and FirmwareUpdates objects or plain strings. Whole rows go in through one INSERT OR REPLACE
 * adapter, while nine fixed UPDATE and DELETE statements change column subsets, selected by uuid,
 * uuidHash, deviceId with placeId, pcbModelNo with a version triple, or modelNo with interfaceVer.
 * Each shared-statement write binds its slots, runs in its own transaction that commits only on a
 * normal return, and releases the statement in finally; insertDevice uses the adapter in the same
 * way, and four methods wrap base class logic in one transaction. Reads take a pooled query, map
 * the cursor by column name and close both in finally. statusId 2 marks a device as removed:
 * deleteDevice and updateDeviceStatus set it, several reads skip it and getDevicesByPlace keeps
 * only statusId 10, while lastSyncTime, stamped by an insert or by updateDeviceSync, decides what
 * deleteDevicesBefore removes.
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

import com.dratalor.syrotix.model.Device;
import com.dratalor.syrotix.model.FirmwareUpdates;
import com.dratalor.syrotix.model.ModelConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Room data access implementation for the Device table. Every column read or written here must
 * match the Device entity and the column lists in the SQL below. Adding or renaming a column means
 * updating the insert binding, every cursor mapping block and any UPDATE that should touch it.
 */
public final class DeviceDaoImpl extends DeviceDao {
    /**
     * The database that every statement, query and transaction in this class goes through. It is
     * set once in the constructor and never reassigned, so all write methods begin and end their
     * transactions on the same object.
     */
    private final RoomDatabase __db;
    /**
     * Used only by insertDevice, which calls insertAndReturnId on it. The other write paths change
     * column subsets through the shared statements below and never go through this adapter, so
     * only this path can write every column of a row at once.
     */
    private final EntityInsertionAdapter<Device> __insertionAdapterOfDevice;
    /**
     * Each shared statement is created once per DAO instance and reused on every call of its
     * method. Every method binds all of its placeholders again before running, so values from an
     * earlier call never carry over.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateDeviceInfo;
    /**
     * Holds the config UPDATE keyed by modelNo and interfaceVer. It is acquired only by
     * updateDeviceName, so the field name and the method name do not match.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateCnfConfig;
    /**
     * Holds the uuid-keyed firmware UPDATE that sets both version triples, the URL, checksum,
     * local URI and statusId. It is acquired only by updateDeviceConfig.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateFirmware;
    /**
     * Holds the UPDATE keyed by pcbModelNo and the installed version that writes the target
     * version and release details. It is acquired only by updateFirmware.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateFirmwareInfo;
    /**
     * Holds the UPDATE keyed by pcbModelNo and the target version that writes
     * firmwareUpdateUriLocal. It is acquired only by updatePeripheralCount.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdatePeripheralCount;
    /**
     * Holds the twenty-slot uuid-keyed sync UPDATE, the only statement besides the insert that
     * writes lastSyncTime. It is acquired only by updateDeviceSync.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateDeviceSync;
    /**
     * Holds the uuidHash-keyed UPDATE that sets statusId to 2. It is acquired only by
     * deleteDevice, so despite the name no row is removed through it.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteDevice;
    /**
     * Holds the UPDATE that sets statusId 2 by deviceId and placeId. It is acquired only by
     * updateDeviceStatus.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateDeviceStatus;
    /**
     * Holds the only real DELETE in this class. It is acquired only by deleteDevicesBefore, with
     * the cutoff as its single slot.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteDevicesBefore;

    /**
     * All SQL text is fixed here. The methods below only bind values into the numbered
     * placeholders, so slot numbers in a method must follow the order of the ? marks in the
     * matching string.
     */
    public DeviceDaoImpl(final RoomDatabase __db) {
        // The statements built below receive the same database but run nothing yet: Room asks
        // createQuery for the SQL when a statement is first acquired, so an error in one of these
        // strings shows up on the first call of the matching method, not here in the constructor.
        this.__db = __db;
        // Writes a whole Device row through INSERT OR REPLACE. Slot n in bind() goes to the nth
        // column in the list returned by createQuery() below.
        this.__insertionAdapterOfDevice = new EntityInsertionAdapter<Device>(__db) {
            // Room calls bind on each insert with the entity to write, just before the statement
            // runs. Every getter is read at insert time, and because all 35 slots are set on each
            // call, no value from an earlier insert can leak into the next one.
            @Override
            public void bind(SupportSQLiteStatement statement,
                          final Device entity) {
                // Slot order must stay in step with the column list in the INSERT text. For
                // example, slot 5 is uuidHash and slot 30 is isEnabled; shifting one bind would
                // write every later value into the wrong column.
                statement.bindLong(1, entity.getDeviceId());
                // Text fields are bound as SQL NULL when the getter returns null, so a missing
                // value is stored as NULL and not as an empty string.
                if (entity.getPlaceId() == null) {
                    // A row stored with a NULL placeId cannot be found by getDevicesByPlace,
                    // getDeviceByKey, getDevicesByGroup or updateDeviceStatus, since their placeId
                    // = ? tests are never true for NULL.
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getPlaceId());
                }
                // A NULL name sorts before every named device in getAllDevices and
                // getDevicesByPlace, and a NULL or empty name still produces a row.
                if (entity.getName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getName());
                }
                // A row stored with a NULL uuid is out of reach of getDeviceById and of the
                // uuid-keyed updates (updateDeviceState, updateDeviceSync and updateDeviceConfig),
                // because uuid = ? never matches NULL.
                if (entity.getUuid() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getUuid());
                }
                // uuidHash is the key deleteDevice matches on. It is bound as a number and is
                // never NULL, so every inserted row can be marked through its hash.
                statement.bindLong(5, entity.getUuidHash());
                // modelNo, together with interfaceVer in slot 16, forms the key that
                // updateDeviceName filters on and that getModelConfigurations groups by. A NULL in
                // either keeps the row out of updateDeviceName.
                if (entity.getModelNo() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getModelNo());
                }
                if (entity.getSlNo() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.getSlNo());
                }
                if (entity.getWarrantyDate() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.getWarrantyDate());
                }
                // pcbModelNo is the board key shared by updateFirmware, updatePeripheralCount,
                // getDeviceUuid and the getFirmwareUpdates grouping. A NULL here keeps the row out
                // of the three equality filters, though it still forms its own group in
                // getFirmwareUpdates.
                if (entity.getPcbModelNo() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, entity.getPcbModelNo());
                }
                if (entity.getPcbSlNo() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, entity.getPcbSlNo());
                }
                if (entity.getPcbWarrantyDate() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, entity.getPcbWarrantyDate());
                }
                // Here a null mac is stored as NULL outright. The two UPDATE statements that touch
                // mac keep the stored value when given null instead, so among the writes in this
                // class only a whole-row insert can clear it.
                if (entity.getMac() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, entity.getMac());
                }
                // Slots 13 to 15 hold the installed version, which updateFirmware matches exactly
                // and getFirmwareUpdates groups by. For example a device on 1.2.3 stores 1, 2 and
                // 3 here.
                statement.bindLong(13, entity.getFirmwareVerMajor());
                statement.bindLong(14, entity.getFirmwareVerMinor());
                statement.bindLong(15, entity.getFirmwareVerRevision());
                // interfaceVer completes the modelNo key used by updateDeviceName and by the
                // getModelConfigurations grouping.
                if (entity.getInterfaceVer() == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, entity.getInterfaceVer());
                }
                // Slots 17 to 19 hold the target version, the triple that updatePeripheralCount
                // and getDeviceUuid match on. It is kept apart from the installed version in slots
                // 13 to 15, so a device on 1.2.3 can hold a target of 1.3.0.
                statement.bindLong(17, entity.getFirmwareVerMajorUpdate());
                statement.bindLong(18, entity.getFirmwareVerMinorUpdate());
                statement.bindLong(19, entity.getFirmwareVerRevisionUpdate());
                // The stored firmwareUpdateUrl is what the CASE in the firmware info update tests,
                // so the value written here decides whether a later updateFirmware call clears
                // firmwareUpdateUriLocal.
                if (entity.getFirmwareUpdateUrl() == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindString(20, entity.getFirmwareUpdateUrl());
                }
                if (entity.getChecksum() == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindString(21, entity.getChecksum());
                }
                // A non-NULL firmwareUpdateUriLocal is required for a row to appear in
                // getDevicesByGroup, and the distinct values of this column are what getDeviceIds
                // returns.
                if (entity.getFirmwareUpdateUriLocal() == null) {
                    statement.bindNull(22);
                } else {
                    statement.bindString(22, entity.getFirmwareUpdateUriLocal());
                }
                if (entity.getFirmwareUpdateReleaseDate() == null) {
                    statement.bindNull(23);
                } else {
                    statement.bindString(23, entity.getFirmwareUpdateReleaseDate());
                }
                if (entity.getFirmwareUpdateReleaseNotes() == null) {
                    statement.bindNull(24);
                } else {
                    statement.bindString(24, entity.getFirmwareUpdateReleaseNotes());
                }
                // cnfVersion is also written by updateDeviceState and updateDeviceSync, while
                // cnfVersionUpdate in slot 26 is written elsewhere only by updateDeviceName.
                statement.bindLong(25, entity.getCnfVersion());
                statement.bindLong(26, entity.getCnfVersionUpdate());
                // powerState is written elsewhere only by updateDeviceState; the sync update
                // leaves it as the last insert or state update set it.
                statement.bindLong(27, entity.getPowerState());
                // statusId is written exactly as the entity holds it: a row inserted with 2 is
                // skipped at once by the filtered reads, and only a row with 10 can show up in
                // getDevicesByPlace.
                statement.bindLong(28, entity.getStatusId());
                // timeOfAssociation is written elsewhere only by updateDeviceSync.
                if (entity.getTimeOfAssociation() == null) {
                    statement.bindNull(29);
                } else {
                    statement.bindString(29, entity.getTimeOfAssociation());
                }
                // SQLite has no boolean type, so isEnabled is stored as 1 for true and 0 for
                // false. The read paths turn any non-zero value back into true.
                final int _tmp;
                _tmp = entity.getIsEnabled() ? 1 : 0;
                statement.bindLong(30, _tmp);
                // temperature and humidity (slot 32) are written elsewhere only by
                // updateDeviceState, so a sync never changes them.
                if (entity.getTemperature() == null) {
                    statement.bindNull(31);
                } else {
                    statement.bindString(31, entity.getTemperature());
                }
                if (entity.getHumidity() == null) {
                    statement.bindNull(32);
                } else {
                    statement.bindString(32, entity.getHumidity());
                }
                // configData is written elsewhere only by updateDeviceName, which sets it for a
                // whole modelNo and interfaceVer group at once rather than for this one device.
                if (entity.getConfigData() == null) {
                    statement.bindNull(33);
                } else {
                    statement.bindString(33, entity.getConfigData());
                }
                // lastEOR and lastSyncTime are bound as longs. lastSyncTime is the value
                // deleteDevicesBefore compares against, so an insert sets the age used by that
                // cleanup.
                statement.bindLong(34, entity.getLastEOR());
                statement.bindLong(35, entity.getLastSyncTime());
            }

            // Room compiles this text once for the adapter. The 35 column names and the 35 ? marks
            // must stay equal in count and in the same order as the slots in bind above.
            @Override
            public String createQuery() {
                // With OR REPLACE, a row that conflicts on a unique key is removed and the new row
                // takes its place. Every column then takes the object's value, including nulls and
                // zeros, so this is never a partial update.
                return "INSERT OR REPLACE INTO `Device`(`deviceId`,`placeId`,`name`,`uuid`,`uuidHash`,`modelNo`,`slNo`,`warrantyDate`,`pcbModelNo`,`pcbSlNo`,`pcbWarrantyDate`,`mac`,`firmwareVerMajor`,`firmwareVerMinor`,`firmwareVerRevision`,`interfaceVer`,`firmwareVerMajorUpdate`,`firmwareVerMinorUpdate`,`firmwareVerRevisionUpdate`,`firmwareUpdateUrl`,`checksum`,`firmwareUpdateUriLocal`,`firmwareUpdateReleaseDate`,`firmwareUpdateReleaseNotes`,`cnfVersion`,`cnfVersionUpdate`,`powerState`,`statusId`,`timeOfAssociation`,`isEnabled`,`temperature`,`humidity`,`configData`,`lastEOR`,`lastSyncTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        // Built for the device info UPDATE and acquired only by updateDeviceState. Because this
        // statement also sets deviceId and placeId, one call can change the pair a device is known
        // by, and getDeviceByKey then finds it only under the new pair.
        this.__preparedStmtOfUpdateDeviceInfo = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Seventeen placeholders, with the row chosen by uuid. The mac value is bound
                // twice: if it is NULL the stored mac is kept, otherwise it is overwritten.
                // Columns not listed here, such as modelNo, slNo and the target firmware fields,
                // are left as they are.
                return "UPDATE Device SET deviceId =?, placeId =?, name = ?, firmwareVerMajor = ?, firmwareVerMinor = ?, firmwareVerRevision = ?, powerState = ?, interfaceVer = ?, lastEOR = ?, mac = CASE WHEN ? IS NULL THEN mac ELSE ? END, statusId = ?, isEnabled = ?, cnfVersion = ?, temperature = ?, humidity = ? where uuid = ?";
            }
        };
        // Acquired only by updateDeviceName. Slot 1 is cnfVersionUpdate, slot 2 is configData, and
        // slots 3 and 4 are the modelNo and interfaceVer key.
        this.__preparedStmtOfUpdateCnfConfig = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Applies one config to every row that shares both modelNo and interfaceVer, not
                // to a single device. A NULL in either key never matches with =, so such rows are
                // not updated.
                return "UPDATE Device SET cnfVersionUpdate = ?, configData = ? WHERE modelNo = ? AND interfaceVer = ?";
            }
        };
        // Acquired only by updateDeviceConfig, with eleven slots and the uuid last. The release
        // date and release notes are not in this SET list, so they keep whatever updateFirmware or
        // an insert last wrote.
        this.__preparedStmtOfUpdateFirmware = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Overwrites both the installed version and the target version fields, plus
                // statusId, for the one uuid given. A NULL uuid matches no row.
                return "UPDATE Device SET firmwareVerMajor = ?, firmwareVerMinor = ?, firmwareVerRevision = ?, firmwareVerMajorUpdate = ?, firmwareVerMinorUpdate = ?, firmwareVerRevisionUpdate = ?, firmwareUpdateUrl = ?, checksum = ?, firmwareUpdateUriLocal = ?, statusId = ? WHERE uuid = ?";
            }
        };
        // Acquired only by updateFirmware. Slots 1 to 7 are the new target values, and slots 8 to
        // 11 are the pcbModelNo and installed version key.
        this.__preparedStmtOfUpdateFirmwareInfo = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The WHERE picks every row with this pcbModelNo whose installed version is
                // exactly major.minor.revision. In the CASE, firmwareUpdateUrl is read as it was
                // before this statement, because SQLite evaluates every SET expression against the
                // old row. So firmwareUpdateUriLocal is cleared only when the stored URL was
                // already NULL; a new URL bound in slot 4 does not change that test.
                return "UPDATE Device SET firmwareVerMajorUpdate = ?, firmwareVerMinorUpdate = ?, firmwareVerRevisionUpdate = ?, firmwareUpdateUrl = ?, checksum = ?, firmwareUpdateReleaseDate = ?, firmwareUpdateReleaseNotes = ?, firmwareUpdateUriLocal = CASE WHEN firmwareUpdateUrl IS NULL THEN NULL ELSE firmwareUpdateUriLocal END WHERE pcbModelNo = ? AND firmwareVerMajor = ? AND firmwareVerMinor = ? AND firmwareVerRevision = ?";
            }
        };
        // Acquired only by updatePeripheralCount. The SQL writes no count column; the only column
        // it changes is firmwareUpdateUriLocal.
        this.__preparedStmtOfUpdatePeripheralCount = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Slot 1 is the new firmwareUpdateUriLocal, and slots 2 to 5 select rows by
                // pcbModelNo and the target version triple, the same key getDeviceUuid reads with.
                // Every matching row receives the value, and a NULL in slot 1 clears the local
                // URI, which takes those rows out of getDevicesByGroup.
                return "UPDATE Device SET firmwareUpdateUriLocal = ? WHERE pcbModelNo = ? AND firmwareVerMajorUpdate = ? AND firmwareVerMinorUpdate = ? AND firmwareVerRevisionUpdate = ?";
            }
        };
        // Acquired only by updateDeviceSync, whose slots 1 to 19 are SET values in the order of
        // the list below and whose slot 20 is the uuid.
        this.__preparedStmtOfUpdateDeviceSync = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Twenty placeholders, with the row chosen by uuid. As in the device info update,
                // mac is bound twice so that NULL keeps the stored mac. This statement also stamps
                // lastSyncTime, which keeps the row out of deleteDevicesBefore for a later cutoff.
                // powerState, isEnabled, lastEOR, temperature and humidity are not touched here.
                return "UPDATE Device SET deviceId =?, placeId = ?, name = ?, modelNo = ?, slNo = ?, warrantyDate = ?, pcbModelNo = ?, pcbSlNo = ?, pcbWarrantyDate = ?, mac = CASE WHEN ? IS NULL THEN mac ELSE ? END, firmwareVerMajor = ?, firmwareVerMinor = ?, firmwareVerRevision = ?, interfaceVer = ?, statusId = ?, cnfVersion = ?, timeOfAssociation = ?, lastSyncTime = ? where uuid = ?";
            }
        };
        // Acquired only by deleteDevice, with one slot for the uuidHash. A row already at statusId
        // 2 still matches the WHERE, so it is counted again in the number the method returns.
        this.__preparedStmtOfDeleteDevice = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Rows are not removed: statusId is set to 2 instead. Every row with this uuidHash
                // is affected, so two uuids with equal hashes are marked together. Rows whose
                // statusId is 1 are left unchanged.
                return "UPDATE Device SET statusId = 2 WHERE uuidHash = ? AND statusId <> 1";
            }
        };
        // Acquired only by updateDeviceStatus. Slot 1 is deviceId and slot 2 is placeId, in the
        // order of the ? marks below.
        this.__preparedStmtOfUpdateDeviceStatus = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Sets statusId to 2 for the row keyed by deviceId and placeId. Unlike the
                // uuidHash variant above, there is no guard on the current statusId.
                return "UPDATE Device SET statusId = 2 WHERE deviceId = ? AND placeId = ?";
            }
        };
        // Acquired only by deleteDevicesBefore, with the cutoff as its one slot.
        this.__preparedStmtOfDeleteDevicesBefore = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // This is a real delete, whatever the statusId. The comparison is strict: with a
                // cutoff of 1000, a row with lastSyncTime 999 is removed and one with 1000 is
                // kept.
                return "DELETE FROM Device WHERE lastSyncTime < ?";
            }
        };
    }

    /**
     * Removes every device whose lastSyncTime is below bufferTime. A row written with lastSyncTime
     * 0, or never stamped by a sync, falls under any positive cutoff.
     */
    @Override
    public int deleteDevicesBefore(final long bufferTime) {
        // Room check that throws IllegalStateException when a suspending Room transaction is open
        // and this thread is not part of it. It runs before the statement is acquired or any slot
        // is bound.
        __db.assertNotSuspendingTransaction();
        // Hands out the cached statement when it is free; if another call is holding it, Room
        // compiles a fresh one, so two concurrent calls do not share bindings.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDevicesBefore.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, bufferTime);
        // The delete runs in its own transaction, so the deletion and the count returned below are
        // either committed together or undone together if executeUpdateDelete throws.
        __db.beginTransaction();
        try {
            // executeUpdateDelete returns the number of rows removed: with three rows below the
            // cutoff the caller gets 3, and 0 when none qualify or the table is empty.
            final int _result = _stmt.executeUpdateDelete();
            // __db.setTransactionSuccessful() is reached only if the statement returns without throwing. The finally
            // block below runs on every path.
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            // endTransaction commits only if setTransactionSuccessful ran; after an exception it
            // rolls the delete back, and only then is the statement released.
            __db.endTransaction();
            // The shared statement is released in finally so it is available to the next call even
            // when execution throws.
            __preparedStmtOfDeleteDevicesBefore.release(_stmt);
        }
    }

    /**
     * Returns every row, including those with statusId 2. Names are ordered case-insensitively via
     * lower(), and since SQLite's lower() folds only ASCII letters, other letters keep their raw
     * order. Rows with a NULL name sort first, because SQLite places NULL before any value in
     * ascending order.
     */
    @Override
    public List<Device> getAllDevices() {
        // No WHERE clause, so rows of every place and every statusId are returned. Sorting by the
        // lower-cased name puts "Alpha" before "beta" even though "beta" starts with a lower-case
        // letter.
        final String _sql = "SELECT * FROM Device ORDER BY lower(name) ASC";
        // Takes a pooled query object sized for zero bindings. It has to be released after the
        // cursor is closed, which the finally block below does in that order.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // Runs the query and returns an open cursor. Everything that reads from it sits inside the
        // try, so the cursor is closed even if a column lookup or a setter throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            // Column positions are looked up by name once before the loop, so the physical column
            // order behind SELECT * does not matter to the mapping.
            final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
            final int _cursorIndexOfPlaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "placeId");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfUuidHash = CursorUtil.getColumnIndexOrThrow(_cursor, "uuidHash");
            final int _cursorIndexOfModelNo = CursorUtil.getColumnIndexOrThrow(_cursor, "modelNo");
            final int _cursorIndexOfSlNo = CursorUtil.getColumnIndexOrThrow(_cursor, "slNo");
            final int _cursorIndexOfWarrantyDate = CursorUtil.getColumnIndexOrThrow(_cursor, "warrantyDate");
            final int _cursorIndexOfPcbModelNo = CursorUtil.getColumnIndexOrThrow(_cursor, "pcbModelNo");
            final int _cursorIndexOfPcbSlNo = CursorUtil.getColumnIndexOrThrow(_cursor, "pcbSlNo");
            final int _cursorIndexOfPcbWarrantyDate = CursorUtil.getColumnIndexOrThrow(_cursor, "pcbWarrantyDate");
            final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
            final int _cursorIndexOfFirmwareVerMajor = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareVerMajor");
            final int _cursorIndexOfFirmwareVerMinor = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareVerMinor");
            final int _cursorIndexOfFirmwareVerRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareVerRevision");
            final int _cursorIndexOfInterfaceVer = CursorUtil.getColumnIndexOrThrow(_cursor, "interfaceVer");
            final int _cursorIndexOfFirmwareVerMajorUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareVerMajorUpdate");
            final int _cursorIndexOfFirmwareVerMinorUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareVerMinorUpdate");
            final int _cursorIndexOfFirmwareVerRevisionUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareVerRevisionUpdate");
            final int _cursorIndexOfFirmwareUpdateUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareUpdateUrl");
            final int _cursorIndexOfChecksum = CursorUtil.getColumnIndexOrThrow(_cursor, "checksum");
            final int _cursorIndexOfFirmwareUpdateUriLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareUpdateUriLocal");
            final int _cursorIndexOfFirmwareUpdateReleaseDate = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareUpdateReleaseDate");
            final int _cursorIndexOfFirmwareUpdateReleaseNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareUpdateReleaseNotes");
            final int _cursorIndexOfCnfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "cnfVersion");
            final int _cursorIndexOfCnfVersionUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "cnfVersionUpdate");
            final int _cursorIndexOfPowerState = CursorUtil.getColumnIndexOrThrow(_cursor, "powerState");
            final int _cursorIndexOfStatusId = CursorUtil.getColumnIndexOrThrow(_cursor, "statusId");
            final int _cursorIndexOfTimeOfAssociation = CursorUtil.getColumnIndexOrThrow(_cursor, "timeOfAssociation");
            final int _cursorIndexOfIsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isEnabled");
            final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
            final int _cursorIndexOfHumidity = CursorUtil.getColumnIndexOrThrow(_cursor, "humidity");
            final int _cursorIndexOfConfigData = CursorUtil.getColumnIndexOrThrow(_cursor, "configData");
            final int _cursorIndexOfLastEOR = CursorUtil.getColumnIndexOrThrow(_cursor, "lastEOR");
            // If any of these 35 names is missing from the result, the lookup throws before a
            // single row is mapped, so a table without one of the columns fails here rather than
            // returning half-filled devices.
            final int _cursorIndexOfLastSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncTime");
            // The list is presized to the row count. An empty table gives an empty list, never
            // null.
            final List<Device> _result = new ArrayList<Device>(_cursor.getCount());
            // moveToNext starts before the first row, so the first call lands on row 0. On an
            // empty result it returns false at once and the loop body never runs.
            while (_cursor.moveToNext()) {
                final Device _item;
                // A new Device for each row; each of the 35 columns is copied into it through its
                // setter, so no object is shared between list entries.
                _item = new Device();
                final int _tmpDeviceId;
                // Integer columns are read with getInt and have no isNull check, unlike the text
                // columns, which go through isNull first.
                _tmpDeviceId = _cursor.getInt(_cursorIndexOfDeviceId);
                _item.setDeviceId(_tmpDeviceId);
                final String _tmpPlaceId;
                // Nullable text columns are checked first, so a stored NULL reaches the entity as
                // null.
                if (_cursor.isNull(_cursorIndexOfPlaceId)) {
                    _tmpPlaceId = null;
                } else {
                    _tmpPlaceId = _cursor.getString(_cursorIndexOfPlaceId);
                }
                _item.setPlaceId(_tmpPlaceId);
                final String _tmpName;
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                _item.setName(_tmpName);
                final String _tmpUuid;
                if (_cursor.isNull(_cursorIndexOfUuid)) {
                    _tmpUuid = null;
                } else {
                    _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                }
                _item.setUuid(_tmpUuid);
                final int _tmpUuidHash;
                _tmpUuidHash = _cursor.getInt(_cursorIndexOfUuidHash);
                _item.setUuidHash(_tmpUuidHash);
                final String _tmpModelNo;
                if (_cursor.isNull(_cursorIndexOfModelNo)) {
                    _tmpModelNo = null;
                } else {
                    _tmpModelNo = _cursor.getString(_cursorIndexOfModelNo);
                }
                _item.setModelNo(_tmpModelNo);
                final String _tmpSlNo;
                if (_cursor.isNull(_cursorIndexOfSlNo)) {
                    _tmpSlNo = null;
                } else {
                    _tmpSlNo = _cursor.getString(_cursorIndexOfSlNo);
                }
                _item.setSlNo(_tmpSlNo);
                final String _tmpWarrantyDate;
                if (_cursor.isNull(_cursorIndexOfWarrantyDate)) {
                    _tmpWarrantyDate = null;
                } else {
                    _tmpWarrantyDate = _cursor.getString(_cursorIndexOfWarrantyDate);
                }
                _item.setWarrantyDate(_tmpWarrantyDate);
                final String _tmpPcbModelNo;
                if (_cursor.isNull(_cursorIndexOfPcbModelNo)) {
                    _tmpPcbModelNo = null;
                } else {
                    _tmpPcbModelNo = _cursor.getString(_cursorIndexOfPcbModelNo);
                }
                _item.setPcbModelNo(_tmpPcbModelNo);
                final String _tmpPcbSlNo;
                if (_cursor.isNull(_cursorIndexOfPcbSlNo)) {
                    _tmpPcbSlNo = null;
                } else {
                    _tmpPcbSlNo = _cursor.getString(_cursorIndexOfPcbSlNo);
                }
                _item.setPcbSlNo(_tmpPcbSlNo);
                final String _tmpPcbWarrantyDate;
                if (_cursor.isNull(_cursorIndexOfPcbWarrantyDate)) {
                    _tmpPcbWarrantyDate = null;
                } else {
                    _tmpPcbWarrantyDate = _cursor.getString(_cursorIndexOfPcbWarrantyDate);
                }
                _item.setPcbWarrantyDate(_tmpPcbWarrantyDate);
                final String _tmpMac;
                if (_cursor.isNull(_cursorIndexOfMac)) {
                    _tmpMac = null;
                } else {
                    _tmpMac = _cursor.getString(_cursorIndexOfMac);
                }
                _item.setMac(_tmpMac);
                final int _tmpFirmwareVerMajor;
                // The installed version triple: a device on 2.0.5 gets 2, 0 and 5 from these three
                // reads.
                _tmpFirmwareVerMajor = _cursor.getInt(_cursorIndexOfFirmwareVerMajor);
                _item.setFirmwareVerMajor(_tmpFirmwareVerMajor);
                final int _tmpFirmwareVerMinor;
                _tmpFirmwareVerMinor = _cursor.getInt(_cursorIndexOfFirmwareVerMinor);
                _item.setFirmwareVerMinor(_tmpFirmwareVerMinor);
                final int _tmpFirmwareVerRevision;
                _tmpFirmwareVerRevision = _cursor.getInt(_cursorIndexOfFirmwareVerRevision);
                _item.setFirmwareVerRevision(_tmpFirmwareVerRevision);
                final String _tmpInterfaceVer;
                if (_cursor.isNull(_cursorIndexOfInterfaceVer)) {
                    _tmpInterfaceVer = null;
                } else {
                    _tmpInterfaceVer = _cursor.getString(_cursorIndexOfInterfaceVer);
                }
                _item.setInterfaceVer(_tmpInterfaceVer);
                final int _tmpFirmwareVerMajorUpdate;
                // The target version triple, read from the *Update columns and kept separate from
                // the installed triple above.
                _tmpFirmwareVerMajorUpdate = _cursor.getInt(_cursorIndexOfFirmwareVerMajorUpdate);
                _item.setFirmwareVerMajorUpdate(_tmpFirmwareVerMajorUpdate);
                final int _tmpFirmwareVerMinorUpdate;
                _tmpFirmwareVerMinorUpdate = _cursor.getInt(_cursorIndexOfFirmwareVerMinorUpdate);
                _item.setFirmwareVerMinorUpdate(_tmpFirmwareVerMinorUpdate);
                final int _tmpFirmwareVerRevisionUpdate;
                _tmpFirmwareVerRevisionUpdate = _cursor.getInt(_cursorIndexOfFirmwareVerRevisionUpdate);
                _item.setFirmwareVerRevisionUpdate(_tmpFirmwareVerRevisionUpdate);
                final String _tmpFirmwareUpdateUrl;
                if (_cursor.isNull(_cursorIndexOfFirmwareUpdateUrl)) {
                    _tmpFirmwareUpdateUrl = null;
                } else {
                    _tmpFirmwareUpdateUrl = _cursor.getString(_cursorIndexOfFirmwareUpdateUrl);
                }
                _item.setFirmwareUpdateUrl(_tmpFirmwareUpdateUrl);
                final String _tmpChecksum;
                if (_cursor.isNull(_cursorIndexOfChecksum)) {
                    _tmpChecksum = null;
                } else {
                    _tmpChecksum = _cursor.getString(_cursorIndexOfChecksum);
                }
                _item.setChecksum(_tmpChecksum);
                final String _tmpFirmwareUpdateUriLocal;
                if (_cursor.isNull(_cursorIndexOfFirmwareUpdateUriLocal)) {
                    _tmpFirmwareUpdateUriLocal = null;
                } else {
                    _tmpFirmwareUpdateUriLocal = _cursor.getString(_cursorIndexOfFirmwareUpdateUriLocal);
                }
                _item.setFirmwareUpdateUriLocal(_tmpFirmwareUpdateUriLocal);
                final String _tmpFirmwareUpdateReleaseDate;
                if (_cursor.isNull(_cursorIndexOfFirmwareUpdateReleaseDate)) {
                    _tmpFirmwareUpdateReleaseDate = null;
                } else {
                    _tmpFirmwareUpdateReleaseDate = _cursor.getString(_cursorIndexOfFirmwareUpdateReleaseDate);
                }
                _item.setFirmwareUpdateReleaseDate(_tmpFirmwareUpdateReleaseDate);
                final String _tmpFirmwareUpdateReleaseNotes;
                if (_cursor.isNull(_cursorIndexOfFirmwareUpdateReleaseNotes)) {
                    _tmpFirmwareUpdateReleaseNotes = null;
                } else {
                    _tmpFirmwareUpdateReleaseNotes = _cursor.getString(_cursorIndexOfFirmwareUpdateReleaseNotes);
                }
                _item.setFirmwareUpdateReleaseNotes(_tmpFirmwareUpdateReleaseNotes);
                final int _tmpCnfVersion;
                _tmpCnfVersion = _cursor.getInt(_cursorIndexOfCnfVersion);
                _item.setCnfVersion(_tmpCnfVersion);
                final int _tmpCnfVersionUpdate;
                _tmpCnfVersionUpdate = _cursor.getInt(_cursorIndexOfCnfVersionUpdate);
                _item.setCnfVersionUpdate(_tmpCnfVersionUpdate);
                final int _tmpPowerState;
                _tmpPowerState = _cursor.getInt(_cursorIndexOfPowerState);
                _item.setPowerState(_tmpPowerState);
                final int _tmpStatusId;
                // statusId is copied as stored, so callers of getAllDevices see 2 on rows marked
                // by deleteDevice or updateDeviceStatus and can tell those rows apart by this
                // value.
                _tmpStatusId = _cursor.getInt(_cursorIndexOfStatusId);
                _item.setStatusId(_tmpStatusId);
                final String _tmpTimeOfAssociation;
                if (_cursor.isNull(_cursorIndexOfTimeOfAssociation)) {
                    _tmpTimeOfAssociation = null;
                } else {
                    _tmpTimeOfAssociation = _cursor.getString(_cursorIndexOfTimeOfAssociation);
                }
                _item.setTimeOfAssociation(_tmpTimeOfAssociation);
                // isEnabled is stored as an integer: 0 maps to false, and any other value maps to
                // true.
                final boolean _tmpIsEnabled;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsEnabled);
                _tmpIsEnabled = _tmp != 0;
                _item.setIsEnabled(_tmpIsEnabled);
                final String _tmpTemperature;
                if (_cursor.isNull(_cursorIndexOfTemperature)) {
                    _tmpTemperature = null;
                } else {
                    _tmpTemperature = _cursor.getString(_cursorIndexOfTemperature);
                }
                _item.setTemperature(_tmpTemperature);
                final String _tmpHumidity;
                if (_cursor.isNull(_cursorIndexOfHumidity)) {
                    _tmpHumidity = null;
                } else {
                    _tmpHumidity = _cursor.getString(_cursorIndexOfHumidity);
                }
                _item.setHumidity(_tmpHumidity);
                final String _tmpConfigData;
                if (_cursor.isNull(_cursorIndexOfConfigData)) {
                    _tmpConfigData = null;
                } else {
                    _tmpConfigData = _cursor.getString(_cursorIndexOfConfigData);
                }
                _item.setConfigData(_tmpConfigData);
                final long _tmpLastEOR;
                // lastEOR and lastSyncTime are read as long. Reading them with getInt would cut
                // off values above 2147483647.
                _tmpLastEOR = _cursor.getLong(_cursorIndexOfLastEOR);
                _item.setLastEOR(_tmpLastEOR);
                final long _tmpLastSyncTime;
                _tmpLastSyncTime = _cursor.getLong(_cursorIndexOfLastSyncTime);
                _item.setLastSyncTime(_tmpLastSyncTime);
                // Rows are appended in cursor order, which is the ORDER BY order of the query.
                _result.add(_item);
            }
            // Returning inside try still runs the finally block first, so the cursor is closed
            // before the caller gets the list.
            return _result;
        } finally {
            // The cursor is closed in finally, so a mapping failure part way through the rows does
            // not leave it open.
            _cursor.close();
            // Returns the pooled query object for reuse; it comes after the cursor close so the
            // query is not handed out again while its cursor is still open.
            _statement.release();
        }
    }

    /**
     * Returns only rows for this place whose statusId is exactly 10, ordered like getAllDevices. A
     * null placeId is bound as NULL, and placeId = NULL is never true, so the result is then an
     * empty list.
     */
    @Override
    public List<Device> getDevicesByPlace(final String placeId) {
        // Two filters apply: the place must equal the argument and statusId must be exactly 10. A
        // device in that place with statusId 1, 2 or any value other than 10 is left out.
        final String _sql = "SELECT * FROM Device Where placeId=? and (statusId=10) ORDER BY lower(name) ASC";
        // Pooled query sized for one binding, the placeId.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // null is bound as SQL NULL and not as a string, which makes the WHERE match nothing.
        if (placeId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, placeId);
        }
        __db.assertNotSuspendingTransaction();
        // The cursor holds only matching rows, and the mapping below is the same column-by-column
        // copy as in getAllDevices.
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
            final int _cursorIndexOfPlaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "placeId");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfUuidHash = CursorUtil.getColumnIndexOrThrow(_cursor, "uuidHash");
            final int _cursorIndexOfModelNo = CursorUtil.getColumnIndexOrThrow(_cursor, "modelNo");
            final int _cursorIndexOfSlNo = CursorUtil.getColumnIndexOrThrow(_cursor, "slNo");
            final int _cursorIndexOfWarrantyDate = CursorUtil.getColumnIndexOrThrow(_cursor, "warrantyDate");
            final int _cursorIndexOfPcbModelNo = CursorUtil.getColumnIndexOrThrow(_cursor, "pcbModelNo");
            final int _cursorIndexOfPcbSlNo = CursorUtil.getColumnIndexOrThrow(_cursor, "pcbSlNo");
            final int _cursorIndexOfPcbWarrantyDate = CursorUtil.getColumnIndexOrThrow(_cursor, "pcbWarrantyDate");
            final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
            final int _cursorIndexOfFirmwareVerMajor = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareVerMajor");
            final int _cursorIndexOfFirmwareVerMinor = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareVerMinor");
            final int _cursorIndexOfFirmwareVerRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareVerRevision");
            final int _cursorIndexOfInterfaceVer = CursorUtil.getColumnIndexOrThrow(_cursor, "interfaceVer");
            final int _cursorIndexOfFirmwareVerMajorUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareVerMajorUpdate");
            final int _cursorIndexOfFirmwareVerMinorUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareVerMinorUpdate");
            final int _cursorIndexOfFirmwareVerRevisionUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareVerRevisionUpdate");
            final int _cursorIndexOfFirmwareUpdateUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareUpdateUrl");
            final int _cursorIndexOfChecksum = CursorUtil.getColumnIndexOrThrow(_cursor, "checksum");
            final int _cursorIndexOfFirmwareUpdateUriLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareUpdateUriLocal");
            final int _cursorIndexOfFirmwareUpdateReleaseDate = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareUpdateReleaseDate");
            final int _cursorIndexOfFirmwareUpdateReleaseNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareUpdateReleaseNotes");
            final int _cursorIndexOfCnfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "cnfVersion");
            final int _cursorIndexOfCnfVersionUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "cnfVersionUpdate");
            final int _cursorIndexOfPowerState = CursorUtil.getColumnIndexOrThrow(_cursor, "powerState");
            final int _cursorIndexOfStatusId = CursorUtil.getColumnIndexOrThrow(_cursor, "statusId");
            final int _cursorIndexOfTimeOfAssociation = CursorUtil.getColumnIndexOrThrow(_cursor, "timeOfAssociation");
            final int _cursorIndexOfIsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isEnabled");
            final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
            final int _cursorIndexOfHumidity = CursorUtil.getColumnIndexOrThrow(_cursor, "humidity");
            final int _cursorIndexOfConfigData = CursorUtil.getColumnIndexOrThrow(_cursor, "configData");
            final int _cursorIndexOfLastEOR = CursorUtil.getColumnIndexOrThrow(_cursor, "lastEOR");
            final int _cursorIndexOfLastSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncTime");
            // No matching rows gives an empty list, not null.
            final List<Device> _result = new ArrayList<Device>(_cursor.getCount());
            // Each matching row becomes one Device; a placeId that no row carries simply gives no
            // rows and an empty list.
            while (_cursor.moveToNext()) {
                final Device _item;
                _item = new Device();
                final int _tmpDeviceId;
                _tmpDeviceId = _cursor.getInt(_cursorIndexOfDeviceId);
                _item.setDeviceId(_tmpDeviceId);
                final String _tmpPlaceId;
                if (_cursor.isNull(_cursorIndexOfPlaceId)) {
                    _tmpPlaceId = null;
                } else {
                    _tmpPlaceId = _cursor.getString(_cursorIndexOfPlaceId);
                }
                _item.setPlaceId(_tmpPlaceId);
                final String _tmpName;
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                _item.setName(_tmpName);
                final String _tmpUuid;
                if (_cursor.isNull(_cursorIndexOfUuid)) {
                    _tmpUuid = null;
                } else {
                    _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                }
                _item.setUuid(_tmpUuid);
                final int _tmpUuidHash;
                _tmpUuidHash = _cursor.getInt(_cursorIndexOfUuidHash);
                _item.setUuidHash(_tmpUuidHash);
                final String _tmpModelNo;
                if (_cursor.isNull(_cursorIndexOfModelNo)) {
                    _tmpModelNo = null;
                } else {
                    _tmpModelNo = _cursor.getString(_cursorIndexOfModelNo);
                }
                _item.setModelNo(_tmpModelNo);
                final String _tmpSlNo;
                if (_cursor.isNull(_cursorIndexOfSlNo)) {
                    _tmpSlNo = null;
                } else {
                    _tmpSlNo = _cursor.getString(_cursorIndexOfSlNo);
                }
                _item.setSlNo(_tmpSlNo);
                final String _tmpWarrantyDate;
                if (_cursor.isNull(_cursorIndexOfWarrantyDate)) {
                    _tmpWarrantyDate = null;
                } else {
                    _tmpWarrantyDate = _cursor.getString(_cursorIndexOfWarrantyDate);
                }
                _item.setWarrantyDate(_tmpWarrantyDate);
                final String _tmpPcbModelNo;
                if (_cursor.isNull(_cursorIndexOfPcbModelNo)) {
                    _tmpPcbModelNo = null;
                } else {
                    _tmpPcbModelNo = _cursor.getString(_cursorIndexOfPcbModelNo);
                }
                _item.setPcbModelNo(_tmpPcbModelNo);
                final String _tmpPcbSlNo;
                if (_cursor.isNull(_cursorIndexOfPcbSlNo)) {
                    _tmpPcbSlNo = null;
                } else {
                    _tmpPcbSlNo = _cursor.getString(_cursorIndexOfPcbSlNo);
                }
                _item.setPcbSlNo(_tmpPcbSlNo);
                final String _tmpPcbWarrantyDate;
                if (_cursor.isNull(_cursorIndexOfPcbWarrantyDate)) {
                    _tmpPcbWarrantyDate = null;
                } else {
                    _tmpPcbWarrantyDate = _cursor.getString(_cursorIndexOfPcbWarrantyDate);
                }
                _item.setPcbWarrantyDate(_tmpPcbWarrantyDate);
                final String _tmpMac;
                if (_cursor.isNull(_cursorIndexOfMac)) {
                    _tmpMac = null;
                } else {
                    _tmpMac = _cursor.getString(_cursorIndexOfMac);
                }
                _item.setMac(_tmpMac);
                final int _tmpFirmwareVerMajor;
                _tmpFirmwareVerMajor = _cursor.getInt(_cursorIndexOfFirmwareVerMajor);
                _item.setFirmwareVerMajor(_tmpFirmwareVerMajor);
                final int _tmpFirmwareVerMinor;
                _tmpFirmwareVerMinor = _cursor.getInt(_cursorIndexOfFirmwareVerMinor);
                _item.setFirmwareVerMinor(_tmpFirmwareVerMinor);
                final int _tmpFirmwareVerRevision;
                _tmpFirmwareVerRevision = _cursor.getInt(_cursorIndexOfFirmwareVerRevision);
                _item.setFirmwareVerRevision(_tmpFirmwareVerRevision);
                final String _tmpInterfaceVer;
                if (_cursor.isNull(_cursorIndexOfInterfaceVer)) {
                    _tmpInterfaceVer = null;
                } else {
                    _tmpInterfaceVer = _cursor.getString(_cursorIndexOfInterfaceVer);
                }
                _item.setInterfaceVer(_tmpInterfaceVer);
                final int _tmpFirmwareVerMajorUpdate;
                _tmpFirmwareVerMajorUpdate = _cursor.getInt(_cursorIndexOfFirmwareVerMajorUpdate);
                _item.setFirmwareVerMajorUpdate(_tmpFirmwareVerMajorUpdate);
                final int _tmpFirmwareVerMinorUpdate;
                _tmpFirmwareVerMinorUpdate = _cursor.getInt(_cursorIndexOfFirmwareVerMinorUpdate);
                _item.setFirmwareVerMinorUpdate(_tmpFirmwareVerMinorUpdate);
                final int _tmpFirmwareVerRevisionUpdate;
                _tmpFirmwareVerRevisionUpdate = _cursor.getInt(_cursorIndexOfFirmwareVerRevisionUpdate);
                _item.setFirmwareVerRevisionUpdate(_tmpFirmwareVerRevisionUpdate);
                final String _tmpFirmwareUpdateUrl;
                if (_cursor.isNull(_cursorIndexOfFirmwareUpdateUrl)) {
                    _tmpFirmwareUpdateUrl = null;
                } else {
                    _tmpFirmwareUpdateUrl = _cursor.getString(_cursorIndexOfFirmwareUpdateUrl);
                }
                _item.setFirmwareUpdateUrl(_tmpFirmwareUpdateUrl);
                final String _tmpChecksum;
                if (_cursor.isNull(_cursorIndexOfChecksum)) {
                    _tmpChecksum = null;
                } else {
                    _tmpChecksum = _cursor.getString(_cursorIndexOfChecksum);
                }
                _item.setChecksum(_tmpChecksum);
                final String _tmpFirmwareUpdateUriLocal;
                if (_cursor.isNull(_cursorIndexOfFirmwareUpdateUriLocal)) {
                    _tmpFirmwareUpdateUriLocal = null;
                } else {
                    _tmpFirmwareUpdateUriLocal = _cursor.getString(_cursorIndexOfFirmwareUpdateUriLocal);
                }
                _item.setFirmwareUpdateUriLocal(_tmpFirmwareUpdateUriLocal);
                final String _tmpFirmwareUpdateReleaseDate;
                if (_cursor.isNull(_cursorIndexOfFirmwareUpdateReleaseDate)) {
                    _tmpFirmwareUpdateReleaseDate = null;
                } else {
                    _tmpFirmwareUpdateReleaseDate = _cursor.getString(_cursorIndexOfFirmwareUpdateReleaseDate);
                }
                _item.setFirmwareUpdateReleaseDate(_tmpFirmwareUpdateReleaseDate);
                final String _tmpFirmwareUpdateReleaseNotes;
                if (_cursor.isNull(_cursorIndexOfFirmwareUpdateReleaseNotes)) {
                    _tmpFirmwareUpdateReleaseNotes = null;
                } else {
                    _tmpFirmwareUpdateReleaseNotes = _cursor.getString(_cursorIndexOfFirmwareUpdateReleaseNotes);
                }
                _item.setFirmwareUpdateReleaseNotes(_tmpFirmwareUpdateReleaseNotes);
                final int _tmpCnfVersion;
                _tmpCnfVersion = _cursor.getInt(_cursorIndexOfCnfVersion);
                _item.setCnfVersion(_tmpCnfVersion);
                final int _tmpCnfVersionUpdate;
                _tmpCnfVersionUpdate = _cursor.getInt(_cursorIndexOfCnfVersionUpdate);
                _item.setCnfVersionUpdate(_tmpCnfVersionUpdate);
                final int _tmpPowerState;
                _tmpPowerState = _cursor.getInt(_cursorIndexOfPowerState);
                _item.setPowerState(_tmpPowerState);
                final int _tmpStatusId;
                _tmpStatusId = _cursor.getInt(_cursorIndexOfStatusId);
                _item.setStatusId(_tmpStatusId);
                final String _tmpTimeOfAssociation;
                if (_cursor.isNull(_cursorIndexOfTimeOfAssociation)) {
                    _tmpTimeOfAssociation = null;
                } else {
                    _tmpTimeOfAssociation = _cursor.getString(_cursorIndexOfTimeOfAssociation);
                }
                _item.setTimeOfAssociation(_tmpTimeOfAssociation);
                final boolean _tmpIsEnabled;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsEnabled);
                _tmpIsEnabled = _tmp != 0;
                _item.setIsEnabled(_tmpIsEnabled);
                final String _tmpTemperature;
                if (_cursor.isNull(_cursorIndexOfTemperature)) {
                    _tmpTemperature = null;
                } else {
                    _tmpTemperature = _cursor.getString(_cursorIndexOfTemperature);
                }
                _item.setTemperature(_tmpTemperature);
                final String _tmpHumidity;
                if (_cursor.isNull(_cursorIndexOfHumidity)) {
                    _tmpHumidity = null;
                } else {
                    _tmpHumidity = _cursor.getString(_cursorIndexOfHumidity);
                }
                _item.setHumidity(_tmpHumidity);
                final String _tmpConfigData;
                if (_cursor.isNull(_cursorIndexOfConfigData)) {
                    _tmpConfigData = null;
                } else {
                    _tmpConfigData = _cursor.getString(_cursorIndexOfConfigData);
                }
                _item.setConfigData(_tmpConfigData);
                final long _tmpLastEOR;
                _tmpLastEOR = _cursor.getLong(_cursorIndexOfLastEOR);
                _item.setLastEOR(_tmpLastEOR);
                final long _tmpLastSyncTime;
                _tmpLastSyncTime = _cursor.getLong(_cursorIndexOfLastSyncTime);
                _item.setLastSyncTime(_tmpLastSyncTime);
                _result.add(_item);
            }
            // The list keeps the lower(name) order of the query.
            return _result;
        } finally {
            _cursor.close();
            // Releases the pooled query after the cursor is closed, on the normal path and after
            // an exception alike.
            _statement.release();
        }
    }

    /**
     * Returns one entry per distinct firmwareUpdateUriLocal value in the whole table, whatever the
     * statusId; no deviceId is read. DISTINCT folds duplicates, so three devices sharing one local
     * URI give one entry, all rows holding NULL together give a single entry, and with no ORDER BY
     * the order of entries is not fixed.
     */
    @Override
    public List<String> getDeviceIds() {
        final String _sql = "SELECT DISTINCT(firmwareUpdateUriLocal) FROM Device";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            // Presized to the number of distinct values; an empty table yields an empty list,
            // never null.
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final String _item;
                // Column 0 is the only selected column, firmwareUpdateUriLocal.
                _item = _cursor.getString(0);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Looks up a device by uuid with no statusId filter, so rows marked with statusId 2 are
     * returned too. Returns null when no row matches, including when uuid is null. If several rows
     * share the uuid, only the first one the cursor yields is mapped.
     */
    @Override
    public Device getDeviceById(final String uuid) {
        // No statusId condition, unlike getDeviceByKey, so a device marked with statusId 2 is
        // still found by its uuid.
        final String _sql = "SELECT * FROM Device WHERE uuid=?";
        // Pooled query sized for one binding, the uuid.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null uuid is bound as SQL NULL, which uuid = NULL never matches, so the method then
        // returns null.
        if (uuid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, uuid);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
            final int _cursorIndexOfPlaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "placeId");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfUuidHash = CursorUtil.getColumnIndexOrThrow(_cursor, "uuidHash");
            final int _cursorIndexOfModelNo = CursorUtil.getColumnIndexOrThrow(_cursor, "modelNo");
            final int _cursorIndexOfSlNo = CursorUtil.getColumnIndexOrThrow(_cursor, "slNo");
            final int _cursorIndexOfWarrantyDate = CursorUtil.getColumnIndexOrThrow(_cursor, "warrantyDate");
            final int _cursorIndexOfPcbModelNo = CursorUtil.getColumnIndexOrThrow(_cursor, "pcbModelNo");
            final int _cursorIndexOfPcbSlNo = CursorUtil.getColumnIndexOrThrow(_cursor, "pcbSlNo");
            final int _cursorIndexOfPcbWarrantyDate = CursorUtil.getColumnIndexOrThrow(_cursor, "pcbWarrantyDate");
            final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
            final int _cursorIndexOfFirmwareVerMajor = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareVerMajor");
            final int _cursorIndexOfFirmwareVerMinor = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareVerMinor");
            final int _cursorIndexOfFirmwareVerRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareVerRevision");
            final int _cursorIndexOfInterfaceVer = CursorUtil.getColumnIndexOrThrow(_cursor, "interfaceVer");
            final int _cursorIndexOfFirmwareVerMajorUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareVerMajorUpdate");
            final int _cursorIndexOfFirmwareVerMinorUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareVerMinorUpdate");
            final int _cursorIndexOfFirmwareVerRevisionUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareVerRevisionUpdate");
            final int _cursorIndexOfFirmwareUpdateUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareUpdateUrl");
            final int _cursorIndexOfChecksum = CursorUtil.getColumnIndexOrThrow(_cursor, "checksum");
            final int _cursorIndexOfFirmwareUpdateUriLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareUpdateUriLocal");
            final int _cursorIndexOfFirmwareUpdateReleaseDate = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareUpdateReleaseDate");
            final int _cursorIndexOfFirmwareUpdateReleaseNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareUpdateReleaseNotes");
            final int _cursorIndexOfCnfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "cnfVersion");
            final int _cursorIndexOfCnfVersionUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "cnfVersionUpdate");
            final int _cursorIndexOfPowerState = CursorUtil.getColumnIndexOrThrow(_cursor, "powerState");
            final int _cursorIndexOfStatusId = CursorUtil.getColumnIndexOrThrow(_cursor, "statusId");
            final int _cursorIndexOfTimeOfAssociation = CursorUtil.getColumnIndexOrThrow(_cursor, "timeOfAssociation");
            final int _cursorIndexOfIsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isEnabled");
            final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
            final int _cursorIndexOfHumidity = CursorUtil.getColumnIndexOrThrow(_cursor, "humidity");
            final int _cursorIndexOfConfigData = CursorUtil.getColumnIndexOrThrow(_cursor, "configData");
            final int _cursorIndexOfLastEOR = CursorUtil.getColumnIndexOrThrow(_cursor, "lastEOR");
            final int _cursorIndexOfLastSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncTime");
            final Device _result;
            // Only the first row is read; any further rows are ignored.
            if (_cursor.moveToFirst()) {
                // Built only when a first row exists, then filled column by column exactly like
                // the list reads.
                _result = new Device();
                final int _tmpDeviceId;
                _tmpDeviceId = _cursor.getInt(_cursorIndexOfDeviceId);
                _result.setDeviceId(_tmpDeviceId);
                final String _tmpPlaceId;
                if (_cursor.isNull(_cursorIndexOfPlaceId)) {
                    _tmpPlaceId = null;
                } else {
                    _tmpPlaceId = _cursor.getString(_cursorIndexOfPlaceId);
                }
                _result.setPlaceId(_tmpPlaceId);
                final String _tmpName;
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                _result.setName(_tmpName);
                final String _tmpUuid;
                if (_cursor.isNull(_cursorIndexOfUuid)) {
                    _tmpUuid = null;
                } else {
                    _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                }
                _result.setUuid(_tmpUuid);
                final int _tmpUuidHash;
                _tmpUuidHash = _cursor.getInt(_cursorIndexOfUuidHash);
                _result.setUuidHash(_tmpUuidHash);
                final String _tmpModelNo;
                if (_cursor.isNull(_cursorIndexOfModelNo)) {
                    _tmpModelNo = null;
                } else {
                    _tmpModelNo = _cursor.getString(_cursorIndexOfModelNo);
                }
                _result.setModelNo(_tmpModelNo);
                final String _tmpSlNo;
                if (_cursor.isNull(_cursorIndexOfSlNo)) {
                    _tmpSlNo = null;
                } else {
                    _tmpSlNo = _cursor.getString(_cursorIndexOfSlNo);
                }
                _result.setSlNo(_tmpSlNo);
                final String _tmpWarrantyDate;
                if (_cursor.isNull(_cursorIndexOfWarrantyDate)) {
                    _tmpWarrantyDate = null;
                } else {
                    _tmpWarrantyDate = _cursor.getString(_cursorIndexOfWarrantyDate);
                }
                _result.setWarrantyDate(_tmpWarrantyDate);
                final String _tmpPcbModelNo;
                if (_cursor.isNull(_cursorIndexOfPcbModelNo)) {
                    _tmpPcbModelNo = null;
                } else {
                    _tmpPcbModelNo = _cursor.getString(_cursorIndexOfPcbModelNo);
                }
                _result.setPcbModelNo(_tmpPcbModelNo);
                final String _tmpPcbSlNo;
                if (_cursor.isNull(_cursorIndexOfPcbSlNo)) {
                    _tmpPcbSlNo = null;
                } else {
                    _tmpPcbSlNo = _cursor.getString(_cursorIndexOfPcbSlNo);
                }
                _result.setPcbSlNo(_tmpPcbSlNo);
                final String _tmpPcbWarrantyDate;
                if (_cursor.isNull(_cursorIndexOfPcbWarrantyDate)) {
                    _tmpPcbWarrantyDate = null;
                } else {
                    _tmpPcbWarrantyDate = _cursor.getString(_cursorIndexOfPcbWarrantyDate);
                }
                _result.setPcbWarrantyDate(_tmpPcbWarrantyDate);
                final String _tmpMac;
                if (_cursor.isNull(_cursorIndexOfMac)) {
                    _tmpMac = null;
                } else {
                    _tmpMac = _cursor.getString(_cursorIndexOfMac);
                }
                _result.setMac(_tmpMac);
                final int _tmpFirmwareVerMajor;
                _tmpFirmwareVerMajor = _cursor.getInt(_cursorIndexOfFirmwareVerMajor);
                _result.setFirmwareVerMajor(_tmpFirmwareVerMajor);
                final int _tmpFirmwareVerMinor;
                _tmpFirmwareVerMinor = _cursor.getInt(_cursorIndexOfFirmwareVerMinor);
                _result.setFirmwareVerMinor(_tmpFirmwareVerMinor);
                final int _tmpFirmwareVerRevision;
                _tmpFirmwareVerRevision = _cursor.getInt(_cursorIndexOfFirmwareVerRevision);
                _result.setFirmwareVerRevision(_tmpFirmwareVerRevision);
                final String _tmpInterfaceVer;
                if (_cursor.isNull(_cursorIndexOfInterfaceVer)) {
                    _tmpInterfaceVer = null;
                } else {
                    _tmpInterfaceVer = _cursor.getString(_cursorIndexOfInterfaceVer);
                }
                _result.setInterfaceVer(_tmpInterfaceVer);
                final int _tmpFirmwareVerMajorUpdate;
                _tmpFirmwareVerMajorUpdate = _cursor.getInt(_cursorIndexOfFirmwareVerMajorUpdate);
                _result.setFirmwareVerMajorUpdate(_tmpFirmwareVerMajorUpdate);
                final int _tmpFirmwareVerMinorUpdate;
                _tmpFirmwareVerMinorUpdate = _cursor.getInt(_cursorIndexOfFirmwareVerMinorUpdate);
                _result.setFirmwareVerMinorUpdate(_tmpFirmwareVerMinorUpdate);
                final int _tmpFirmwareVerRevisionUpdate;
                _tmpFirmwareVerRevisionUpdate = _cursor.getInt(_cursorIndexOfFirmwareVerRevisionUpdate);
                _result.setFirmwareVerRevisionUpdate(_tmpFirmwareVerRevisionUpdate);
                final String _tmpFirmwareUpdateUrl;
                if (_cursor.isNull(_cursorIndexOfFirmwareUpdateUrl)) {
                    _tmpFirmwareUpdateUrl = null;
                } else {
                    _tmpFirmwareUpdateUrl = _cursor.getString(_cursorIndexOfFirmwareUpdateUrl);
                }
                _result.setFirmwareUpdateUrl(_tmpFirmwareUpdateUrl);
                final String _tmpChecksum;
                if (_cursor.isNull(_cursorIndexOfChecksum)) {
                    _tmpChecksum = null;
                } else {
                    _tmpChecksum = _cursor.getString(_cursorIndexOfChecksum);
                }
                _result.setChecksum(_tmpChecksum);
                final String _tmpFirmwareUpdateUriLocal;
                if (_cursor.isNull(_cursorIndexOfFirmwareUpdateUriLocal)) {
                    _tmpFirmwareUpdateUriLocal = null;
                } else {
                    _tmpFirmwareUpdateUriLocal = _cursor.getString(_cursorIndexOfFirmwareUpdateUriLocal);
                }
                _result.setFirmwareUpdateUriLocal(_tmpFirmwareUpdateUriLocal);
                final String _tmpFirmwareUpdateReleaseDate;
                if (_cursor.isNull(_cursorIndexOfFirmwareUpdateReleaseDate)) {
                    _tmpFirmwareUpdateReleaseDate = null;
                } else {
                    _tmpFirmwareUpdateReleaseDate = _cursor.getString(_cursorIndexOfFirmwareUpdateReleaseDate);
                }
                _result.setFirmwareUpdateReleaseDate(_tmpFirmwareUpdateReleaseDate);
                final String _tmpFirmwareUpdateReleaseNotes;
                if (_cursor.isNull(_cursorIndexOfFirmwareUpdateReleaseNotes)) {
                    _tmpFirmwareUpdateReleaseNotes = null;
                } else {
                    _tmpFirmwareUpdateReleaseNotes = _cursor.getString(_cursorIndexOfFirmwareUpdateReleaseNotes);
                }
                _result.setFirmwareUpdateReleaseNotes(_tmpFirmwareUpdateReleaseNotes);
                final int _tmpCnfVersion;
                _tmpCnfVersion = _cursor.getInt(_cursorIndexOfCnfVersion);
                _result.setCnfVersion(_tmpCnfVersion);
                final int _tmpCnfVersionUpdate;
                _tmpCnfVersionUpdate = _cursor.getInt(_cursorIndexOfCnfVersionUpdate);
                _result.setCnfVersionUpdate(_tmpCnfVersionUpdate);
                final int _tmpPowerState;
                _tmpPowerState = _cursor.getInt(_cursorIndexOfPowerState);
                _result.setPowerState(_tmpPowerState);
                final int _tmpStatusId;
                _tmpStatusId = _cursor.getInt(_cursorIndexOfStatusId);
                _result.setStatusId(_tmpStatusId);
                final String _tmpTimeOfAssociation;
                if (_cursor.isNull(_cursorIndexOfTimeOfAssociation)) {
                    _tmpTimeOfAssociation = null;
                } else {
                    _tmpTimeOfAssociation = _cursor.getString(_cursorIndexOfTimeOfAssociation);
                }
                _result.setTimeOfAssociation(_tmpTimeOfAssociation);
                final boolean _tmpIsEnabled;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsEnabled);
                _tmpIsEnabled = _tmp_1 != 0;
                _result.setIsEnabled(_tmpIsEnabled);
                final String _tmpTemperature;
                if (_cursor.isNull(_cursorIndexOfTemperature)) {
                    _tmpTemperature = null;
                } else {
                    _tmpTemperature = _cursor.getString(_cursorIndexOfTemperature);
                }
                _result.setTemperature(_tmpTemperature);
                final String _tmpHumidity;
                if (_cursor.isNull(_cursorIndexOfHumidity)) {
                    _tmpHumidity = null;
                } else {
                    _tmpHumidity = _cursor.getString(_cursorIndexOfHumidity);
                }
                _result.setHumidity(_tmpHumidity);
                final String _tmpConfigData;
                if (_cursor.isNull(_cursorIndexOfConfigData)) {
                    _tmpConfigData = null;
                } else {
                    _tmpConfigData = _cursor.getString(_cursorIndexOfConfigData);
                }
                _result.setConfigData(_tmpConfigData);
                final long _tmpLastEOR;
                _tmpLastEOR = _cursor.getLong(_cursorIndexOfLastEOR);
                _result.setLastEOR(_tmpLastEOR);
                final long _tmpLastSyncTime;
                _tmpLastSyncTime = _cursor.getLong(_cursorIndexOfLastSyncTime);
                _result.setLastSyncTime(_tmpLastSyncTime);
            } else {
                // No matching row means the caller receives null, not an empty Device.
                _result = null;
            }
            // Either the mapped first row or null; the finally block closes the cursor and
            // releases the query before the value reaches the caller.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Looks up a device by deviceId within a place and skips rows whose statusId is 2. Returns
     * null when nothing matches or when placeId is null.
     */
    @Override
    public Device getDeviceByKey(final int deviceId, final String placeId) {
        // Three conditions: place, deviceId, and a statusId other than 2. A device that
        // updateDeviceStatus or deleteDevice has marked is therefore no longer found here,
        // although getDeviceById still returns it.
        final String _sql = "SELECT * FROM Device WHERE placeId=? and deviceId =? and statusId <> 2";
        // Pooled query sized for two bindings.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // placeId goes into slot 1 and deviceId into slot 2 because that is the order of the ?
        // marks in the SQL, the reverse of the parameter order.
        if (placeId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, placeId);
        }
        _argIndex = 2;
        // deviceId is an int widened to long for binding, and SQLite compares it with the stored
        // integer.
        _statement.bindLong(_argIndex, deviceId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
            final int _cursorIndexOfPlaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "placeId");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfUuidHash = CursorUtil.getColumnIndexOrThrow(_cursor, "uuidHash");
            final int _cursorIndexOfModelNo = CursorUtil.getColumnIndexOrThrow(_cursor, "modelNo");
            final int _cursorIndexOfSlNo = CursorUtil.getColumnIndexOrThrow(_cursor, "slNo");
            final int _cursorIndexOfWarrantyDate = CursorUtil.getColumnIndexOrThrow(_cursor, "warrantyDate");
            final int _cursorIndexOfPcbModelNo = CursorUtil.getColumnIndexOrThrow(_cursor, "pcbModelNo");
            final int _cursorIndexOfPcbSlNo = CursorUtil.getColumnIndexOrThrow(_cursor, "pcbSlNo");
            final int _cursorIndexOfPcbWarrantyDate = CursorUtil.getColumnIndexOrThrow(_cursor, "pcbWarrantyDate");
            final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
            final int _cursorIndexOfFirmwareVerMajor = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareVerMajor");
            final int _cursorIndexOfFirmwareVerMinor = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareVerMinor");
            final int _cursorIndexOfFirmwareVerRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareVerRevision");
            final int _cursorIndexOfInterfaceVer = CursorUtil.getColumnIndexOrThrow(_cursor, "interfaceVer");
            final int _cursorIndexOfFirmwareVerMajorUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareVerMajorUpdate");
            final int _cursorIndexOfFirmwareVerMinorUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareVerMinorUpdate");
            final int _cursorIndexOfFirmwareVerRevisionUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareVerRevisionUpdate");
            final int _cursorIndexOfFirmwareUpdateUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareUpdateUrl");
            final int _cursorIndexOfChecksum = CursorUtil.getColumnIndexOrThrow(_cursor, "checksum");
            final int _cursorIndexOfFirmwareUpdateUriLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareUpdateUriLocal");
            final int _cursorIndexOfFirmwareUpdateReleaseDate = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareUpdateReleaseDate");
            final int _cursorIndexOfFirmwareUpdateReleaseNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareUpdateReleaseNotes");
            final int _cursorIndexOfCnfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "cnfVersion");
            final int _cursorIndexOfCnfVersionUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "cnfVersionUpdate");
            final int _cursorIndexOfPowerState = CursorUtil.getColumnIndexOrThrow(_cursor, "powerState");
            final int _cursorIndexOfStatusId = CursorUtil.getColumnIndexOrThrow(_cursor, "statusId");
            final int _cursorIndexOfTimeOfAssociation = CursorUtil.getColumnIndexOrThrow(_cursor, "timeOfAssociation");
            final int _cursorIndexOfIsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isEnabled");
            final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
            final int _cursorIndexOfHumidity = CursorUtil.getColumnIndexOrThrow(_cursor, "humidity");
            final int _cursorIndexOfConfigData = CursorUtil.getColumnIndexOrThrow(_cursor, "configData");
            final int _cursorIndexOfLastEOR = CursorUtil.getColumnIndexOrThrow(_cursor, "lastEOR");
            final int _cursorIndexOfLastSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncTime");
            final Device _result;
            // Only the first match is mapped; there is no ORDER BY, so if several rows share the
            // key, which one comes first is not defined.
            if (_cursor.moveToFirst()) {
                _result = new Device();
                final int _tmpDeviceId;
                _tmpDeviceId = _cursor.getInt(_cursorIndexOfDeviceId);
                _result.setDeviceId(_tmpDeviceId);
                final String _tmpPlaceId;
                if (_cursor.isNull(_cursorIndexOfPlaceId)) {
                    _tmpPlaceId = null;
                } else {
                    _tmpPlaceId = _cursor.getString(_cursorIndexOfPlaceId);
                }
                _result.setPlaceId(_tmpPlaceId);
                final String _tmpName;
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                _result.setName(_tmpName);
                final String _tmpUuid;
                if (_cursor.isNull(_cursorIndexOfUuid)) {
                    _tmpUuid = null;
                } else {
                    _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                }
                _result.setUuid(_tmpUuid);
                final int _tmpUuidHash;
                _tmpUuidHash = _cursor.getInt(_cursorIndexOfUuidHash);
                _result.setUuidHash(_tmpUuidHash);
                final String _tmpModelNo;
                if (_cursor.isNull(_cursorIndexOfModelNo)) {
                    _tmpModelNo = null;
                } else {
                    _tmpModelNo = _cursor.getString(_cursorIndexOfModelNo);
                }
                _result.setModelNo(_tmpModelNo);
                final String _tmpSlNo;
                if (_cursor.isNull(_cursorIndexOfSlNo)) {
                    _tmpSlNo = null;
                } else {
                    _tmpSlNo = _cursor.getString(_cursorIndexOfSlNo);
                }
                _result.setSlNo(_tmpSlNo);
                final String _tmpWarrantyDate;
                if (_cursor.isNull(_cursorIndexOfWarrantyDate)) {
                    _tmpWarrantyDate = null;
                } else {
                    _tmpWarrantyDate = _cursor.getString(_cursorIndexOfWarrantyDate);
                }
                _result.setWarrantyDate(_tmpWarrantyDate);
                final String _tmpPcbModelNo;
                if (_cursor.isNull(_cursorIndexOfPcbModelNo)) {
                    _tmpPcbModelNo = null;
                } else {
                    _tmpPcbModelNo = _cursor.getString(_cursorIndexOfPcbModelNo);
                }
                _result.setPcbModelNo(_tmpPcbModelNo);
                final String _tmpPcbSlNo;
                if (_cursor.isNull(_cursorIndexOfPcbSlNo)) {
                    _tmpPcbSlNo = null;
                } else {
                    _tmpPcbSlNo = _cursor.getString(_cursorIndexOfPcbSlNo);
                }
                _result.setPcbSlNo(_tmpPcbSlNo);
                final String _tmpPcbWarrantyDate;
                if (_cursor.isNull(_cursorIndexOfPcbWarrantyDate)) {
                    _tmpPcbWarrantyDate = null;
                } else {
                    _tmpPcbWarrantyDate = _cursor.getString(_cursorIndexOfPcbWarrantyDate);
                }
                _result.setPcbWarrantyDate(_tmpPcbWarrantyDate);
                final String _tmpMac;
                if (_cursor.isNull(_cursorIndexOfMac)) {
                    _tmpMac = null;
                } else {
                    _tmpMac = _cursor.getString(_cursorIndexOfMac);
                }
                _result.setMac(_tmpMac);
                final int _tmpFirmwareVerMajor;
                _tmpFirmwareVerMajor = _cursor.getInt(_cursorIndexOfFirmwareVerMajor);
                _result.setFirmwareVerMajor(_tmpFirmwareVerMajor);
                final int _tmpFirmwareVerMinor;
                _tmpFirmwareVerMinor = _cursor.getInt(_cursorIndexOfFirmwareVerMinor);
                _result.setFirmwareVerMinor(_tmpFirmwareVerMinor);
                final int _tmpFirmwareVerRevision;
                _tmpFirmwareVerRevision = _cursor.getInt(_cursorIndexOfFirmwareVerRevision);
                _result.setFirmwareVerRevision(_tmpFirmwareVerRevision);
                final String _tmpInterfaceVer;
                if (_cursor.isNull(_cursorIndexOfInterfaceVer)) {
                    _tmpInterfaceVer = null;
                } else {
                    _tmpInterfaceVer = _cursor.getString(_cursorIndexOfInterfaceVer);
                }
                _result.setInterfaceVer(_tmpInterfaceVer);
                final int _tmpFirmwareVerMajorUpdate;
                _tmpFirmwareVerMajorUpdate = _cursor.getInt(_cursorIndexOfFirmwareVerMajorUpdate);
                _result.setFirmwareVerMajorUpdate(_tmpFirmwareVerMajorUpdate);
                final int _tmpFirmwareVerMinorUpdate;
                _tmpFirmwareVerMinorUpdate = _cursor.getInt(_cursorIndexOfFirmwareVerMinorUpdate);
                _result.setFirmwareVerMinorUpdate(_tmpFirmwareVerMinorUpdate);
                final int _tmpFirmwareVerRevisionUpdate;
                _tmpFirmwareVerRevisionUpdate = _cursor.getInt(_cursorIndexOfFirmwareVerRevisionUpdate);
                _result.setFirmwareVerRevisionUpdate(_tmpFirmwareVerRevisionUpdate);
                final String _tmpFirmwareUpdateUrl;
                if (_cursor.isNull(_cursorIndexOfFirmwareUpdateUrl)) {
                    _tmpFirmwareUpdateUrl = null;
                } else {
                    _tmpFirmwareUpdateUrl = _cursor.getString(_cursorIndexOfFirmwareUpdateUrl);
                }
                _result.setFirmwareUpdateUrl(_tmpFirmwareUpdateUrl);
                final String _tmpChecksum;
                if (_cursor.isNull(_cursorIndexOfChecksum)) {
                    _tmpChecksum = null;
                } else {
                    _tmpChecksum = _cursor.getString(_cursorIndexOfChecksum);
                }
                _result.setChecksum(_tmpChecksum);
                final String _tmpFirmwareUpdateUriLocal;
                if (_cursor.isNull(_cursorIndexOfFirmwareUpdateUriLocal)) {
                    _tmpFirmwareUpdateUriLocal = null;
                } else {
                    _tmpFirmwareUpdateUriLocal = _cursor.getString(_cursorIndexOfFirmwareUpdateUriLocal);
                }
                _result.setFirmwareUpdateUriLocal(_tmpFirmwareUpdateUriLocal);
                final String _tmpFirmwareUpdateReleaseDate;
                if (_cursor.isNull(_cursorIndexOfFirmwareUpdateReleaseDate)) {
                    _tmpFirmwareUpdateReleaseDate = null;
                } else {
                    _tmpFirmwareUpdateReleaseDate = _cursor.getString(_cursorIndexOfFirmwareUpdateReleaseDate);
                }
                _result.setFirmwareUpdateReleaseDate(_tmpFirmwareUpdateReleaseDate);
                final String _tmpFirmwareUpdateReleaseNotes;
                if (_cursor.isNull(_cursorIndexOfFirmwareUpdateReleaseNotes)) {
                    _tmpFirmwareUpdateReleaseNotes = null;
                } else {
                    _tmpFirmwareUpdateReleaseNotes = _cursor.getString(_cursorIndexOfFirmwareUpdateReleaseNotes);
                }
                _result.setFirmwareUpdateReleaseNotes(_tmpFirmwareUpdateReleaseNotes);
                final int _tmpCnfVersion;
                _tmpCnfVersion = _cursor.getInt(_cursorIndexOfCnfVersion);
                _result.setCnfVersion(_tmpCnfVersion);
                final int _tmpCnfVersionUpdate;
                _tmpCnfVersionUpdate = _cursor.getInt(_cursorIndexOfCnfVersionUpdate);
                _result.setCnfVersionUpdate(_tmpCnfVersionUpdate);
                final int _tmpPowerState;
                _tmpPowerState = _cursor.getInt(_cursorIndexOfPowerState);
                _result.setPowerState(_tmpPowerState);
                final int _tmpStatusId;
                _tmpStatusId = _cursor.getInt(_cursorIndexOfStatusId);
                _result.setStatusId(_tmpStatusId);
                final String _tmpTimeOfAssociation;
                if (_cursor.isNull(_cursorIndexOfTimeOfAssociation)) {
                    _tmpTimeOfAssociation = null;
                } else {
                    _tmpTimeOfAssociation = _cursor.getString(_cursorIndexOfTimeOfAssociation);
                }
                _result.setTimeOfAssociation(_tmpTimeOfAssociation);
                final boolean _tmpIsEnabled;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsEnabled);
                _tmpIsEnabled = _tmp_1 != 0;
                _result.setIsEnabled(_tmpIsEnabled);
                final String _tmpTemperature;
                if (_cursor.isNull(_cursorIndexOfTemperature)) {
                    _tmpTemperature = null;
                } else {
                    _tmpTemperature = _cursor.getString(_cursorIndexOfTemperature);
                }
                _result.setTemperature(_tmpTemperature);
                final String _tmpHumidity;
                if (_cursor.isNull(_cursorIndexOfHumidity)) {
                    _tmpHumidity = null;
                } else {
                    _tmpHumidity = _cursor.getString(_cursorIndexOfHumidity);
                }
                _result.setHumidity(_tmpHumidity);
                final String _tmpConfigData;
                if (_cursor.isNull(_cursorIndexOfConfigData)) {
                    _tmpConfigData = null;
                } else {
                    _tmpConfigData = _cursor.getString(_cursorIndexOfConfigData);
                }
                _result.setConfigData(_tmpConfigData);
                final long _tmpLastEOR;
                _tmpLastEOR = _cursor.getLong(_cursorIndexOfLastEOR);
                _result.setLastEOR(_tmpLastEOR);
                final long _tmpLastSyncTime;
                _tmpLastSyncTime = _cursor.getLong(_cursorIndexOfLastSyncTime);
                _result.setLastSyncTime(_tmpLastSyncTime);
            } else {
                // No row, a null placeId, or a matching row whose statusId is 2 all end here with
                // null.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            // Released after the cursor close on every path, as in the other reads.
            _statement.release();
        }
    }

    /**
     * Returns devices of the given place that have a firmwareUpdateUriLocal, have a statusId other
     * than 2, and whose Place row has user_type "M". The argument is compared with Device.placeId.
     */
    @Override
    public List<Device> getDevicesByGroup(final String placeGroupId) {
        // The WHERE tests a Place column, so a device with no matching Place row yields NULL there
        // and is filtered out. Only devices that have a Place row pass. The ordering uses name
        // without lower(), so it is case-sensitive: with the default binary ordering, "Zeta" sorts
        // before "alpha".
        final String _sql = "SELECT * FROM Device LEFT OUTER JOIN Place ON Place.placeId = Device.placeId WHERE firmwareUpdateUriLocal IS NOT NULL AND Device.placeId = ? AND statusId <> 2 AND Place.user_type = \"M\" ORDER BY name ASC";
        // Pooled query sized for one binding, the place id that is compared with Device.placeId.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null argument binds NULL, so Device.placeId = NULL matches nothing and the list comes
        // back empty.
        if (placeGroupId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, placeGroupId);
        }
        __db.assertNotSuspendingTransaction();
        // Each cursor row carries the Device columns followed by the Place columns from the join,
        // so some names can appear twice in one row.
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
            final int _cursorIndexOfPlaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "placeId");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfUuidHash = CursorUtil.getColumnIndexOrThrow(_cursor, "uuidHash");
            final int _cursorIndexOfModelNo = CursorUtil.getColumnIndexOrThrow(_cursor, "modelNo");
            final int _cursorIndexOfSlNo = CursorUtil.getColumnIndexOrThrow(_cursor, "slNo");
            final int _cursorIndexOfWarrantyDate = CursorUtil.getColumnIndexOrThrow(_cursor, "warrantyDate");
            final int _cursorIndexOfPcbModelNo = CursorUtil.getColumnIndexOrThrow(_cursor, "pcbModelNo");
            final int _cursorIndexOfPcbSlNo = CursorUtil.getColumnIndexOrThrow(_cursor, "pcbSlNo");
            final int _cursorIndexOfPcbWarrantyDate = CursorUtil.getColumnIndexOrThrow(_cursor, "pcbWarrantyDate");
            final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
            final int _cursorIndexOfFirmwareVerMajor = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareVerMajor");
            final int _cursorIndexOfFirmwareVerMinor = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareVerMinor");
            final int _cursorIndexOfFirmwareVerRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareVerRevision");
            final int _cursorIndexOfInterfaceVer = CursorUtil.getColumnIndexOrThrow(_cursor, "interfaceVer");
            final int _cursorIndexOfFirmwareVerMajorUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareVerMajorUpdate");
            final int _cursorIndexOfFirmwareVerMinorUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareVerMinorUpdate");
            final int _cursorIndexOfFirmwareVerRevisionUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareVerRevisionUpdate");
            final int _cursorIndexOfFirmwareUpdateUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareUpdateUrl");
            final int _cursorIndexOfChecksum = CursorUtil.getColumnIndexOrThrow(_cursor, "checksum");
            final int _cursorIndexOfFirmwareUpdateUriLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareUpdateUriLocal");
            final int _cursorIndexOfFirmwareUpdateReleaseDate = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareUpdateReleaseDate");
            final int _cursorIndexOfFirmwareUpdateReleaseNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareUpdateReleaseNotes");
            final int _cursorIndexOfCnfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "cnfVersion");
            final int _cursorIndexOfCnfVersionUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "cnfVersionUpdate");
            final int _cursorIndexOfPowerState = CursorUtil.getColumnIndexOrThrow(_cursor, "powerState");
            final int _cursorIndexOfStatusId = CursorUtil.getColumnIndexOrThrow(_cursor, "statusId");
            final int _cursorIndexOfTimeOfAssociation = CursorUtil.getColumnIndexOrThrow(_cursor, "timeOfAssociation");
            final int _cursorIndexOfIsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isEnabled");
            final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
            final int _cursorIndexOfHumidity = CursorUtil.getColumnIndexOrThrow(_cursor, "humidity");
            final int _cursorIndexOfConfigData = CursorUtil.getColumnIndexOrThrow(_cursor, "configData");
            final int _cursorIndexOfLastEOR = CursorUtil.getColumnIndexOrThrow(_cursor, "lastEOR");
            final int _cursorIndexOfLastSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncTime");
            // Second lookup under the name placeId. The join can put two columns of that name in
            // the cursor, but for every row that passes the WHERE, Place.placeId equals
            // Device.placeId through the ON clause, so either column holds the same text.
            final int _cursorIndexOfPlaceId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "placeId");
            // Second lookup under the name lastSyncTime; the value it points to is read again at
            // the end of the loop.
            final int _cursorIndexOfLastSyncTime_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncTime");
            final List<Device> _result = new ArrayList<Device>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Device _item;
                _item = new Device();
                final int _tmpDeviceId;
                _tmpDeviceId = _cursor.getInt(_cursorIndexOfDeviceId);
                _item.setDeviceId(_tmpDeviceId);
                final String _tmpPlaceId;
                if (_cursor.isNull(_cursorIndexOfPlaceId)) {
                    _tmpPlaceId = null;
                } else {
                    _tmpPlaceId = _cursor.getString(_cursorIndexOfPlaceId);
                }
                _item.setPlaceId(_tmpPlaceId);
                final String _tmpName;
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                _item.setName(_tmpName);
                final String _tmpUuid;
                if (_cursor.isNull(_cursorIndexOfUuid)) {
                    _tmpUuid = null;
                } else {
                    _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                }
                _item.setUuid(_tmpUuid);
                final int _tmpUuidHash;
                _tmpUuidHash = _cursor.getInt(_cursorIndexOfUuidHash);
                _item.setUuidHash(_tmpUuidHash);
                final String _tmpModelNo;
                if (_cursor.isNull(_cursorIndexOfModelNo)) {
                    _tmpModelNo = null;
                } else {
                    _tmpModelNo = _cursor.getString(_cursorIndexOfModelNo);
                }
                _item.setModelNo(_tmpModelNo);
                final String _tmpSlNo;
                if (_cursor.isNull(_cursorIndexOfSlNo)) {
                    _tmpSlNo = null;
                } else {
                    _tmpSlNo = _cursor.getString(_cursorIndexOfSlNo);
                }
                _item.setSlNo(_tmpSlNo);
                final String _tmpWarrantyDate;
                if (_cursor.isNull(_cursorIndexOfWarrantyDate)) {
                    _tmpWarrantyDate = null;
                } else {
                    _tmpWarrantyDate = _cursor.getString(_cursorIndexOfWarrantyDate);
                }
                _item.setWarrantyDate(_tmpWarrantyDate);
                final String _tmpPcbModelNo;
                if (_cursor.isNull(_cursorIndexOfPcbModelNo)) {
                    _tmpPcbModelNo = null;
                } else {
                    _tmpPcbModelNo = _cursor.getString(_cursorIndexOfPcbModelNo);
                }
                _item.setPcbModelNo(_tmpPcbModelNo);
                final String _tmpPcbSlNo;
                if (_cursor.isNull(_cursorIndexOfPcbSlNo)) {
                    _tmpPcbSlNo = null;
                } else {
                    _tmpPcbSlNo = _cursor.getString(_cursorIndexOfPcbSlNo);
                }
                _item.setPcbSlNo(_tmpPcbSlNo);
                final String _tmpPcbWarrantyDate;
                if (_cursor.isNull(_cursorIndexOfPcbWarrantyDate)) {
                    _tmpPcbWarrantyDate = null;
                } else {
                    _tmpPcbWarrantyDate = _cursor.getString(_cursorIndexOfPcbWarrantyDate);
                }
                _item.setPcbWarrantyDate(_tmpPcbWarrantyDate);
                final String _tmpMac;
                if (_cursor.isNull(_cursorIndexOfMac)) {
                    _tmpMac = null;
                } else {
                    _tmpMac = _cursor.getString(_cursorIndexOfMac);
                }
                _item.setMac(_tmpMac);
                final int _tmpFirmwareVerMajor;
                _tmpFirmwareVerMajor = _cursor.getInt(_cursorIndexOfFirmwareVerMajor);
                _item.setFirmwareVerMajor(_tmpFirmwareVerMajor);
                final int _tmpFirmwareVerMinor;
                _tmpFirmwareVerMinor = _cursor.getInt(_cursorIndexOfFirmwareVerMinor);
                _item.setFirmwareVerMinor(_tmpFirmwareVerMinor);
                final int _tmpFirmwareVerRevision;
                _tmpFirmwareVerRevision = _cursor.getInt(_cursorIndexOfFirmwareVerRevision);
                _item.setFirmwareVerRevision(_tmpFirmwareVerRevision);
                final String _tmpInterfaceVer;
                if (_cursor.isNull(_cursorIndexOfInterfaceVer)) {
                    _tmpInterfaceVer = null;
                } else {
                    _tmpInterfaceVer = _cursor.getString(_cursorIndexOfInterfaceVer);
                }
                _item.setInterfaceVer(_tmpInterfaceVer);
                final int _tmpFirmwareVerMajorUpdate;
                _tmpFirmwareVerMajorUpdate = _cursor.getInt(_cursorIndexOfFirmwareVerMajorUpdate);
                _item.setFirmwareVerMajorUpdate(_tmpFirmwareVerMajorUpdate);
                final int _tmpFirmwareVerMinorUpdate;
                _tmpFirmwareVerMinorUpdate = _cursor.getInt(_cursorIndexOfFirmwareVerMinorUpdate);
                _item.setFirmwareVerMinorUpdate(_tmpFirmwareVerMinorUpdate);
                final int _tmpFirmwareVerRevisionUpdate;
                _tmpFirmwareVerRevisionUpdate = _cursor.getInt(_cursorIndexOfFirmwareVerRevisionUpdate);
                _item.setFirmwareVerRevisionUpdate(_tmpFirmwareVerRevisionUpdate);
                final String _tmpFirmwareUpdateUrl;
                if (_cursor.isNull(_cursorIndexOfFirmwareUpdateUrl)) {
                    _tmpFirmwareUpdateUrl = null;
                } else {
                    _tmpFirmwareUpdateUrl = _cursor.getString(_cursorIndexOfFirmwareUpdateUrl);
                }
                _item.setFirmwareUpdateUrl(_tmpFirmwareUpdateUrl);
                final String _tmpChecksum;
                if (_cursor.isNull(_cursorIndexOfChecksum)) {
                    _tmpChecksum = null;
                } else {
                    _tmpChecksum = _cursor.getString(_cursorIndexOfChecksum);
                }
                _item.setChecksum(_tmpChecksum);
                final String _tmpFirmwareUpdateUriLocal;
                if (_cursor.isNull(_cursorIndexOfFirmwareUpdateUriLocal)) {
                    _tmpFirmwareUpdateUriLocal = null;
                } else {
                    _tmpFirmwareUpdateUriLocal = _cursor.getString(_cursorIndexOfFirmwareUpdateUriLocal);
                }
                _item.setFirmwareUpdateUriLocal(_tmpFirmwareUpdateUriLocal);
                final String _tmpFirmwareUpdateReleaseDate;
                if (_cursor.isNull(_cursorIndexOfFirmwareUpdateReleaseDate)) {
                    _tmpFirmwareUpdateReleaseDate = null;
                } else {
                    _tmpFirmwareUpdateReleaseDate = _cursor.getString(_cursorIndexOfFirmwareUpdateReleaseDate);
                }
                _item.setFirmwareUpdateReleaseDate(_tmpFirmwareUpdateReleaseDate);
                final String _tmpFirmwareUpdateReleaseNotes;
                if (_cursor.isNull(_cursorIndexOfFirmwareUpdateReleaseNotes)) {
                    _tmpFirmwareUpdateReleaseNotes = null;
                } else {
                    _tmpFirmwareUpdateReleaseNotes = _cursor.getString(_cursorIndexOfFirmwareUpdateReleaseNotes);
                }
                _item.setFirmwareUpdateReleaseNotes(_tmpFirmwareUpdateReleaseNotes);
                final int _tmpCnfVersion;
                _tmpCnfVersion = _cursor.getInt(_cursorIndexOfCnfVersion);
                _item.setCnfVersion(_tmpCnfVersion);
                final int _tmpCnfVersionUpdate;
                _tmpCnfVersionUpdate = _cursor.getInt(_cursorIndexOfCnfVersionUpdate);
                _item.setCnfVersionUpdate(_tmpCnfVersionUpdate);
                final int _tmpPowerState;
                _tmpPowerState = _cursor.getInt(_cursorIndexOfPowerState);
                _item.setPowerState(_tmpPowerState);
                final int _tmpStatusId;
                _tmpStatusId = _cursor.getInt(_cursorIndexOfStatusId);
                _item.setStatusId(_tmpStatusId);
                final String _tmpTimeOfAssociation;
                if (_cursor.isNull(_cursorIndexOfTimeOfAssociation)) {
                    _tmpTimeOfAssociation = null;
                } else {
                    _tmpTimeOfAssociation = _cursor.getString(_cursorIndexOfTimeOfAssociation);
                }
                _item.setTimeOfAssociation(_tmpTimeOfAssociation);
                final boolean _tmpIsEnabled;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsEnabled);
                _tmpIsEnabled = _tmp != 0;
                _item.setIsEnabled(_tmpIsEnabled);
                final String _tmpTemperature;
                if (_cursor.isNull(_cursorIndexOfTemperature)) {
                    _tmpTemperature = null;
                } else {
                    _tmpTemperature = _cursor.getString(_cursorIndexOfTemperature);
                }
                _item.setTemperature(_tmpTemperature);
                final String _tmpHumidity;
                if (_cursor.isNull(_cursorIndexOfHumidity)) {
                    _tmpHumidity = null;
                } else {
                    _tmpHumidity = _cursor.getString(_cursorIndexOfHumidity);
                }
                _item.setHumidity(_tmpHumidity);
                final String _tmpConfigData;
                if (_cursor.isNull(_cursorIndexOfConfigData)) {
                    _tmpConfigData = null;
                } else {
                    _tmpConfigData = _cursor.getString(_cursorIndexOfConfigData);
                }
                _item.setConfigData(_tmpConfigData);
                final long _tmpLastEOR;
                _tmpLastEOR = _cursor.getLong(_cursorIndexOfLastEOR);
                _item.setLastEOR(_tmpLastEOR);
                final long _tmpLastSyncTime;
                _tmpLastSyncTime = _cursor.getLong(_cursorIndexOfLastSyncTime);
                _item.setLastSyncTime(_tmpLastSyncTime);
                final String _tmpPlaceId_1;
                if (_cursor.isNull(_cursorIndexOfPlaceId_1)) {
                    _tmpPlaceId_1 = null;
                } else {
                    _tmpPlaceId_1 = _cursor.getString(_cursorIndexOfPlaceId_1);
                }
                // setPlaceId runs a second time with the value from the second placeId lookup and
                // replaces the one set above; by the ON clause both values are equal for every
                // returned row.
                _item.setPlaceId(_tmpPlaceId_1);
                final long _tmpLastSyncTime_1;
                _tmpLastSyncTime_1 = _cursor.getLong(_cursorIndexOfLastSyncTime_1);
                // setLastSyncTime runs a second time as well, so the value the entity ends with is
                // whatever the second lastSyncTime lookup points to.
                _item.setLastSyncTime(_tmpLastSyncTime_1);
                _result.add(_item);
            }
            // The list is in the name order of the query, case-sensitive because no lower() is
            // applied.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns firmwareUpdateUriLocal from a row whose target version fields, the *Update columns,
     * equal the given version for this pcbModelNo. null means either that no row matched or that
     * the matched row holds NULL; the return value does not tell these apart. There is no ORDER
     * BY, so when several rows match, which row supplies the value is not defined.
     */
    @Override
    public String getDeviceUuid(final String pcbModelNo, final int versionMajor,
                                final int versionMinor, final int versionRevision) {
        // Reads one column only. The filter is the target version, not the installed one: a device
        // on 1.0.0 whose *Update columns hold 1.1.0 matches versionMajor 1, versionMinor 1 and
        // versionRevision 0.
        final String _sql = "SELECT firmwareUpdateUriLocal FROM Device WHERE pcbModelNo = ? AND firmwareVerMajorUpdate = ? AND firmwareVerMinorUpdate = ? AND firmwareVerRevisionUpdate = ?";
        // Pooled query sized for four bindings, filled in the order of the ? marks.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
        int _argIndex = 1;
        // A null pcbModelNo binds NULL, so nothing matches and null comes back.
        if (pcbModelNo == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, pcbModelNo);
        }
        _argIndex = 2;
        // The three version ints fill slots 2 to 4 in major, minor, revision order, matching the
        // three *Update columns in the WHERE.
        _statement.bindLong(_argIndex, versionMajor);
        _argIndex = 3;
        _statement.bindLong(_argIndex, versionMinor);
        _argIndex = 4;
        _statement.bindLong(_argIndex, versionRevision);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            final String _result;
            // Only the first row is used; a NULL column value is passed through as null.
            if (_cursor.moveToFirst()) {
                final String _tmp;
                // Column 0 is firmwareUpdateUriLocal, the only selected column.
                if (_cursor.isNull(0)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(0);
                }
                _result = _tmp;
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Gives one entry per distinct (modelNo, interfaceVer) pair among rows whose statusId is not
     * 2. For example, rows (A, 1), (A, 1) and (A, 2) give two entries. SQLite groups NULLs
     * together, so all rows with a NULL modelNo and the same interfaceVer form one entry. There is
     * no ORDER BY, so the order of entries is not fixed.
     */
    @Override
    public List<ModelConfiguration> getModelConfigurations() {
        // GROUP BY on both columns turns each distinct pair into one result row. Marked devices
        // (statusId 2) are dropped before grouping, so a pair held only by marked devices does not
        // appear at all.
        final String _sql = "SELECT modelNo, interfaceVer FROM Device WHERE statusId <> 2 GROUP BY modelNo, interfaceVer";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            // Only the two grouped columns are selected, so only these two fields are set on each
            // ModelConfiguration.
            final int _cursorIndexOfModelNo = CursorUtil.getColumnIndexOrThrow(_cursor, "modelNo");
            final int _cursorIndexOfInterfaceVer = CursorUtil.getColumnIndexOrThrow(_cursor, "interfaceVer");
            // Presized to the number of groups; with no unmarked devices the list is empty.
            final List<ModelConfiguration> _result = new ArrayList<ModelConfiguration>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ModelConfiguration _item;
                _item = new ModelConfiguration();
                final String _tmpModelNo;
                if (_cursor.isNull(_cursorIndexOfModelNo)) {
                    _tmpModelNo = null;
                } else {
                    _tmpModelNo = _cursor.getString(_cursorIndexOfModelNo);
                }
                _item.setModelNo(_tmpModelNo);
                final String _tmpInterfaceVer;
                if (_cursor.isNull(_cursorIndexOfInterfaceVer)) {
                    _tmpInterfaceVer = null;
                } else {
                    _tmpInterfaceVer = _cursor.getString(_cursorIndexOfInterfaceVer);
                }
                _item.setInterfaceVer(_tmpInterfaceVer);
                // Each entry carries the key that updateDeviceName filters on, so passing an
                // entry's two values to that method reaches every device of the pair. An entry
                // with a null modelNo or interfaceVer cannot be used that way, since null keys
                // match no row there.
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Gives one entry per distinct pcbModelNo and installed version among rows whose statusId is
     * not 2. For example, three devices on 1.0.2 and one on 1.1.0 with the same pcbModelNo give
     * two entries. Each entry carries the same key that the firmware info update uses in its
     * WHERE.
     */
    @Override
    public List<FirmwareUpdates> getFirmwareUpdates() {
        // Four-column GROUP BY: devices sharing pcbModelNo and the full installed version collapse
        // into one row, and a difference in any part, such as 1.0.2 against 1.0.3, keeps them
        // apart.
        final String _sql = "SELECT pcbModelNo, firmwareVerMajor, firmwareVerMinor, firmwareVerRevision FROM Device WHERE statusId <> 2 GROUP BY pcbModelNo, firmwareVerMajor, firmwareVerMinor, firmwareVerRevision";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            final int _cursorIndexOfPcbModelNo = CursorUtil.getColumnIndexOrThrow(_cursor, "pcbModelNo");
            final int _cursorIndexOfFirmwareVerMajor = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareVerMajor");
            final int _cursorIndexOfFirmwareVerMinor = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareVerMinor");
            final int _cursorIndexOfFirmwareVerRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareVerRevision");
            // Empty when the table is empty or every device is marked with statusId 2.
            final List<FirmwareUpdates> _result = new ArrayList<FirmwareUpdates>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final FirmwareUpdates _item;
                // A new FirmwareUpdates for each group, holding pcbModelNo and the three parts of
                // the installed version.
                _item = new FirmwareUpdates();
                final String _tmpPcbModelNo;
                if (_cursor.isNull(_cursorIndexOfPcbModelNo)) {
                    _tmpPcbModelNo = null;
                } else {
                    _tmpPcbModelNo = _cursor.getString(_cursorIndexOfPcbModelNo);
                }
                _item.setPcbModelNo(_tmpPcbModelNo);
                final int _tmpVersionMajor;
                // The installed version columns are copied into the versionMajor, versionMinor and
                // versionRevision fields; the field names differ from the column names.
                _tmpVersionMajor = _cursor.getInt(_cursorIndexOfFirmwareVerMajor);
                _item.setVersionMajor(_tmpVersionMajor);
                final int _tmpVersionMinor;
                _tmpVersionMinor = _cursor.getInt(_cursorIndexOfFirmwareVerMinor);
                _item.setVersionMinor(_tmpVersionMinor);
                final int _tmpVersionRevision;
                _tmpVersionRevision = _cursor.getInt(_cursorIndexOfFirmwareVerRevision);
                _item.setVersionRevision(_tmpVersionRevision);
                // Entry order follows the cursor; with no ORDER BY it is not fixed.
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Inserts or replaces the full row through the insertion adapter and returns the adapter's
     * long result.
     */
    @Override
    public long insertDevice(final Device device) {
        // Same suspending-transaction check as the statement methods, made before the transaction
        // opens.
        __db.assertNotSuspendingTransaction();
        // Opens the transaction that wraps the single insert, so the row and the id returned for
        // it are committed together.
        __db.beginTransaction();
        try {
            // Starts at 0 and is replaced by the adapter's result; an exception from the adapter
            // skips the return and leaves nothing committed.
            long _result = 0;
            // __db.setTransactionSuccessful() below is reached only when this call returns normally; __db.endTransaction() runs on
            // every path.
            _result = __insertionAdapterOfDevice.insertAndReturnId(device);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            // Commits the insert if it was marked successful and otherwise rolls it back. The
            // adapter acquires and releases its own statement inside insertAndReturnId, so no
            // release is needed here.
            __db.endTransaction();
        }
    }

    /**
     * Runs the base class logic between __db.beginTransaction() and the finally block. __db.setTransactionSuccessful() is reached only
     * if super returns without throwing.
     */
    @Override
    public long insertDeviceWithPeripherals(final Device device, final PeripheralDao syncHelper) {
        // Opens one transaction around the whole base class call, so the writes it makes through
        // this database on this thread are committed or rolled back as a unit.
        __db.beginTransaction();
        try {
            // Any transaction the base class opens through this DAO's own methods nests inside
            // this one. With Android's SQLite, a nested transaction that ends without being marked
            // successful makes this outer one roll back when it ends.
            final long _result = super.insertDeviceWithPeripherals(device, syncHelper);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            // endTransaction runs on every path and commits only when setTransactionSuccessful
            // above was reached.
            __db.endTransaction();
        }
    }

    /**
     * Sets statusId 2 on the row keyed by deviceId and placeId. A null placeId matches no row.
     */
    @Override
    public int updateDeviceStatus(final int deviceId, final String placeId) {
        __db.assertNotSuspendingTransaction();
        // Acquires the shared statement, which is handed back in the finally block whatever
        // happens.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDeviceStatus.acquire();
        int _argIndex = 1;
        // deviceId takes slot 1 and placeId slot 2, matching the ? order in this statement.
        // getDeviceByKey binds the same pair the other way round because its SQL lists placeId
        // first.
        _stmt.bindLong(_argIndex, deviceId);
        _argIndex = 2;
        if (placeId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, placeId);
        }
        __db.beginTransaction();
        try {
            // Returns how many rows were set to 2: 1 for a known key, 0 for an unknown key or a
            // null placeId, and a row that already held 2 is counted again.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            // Released after endTransaction, so the next caller can reuse the compiled statement.
            __preparedStmtOfUpdateDeviceStatus.release(_stmt);
        }
    }

    /**
     * Marks rows by uuidHash with statusId 2 instead of removing them, and leaves rows whose
     * statusId is 1 as they are. The rows stay visible to getAllDevices and getDeviceById.
     */
    @Override
    public int deleteDevice(final int uuidHash) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDevice.acquire();
        int _argIndex = 1;
        // The int hash widens to long for binding and is compared with the stored uuidHash.
        _stmt.bindLong(_argIndex, uuidHash);
        __db.beginTransaction();
        try {
            // Counts every row the WHERE matched: with rows at statusId 10, 2 and 1 under one
            // hash, the result is 2, because only the row at 1 is skipped.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            // Released after endTransaction on every path, including when the update throws.
            __preparedStmtOfDeleteDevice.release(_stmt);
        }
    }

    /**
     * Refreshes the sync-owned columns of the device with this uuid and stamps lastSyncTime. A
     * null uuid matches no row, so nothing is changed.
     */
    @Override
    public int updateDeviceSync(final int deviceId, final String placeId, final String name,
                                final String modelNo, final String slNo, final String warrantyDate,
                                final String pcbModelNo, final String pcbSlNo,
                                final String pcbWarrantyDate, final String mac,
                                final int firmwareVerMajor, final int firmwareVerMinor,
                                final int firmwareVerRevision, final String interfaceVer,
                                final int statusId, final int cnfVersion, final String timeOfAssociation,
                                final long lastSyncTime, final String uuid) {
        __db.assertNotSuspendingTransaction();
        // Acquires the sync statement; its SET list runs from deviceId to lastSyncTime and its
        // WHERE takes the uuid.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDeviceSync.acquire();
        int _argIndex = 1;
        // deviceId and placeId are SET values here, not the key, so a sync can change the pair
        // that getDeviceByKey and updateDeviceStatus look the device up by.
        _stmt.bindLong(_argIndex, deviceId);
        _argIndex = 2;
        if (placeId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, placeId);
        }
        _argIndex = 3;
        if (name == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, name);
        }
        // modelNo is replaced too, which can move this device into another group for
        // getModelConfigurations and updateDeviceName.
        _argIndex = 4;
        if (modelNo == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, modelNo);
        }
        _argIndex = 5;
        if (slNo == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, slNo);
        }
        _argIndex = 6;
        if (warrantyDate == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, warrantyDate);
        }
        // pcbModelNo is replaced here; together with the installed version in slots 12 to 14 it
        // decides which later updateFirmware calls reach this row.
        _argIndex = 7;
        if (pcbModelNo == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, pcbModelNo);
        }
        _argIndex = 8;
        if (pcbSlNo == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, pcbSlNo);
        }
        _argIndex = 9;
        if (pcbWarrantyDate == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, pcbWarrantyDate);
        }
        // mac fills both slot 10 and slot 11 because the SQL tests it for NULL and then uses it as
        // the new value. A null mac keeps the stored mac, so this method cannot clear it.
        _argIndex = 10;
        if (mac == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, mac);
        }
        _argIndex = 11;
        if (mac == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, mac);
        }
        // Slots 12 to 14 set the installed version; the target version columns are not part of
        // this statement and keep their values.
        _argIndex = 12;
        _stmt.bindLong(_argIndex, firmwareVerMajor);
        _argIndex = 13;
        _stmt.bindLong(_argIndex, firmwareVerMinor);
        _argIndex = 14;
        _stmt.bindLong(_argIndex, firmwareVerRevision);
        _argIndex = 15;
        if (interfaceVer == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, interfaceVer);
        }
        // statusId is set as passed, so a sync with 10 makes a previously marked row visible again
        // to the statusId filters, and a sync with 2 marks it.
        _argIndex = 16;
        _stmt.bindLong(_argIndex, statusId);
        _argIndex = 17;
        // cnfVersion is written, while the cnfVersionUpdate set by updateDeviceName stays as it
        // was.
        _stmt.bindLong(_argIndex, cnfVersion);
        _argIndex = 18;
        if (timeOfAssociation == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, timeOfAssociation);
        }
        // lastSyncTime set here is what deleteDevicesBefore later compares with its cutoff.
        _argIndex = 19;
        _stmt.bindLong(_argIndex, lastSyncTime);
        // uuid is the last slot because it belongs to the WHERE clause after all SET values.
        _argIndex = 20;
        if (uuid == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, uuid);
        }
        // The transaction opens only after all twenty slots are bound.
        __db.beginTransaction();
        try {
            // Returns the number of rows with this uuid; 0 tells the caller that no row was found
            // and nothing was stamped.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            // Released after endTransaction so the statement is free for the next sync call.
            __preparedStmtOfUpdateDeviceSync.release(_stmt);
        }
    }

    /**
     * Runs the base class sync between __db.beginTransaction() and the finally block. __db.setTransactionSuccessful() is skipped if
     * super throws.
     */
    @Override
    public void syncDevices(final long syncTime, final List<Device> devices,
                            final PeripheralDao syncHelper) {
        // One transaction around the base class sync, so a sync that fails part way leaves none of
        // the writes it made through this database on this thread in place.
        __db.beginTransaction();
        try {
            // syncTime, the device list and the helper are passed through unchanged; any calls the
            // base class makes into this DAO's own write methods nest inside this transaction.
            super.syncDevices(syncTime, devices, syncHelper);
            __db.setTransactionSuccessful();
        } finally {
            // Commits when the sync returned normally and rolls everything back after an
            // exception.
            __db.endTransaction();
        }
    }

    /**
     * Writes the state fields for the device with this uuid using the device info statement. The
     * identity and warranty fields and the target firmware fields are not touched.
     */
    @Override
    public int updateDeviceState(final int deviceId, final String placeId, final String name,
                                 final int firmwareVerMajor, final int firmwareVerMinor,
                                 final int firmwareVerRevision, final int powerState,
                                 final String interfaceVer, final long lastEOR, final String mac,
                                 final int statusId, final boolean isEnabled, final int cnfVersion,
                                 final String temperature, final String humidity, final String uuid) {
        __db.assertNotSuspendingTransaction();
        // Acquires the device info statement, whose SQL has seventeen slots with the uuid last.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDeviceInfo.acquire();
        int _argIndex = 1;
        // deviceId and placeId are SET values, not the key; the row is chosen by the uuid in slot
        // 17.
        _stmt.bindLong(_argIndex, deviceId);
        _argIndex = 2;
        if (placeId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, placeId);
        }
        _argIndex = 3;
        if (name == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, name);
        }
        _argIndex = 4;
        // Slots 4 to 7 follow the SET order: the three parts of the installed version, then
        // powerState.
        _stmt.bindLong(_argIndex, firmwareVerMajor);
        _argIndex = 5;
        _stmt.bindLong(_argIndex, firmwareVerMinor);
        _argIndex = 6;
        _stmt.bindLong(_argIndex, firmwareVerRevision);
        _argIndex = 7;
        _stmt.bindLong(_argIndex, powerState);
        _argIndex = 8;
        if (interfaceVer == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, interfaceVer);
        }
        _argIndex = 9;
        // lastEOR is bound as a long, as in the insert, so values above the int range are stored
        // as given.
        _stmt.bindLong(_argIndex, lastEOR);
        // mac fills slots 10 and 11 for the same NULL-keeps-old rule as in the device sync update.
        _argIndex = 10;
        if (mac == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, mac);
        }
        _argIndex = 11;
        if (mac == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, mac);
        }
        _argIndex = 12;
        // statusId is set as passed: 2 marks the device as updateDeviceStatus would, and 10 makes
        // it visible to getDevicesByPlace.
        _stmt.bindLong(_argIndex, statusId);
        _argIndex = 13;
        // isEnabled is stored as 1 or 0, matching how the read paths decode it.
        final int _tmp;
        _tmp = isEnabled ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 14;
        // cnfVersion, not cnfVersionUpdate, is written here.
        _stmt.bindLong(_argIndex, cnfVersion);
        _argIndex = 15;
        if (temperature == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, temperature);
        }
        _argIndex = 16;
        if (humidity == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, humidity);
        }
        // uuid is slot 17, the last placeholder, which selects the row.
        _argIndex = 17;
        if (uuid == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, uuid);
        }
        __db.beginTransaction();
        try {
            // Returns the number of rows with this uuid, 0 when none exists or the uuid is null.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            // Released after endTransaction on every path.
            __preparedStmtOfUpdateDeviceInfo.release(_stmt);
        }
    }

    /**
     * Sets the installed version, the target version, the update URL, the checksum, the local URI
     * and statusId for the one device with this uuid. Null strings are written as NULL and
     * overwrite stored values.
     */
    @Override
    public int updateDeviceConfig(final int firmwareVerMajor, final int firmwareVerMinor,
                              final int firmwareVerRevision, final int firmwareVerMajorUpdate,
                              final int firmwareVerMinorUpdate, final int firmwareVerRevisionUpdate,
                              final String firmwareUpdateUrl, final String checksum,
                              final String firmwareUpdateUriLocal, final int statusId,
                              final String uuid) {
        __db.assertNotSuspendingTransaction();
        // Acquires the uuid-keyed firmware statement: slots 1 to 3 receive the installed version
        // and slots 4 to 6 the target version.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFirmware.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, firmwareVerMajor);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, firmwareVerMinor);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, firmwareVerRevision);
        _argIndex = 4;
        // The target triple in slots 4 to 6 also changes whether getDeviceUuid and
        // updatePeripheralCount match this row for a given version.
        _stmt.bindLong(_argIndex, firmwareVerMajorUpdate);
        _argIndex = 5;
        _stmt.bindLong(_argIndex, firmwareVerMinorUpdate);
        _argIndex = 6;
        _stmt.bindLong(_argIndex, firmwareVerRevisionUpdate);
        _argIndex = 7;
        if (firmwareUpdateUrl == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, firmwareUpdateUrl);
        }
        _argIndex = 8;
        if (checksum == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, checksum);
        }
        _argIndex = 9;
        // A null local URI writes NULL, which takes the device out of getDevicesByGroup until a
        // non-null value is written again.
        if (firmwareUpdateUriLocal == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, firmwareUpdateUriLocal);
        }
        _argIndex = 10;
        // statusId is written in the same statement, so a firmware write can also mark or unmark
        // the device.
        _stmt.bindLong(_argIndex, statusId);
        _argIndex = 11;
        if (uuid == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, uuid);
        }
        __db.beginTransaction();
        try {
            // Row count for this uuid; 0 means no device had it.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            // Released after endTransaction, so a failed update does not keep the statement from
            // the next caller.
            __preparedStmtOfUpdateFirmware.release(_stmt);
        }
    }

    /**
     * The first seven parameters are new values. pcbModelNo and the installed version are the
     * filter, so every device on that board model and version receives the same target. Nothing
     * matches when pcbModelNo is null.
     */
    @Override
    public int updateFirmware(final int firmwareVerMajorUpdate, final int firmwareVerMinorUpdate,
                                  final int firmwareVerRevisionUpdate, final String firmwareUpdateUrl,
                                  final String checksum, final String firmwareUpdateReleaseDate,
                                  final String firmwareUpdateReleaseNotes, final String pcbModelNo,
                                  final int firmwareVerMajor, final int firmwareVerMinor,
                                  final int firmwareVerRevision) {
        __db.assertNotSuspendingTransaction();
        // Acquires the firmware info statement, the one whose CASE keeps or clears the local URI.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFirmwareInfo.acquire();
        int _argIndex = 1;
        // Slots 1 to 3 receive the new target version. For example, a target of 1.3.0 for devices
        // on 1.2.3 binds 1, 3 and 0 here and 1, 2 and 3 in slots 9 to 11.
        _stmt.bindLong(_argIndex, firmwareVerMajorUpdate);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, firmwareVerMinorUpdate);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, firmwareVerRevisionUpdate);
        _argIndex = 4;
        // A null URL writes NULL into firmwareUpdateUrl, but the local URI is cleared only when
        // the stored URL was already NULL before the call. So after one call with a null URL the
        // local URI is kept, and a second such call then clears it.
        if (firmwareUpdateUrl == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, firmwareUpdateUrl);
        }
        _argIndex = 5;
        if (checksum == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, checksum);
        }
        _argIndex = 6;
        if (firmwareUpdateReleaseDate == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, firmwareUpdateReleaseDate);
        }
        _argIndex = 7;
        if (firmwareUpdateReleaseNotes == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, firmwareUpdateReleaseNotes);
        }
        // Slots 8 to 11 are the WHERE key and must follow all SET values in this order.
        _argIndex = 8;
        if (pcbModelNo == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, pcbModelNo);
        }
        _argIndex = 9;
        // The installed version parts fill slots 9 to 11; a device on 1.2.4 is not touched by a
        // call keyed on 1.2.3.
        _stmt.bindLong(_argIndex, firmwareVerMajor);
        _argIndex = 10;
        _stmt.bindLong(_argIndex, firmwareVerMinor);
        _argIndex = 11;
        _stmt.bindLong(_argIndex, firmwareVerRevision);
        __db.beginTransaction();
        try {
            // Returns how many devices share that board model and installed version; 0 when the
            // key matches none.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            // Released after endTransaction on every path.
            __preparedStmtOfUpdateFirmwareInfo.release(_stmt);
        }
    }

    /**
     * Runs the base class upsert between __db.beginTransaction() and the finally block. __db.setTransactionSuccessful() is reached only
     * on a normal return.
     */
    @Override
    public long updateDeviceWithPeripherals(final Device device, final PeripheralDao syncHelper) {
        // One transaction around the base class upsert, so the writes it makes through this
        // database on this thread succeed or roll back together.
        __db.beginTransaction();
        try {
            // The base class result is returned unchanged once the commit has been marked.
            final long _result = super.updateDeviceWithPeripherals(device, syncHelper);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            // Commits when the upsert returned normally and rolls back after an exception.
            __db.endTransaction();
        }
    }

    /**
     * Runs the base class logic between __db.beginTransaction() and the finally block. A false result still
     * reaches __db.setTransactionSuccessful(); only an exception skips it.
     */
    @Override
    public boolean hasFirmwareUpdate(final List<FirmwareUpdates> firmwareUpdates) {
        // The check runs inside a transaction, so whatever the base class reads or writes through
        // this database on this thread is grouped into one unit.
        __db.beginTransaction();
        try {
            // The list goes to the base class unchanged, and its boolean result comes back as is.
            final boolean _result = super.hasFirmwareUpdate(firmwareUpdates);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            // endTransaction runs on every path; only an exception from the base class prevents
            // the commit.
            __db.endTransaction();
        }
    }

    /**
     * Writes the uuid argument into firmwareUpdateUriLocal of every device whose pcbModelNo equals
     * the second argument and whose target version equals numCycles, powerOnTime and alarmPriso as
     * major, minor and revision. It returns the number of rows changed; a null pcbModelNo matches
     * none, while a null first argument clears the local URI on all matches.
     */
    @Override
    public int updatePeripheralCount(final String uuid, final String pcbModelNo,
                                     final int numCycles, final int powerOnTime,
                                     final int alarmPriso) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePeripheralCount.acquire();
        int _argIndex = 1;
        // Slot 1 is the value written, not part of the WHERE, so the uuid argument selects no row.
        if (uuid == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, uuid);
        }
        _argIndex = 2;
        if (pcbModelNo == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, pcbModelNo);
        }
        _argIndex = 3;
        // Slots 3 to 5 are compared with firmwareVerMajorUpdate, firmwareVerMinorUpdate and
        // firmwareVerRevisionUpdate, in that order.
        _stmt.bindLong(_argIndex, numCycles);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, powerOnTime);
        _argIndex = 5;
        _stmt.bindLong(_argIndex, alarmPriso);
        __db.beginTransaction();
        try {
            // Counts every row that received the new value, including rows that already held it.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            // Released after endTransaction so the next caller can reuse the statement.
            __preparedStmtOfUpdatePeripheralCount.release(_stmt);
        }
    }

    /**
     * Sets cnfVersionUpdate and configData on every row that matches both modelNo and
     * interfaceVer, with no statusId filter. Rows with statusId 2 are updated too, although
     * getModelConfigurations leaves them out. Null keys match no row.
     */
    @Override
    public int updateDeviceName(final int cnfVersionUpdate, final String configData,
                                  final String modelNo, final String interfaceVer) {
        __db.assertNotSuspendingTransaction();
        // Acquires the config statement; no name column is written by it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCnfConfig.acquire();
        int _argIndex = 1;
        // Slot 1 cnfVersionUpdate and slot 2 configData are the two values written. For example,
        // version 7 with one config string reaches every device of model A on interface 2.
        _stmt.bindLong(_argIndex, cnfVersionUpdate);
        _argIndex = 2;
        if (configData == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, configData);
        }
        _argIndex = 3;
        // modelNo and interfaceVer fill slots 3 and 4, the WHERE key; both must be non-null for
        // any row to match.
        if (modelNo == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, modelNo);
        }
        _argIndex = 4;
        if (interfaceVer == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, interfaceVer);
        }
        __db.beginTransaction();
        try {
            // Returns the number of devices in the group, counting each matched row even if it
            // already held the same values.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            // Released after endTransaction, on the normal path and after an exception alike.
            __preparedStmtOfUpdateCnfConfig.release(_stmt);
        }
    }
}
