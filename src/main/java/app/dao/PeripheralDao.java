/*
 * Abstract storage for peripheral rows keyed by a device uuid, used by DeviceDao.
 */
package app.dao;

import com.dratalor.syrotix.model.PeripheralData;

import java.util.List;

public abstract class PeripheralDao {

    /**
     * Deletes first, so the uuid's previous rows are gone before the new list is inserted.
     */
    void replacePeripherals(final String uuid, final List<PeripheralData> peripherals) {
        deletePeripherals(uuid);
        insertPeripherals(peripherals);
    }

    public abstract void deletePeripherals(final String uuid);

    public abstract long[] insertPeripherals(final List<PeripheralData> peripherals);

    public abstract List<PeripheralData> getPeripherals(final String uuid);
}
