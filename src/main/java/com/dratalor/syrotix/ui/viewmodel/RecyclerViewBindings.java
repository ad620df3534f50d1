/*
 * Static binding helpers that hand a list from a view model to a RecyclerView's adapter. Each one
 * casts the view's current adapter to one concrete adapter type and calls replaceItems. The
 * adapter must therefore already be set to that type before binding runs, or the cast fails.
 */
package com.dratalor.syrotix.ui.viewmodel;

import androidx.recyclerview.widget.RecyclerView;

import app.installation.ui.AddressAdapter;
import app.installation.ui.DeviceSerialAdapter;
import app.invite.GuestListAdapter;
import app.ui.screens.NotificationAdapter;
import app.syrotix.util.DataAdapter;

import com.dratalor.syrotix.model.Device;
import com.dratalor.syrotix.model.DeviceSerial;
import com.dratalor.syrotix.model.Guest;
import com.dratalor.syrotix.model.Notification;
import com.dratalor.syrotix.model.Place;
import com.dratalor.syrotix.ui.dashboard.DashboardAdapter;

import java.util.ArrayList;
import java.util.List;

import devices.DeviceItemAdapter;

public class RecyclerViewBindings {

    //BINDINGS FOR DEVICES
    public static void bindDevices(RecyclerView recyclerView, List<Device> items) {
        ((DashboardAdapter) recyclerView.getAdapter()).replaceItems(items);
    }

    //BINDINGS FOR PLACE
    // only places whose user type is "M" are shown
    public static void bindPlaces(RecyclerView recyclerView, List<Place> places) {
        // Builds a new filtered list instead of passing places on, so the adapter receives a
        // separate list; an empty input gives an empty adapter.
        AddressAdapter adapter = (AddressAdapter) recyclerView.getAdapter();
        List<Place> installerPlaces = new ArrayList<>();
        for (Place place : places) {
            // Example: three places whose user types are M, another value and M give the adapter
            // the first and third places, in that order.
            if (place.getUserType().equals("M"))
                installerPlaces.add(place);
        }
        adapter.replaceItems(installerPlaces);
    }

    //BINDINGS FOR DEVICE SERIALS
    public static void bindDeviceSerials(RecyclerView recyclerView, List<DeviceSerial> items) {
        ((DeviceSerialAdapter) recyclerView.getAdapter()).replaceItems(items);
    }

    //BINDINGS FOR DEVICE ITEM ADAPTERS
    public static void bindDeviceItems(RecyclerView recyclerView, List<Device> items) {
        ((DeviceItemAdapter) recyclerView.getAdapter()).replaceItems(items);
    }

    //GUESTS
    public static void bindGuests(RecyclerView recyclerView, List<Guest> items) {
        ((GuestListAdapter) recyclerView.getAdapter()).replaceItems(items);
    }

    //BINDING FOR DEVICES UPDATES
    public static void bindDeviceUpdates(RecyclerView recyclerView, List<Device> items) {
        ((DataAdapter) recyclerView.getAdapter()).replaceItems(items);
    }

    //BINDING FOR NOTIFICATIONS
    public static void bindNotifications(RecyclerView recyclerView, List<Notification> items) {
        ((NotificationAdapter) recyclerView.getAdapter()).replaceItems(items);
    }
}
