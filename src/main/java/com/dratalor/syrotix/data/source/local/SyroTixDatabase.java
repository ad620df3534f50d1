package com.dratalor.syrotix.data.source.local;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.dratalor.syrotix.ui.SmartHomeApp;

import app.dao.DeviceDao;
import app.dao.GuestDao;
import app.dao.PeripheralDao;
import app.dao.PlaceDao;
import app.dao.UserDao;

public abstract class SyroTixDatabase extends RoomDatabase {

    private static SyroTixDatabase instance;

    private static final Object lock = new Object();

    /**
     * Does nothing if no instance exists yet; reads the field once so the check and call use one
     * reference.
     */
    public static void closeDatabase() {
        RoomDatabase current = instance;
        if (current != null) {
            current.close();
        }
    }

    /**
     * The lock ensures concurrent first callers share one instance built from the application
     * context.
     */
    public static SyroTixDatabase getInstance() {
        synchronized (lock) {
            if (instance == null)
                instance = Room.databaseBuilder(SmartHomeApp.getAppContext(), SyroTixDatabase.class, "SyroTix.db")
                        .fallbackToDestructiveMigration().build();
            return instance;
        }
    }

    public abstract DeviceDao deviceDao();

    public abstract GuestDao guestDao();

    public abstract PeripheralDao peripheralDao();

    public abstract PlaceDao placeDao();

    public abstract UserDao userDao();

    /**
     * The app state is the stored login: the User table holds exactly one row while a user is
     * logged in (UserDao.resetAndInsert), so its count is read, without a table of its own.
     */
    public UserDao appStateDao() {
        return userDao();
    }
}
