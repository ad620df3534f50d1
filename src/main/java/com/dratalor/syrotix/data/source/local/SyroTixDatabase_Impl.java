/*
 * Sets up the local SQLite database for six tables (Place, Device, PeripheralData, User, Guest and
 * Routines) and hands out one lazily built DAO per kind for each database object. createOpenHelper
 * wraps a RoomOpenHelper whose delegate creates the tables on first open, turns on foreign keys at
 * every open, and after a migration compares each table against the expected schema, throwing on
 * the first difference. createInvalidationTracker registers the same six table names, so observers
 * are told when any of those tables is written. clearAllTables empties every table in one
 * transaction and then compacts the file. The same table list appears in several methods, and all
 * of them must stay consistent.
 */
package com.dratalor.syrotix.data.source.local;

import androidx.room.RoomDatabase;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import app.dao.DeviceDao;
import app.dao.DeviceDaoImpl;
import app.dao.GuestDao;
import app.dao.GuestDaoImpl;
import app.dao.PeripheralDao;
import app.dao.PeripheralDataDaoImpl;
import app.dao.PlaceDao;
import app.dao.PlaceDaoImpl;
import app.dao.UserDao;
import app.dao.UserDaoImpl;

import androidx.room.util.TableInfo;

/**
 * Supplies the open helper, invalidation tracker, table clearing and the five DAO getters that its
 * superclass declares.
 */
public final class SyroTixDatabase_Impl extends SyroTixDatabase {
  /**
   * Each DAO field starts null and is written at most once, inside the lock in its getter;
   * volatile makes that write visible to threads that read the field without taking the lock.
   */
  private volatile PlaceDao placeDao;

  private volatile DeviceDao deviceDao;

  private volatile PeripheralDao peripheralDao;

  private volatile UserDao userDao;

  private volatile GuestDao guestDao;

