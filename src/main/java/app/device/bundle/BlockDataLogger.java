package app.device.bundle;

import android.os.Bundle;

import app.bluetooth.Converter;
import app.reactive.Task;
import reactive.TaskEmitter;
import reactive.TaskSource;
import app.syrotix.util.AppLog;

import java.util.Arrays;

/**
 * Logs the datagram bytes and emits the source device id, 0 if that key is absent.
 */
public class BlockDataLogger implements Converter<Bundle, Integer> {
    @Override
    public Task<Integer> convert(Bundle bundle) {
        AppLog.debug("Event Command", "Block data " + Arrays.toString(bundle.getByteArray("DatagramOctets")));
        final int deviceId = bundle.getInt("DeviceIdSrc");

        return Task.create(new TaskSource<Integer>() {
            @Override
            public void subscribe(TaskEmitter<Integer> emitter) {
                emitter.onSuccess(deviceId);
            }
        });
    }
}
