package com.dratalor.syrotix.data.source.local;

import androidx.room.h_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import app.dao.DeviceDao;
import app.dao.DeviceDao2;
import app.dao.GuestDao;
import app.dao.GuestDaoImpl;
import app.dao.PeripheralDao;
import app.dao.PeripheralDataDaoImpl;
import app.dao.PlaceDao;
import app.dao.PlaceDaoImpl;
import app.dao.UserDao;
import app.dao.UserDaoImpl;

import y0.f_2;

/**
 * Schema and open-time checks for six tables: Place, Device, PeripheralData, User, Guest and
 * Routines. Device and Guest hang off Place, and PeripheralData hangs off Device.
 */
public final class SyroTixDatabase_Impl extends SyroTixDatabase {
  /**
   * The DAO fields are volatile because the getters below use double-checked locking. Without
   * volatile, a thread skipping the lock could see a non-null reference to a partly built DAO.
   */
  private volatile PlaceDao placeDao;

  private volatile DeviceDao deviceDao;

  private volatile PeripheralDao peripheralDao;

  private volatile UserDao userDao;

  private volatile GuestDao guestDao;

  @Override
  protected z0.c_2 g(androidx.room.a_2 configuration) {
    final androidx.room.i_2 _openCallback = new androidx.room.i_2(configuration, new androidx.room.i_2.a_2(2) {
      @Override
      public void a(z0.b_2 db) {
        // Creation order follows the references. Place comes before Device and Guest, and Device
        // comes before PeripheralData.
        db.A("CREATE TABLE IF NOT EXISTS `Place` (`placeId` TEXT NOT NULL, `networkKey` TEXT NOT NULL, `placeName` TEXT NOT NULL, `user_type` TEXT NOT NULL, `address_line1` TEXT NOT NULL, `address_line2` TEXT, `landmark` TEXT, `city` TEXT NOT NULL, `state` TEXT NOT NULL, `pincode` TEXT NOT NULL, `isDefault` INTEGER NOT NULL, `lastSyncTime` INTEGER NOT NULL, PRIMARY KEY(`placeId`))");
        // Unique, so two places cannot share a networkKey, and an insert that repeats one fails.
        db.A("CREATE UNIQUE INDEX `index_Place_networkKey` ON `Place` (`networkKey`)");
        // The primary key is uuid, not deviceId, and PeripheralData references uuid. Deleting a
        // Place cascades to its devices, and from each device to its peripherals.
        db.A("CREATE TABLE IF NOT EXISTS `Device` (`deviceId` INTEGER NOT NULL, `placeId` TEXT NOT NULL, `name` TEXT NOT NULL, `uuid` TEXT NOT NULL, `uuidHash` INTEGER NOT NULL, `modelNo` TEXT, `slNo` TEXT, `warrantyDate` TEXT, `pcbModelNo` TEXT, `pcbSlNo` TEXT, `pcbWarrantyDate` TEXT, `mac` TEXT, `firmwareVerMajor` INTEGER NOT NULL, `firmwareVerMinor` INTEGER NOT NULL, `firmwareVerRevision` INTEGER NOT NULL, `interfaceVer` TEXT, `firmwareVerMajorUpdate` INTEGER NOT NULL, `firmwareVerMinorUpdate` INTEGER NOT NULL, `firmwareVerRevisionUpdate` INTEGER NOT NULL, `firmwareUpdateUrl` TEXT, `checksum` TEXT, `firmwareUpdateUriLocal` TEXT, `firmwareUpdateReleaseDate` TEXT, `firmwareUpdateReleaseNotes` TEXT, `cnfVersion` INTEGER NOT NULL, `cnfVersionUpdate` INTEGER NOT NULL, `powerState` INTEGER NOT NULL, `statusId` INTEGER NOT NULL, `timeOfAssociation` TEXT, `isEnabled` INTEGER NOT NULL, `temperature` TEXT, `humidity` TEXT, `configData` TEXT, `lastEOR` INTEGER NOT NULL, `lastSyncTime` INTEGER NOT NULL, PRIMARY KEY(`uuid`), FOREIGN KEY(`placeId`) REFERENCES `Place`(`placeId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.A("CREATE  INDEX `index_Device_placeId` ON `Device` (`placeId`)");
        // AUTOINCREMENT never reuses an id from a deleted row. peripheralId only grows.
        db.A("CREATE TABLE IF NOT EXISTS `PeripheralData` (`peripheralId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `peripheralName` TEXT, `device_uuid` TEXT NOT NULL, `peripheralTypeId` INTEGER NOT NULL, `property` TEXT NOT NULL, FOREIGN KEY(`device_uuid`) REFERENCES `Device`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.A("CREATE  INDEX `index_PeripheralData_device_uuid` ON `PeripheralData` (`device_uuid`)");
        db.A("CREATE TABLE IF NOT EXISTS `User` (`id` TEXT NOT NULL, `phoneId` TEXT NOT NULL, `userName` TEXT, `emailId` TEXT, `isEmailVerified` INTEGER NOT NULL, `latitude` TEXT, `longitude` TEXT, `countryCode` TEXT, `phone` TEXT, `phoneModel` TEXT, `appVersion` TEXT, `androidVersion` TEXT, `lastSyncTime` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // The composite key lets one user be a guest of many places, but only once per place. A
        // second row with the same user_id and place_id collides.
        db.A("CREATE TABLE IF NOT EXISTS `Guest` (`id` INTEGER NOT NULL, `user_id` TEXT NOT NULL, `phone` TEXT NOT NULL, `countryCode` TEXT NOT NULL, `name` TEXT, `place_id` TEXT NOT NULL, `userType` INTEGER NOT NULL, `lastSyncTime` INTEGER NOT NULL, PRIMARY KEY(`user_id`, `place_id`), FOREIGN KEY(`place_id`) REFERENCES `Place`(`placeId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.A("CREATE  INDEX `index_Guest_place_id` ON `Guest` (`place_id`)");
        // Routines declares no foreign keys. Its rows survive deletion of the Place or Device that
        // their placeId and deviceId name.
        db.A("CREATE TABLE IF NOT EXISTS `Routines` (`routineId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `routineOnOff` INTEGER NOT NULL, `deviceId` INTEGER NOT NULL, `placeId` TEXT NOT NULL, `userLabel` TEXT, `repeatMon` INTEGER NOT NULL, `repeatTue` INTEGER NOT NULL, `repeatWed` INTEGER NOT NULL, `repeatThu` INTEGER NOT NULL, `repeatFri` INTEGER NOT NULL, `repeatSat` INTEGER NOT NULL, `repeatSun` INTEGER NOT NULL, `startTime` INTEGER NOT NULL, `endTime` INTEGER NOT NULL, `fanOnOff` INTEGER NOT NULL, `mode` TEXT NOT NULL, `beginSpeed` INTEGER NOT NULL, `endSpeed` INTEGER NOT NULL, `lightOnOff` INTEGER NOT NULL, `lightBrightness` INTEGER NOT NULL, `lightTemp` INTEGER NOT NULL)");
        db.A("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash must stay equal to the first string passed after the callback. The row id is
        // fixed at 42, so INSERT OR REPLACE keeps rewriting a single row instead of adding rows.
        db.A("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1fbf8261c38e20582e986f10fa01d223')");
      }

      @Override
      public void b(z0.b_2 db) {
        // IF EXISTS keeps a missing table from failing the call. room_master_table is not dropped
        // here.
        db.A("DROP TABLE IF EXISTS `Place`");
        db.A("DROP TABLE IF EXISTS `Device`");
        db.A("DROP TABLE IF EXISTS `PeripheralData`");
        db.A("DROP TABLE IF EXISTS `User`");
        db.A("DROP TABLE IF EXISTS `Guest`");
        db.A("DROP TABLE IF EXISTS `Routines`");
      }

      @Override
      protected void c(z0.b_2 db) {
        // Nothing runs when h is null. The size is read once before the loop.
        if (SyroTixDatabase_Impl.this.h != null) {
          final int size = SyroTixDatabase_Impl.this.h.size();
          for (int i = 0; i < size; i++) {
            ((h_2.b_2) SyroTixDatabase_Impl.this.h.get(i)).a(db);
          }
        }
      }

      @Override
      public void d(z0.b_2 db) {
        // Assigned first, so it is already set when n(db) and the entries of h run.
        SyroTixDatabase_Impl.this.a = db;
        // SQLite starts every new connection with foreign key enforcement off, so this must run on
        // each open. Without it the ON DELETE CASCADE clauses in the schema never fire, and
        // deleting a Place leaves orphaned Device, Guest and PeripheralData rows.
        db.A("PRAGMA foreign_keys = ON");
        SyroTixDatabase_Impl.this.n(db);
        if (SyroTixDatabase_Impl.this.h != null) {
          final int size = SyroTixDatabase_Impl.this.h.size();
          for (int i = 0; i < size; i++) {
            ((h_2.b_2) SyroTixDatabase_Impl.this.h.get(i)).c(db);
          }
        }
      }

      @Override
      public void e(z0.b_2 db) {
      }

      @Override
      public void f(z0.b_2 db) {
        y0.c_2.a(db);
      }

      @Override
      protected void h(z0.b_2 db) {
        // The expected shape of each table is built here and compared with what is found. Any
        // difference throws and the database is not opened: a column, type, nullability, primary
        // key position, foreign key or index. Every change to the CREATE statements above has to
        // be mirrored in this method.
        final HashMap<String, f_2.a_2> _columnsPlace = new HashMap<String, f_2.a_2>(12);
        // The last argument is the column's position in the primary key, or 0 if it is not part of
        // it. Guest passes 1 for user_id and 2 for place_id, matching PRIMARY KEY(`user_id`,
        // `place_id`).
        _columnsPlace.put("placeId", new f_2.a_2("placeId", "TEXT", true, 1));
        _columnsPlace.put("networkKey", new f_2.a_2("networkKey", "TEXT", true, 0));
        _columnsPlace.put("placeName", new f_2.a_2("placeName", "TEXT", true, 0));
        _columnsPlace.put("user_type", new f_2.a_2("user_type", "TEXT", true, 0));
        _columnsPlace.put("address_line1", new f_2.a_2("address_line1", "TEXT", true, 0));
        _columnsPlace.put("address_line2", new f_2.a_2("address_line2", "TEXT", false, 0));
        _columnsPlace.put("landmark", new f_2.a_2("landmark", "TEXT", false, 0));
        _columnsPlace.put("city", new f_2.a_2("city", "TEXT", true, 0));
        _columnsPlace.put("state", new f_2.a_2("state", "TEXT", true, 0));
        _columnsPlace.put("pincode", new f_2.a_2("pincode", "TEXT", true, 0));
        _columnsPlace.put("isDefault", new f_2.a_2("isDefault", "INTEGER", true, 0));
        _columnsPlace.put("lastSyncTime", new f_2.a_2("lastSyncTime", "INTEGER", true, 0));
        final HashSet<f_2.b_2> _foreignKeysPlace = new HashSet<f_2.b_2>(0);
        final HashSet<f_2.d_2> _indicesPlace = new HashSet<f_2.d_2>(1);
        _indicesPlace.add(new f_2.d_2("index_Place_networkKey", true, Arrays.asList("networkKey")));
        final f_2 _infoPlace = new f_2("Place", _columnsPlace, _foreignKeysPlace, _indicesPlace);
        final f_2 _existingPlace = f_2.a(db, "Place");
        // The exception message carries both descriptions, so a mismatch shows which column, key
        // or index differs.
        if (!_infoPlace.equals(_existingPlace)) {
          throw new IllegalStateException("Migration didn't properly handle Place(com.dratalor.syrotix.model.Place).\n"
                  + " Expected:\n" + _infoPlace + "\n"
                  + " Found:\n" + _existingPlace);
        }
        // The initial capacity is the column count, 35 here and 12 for Place. It only sizes the
        // map, so a miscount costs a resize, not a wrong result.
        final HashMap<String, f_2.a_2> _columnsDevice = new HashMap<String, f_2.a_2>(35);
        _columnsDevice.put("deviceId", new f_2.a_2("deviceId", "INTEGER", true, 0));
        _columnsDevice.put("placeId", new f_2.a_2("placeId", "TEXT", true, 0));
        _columnsDevice.put("name", new f_2.a_2("name", "TEXT", true, 0));
        _columnsDevice.put("uuid", new f_2.a_2("uuid", "TEXT", true, 1));
        _columnsDevice.put("uuidHash", new f_2.a_2("uuidHash", "INTEGER", true, 0));
        _columnsDevice.put("modelNo", new f_2.a_2("modelNo", "TEXT", false, 0));
        _columnsDevice.put("slNo", new f_2.a_2("slNo", "TEXT", false, 0));
        _columnsDevice.put("warrantyDate", new f_2.a_2("warrantyDate", "TEXT", false, 0));
        _columnsDevice.put("pcbModelNo", new f_2.a_2("pcbModelNo", "TEXT", false, 0));
        _columnsDevice.put("pcbSlNo", new f_2.a_2("pcbSlNo", "TEXT", false, 0));
        _columnsDevice.put("pcbWarrantyDate", new f_2.a_2("pcbWarrantyDate", "TEXT", false, 0));
        _columnsDevice.put("mac", new f_2.a_2("mac", "TEXT", false, 0));
        _columnsDevice.put("firmwareVerMajor", new f_2.a_2("firmwareVerMajor", "INTEGER", true, 0));
        _columnsDevice.put("firmwareVerMinor", new f_2.a_2("firmwareVerMinor", "INTEGER", true, 0));
        _columnsDevice.put("firmwareVerRevision", new f_2.a_2("firmwareVerRevision", "INTEGER", true, 0));
        _columnsDevice.put("interfaceVer", new f_2.a_2("interfaceVer", "TEXT", false, 0));
        _columnsDevice.put("firmwareVerMajorUpdate", new f_2.a_2("firmwareVerMajorUpdate", "INTEGER", true, 0));
        _columnsDevice.put("firmwareVerMinorUpdate", new f_2.a_2("firmwareVerMinorUpdate", "INTEGER", true, 0));
        _columnsDevice.put("firmwareVerRevisionUpdate", new f_2.a_2("firmwareVerRevisionUpdate", "INTEGER", true, 0));
        _columnsDevice.put("firmwareUpdateUrl", new f_2.a_2("firmwareUpdateUrl", "TEXT", false, 0));
        _columnsDevice.put("checksum", new f_2.a_2("checksum", "TEXT", false, 0));
        _columnsDevice.put("firmwareUpdateUriLocal", new f_2.a_2("firmwareUpdateUriLocal", "TEXT", false, 0));
        _columnsDevice.put("firmwareUpdateReleaseDate", new f_2.a_2("firmwareUpdateReleaseDate", "TEXT", false, 0));
        _columnsDevice.put("firmwareUpdateReleaseNotes", new f_2.a_2("firmwareUpdateReleaseNotes", "TEXT", false, 0));
        _columnsDevice.put("cnfVersion", new f_2.a_2("cnfVersion", "INTEGER", true, 0));
        _columnsDevice.put("cnfVersionUpdate", new f_2.a_2("cnfVersionUpdate", "INTEGER", true, 0));
        _columnsDevice.put("powerState", new f_2.a_2("powerState", "INTEGER", true, 0));
        _columnsDevice.put("statusId", new f_2.a_2("statusId", "INTEGER", true, 0));
        _columnsDevice.put("timeOfAssociation", new f_2.a_2("timeOfAssociation", "TEXT", false, 0));
        _columnsDevice.put("isEnabled", new f_2.a_2("isEnabled", "INTEGER", true, 0));
        _columnsDevice.put("temperature", new f_2.a_2("temperature", "TEXT", false, 0));
        _columnsDevice.put("humidity", new f_2.a_2("humidity", "TEXT", false, 0));
        _columnsDevice.put("configData", new f_2.a_2("configData", "TEXT", false, 0));
        _columnsDevice.put("lastEOR", new f_2.a_2("lastEOR", "INTEGER", true, 0));
        _columnsDevice.put("lastSyncTime", new f_2.a_2("lastSyncTime", "INTEGER", true, 0));
        final HashSet<f_2.b_2> _foreignKeysDevice = new HashSet<f_2.b_2>(1);
        _foreignKeysDevice.add(new f_2.b_2("Place", "CASCADE", "NO ACTION",Arrays.asList("placeId"), Arrays.asList("placeId")));
        final HashSet<f_2.d_2> _indicesDevice = new HashSet<f_2.d_2>(1);
        // The index name and uniqueness flag must match the CREATE INDEX statement. Place's index
        // is unique and the others are not.
        _indicesDevice.add(new f_2.d_2("index_Device_placeId", false, Arrays.asList("placeId")));
        final f_2 _infoDevice = new f_2("Device", _columnsDevice, _foreignKeysDevice, _indicesDevice);
        final f_2 _existingDevice = f_2.a(db, "Device");
        if (!_infoDevice.equals(_existingDevice)) {
          throw new IllegalStateException("Migration didn't properly handle Device(com.dratalor.syrotix.model.Device).\n"
                  + " Expected:\n" + _infoDevice + "\n"
                  + " Found:\n" + _existingDevice);
        }
        final HashMap<String, f_2.a_2> _columnsPeripheralData = new HashMap<String, f_2.a_2>(5);
        _columnsPeripheralData.put("peripheralId", new f_2.a_2("peripheralId", "INTEGER", true, 1));
        _columnsPeripheralData.put("peripheralName", new f_2.a_2("peripheralName", "TEXT", false, 0));
        _columnsPeripheralData.put("device_uuid", new f_2.a_2("device_uuid", "TEXT", true, 0));
        _columnsPeripheralData.put("peripheralTypeId", new f_2.a_2("peripheralTypeId", "INTEGER", true, 0));
        _columnsPeripheralData.put("property", new f_2.a_2("property", "TEXT", true, 0));
        final HashSet<f_2.b_2> _foreignKeysPeripheralData = new HashSet<f_2.b_2>(1);
        // The two column lists are local then referenced, as device_uuid pointing at uuid shows.
        // They must match the FOREIGN KEY clause in the CREATE statement exactly.
        _foreignKeysPeripheralData.add(new f_2.b_2("Device", "CASCADE", "NO ACTION",Arrays.asList("device_uuid"), Arrays.asList("uuid")));
        final HashSet<f_2.d_2> _indicesPeripheralData = new HashSet<f_2.d_2>(1);
        _indicesPeripheralData.add(new f_2.d_2("index_PeripheralData_device_uuid", false, Arrays.asList("device_uuid")));
        final f_2 _infoPeripheralData = new f_2("PeripheralData", _columnsPeripheralData, _foreignKeysPeripheralData, _indicesPeripheralData);
        final f_2 _existingPeripheralData = f_2.a(db, "PeripheralData");
        if (!_infoPeripheralData.equals(_existingPeripheralData)) {
          throw new IllegalStateException("Migration didn't properly handle PeripheralData(com.dratalor.syrotix.model.PeripheralData).\n"
                  + " Expected:\n" + _infoPeripheralData + "\n"
                  + " Found:\n" + _existingPeripheralData);
        }
        final HashMap<String, f_2.a_2> _columnsUser = new HashMap<String, f_2.a_2>(13);
        _columnsUser.put("id", new f_2.a_2("id", "TEXT", true, 1));
        _columnsUser.put("phoneId", new f_2.a_2("phoneId", "TEXT", true, 0));
        _columnsUser.put("userName", new f_2.a_2("userName", "TEXT", false, 0));
        _columnsUser.put("emailId", new f_2.a_2("emailId", "TEXT", false, 0));
        _columnsUser.put("isEmailVerified", new f_2.a_2("isEmailVerified", "INTEGER", true, 0));
        _columnsUser.put("latitude", new f_2.a_2("latitude", "TEXT", false, 0));
        _columnsUser.put("longitude", new f_2.a_2("longitude", "TEXT", false, 0));
        _columnsUser.put("countryCode", new f_2.a_2("countryCode", "TEXT", false, 0));
        _columnsUser.put("phone", new f_2.a_2("phone", "TEXT", false, 0));
        _columnsUser.put("phoneModel", new f_2.a_2("phoneModel", "TEXT", false, 0));
        _columnsUser.put("appVersion", new f_2.a_2("appVersion", "TEXT", false, 0));
        _columnsUser.put("androidVersion", new f_2.a_2("androidVersion", "TEXT", false, 0));
        _columnsUser.put("lastSyncTime", new f_2.a_2("lastSyncTime", "INTEGER", true, 0));
        final HashSet<f_2.b_2> _foreignKeysUser = new HashSet<f_2.b_2>(0);
        final HashSet<f_2.d_2> _indicesUser = new HashSet<f_2.d_2>(0);
        final f_2 _infoUser = new f_2("User", _columnsUser, _foreignKeysUser, _indicesUser);
        final f_2 _existingUser = f_2.a(db, "User");
        if (!_infoUser.equals(_existingUser)) {
          throw new IllegalStateException("Migration didn't properly handle User(com.dratalor.syrotix.model.User).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
        final HashMap<String, f_2.a_2> _columnsGuest = new HashMap<String, f_2.a_2>(8);
        _columnsGuest.put("id", new f_2.a_2("id", "INTEGER", true, 0));
        _columnsGuest.put("user_id", new f_2.a_2("user_id", "TEXT", true, 1));
        _columnsGuest.put("phone", new f_2.a_2("phone", "TEXT", true, 0));
        _columnsGuest.put("countryCode", new f_2.a_2("countryCode", "TEXT", true, 0));
        _columnsGuest.put("name", new f_2.a_2("name", "TEXT", false, 0));
        _columnsGuest.put("place_id", new f_2.a_2("place_id", "TEXT", true, 2));
        _columnsGuest.put("userType", new f_2.a_2("userType", "INTEGER", true, 0));
        _columnsGuest.put("lastSyncTime", new f_2.a_2("lastSyncTime", "INTEGER", true, 0));
        final HashSet<f_2.b_2> _foreignKeysGuest = new HashSet<f_2.b_2>(1);
        _foreignKeysGuest.add(new f_2.b_2("Place", "CASCADE", "NO ACTION",Arrays.asList("place_id"), Arrays.asList("placeId")));
        final HashSet<f_2.d_2> _indicesGuest = new HashSet<f_2.d_2>(1);
        _indicesGuest.add(new f_2.d_2("index_Guest_place_id", false, Arrays.asList("place_id")));
        final f_2 _infoGuest = new f_2("Guest", _columnsGuest, _foreignKeysGuest, _indicesGuest);
        final f_2 _existingGuest = f_2.a(db, "Guest");
        if (!_infoGuest.equals(_existingGuest)) {
          throw new IllegalStateException("Migration didn't properly handle Guest(com.dratalor.syrotix.model.Guest).\n"
                  + " Expected:\n" + _infoGuest + "\n"
                  + " Found:\n" + _existingGuest);
        }
        final HashMap<String, f_2.a_2> _columnsRoutines = new HashMap<String, f_2.a_2>(21);
        _columnsRoutines.put("routineId", new f_2.a_2("routineId", "INTEGER", true, 1));
        _columnsRoutines.put("routineOnOff", new f_2.a_2("routineOnOff", "INTEGER", true, 0));
        _columnsRoutines.put("deviceId", new f_2.a_2("deviceId", "INTEGER", true, 0));
        _columnsRoutines.put("placeId", new f_2.a_2("placeId", "TEXT", true, 0));
        _columnsRoutines.put("userLabel", new f_2.a_2("userLabel", "TEXT", false, 0));
        _columnsRoutines.put("repeatMon", new f_2.a_2("repeatMon", "INTEGER", true, 0));
        _columnsRoutines.put("repeatTue", new f_2.a_2("repeatTue", "INTEGER", true, 0));
        _columnsRoutines.put("repeatWed", new f_2.a_2("repeatWed", "INTEGER", true, 0));
        _columnsRoutines.put("repeatThu", new f_2.a_2("repeatThu", "INTEGER", true, 0));
        _columnsRoutines.put("repeatFri", new f_2.a_2("repeatFri", "INTEGER", true, 0));
        _columnsRoutines.put("repeatSat", new f_2.a_2("repeatSat", "INTEGER", true, 0));
        _columnsRoutines.put("repeatSun", new f_2.a_2("repeatSun", "INTEGER", true, 0));
        _columnsRoutines.put("startTime", new f_2.a_2("startTime", "INTEGER", true, 0));
        _columnsRoutines.put("endTime", new f_2.a_2("endTime", "INTEGER", true, 0));
        _columnsRoutines.put("fanOnOff", new f_2.a_2("fanOnOff", "INTEGER", true, 0));
        _columnsRoutines.put("mode", new f_2.a_2("mode", "TEXT", true, 0));
        _columnsRoutines.put("beginSpeed", new f_2.a_2("beginSpeed", "INTEGER", true, 0));
        _columnsRoutines.put("endSpeed", new f_2.a_2("endSpeed", "INTEGER", true, 0));
        _columnsRoutines.put("lightOnOff", new f_2.a_2("lightOnOff", "INTEGER", true, 0));
        _columnsRoutines.put("lightBrightness", new f_2.a_2("lightBrightness", "INTEGER", true, 0));
        _columnsRoutines.put("lightTemp", new f_2.a_2("lightTemp", "INTEGER", true, 0));
        final HashSet<f_2.b_2> _foreignKeysRoutines = new HashSet<f_2.b_2>(0);
        final HashSet<f_2.d_2> _indicesRoutines = new HashSet<f_2.d_2>(0);
        final f_2 _infoRoutines = new f_2("Routines", _columnsRoutines, _foreignKeysRoutines, _indicesRoutines);
        final f_2 _existingRoutines = f_2.a(db, "Routines");
        if (!_infoRoutines.equals(_existingRoutines)) {
          throw new IllegalStateException("Migration didn't properly handle Routines(com.dratalor.syrotix.model.Routine).\n"
                  + " Expected:\n" + _infoRoutines + "\n"
                  + " Found:\n" + _existingRoutines);
        }
      }
    }, "1fbf8261c38e20582e986f10fa01d223", "a651681a26040fe900ecdfdf7b89db1a");
    final z0.c_2.b_2 _sqliteConfig = z0.c_2.b_2.a(configuration.b)
        .c(configuration.c).b(_openCallback).a();
    return configuration.a.a(_sqliteConfig);
  }

  @Override
  protected androidx.room.e_2 f() {
    // Both maps are empty, since the schema declares no shadow tables and no views.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These are the same six tables that are created and dropped in the open callback.
    return new androidx.room.e_2(this, _shadowTablesMap, _viewTables, "Place","Device","PeripheralData","User","Guest","Routines");
  }

  /**
   * Removes every row from all six tables in one transaction, leaving the schema in place.
   */
  @Override
  public void d() {
    super.a();
    final z0.b_2 _db = super.j().F0();
    try {
      super.c();
      // Foreign key violations are checked at commit rather than after each statement. This lets
      // the deletes below run parent-first, Place before Device and Device before PeripheralData,
      // inside one transaction.
      _db.A("PRAGMA defer_foreign_keys = TRUE");
      _db.A("DELETE FROM `Place`");
      _db.A("DELETE FROM `Device`");
      _db.A("DELETE FROM `PeripheralData`");
      _db.A("DELETE FROM `User`");
      _db.A("DELETE FROM `Guest`");
      _db.A("DELETE FROM `Routines`");
      super.s();
    } finally {
      super.h();
      // The checkpoint is run only for its effect, and its result cursor is closed at once.
      _db.I0("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.d0()) {
        // SQLite refuses VACUUM inside an open transaction. VACUUM rebuilds the file to give back
        // the space freed by the deletes.
        _db.A("VACUUM");
      }
    }
  }

  /**
   * At most one DeviceDao2 is created per database object. The unsynchronized first read avoids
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
          deviceDao = new DeviceDao2(this);
        }
        return deviceDao;
      }
    }
  }

  /**
   * Same double-checked pattern as deviceDao(), so at most one GuestDaoImpl exists per database
   * object.
   */
  @Override
  public GuestDao guestDao() {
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

  /**
   * Same double-checked pattern, creating a single PeripheralDataDaoImpl.
   */
  @Override
  public PeripheralDao peripheralDao() {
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

  /**
   * Same double-checked pattern, creating a single PlaceDaoImpl.
   */
  @Override
  public PlaceDao placeDao() {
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

  /**
   * Same double-checked pattern, creating a single UserDaoImpl.
   */
  @Override
  public UserDao userDao() {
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
