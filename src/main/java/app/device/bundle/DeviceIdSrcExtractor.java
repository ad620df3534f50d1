package app.device.bundle;

import android.os.Bundle;

import app.bluetooth.Converter;
import app.reactive.Task;
import reactive.TaskEmitter;
import reactive.TaskSource;

public class DeviceIdSrcExtractor implements Converter<Bundle, Integer> {
    @Override
    public Task<Integer> convert(Bundle bundle) {
        // Read at convert time, so later bundle changes don't alter the emitted id. A missing key
        // gives 0.
        final int deviceId = bundle.getInt("DeviceIdSrc");

        return Task.create(new TaskSource<Integer>() {
            @Override
            public void subscribe(TaskEmitter<Integer> emitter) {
                emitter.onSuccess(deviceId);
            }
        });
    }
}
