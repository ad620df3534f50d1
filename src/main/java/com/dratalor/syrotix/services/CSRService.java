/*
 * Disconnects the mesh connection from its bridge when the user removes the app's task, then stops
 * itself. The connection comes from the repository of the provider returned for key 1.
 */
package com.dratalor.syrotix.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.bluetooth.MeshConnectionThread;

import app.syrotix.util.AppLog;

import repository.RepositoryFactory;
import repository.RepositoryProvider;

/**
 * Disconnects from the mesh bridge when the app is removed from the recent tasks.
 */

public class CSRService extends Service {

    public static String TAG = "CSRService";

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        AppLog.debug(TAG,"APP REMOVED FROM BACKGROUND");

        RepositoryProvider rp = (RepositoryProvider) RepositoryFactory.getProvider(1);

        // If the provider or its repository is null, no disconnect happens, but the service still
        // stops.
        if(rp != null) {
            MeshConnectionThread meshConnection = (MeshConnectionThread) rp.getRepository();
            if(meshConnection != null) {
                meshConnection.disconnectFromBridge();
            }
        }
        //Stop service once it finishes its task
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY: the system does not recreate this service after its process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }
}