  @Override
  protected androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration configuration) {
    // The delegate is built with schema version 2. The first hash string passed after the delegate
    // must equal the one createAllTables writes into room_master_table, because RoomOpenHelper
    // compares the stored value with it when the database opens.
    final androidx.room.RoomOpenHelper _openCallback = new androidx.room.RoomOpenHelper(configuration, new androidx.room.RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase db) {
        // Place is the parent table: Device.placeId and Guest.place_id both reference placeId with
        // ON DELETE CASCADE, so deleting a place also removes its devices and guests once foreign
        // keys are enabled.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Place` (`placeId` TEXT NOT NULL, `networkKey` TEXT NOT NULL, `placeName` TEXT NOT NULL, `user_type` TEXT NOT NULL, `address_line1` TEXT NOT NULL, `address_line2` TEXT, `landmark` TEXT, `city` TEXT NOT NULL, `state` TEXT NOT NULL, `pincode` TEXT NOT NULL, `isDefault` INTEGER NOT NULL, `lastSyncTime` INTEGER NOT NULL, PRIMARY KEY(`placeId`))");
        // The unique index means two Place rows cannot share a networkKey; under SQLite's default
        // conflict handling, an insert or update that repeats a value is rejected as a UNIQUE
        // constraint violation.
        db.execSQL("CREATE UNIQUE INDEX `index_Place_networkKey` ON `Place` (`networkKey`)");
        // Device rows are keyed by uuid, not deviceId, so nothing stops deviceId values from
        // repeating. A delete on Place cascades here, and from here on to PeripheralData.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Device` (`deviceId` INTEGER NOT NULL, `placeId` TEXT NOT NULL, `name` TEXT NOT NULL, `uuid` TEXT NOT NULL, `uuidHash` INTEGER NOT NULL, `modelNo` TEXT, `slNo` TEXT, `warrantyDate` TEXT, `pcbModelNo` TEXT, `pcbSlNo` TEXT, `pcbWarrantyDate` TEXT, `mac` TEXT, `firmwareVerMajor` INTEGER NOT NULL, `firmwareVerMinor` INTEGER NOT NULL, `firmwareVerRevision` INTEGER NOT NULL, `interfaceVer` TEXT, `firmwareVerMajorUpdate` INTEGER NOT NULL, `firmwareVerMinorUpdate` INTEGER NOT NULL, `firmwareVerRevisionUpdate` INTEGER NOT NULL, `firmwareUpdateUrl` TEXT, `checksum` TEXT, `firmwareUpdateUriLocal` TEXT, `firmwareUpdateReleaseDate` TEXT, `firmwareUpdateReleaseNotes` TEXT, `cnfVersion` INTEGER NOT NULL, `cnfVersionUpdate` INTEGER NOT NULL, `powerState` INTEGER NOT NULL, `statusId` INTEGER NOT NULL, `timeOfAssociation` TEXT, `isEnabled` INTEGER NOT NULL, `temperature` TEXT, `humidity` TEXT, `configData` TEXT, `lastEOR` INTEGER NOT NULL, `lastSyncTime` INTEGER NOT NULL, PRIMARY KEY(`uuid`), FOREIGN KEY(`placeId`) REFERENCES `Place`(`placeId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // A non-unique index on the foreign key column lets lookups of a place's devices, and the
        // cascade from Place, avoid scanning all of Device.
        db.execSQL("CREATE  INDEX `index_Device_placeId` ON `Device` (`placeId`)");
        // SQLite assigns peripheralId when no value is given, and AUTOINCREMENT keeps it from
        // reusing the ids of deleted rows; each row belongs to one Device through device_uuid.
        db.execSQL("CREATE TABLE IF NOT EXISTS `PeripheralData` (`peripheralId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `peripheralName` TEXT, `device_uuid` TEXT NOT NULL, `peripheralTypeId` INTEGER NOT NULL, `property` TEXT NOT NULL, FOREIGN KEY(`device_uuid`) REFERENCES `Device`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE  INDEX `index_PeripheralData_device_uuid` ON `PeripheralData` (`device_uuid`)");
        // User has no foreign keys or indices and is keyed by its text id, so no other table's
        // deletes affect it.
        db.execSQL("CREATE TABLE IF NOT EXISTS `User` (`id` TEXT NOT NULL, `phoneId` TEXT NOT NULL, `userName` TEXT, `emailId` TEXT, `isEmailVerified` INTEGER NOT NULL, `latitude` TEXT, `longitude` TEXT, `countryCode` TEXT, `phone` TEXT, `phoneModel` TEXT, `appVersion` TEXT, `androidVersion` TEXT, `lastSyncTime` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // The composite key (user_id, place_id) allows one row per user per place, so the same
        // user can appear under several places; id is not unique.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Guest` (`id` INTEGER NOT NULL, `user_id` TEXT NOT NULL, `phone` TEXT NOT NULL, `countryCode` TEXT NOT NULL, `name` TEXT, `place_id` TEXT NOT NULL, `userType` INTEGER NOT NULL, `lastSyncTime` INTEGER NOT NULL, PRIMARY KEY(`user_id`, `place_id`), FOREIGN KEY(`place_id`) REFERENCES `Place`(`placeId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE  INDEX `index_Guest_place_id` ON `Guest` (`place_id`)");
        // Routines declares no foreign keys, so its deviceId and placeId are not checked against
        // Device or Place, and its rows survive the deletion of either.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Routines` (`routineId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `routineOnOff` INTEGER NOT NULL, `deviceId` INTEGER NOT NULL, `placeId` TEXT NOT NULL, `userLabel` TEXT, `repeatMon` INTEGER NOT NULL, `repeatTue` INTEGER NOT NULL, `repeatWed` INTEGER NOT NULL, `repeatThu` INTEGER NOT NULL, `repeatFri` INTEGER NOT NULL, `repeatSat` INTEGER NOT NULL, `repeatSun` INTEGER NOT NULL, `startTime` INTEGER NOT NULL, `endTime` INTEGER NOT NULL, `fanOnOff` INTEGER NOT NULL, `mode` TEXT NOT NULL, `beginSpeed` INTEGER NOT NULL, `endSpeed` INTEGER NOT NULL, `lightOnOff` INTEGER NOT NULL, `lightBrightness` INTEGER NOT NULL, `lightTemp` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE with the fixed id 42 keeps the master table to one row, which is
        // overwritten rather than duplicated if this runs again.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1fbf8261c38e20582e986f10fa01d223')");
      }

      @Override
      public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase db) {
        // Drops the same six tables that createAllTables creates. A new table must be added here,
        // in createAllTables, in validateMigration, in createInvalidationTracker and in
        // clearAllTables.
        db.execSQL("DROP TABLE IF EXISTS `Place`");
        db.execSQL("DROP TABLE IF EXISTS `Device`");
        db.execSQL("DROP TABLE IF EXISTS `PeripheralData`");
        db.execSQL("DROP TABLE IF EXISTS `User`");
        db.execSQL("DROP TABLE IF EXISTS `Guest`");
        db.execSQL("DROP TABLE IF EXISTS `Routines`");
      }

      // RoomOpenHelper calls this after createAllTables on a newly created file, so callbacks see
      // the tables already in place.
      @Override
      protected void onCreate(androidx.sqlite.db.SupportSQLiteDatabase db) {
        // Nothing runs when mCallbacks is null. The size is read once before the loop.
        if (SyroTixDatabase_Impl.this.mCallbacks != null) {
          final int size = SyroTixDatabase_Impl.this.mCallbacks.size();
          for (int i = 0; i < size; i++) {
            ((RoomDatabase.Callback) SyroTixDatabase_Impl.this.mCallbacks.get(i)).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase db) {
        // Assigned first, so it is already set when internalInitInvalidationTracker(db) and the callbacks run.
        SyroTixDatabase_Impl.this.mDatabase = db;
        // SQLite leaves foreign key enforcement off on each new connection, so this runs on every
        // open; without it, the CASCADE deletes declared above would not fire and rows pointing at
        // missing parents could be inserted.
        db.execSQL("PRAGMA foreign_keys = ON");
        // Runs before the registered callbacks, so the tracker is already set up when they first
        // receive the database.
        SyroTixDatabase_Impl.this.internalInitInvalidationTracker(db);
        if (SyroTixDatabase_Impl.this.mCallbacks != null) {
          final int size = SyroTixDatabase_Impl.this.mCallbacks.size();
          for (int i = 0; i < size; i++) {
            ((RoomDatabase.Callback) SyroTixDatabase_Impl.this.mCallbacks.get(i)).onOpen(db);
          }
        }
      }

      // Nothing needs to happen before migrations run.
      @Override
      public void onPreMigrate(androidx.sqlite.db.SupportSQLiteDatabase db) {
      }

      @Override
      public void onPostMigrate(androidx.sqlite.db.SupportSQLiteDatabase db) {
        // Runs once migrations finish and removes any FTS sync triggers from the migrated
        // database; none of the tables created above is an FTS table.
        androidx.room.util.DBUtil.dropFtsSyncTriggers(db);
      }

      // Checks the six tables in turn, Place first and Routines last. The first table whose live
      // shape differs from the expected one throws, and the tables after it are not checked.
      @Override
      protected void validateMigration(androidx.sqlite.db.SupportSQLiteDatabase db) {
        // Each Column holds its name, SQL type, NOT NULL flag and primary key position. The
        // position is 0 outside the key and 1-based inside it, so placeId gets 1 as Place's only
        // key column; the map capacity of 12 equals the column count.
        final HashMap<String, TableInfo.Column> _columnsPlace = new HashMap<String, TableInfo.Column>(12);
        _columnsPlace.put("placeId", new TableInfo.Column("placeId", "TEXT", true, 1));
        _columnsPlace.put("networkKey", new TableInfo.Column("networkKey", "TEXT", true, 0));
        _columnsPlace.put("placeName", new TableInfo.Column("placeName", "TEXT", true, 0));
        _columnsPlace.put("user_type", new TableInfo.Column("user_type", "TEXT", true, 0));
        _columnsPlace.put("address_line1", new TableInfo.Column("address_line1", "TEXT", true, 0));
        _columnsPlace.put("address_line2", new TableInfo.Column("address_line2", "TEXT", false, 0));
        _columnsPlace.put("landmark", new TableInfo.Column("landmark", "TEXT", false, 0));
        _columnsPlace.put("city", new TableInfo.Column("city", "TEXT", true, 0));
        _columnsPlace.put("state", new TableInfo.Column("state", "TEXT", true, 0));
        _columnsPlace.put("pincode", new TableInfo.Column("pincode", "TEXT", true, 0));
        _columnsPlace.put("isDefault", new TableInfo.Column("isDefault", "INTEGER", true, 0));
        _columnsPlace.put("lastSyncTime", new TableInfo.Column("lastSyncTime", "INTEGER", true, 0));
        // The empty foreign key set still takes part in the comparison, so a live Place table that
        // had gained a foreign key would fail the check.
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlace = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPlace = new HashSet<TableInfo.Index>(1);
        // The true flag marks the index unique, matching CREATE UNIQUE INDEX; an index with the
        // same name and column but no uniqueness would not compare equal.
        _indicesPlace.add(new TableInfo.Index("index_Place_networkKey", true, Arrays.asList("networkKey")));
        final TableInfo _infoPlace = new TableInfo("Place", _columnsPlace, _foreignKeysPlace, _indicesPlace);
        // TableInfo.read builds the same structure from the live database, so the two can be
        // compared with equals. The exception message prints both versions so the difference can
        // be seen.
        final TableInfo _existingPlace = TableInfo.read(db, "Place");
        if (!_infoPlace.equals(_existingPlace)) {
          throw new IllegalStateException("Migration didn't properly handle Place(com.dratalor.syrotix.model.Place).\n"
                  + " Expected:\n" + _infoPlace + "\n"
                  + " Found:\n" + _existingPlace);
        }
        // Device has 35 columns, which matches this capacity. uuid has key position 1 and deviceId
        // has 0, following PRIMARY KEY(uuid) in the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsDevice = new HashMap<String, TableInfo.Column>(35);
        _columnsDevice.put("deviceId", new TableInfo.Column("deviceId", "INTEGER", true, 0));
        _columnsDevice.put("placeId", new TableInfo.Column("placeId", "TEXT", true, 0));
        _columnsDevice.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsDevice.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1));
        _columnsDevice.put("uuidHash", new TableInfo.Column("uuidHash", "INTEGER", true, 0));
        _columnsDevice.put("modelNo", new TableInfo.Column("modelNo", "TEXT", false, 0));
        _columnsDevice.put("slNo", new TableInfo.Column("slNo", "TEXT", false, 0));
        _columnsDevice.put("warrantyDate", new TableInfo.Column("warrantyDate", "TEXT", false, 0));
        _columnsDevice.put("pcbModelNo", new TableInfo.Column("pcbModelNo", "TEXT", false, 0));
        _columnsDevice.put("pcbSlNo", new TableInfo.Column("pcbSlNo", "TEXT", false, 0));
        _columnsDevice.put("pcbWarrantyDate", new TableInfo.Column("pcbWarrantyDate", "TEXT", false, 0));
        _columnsDevice.put("mac", new TableInfo.Column("mac", "TEXT", false, 0));
        _columnsDevice.put("firmwareVerMajor", new TableInfo.Column("firmwareVerMajor", "INTEGER", true, 0));
        _columnsDevice.put("firmwareVerMinor", new TableInfo.Column("firmwareVerMinor", "INTEGER", true, 0));
        _columnsDevice.put("firmwareVerRevision", new TableInfo.Column("firmwareVerRevision", "INTEGER", true, 0));
        _columnsDevice.put("interfaceVer", new TableInfo.Column("interfaceVer", "TEXT", false, 0));
        _columnsDevice.put("firmwareVerMajorUpdate", new TableInfo.Column("firmwareVerMajorUpdate", "INTEGER", true, 0));
        _columnsDevice.put("firmwareVerMinorUpdate", new TableInfo.Column("firmwareVerMinorUpdate", "INTEGER", true, 0));
        _columnsDevice.put("firmwareVerRevisionUpdate", new TableInfo.Column("firmwareVerRevisionUpdate", "INTEGER", true, 0));
        _columnsDevice.put("firmwareUpdateUrl", new TableInfo.Column("firmwareUpdateUrl", "TEXT", false, 0));
        _columnsDevice.put("checksum", new TableInfo.Column("checksum", "TEXT", false, 0));
        _columnsDevice.put("firmwareUpdateUriLocal", new TableInfo.Column("firmwareUpdateUriLocal", "TEXT", false, 0));
        _columnsDevice.put("firmwareUpdateReleaseDate", new TableInfo.Column("firmwareUpdateReleaseDate", "TEXT", false, 0));
        _columnsDevice.put("firmwareUpdateReleaseNotes", new TableInfo.Column("firmwareUpdateReleaseNotes", "TEXT", false, 0));
        _columnsDevice.put("cnfVersion", new TableInfo.Column("cnfVersion", "INTEGER", true, 0));
        _columnsDevice.put("cnfVersionUpdate", new TableInfo.Column("cnfVersionUpdate", "INTEGER", true, 0));
        _columnsDevice.put("powerState", new TableInfo.Column("powerState", "INTEGER", true, 0));
        _columnsDevice.put("statusId", new TableInfo.Column("statusId", "INTEGER", true, 0));
        _columnsDevice.put("timeOfAssociation", new TableInfo.Column("timeOfAssociation", "TEXT", false, 0));
        _columnsDevice.put("isEnabled", new TableInfo.Column("isEnabled", "INTEGER", true, 0));
        _columnsDevice.put("temperature", new TableInfo.Column("temperature", "TEXT", false, 0));
        _columnsDevice.put("humidity", new TableInfo.Column("humidity", "TEXT", false, 0));
        _columnsDevice.put("configData", new TableInfo.Column("configData", "TEXT", false, 0));
        _columnsDevice.put("lastEOR", new TableInfo.Column("lastEOR", "INTEGER", true, 0));
        _columnsDevice.put("lastSyncTime", new TableInfo.Column("lastSyncTime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDevice = new HashSet<TableInfo.ForeignKey>(1);
        // The ForeignKey arguments are the referenced table, the ON DELETE action, the ON UPDATE
        // action, the local columns and the referenced columns. Here they say Device.placeId
        // points to Place.placeId, with cascade on delete and no action on update, mirroring the
        // CREATE TABLE clause.
        _foreignKeysDevice.add(new TableInfo.ForeignKey("Place", "CASCADE", "NO ACTION",Arrays.asList("placeId"), Arrays.asList("placeId")));
        final HashSet<TableInfo.Index> _indicesDevice = new HashSet<TableInfo.Index>(1);
        // false marks this index non-unique, matching the plain CREATE INDEX above.
        _indicesDevice.add(new TableInfo.Index("index_Device_placeId", false, Arrays.asList("placeId")));
        final TableInfo _infoDevice = new TableInfo("Device", _columnsDevice, _foreignKeysDevice, _indicesDevice);
        final TableInfo _existingDevice = TableInfo.read(db, "Device");
        if (!_infoDevice.equals(_existingDevice)) {
          throw new IllegalStateException("Migration didn't properly handle Device(com.dratalor.syrotix.model.Device).\n"
                  + " Expected:\n" + _infoDevice + "\n"
                  + " Found:\n" + _existingDevice);
        }
        final HashMap<String, TableInfo.Column> _columnsPeripheralData = new HashMap<String, TableInfo.Column>(5);
        // Only peripheralId carries a key position, 1, matching its single-column INTEGER PRIMARY
        // KEY.
        _columnsPeripheralData.put("peripheralId", new TableInfo.Column("peripheralId", "INTEGER", true, 1));
        _columnsPeripheralData.put("peripheralName", new TableInfo.Column("peripheralName", "TEXT", false, 0));
        _columnsPeripheralData.put("device_uuid", new TableInfo.Column("device_uuid", "TEXT", true, 0));
        _columnsPeripheralData.put("peripheralTypeId", new TableInfo.Column("peripheralTypeId", "INTEGER", true, 0));
        _columnsPeripheralData.put("property", new TableInfo.Column("property", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPeripheralData = new HashSet<TableInfo.ForeignKey>(1);
        // The local and referenced column names differ here: device_uuid on this side maps to uuid
        // on Device.
        _foreignKeysPeripheralData.add(new TableInfo.ForeignKey("Device", "CASCADE", "NO ACTION",Arrays.asList("device_uuid"), Arrays.asList("uuid")));
        final HashSet<TableInfo.Index> _indicesPeripheralData = new HashSet<TableInfo.Index>(1);
        _indicesPeripheralData.add(new TableInfo.Index("index_PeripheralData_device_uuid", false, Arrays.asList("device_uuid")));
        final TableInfo _infoPeripheralData = new TableInfo("PeripheralData", _columnsPeripheralData, _foreignKeysPeripheralData, _indicesPeripheralData);
        final TableInfo _existingPeripheralData = TableInfo.read(db, "PeripheralData");
        if (!_infoPeripheralData.equals(_existingPeripheralData)) {
          throw new IllegalStateException("Migration didn't properly handle PeripheralData(com.dratalor.syrotix.model.PeripheralData).\n"
                  + " Expected:\n" + _infoPeripheralData + "\n"
                  + " Found:\n" + _existingPeripheralData);
        }
        final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(13);
        _columnsUser.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsUser.put("phoneId", new TableInfo.Column("phoneId", "TEXT", true, 0));
        _columnsUser.put("userName", new TableInfo.Column("userName", "TEXT", false, 0));
        _columnsUser.put("emailId", new TableInfo.Column("emailId", "TEXT", false, 0));
        _columnsUser.put("isEmailVerified", new TableInfo.Column("isEmailVerified", "INTEGER", true, 0));
        _columnsUser.put("latitude", new TableInfo.Column("latitude", "TEXT", false, 0));
        _columnsUser.put("longitude", new TableInfo.Column("longitude", "TEXT", false, 0));
        _columnsUser.put("countryCode", new TableInfo.Column("countryCode", "TEXT", false, 0));
        _columnsUser.put("phone", new TableInfo.Column("phone", "TEXT", false, 0));
        _columnsUser.put("phoneModel", new TableInfo.Column("phoneModel", "TEXT", false, 0));
        _columnsUser.put("appVersion", new TableInfo.Column("appVersion", "TEXT", false, 0));
        _columnsUser.put("androidVersion", new TableInfo.Column("androidVersion", "TEXT", false, 0));
        _columnsUser.put("lastSyncTime", new TableInfo.Column("lastSyncTime", "INTEGER", true, 0));
        // With both sets empty, User passes only if the live table has no foreign keys and no
        // indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUser = new TableInfo("User", _columnsUser, _foreignKeysUser, _indicesUser);
        final TableInfo _existingUser = TableInfo.read(db, "User");
        if (!_infoUser.equals(_existingUser)) {
          throw new IllegalStateException("Migration didn't properly handle User(com.dratalor.syrotix.model.User).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
        final HashMap<String, TableInfo.Column> _columnsGuest = new HashMap<String, TableInfo.Column>(8);
        _columnsGuest.put("id", new TableInfo.Column("id", "INTEGER", true, 0));
        // user_id gets key position 1 and place_id gets 2, following the order in PRIMARY
        // KEY(user_id, place_id); a live table with the key declared as (place_id, user_id) would
        // fail the check.
        _columnsGuest.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 1));
        _columnsGuest.put("phone", new TableInfo.Column("phone", "TEXT", true, 0));
        _columnsGuest.put("countryCode", new TableInfo.Column("countryCode", "TEXT", true, 0));
        _columnsGuest.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsGuest.put("place_id", new TableInfo.Column("place_id", "TEXT", true, 2));
        _columnsGuest.put("userType", new TableInfo.Column("userType", "INTEGER", true, 0));
        _columnsGuest.put("lastSyncTime", new TableInfo.Column("lastSyncTime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGuest = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysGuest.add(new TableInfo.ForeignKey("Place", "CASCADE", "NO ACTION",Arrays.asList("place_id"), Arrays.asList("placeId")));
        final HashSet<TableInfo.Index> _indicesGuest = new HashSet<TableInfo.Index>(1);
        _indicesGuest.add(new TableInfo.Index("index_Guest_place_id", false, Arrays.asList("place_id")));
        final TableInfo _infoGuest = new TableInfo("Guest", _columnsGuest, _foreignKeysGuest, _indicesGuest);
        final TableInfo _existingGuest = TableInfo.read(db, "Guest");
        if (!_infoGuest.equals(_existingGuest)) {
          throw new IllegalStateException("Migration didn't properly handle Guest(com.dratalor.syrotix.model.Guest).\n"
                  + " Expected:\n" + _infoGuest + "\n"
                  + " Found:\n" + _existingGuest);
        }
        // Routines has 21 columns and empty foreign key and index sets, so a migration that added
        // either to the live table would also have to change these sets.
        final HashMap<String, TableInfo.Column> _columnsRoutines = new HashMap<String, TableInfo.Column>(21);
        _columnsRoutines.put("routineId", new TableInfo.Column("routineId", "INTEGER", true, 1));
        _columnsRoutines.put("routineOnOff", new TableInfo.Column("routineOnOff", "INTEGER", true, 0));
        _columnsRoutines.put("deviceId", new TableInfo.Column("deviceId", "INTEGER", true, 0));
        _columnsRoutines.put("placeId", new TableInfo.Column("placeId", "TEXT", true, 0));
        _columnsRoutines.put("userLabel", new TableInfo.Column("userLabel", "TEXT", false, 0));
        _columnsRoutines.put("repeatMon", new TableInfo.Column("repeatMon", "INTEGER", true, 0));
        _columnsRoutines.put("repeatTue", new TableInfo.Column("repeatTue", "INTEGER", true, 0));
        _columnsRoutines.put("repeatWed", new TableInfo.Column("repeatWed", "INTEGER", true, 0));
        _columnsRoutines.put("repeatThu", new TableInfo.Column("repeatThu", "INTEGER", true, 0));
        _columnsRoutines.put("repeatFri", new TableInfo.Column("repeatFri", "INTEGER", true, 0));
        _columnsRoutines.put("repeatSat", new TableInfo.Column("repeatSat", "INTEGER", true, 0));
        _columnsRoutines.put("repeatSun", new TableInfo.Column("repeatSun", "INTEGER", true, 0));
        _columnsRoutines.put("startTime", new TableInfo.Column("startTime", "INTEGER", true, 0));
        _columnsRoutines.put("endTime", new TableInfo.Column("endTime", "INTEGER", true, 0));
        _columnsRoutines.put("fanOnOff", new TableInfo.Column("fanOnOff", "INTEGER", true, 0));
        _columnsRoutines.put("mode", new TableInfo.Column("mode", "TEXT", true, 0));
        _columnsRoutines.put("beginSpeed", new TableInfo.Column("beginSpeed", "INTEGER", true, 0));
        _columnsRoutines.put("endSpeed", new TableInfo.Column("endSpeed", "INTEGER", true, 0));
        _columnsRoutines.put("lightOnOff", new TableInfo.Column("lightOnOff", "INTEGER", true, 0));
        _columnsRoutines.put("lightBrightness", new TableInfo.Column("lightBrightness", "INTEGER", true, 0));
        _columnsRoutines.put("lightTemp", new TableInfo.Column("lightTemp", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRoutines = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRoutines = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRoutines = new TableInfo("Routines", _columnsRoutines, _foreignKeysRoutines, _indicesRoutines);
        final TableInfo _existingRoutines = TableInfo.read(db, "Routines");
        if (!_infoRoutines.equals(_existingRoutines)) {
          throw new IllegalStateException("Migration didn't properly handle Routines(com.dratalor.syrotix.model.Routine).\n"
                  + " Expected:\n" + _infoRoutines + "\n"
                  + " Found:\n" + _existingRoutines);
        }
      }
    }, "1fbf8261c38e20582e986f10fa01d223", "a651681a26040fe900ecdfdf7b89db1a");
    // The configuration passes through the context and name it was given, with the RoomOpenHelper
    // as the callback that receives create, open and migrate events.
    final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration _sqliteConfig = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name).callback(_openCallback).build();
    // The factory from the configuration chooses the concrete helper; this method only supplies
    // the callback and settings.
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected androidx.room.InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so both maps are empty and observers are keyed
    // only on the six tables named below.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These names must match the table names exactly; a write to a table missing from this list
    // would not notify observers.
    return new androidx.room.InvalidationTracker(this, _shadowTablesMap, _viewTables, "Place","Device","PeripheralData","User","Guest","Routines");
  }

  @Override
  public void clearAllTables() {
    // Rejects calls from the main thread unless the database was configured to allow them.
    super.assertNotMainThread();
    final androidx.sqlite.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Foreign key checks wait until commit, so deleting in this order cannot fail partway on a
      // constraint. Every table is empty by commit, and deleting Place already cascades to Device,
      // Guest and PeripheralData.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `Place`");
      _db.execSQL("DELETE FROM `Device`");
      _db.execSQL("DELETE FROM `PeripheralData`");
      _db.execSQL("DELETE FROM `User`");
      _db.execSQL("DELETE FROM `Guest`");
      _db.execSQL("DELETE FROM `Routines`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction commits only if setTransactionSuccessful was reached; an exception from any
      // DELETE rolls all of them back.
      super.endTransaction();
      // A FULL checkpoint writes the write-ahead log back into the main file. The cursor is closed
      // at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot VACUUM inside a transaction, which is the case when the caller wraps this
      // call in one of its own; compaction is skipped then.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * At most one DeviceDaoImpl is created per database object. The unsynchronized first read avoids
   * taking the lock once the field is set, and the second read inside the lock stops two racing
   * threads from both constructing one.
   */
  @Override
  public DeviceDao deviceDao() {
    if (deviceDao != null) {
      return deviceDao;
    } else {
      synchronized(this) {
        if(deviceDao == null) {
          deviceDao = new DeviceDaoImpl(this);
        }
        return deviceDao;
      }
    }
  }

  @Override
  public GuestDao guestDao() {
    // Every getter locks on this database object, so a first call to one getter waits while
    // another getter is building its DAO.
    if (guestDao != null) {
      return guestDao;
    } else {
      synchronized(this) {
        if(guestDao == null) {
          guestDao = new GuestDaoImpl(this);
        }
        return guestDao;
      }
    }
  }

  @Override
  public PeripheralDao peripheralDao() {
    // Builds a PeripheralDataDaoImpl with this database and returns it typed as PeripheralDao.
    if (peripheralDao != null) {
      return peripheralDao;
    } else {
      synchronized(this) {
        if(peripheralDao == null) {
          peripheralDao = new PeripheralDataDaoImpl(this);
        }
        return peripheralDao;
      }
    }
  }

  @Override
  public PlaceDao placeDao() {
    // Later calls return the cached PlaceDaoImpl without locking.
    if (placeDao != null) {
      return placeDao;
    } else {
      synchronized(this) {
        if(placeDao == null) {
          placeDao = new PlaceDaoImpl(this);
        }
        return placeDao;
      }
    }
  }

  @Override
  public UserDao userDao() {
    // The UserDaoImpl is built with this database, so it uses the same open helper and
    // invalidation tracker as the other DAOs.
    if (userDao != null) {
      return userDao;
    } else {
      synchronized(this) {
        if(userDao == null) {
          userDao = new UserDaoImpl(this);
        }
        return userDao;
      }
    }
  }
}
