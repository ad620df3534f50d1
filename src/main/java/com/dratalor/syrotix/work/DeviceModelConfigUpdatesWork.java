/*
 * Background job that asks the device repository to refresh device model configurations. It
 * returns success when updateDeviceModelConfigs reports true and retry when it reports false.
 */
package com.dratalor.syrotix.work;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.dratalor.syrotix.data.source.local.SyroTixDatabase;

import app.syrotix.util.AppLog;

import repo.DeviceRepository;

public class DeviceModelConfigUpdatesWork extends Worker {
    private static final String TAG = DeviceModelConfigUpdatesWork.class.getSimpleName();

    private DeviceRepository repository;

    public DeviceModelConfigUpdatesWork(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        // The repository is a singleton bound to the app database, looked up once per worker
        // instance.
        repository = DeviceRepository.getInstance(SyroTixDatabase.getInstance());
    }

    @Override
    public Result doWork() {
        AppLog.debug(TAG, "Checking for Device Models Config Updates");
        boolean success = repository.updateDeviceModelConfigs();
        if (success) {
            AppLog.debug(TAG, "Checking for Devices' Model Config Updates succeeded");
            return Result.success();
        } else {
            AppLog.debug(TAG, "Checking for Devices' Model Config Updates failed");
            // Retry makes WorkManager run the job again later under its backoff policy instead of
            // marking it failed.
            return Result.retry();
        }
    }
}
