/*
 * Fetches the current user's notifications and publishes whether any exist through the app's
 * bundle cache. With no stored user the work fails permanently. A response whose body status is
 * HTTP 200 ends in success, while any other response or an IOException ends in retry.
 */
package com.dratalor.syrotix.work;

import android.content.Context;
import android.os.Bundle;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.dratalor.syrotix.data.source.local.SyroTixDatabase;
import com.dratalor.syrotix.data.source.remote.responsepojo.ApiResponse;
import com.dratalor.syrotix.model.Notification;
import com.dratalor.syrotix.model.User;
import com.dratalor.syrotix.ui.SmartHomeApp;

import app.syrotix.util.AppExecutors;
import app.syrotix.util.AppLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

import app.repository.UserRepository;

import app.network.ApiServiceProvider;

import retrofit2.Response;

public class NotificationsWork extends Worker {

    private static final String TAG = NotificationsWork.class.getSimpleName();

    private UserRepository repository;

    public NotificationsWork(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        repository = UserRepository.getInstance(AppExecutors.getInstance(), SyroTixDatabase.getInstance());
    }

    @Override
    public Result doWork() {
        User user = repository.loadCurrentUser();
        if (user == null) {
            // Failure, unlike retry, tells WorkManager not to run this job again.
            return Result.failure();
        }

        try {
            // The request runs synchronously on the worker thread, keyed by the user's id.
            Response<ApiResponse<List<Notification>>> response = ApiServiceProvider.getService()
                    .getNotifications(user.getId())
                    .execute();
            if (response.isSuccessful()) {
                ApiResponse<List<Notification>> apiResponse = response.body();
                // Both the HTTP response and the status inside the body must indicate success. A
                // null body or any other status falls through to retry.
                if (apiResponse != null && apiResponse.status == HttpURLConnection.HTTP_OK) {
                    // A null result still counts as success but dispatches nothing.
                    if (apiResponse.result != null) {
                        Bundle bundle = new Bundle();
                        // The flag is true when at least one notification came back. An empty list
                        // sends false under event 65536.
                        bundle.putBoolean("notificationsAvailable", apiResponse.result.size() > 0);
                        SmartHomeApp.getBundleCache().dispatch(65536, bundle);
                    }
                    return Result.success();
                }
            }
        } catch (IOException e) {
            AppLog.error(TAG, "Error fetching notifications, ", e);
        }

        return Result.retry();
    }
}
