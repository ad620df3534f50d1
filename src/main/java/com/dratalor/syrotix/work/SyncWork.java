/*
 * Runs the data syncer's synchronization in the background. It returns success when syncData
 * reports true and retry otherwise, so WorkManager schedules the sync again.
 */
package com.dratalor.syrotix.work;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.dratalor.syrotix.data.source.local.SyroTixDatabase;

import app.syrotix.util.AppLog;

import app.repo.DataSyncer;

public class SyncWork extends Worker {

    private static final String TAG = SyncWork.class.getSimpleName();

    private DataSyncer repository;

    public SyncWork(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        // The syncer is a singleton bound to the app database, looked up once per worker instance.
        repository = DataSyncer.getInstance(SyroTixDatabase.getInstance());
    }

    @Override
    public Result doWork() {
        AppLog.debug(TAG, "Syncing started...");
        boolean isSuccess = repository.syncData();
        if (isSuccess) {
            AppLog.debug(TAG, "Sync successful");
            return Result.success();
        } else {
            AppLog.debug(TAG, "Sync failed");
            return Result.retry();
        }
    }
}
