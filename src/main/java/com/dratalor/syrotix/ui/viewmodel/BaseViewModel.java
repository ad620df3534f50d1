/*
 * Base view model that gathers shared state for the screens: an observable UI state, the local
 * database singleton, a mesh connection object and a subclass-built repository, all set up in the
 * constructor. It also holds class-wide lookup tables that map integer message types to Converter
 * handlers and four-character codes to PeripheralHandler instances, plus a random four-byte nonce.
 * sendToggle pushes a two-byte frame into MeshDataQueue, and updateDevice passes a device to the
 * connection object. onStart and onStop are empty hooks for subclasses.
 */
package com.dratalor.syrotix.ui.viewmodel;

import android.app.Application;

import androidx.databinding.ObservableField;
import androidx.lifecycle.AndroidViewModel;

import app.bluetooth.Converter;
import app.bluetooth.MeshConnectionThread;
import connection.ConnectionState;
import api.ApiResult;
import repository.RepositoryFactory;
import repository.RepositoryProvider;
import app.device.bundle.AssociationBundleMapper;
import app.device.bundle.AssociationDeviceMapper;
import app.device.bundle.BlockDataLogger;
import app.device.bundle.ByteDataLogger;
import app.device.bundle.DeviceIdSrcExtractor;
import app.device.bundle.DeviceIdUpdater;
import app.device.bundle.DeviceUuidUpdater;
import app.device.bundle.DisconnectHandler;
import app.device.bundle.MessageTimeoutLogger;
import app.device.bundle.StreamDataLogger;
import app.mesh.MeshDataQueue;
import app.syrotix.util.AppLog;
import app.syrotix.util.PeripheralHandler;
import app.peripheral.BreezeController;
import app.peripheral.LightPeripheralHandler;
import app.peripheral.PeripheralController;
import app.peripheral.ProcessorE;
import app.peripheral.StubPeripheral;

import com.dratalor.syrotix.data.source.local.SyroTixDatabase;
import com.dratalor.syrotix.model.Device;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Base class for all view models.
 */

public abstract class BaseViewModel extends AndroidViewModel {

    private ApiResult repository;
    protected final SyroTixDatabase database;
    /**
     * Starts with no value set, so bindings read null until a subclass sets a ResultState.
     */
    public ObservableField<ConnectionState.ResultState> uiState;

    private static final String logTag = BaseViewModel.class.getSimpleName();
    public MeshConnectionThread deviceRepository;

    /**
     * Package-private, so only subclasses in this package can be built on it.
     */
    BaseViewModel(Application application) {
        super(application);
        uiState = new ObservableField<>();
        // Provider lookup uses a fixed index, and the result is cast without a type check, so a
        // provider of another type throws ClassCastException here.
        RepositoryProvider provider = (RepositoryProvider) RepositoryFactory.getProvider(1);
        // Stays null when the factory returns no provider, and every later use of the field
        // depends on that outcome.
        deviceRepository = provider != null ? (MeshConnectionThread) provider.getRepository() : null;
        database = SyroTixDatabase.getInstance();
        // The subclass override runs while the base constructor is still running, before the
        // subclass's own field initializers, so an implementation must not read subclass fields.
        repository = this.createRepository();
        AppLog.debug(logTag,"Repo is null. Init repo " + this.getClass().getSimpleName());
    }

    /**
     * The result is stored as a plain ApiResult, so the generic type only matters to callers that
     * invoke this method directly.
     */
    public abstract <T extends ApiResult> T createRepository();

    public void sendToggle(final boolean on) {
        // Builds a two-byte payload: a fixed first byte, then 1 for on or 0 for off.
        // sendToggle(true) enqueues {0x8c, 0x01}, and sendToggle(false) enqueues {0x8c, 0x00},
        // with the other arguments fixed.
        MeshDataQueue.enqueue(0, new byte[]{(byte)0x8c, (byte)(on ? 1 : 0)}, false,9);
    }

    public void onStart() {

    }

    public void onStop() {

    }

    public void updateDevice(Device device) {
        // Requires deviceRepository to be non-null, which holds only when the constructor found a
        // provider.
        deviceRepository.connectDevice(device);
    }

