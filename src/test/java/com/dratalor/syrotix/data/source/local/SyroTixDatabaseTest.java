/*
 * Runs one scenario against the SyroTixDatabase singleton to check its sync and delete rules. It
 * seeds a user, two places, a default flag, a device and a guest, each through its DAO's sync at
 * version 100. It then syncs version 200 with only one place and checks what survives, deletes
 * that place, and finally clears all tables.
 */
package com.dratalor.syrotix.data.source.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dratalor.syrotix.model.Device;
import com.dratalor.syrotix.model.Guest;
import com.dratalor.syrotix.model.Place;
import com.dratalor.syrotix.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class SyroTixDatabaseTest {

    /**
     * A sync updates a kept place in place (its devices, guests and default flag stay), removes a
     * dropped place with everything under it, and clearing leaves no logged-in user.
     */
    @Test
    public void syncKeepsChildrenOfKeptPlacesAndClearLogsOut() throws Exception {
        // The whole scenario runs as one task on a separate thread. get() waits for it and
        // rethrows any assertion failure wrapped in an ExecutionException, so the test still
        // fails.
        Executors.newSingleThreadExecutor().submit(() -> {
            SyroTixDatabase db = SyroTixDatabase.getInstance();
            db.clearAllTables(); // the instance outlives earlier tests in this JVM
            User user = new User();
            user.setId("u1");
            user.setPhoneId("phone");
            db.userDao().resetAndInsert(user);
            // Inserting the user makes one app-state row. The final clearAllTables must bring this
            // to 0, which is how logout is checked.
            assertEquals(1, db.appStateDao().count());

            Place home = place("p1", "k1", "Home");
            // Version 100 holds both places; home is then marked default and gets one device and
            // one owner guest.
            db.placeDao().syncPlaces(100, Arrays.asList(home, place("p2", "k2", "Office")));
            db.placeDao().setDefaultPlace(home);
            db.deviceDao().syncDevices(100, Collections.singletonList(device("p1")), db.peripheralDao());
            Guest owner = new Guest();
            owner.setUserId("u1");
            owner.setPlaceId("p1");
            owner.setPhone("9876543210");
            owner.setCountryCode("91");
            owner.setUserType('M');
            db.guestDao().syncGuests(100, Collections.singletonList(owner));

            home.setName("New home");
            home.setIsDefault(false);
            // Version 200 lists only home, so p2 goes. home's in-memory flag is false, yet
            // getDefaultPlace(true) still finds it, which shows the sync kept the stored default
            // flag rather than the incoming one.
            db.placeDao().syncPlaces(200, Collections.singletonList(home));
            assertEquals(1, db.placeDao().getAllPlaces().size());
            assertEquals("New home", db.placeDao().getDefaultPlace(true).getName());
            assertEquals(1, db.deviceDao().getDevicesByPlace("p1").size());
            assertEquals(1, db.guestDao().getGuestsByPlace("p1").size());

            // Deleting the place by id must also remove its device and guest rows.
            db.placeDao().deleteByPlaceId("p1");
            assertTrue(db.deviceDao().getAllDevices().isEmpty());
            assertTrue(db.guestDao().getGuestsByPlace("p1").isEmpty());

            db.clearAllTables();
            assertEquals(0, db.appStateDao().count());
            return null;
        }).get();
    }

    /**
     * Builds a place with a given id, key and name, user type "M", and every address field filled.
     */
    private static Place place(String id, String networkKey, String name) {
        Place place = new Place();
        place.setPlaceId(id);
        place.setNetworkKey(networkKey);
        place.setName(name);
        place.setUserType("M");
        place.setAddressLineOne("1 Street");
        place.setCity("City");
        place.setState("State");
        place.setPinCode("560001");
        return place;
    }

    /**
     * A fixed device, id 0x8001, in the given place; interfaceVer is set to null on purpose.
     */
    private static Device device(String placeId) {
        Device device = new Device();
        device.setDeviceId(0x8001);
        device.setPlaceId(placeId);
        device.setName("Fan");
        device.setUuid("uuid-1");
        device.setUuidHash(7);
        device.setStatusId(10);
        device.setInterfaceVer(null);
        return device;
    }
}