    // Handlers keyed by message type; a null entry means the type has no handler.
    final static Map<Integer, Converter> commandHandlers = new HashMap<>();
    static {
        // Map.get returns null for both a null entry and a missing key, so a caller using get
        // cannot tell them apart; containsKey makes that distinction.
        commandHandlers.put(0, null);
        commandHandlers.put(1, null);
        commandHandlers.put(2, null);
        commandHandlers.put(3, null);
        commandHandlers.put(4, null);
        commandHandlers.put(5, null);
        commandHandlers.put(6, new DisconnectHandler());
        commandHandlers.put(7, null);


        // Keys fall in three bands, 0 to 7, 100 to 108 and 200 to 267, and an integer between
        // bands is simply absent from the map.
        commandHandlers.put(100, new AssociationDeviceMapper());
        commandHandlers.put(101, new DeviceUuidUpdater());
        commandHandlers.put(102, new DeviceIdUpdater());
        commandHandlers.put(103, null);
        commandHandlers.put(104, null);
        commandHandlers.put(105, null);
        commandHandlers.put(106, null);
        commandHandlers.put(107, null);
        commandHandlers.put(108, null);

        commandHandlers.put(0, null);
        commandHandlers.put(1, null);
        commandHandlers.put(2, null);
        commandHandlers.put(3, null);
        commandHandlers.put(4, null);
        commandHandlers.put(200, null);
        commandHandlers.put(201, new MessageTimeoutLogger());
        commandHandlers.put(202, null);
        commandHandlers.put(203, null);
        commandHandlers.put(204, null);
        commandHandlers.put(205, null);
        commandHandlers.put(206, null);
        commandHandlers.put(207, null);
        commandHandlers.put(208, null);
        commandHandlers.put(209, null);
        commandHandlers.put(210, null);
        commandHandlers.put(211, null);
        commandHandlers.put(212, new ByteDataLogger());
        commandHandlers.put(213, new StreamDataLogger());
        commandHandlers.put(214, new BlockDataLogger());
        commandHandlers.put(215, null);
        commandHandlers.put(216, new AssociationBundleMapper());
        commandHandlers.put(217, null);
        commandHandlers.put(218, null);
        commandHandlers.put(219, null);
        commandHandlers.put(220, null);
        commandHandlers.put(221, null);
        commandHandlers.put(222, null);
        
        
        commandHandlers.put(223, null);
        commandHandlers.put(224, null);
        commandHandlers.put(225, null);
        commandHandlers.put(226, null);
        commandHandlers.put(227, null);
        commandHandlers.put(228, null);
        commandHandlers.put(229, null);
        commandHandlers.put(230, null);
        commandHandlers.put(231, null);
        commandHandlers.put(232, null);
        commandHandlers.put(233, null);
        commandHandlers.put(234, null);
        commandHandlers.put(235, null);
        commandHandlers.put(236, null);
        commandHandlers.put(237, null);
        commandHandlers.put(238, null);
        commandHandlers.put(239, null);
        commandHandlers.put(240, null);
        commandHandlers.put(241, null);
        commandHandlers.put(242, null);
        commandHandlers.put(243, null);
        commandHandlers.put(244, null);
        commandHandlers.put(245, null);
        commandHandlers.put(246, null);
        commandHandlers.put(247, null);
        commandHandlers.put(248, null);
        // Keys 249 and 251 each hold their own DeviceIdSrcExtractor instance, not one shared
        // object.
        commandHandlers.put(249, new DeviceIdSrcExtractor());
        commandHandlers.put(250, null);
        commandHandlers.put(251, new DeviceIdSrcExtractor());
        commandHandlers.put(252, null);

        commandHandlers.put(253, null);
        commandHandlers.put(254, null);
        commandHandlers.put(255, null);
        commandHandlers.put(256, null);
        commandHandlers.put(257, null);
        commandHandlers.put(258, null);
        commandHandlers.put(259, null);
        commandHandlers.put(260, null);
        commandHandlers.put(261, null);
        commandHandlers.put(262, null);
        commandHandlers.put(263, null);
        commandHandlers.put(264, null);
        commandHandlers.put(265, null);
        commandHandlers.put(266, null);
        commandHandlers.put(267, null);
    }

    /**
     * Public, static and mutable, so any code can add or replace handlers, and every instance sees
     * the same map.
     */
    public final static Map<String, PeripheralHandler> codeProcessors = new HashMap<>();
    static {
        // Keys are four-character strings compared exactly by String.equals, so a lookup must
        // match the same letter case.
        codeProcessors.put("0009", new PeripheralController());
        codeProcessors.put("000A", new BreezeController());
        codeProcessors.put("000B", new LightPeripheralHandler());
        codeProcessors.put("000C", new StubPeripheral());
        codeProcessors.put("000D", new ProcessorE());
    }


    /**
     * Public and static, so one array is shared by all instances and any caller can overwrite its
     * bytes; it is filled once when the class is initialized, not per view model.
     */
    public static byte[] nonce = new byte[4];
    static {
        // new random bytes on every class initialization
        new Random().nextBytes(nonce);
    }

}
