/*
 * Provides one shared repository over the user DAO for loading and saving the current user.
 * Asynchronous methods run the DAO on the disk-IO executor. Most of them post results to the main
 * thread, but getCurrentUserAsync calls back on the disk thread. saveUserBlocking and
 * loadCurrentUser run on the caller's thread. Successful saves and updates dispatch event code
 * 65538 to the bundle cache before the callback runs.
 */
package app.repository;

import com.dratalor.syrotix.data.source.local.SyroTixDatabase;
import com.dratalor.syrotix.model.User;
import com.dratalor.syrotix.ui.SmartHomeApp;

import app.dao.UserDao;
import api.ApiResult;
import app.syrotix.util.AppExecutors;
import app.syrotix.util.AppLog;

public class UserRepository implements ApiResult<User, Long> {

    /**
     * Volatile so that the unlocked null check sees a fully constructed repository.
     */
    private static volatile UserRepository instance;
    private UserDao userDao;
    private AppExecutors appExecutor;

    private UserRepository(AppExecutors appExecutor, SyroTixDatabase db) {
        this.appExecutor = appExecutor;
        userDao = db.userDao();
    }

    /**
     * The first call builds the repository under the class lock. Later calls return it and ignore
     * their arguments.
     */
    public static UserRepository getInstance(AppExecutors appExecutor, SyroTixDatabase db) {
        if (instance == null) {
            synchronized (UserRepository.class) {
                if (instance == null) {
                    instance = new UserRepository(appExecutor, db);
                }
            }
        }
        return instance;
    }

    /**
     * param is never read. The DAO's getUser result alone decides between onSuccess and onFailure.
     */
    public void getCurrentUser(Object param, ApiResult.ItemCallback<User> callback) {
        appExecutor.getDiskIO().execute(() -> {
            final User user = userDao.getUser();
            appExecutor.getMainThread().execute(() -> {
                if (user == null) {
                    callback.onFailure();
                } else {
                    callback.onSuccess(user);
                }
            });
        });
    }

    /**
     * Does the same reset-and-insert as saveUser, but on the caller's thread. Any exception is
     * logged and reported as false rather than thrown, and no event is dispatched.
     */
    public boolean saveUserBlocking(User user) {
        try {
            userDao.resetAndInsert(user);
            return true;
        } catch (Exception ex) {
            AppLog.error("UserDB", "Error saving user", ex);
            return false;
        }
    }

    /**
     * Calls onSuccess on the disk thread with whatever getUser returns, null included. onFailure
     * is never called.
     */
    public void getCurrentUserAsync(ApiResult.ApiCallback<User> callback) {
        appExecutor.getDiskIO().execute(() -> {
            final User loadedUser = userDao.getUser();
            callback.onSuccess(loadedUser);
        });
    }

    public User loadCurrentUser() {
        return userDao.getUser();
    }

    public void saveUser(User user, ApiResult.ApiCallback<Long> callback) {
        appExecutor.getDiskIO().execute(() -> {
            // The id stays -1 only when resetAndInsert throws, and in that case onFailure runs
            // instead.
            long id = -1;
            boolean success = true;
            try {
                id = userDao.resetAndInsert(user);
            } catch (Exception ex) {
                AppLog.error("UserDB", "Error saving user", ex);
                success = false;
            } finally {
                // Copies into final locals so the lambda can capture them. Posting from finally
                // means exactly one callback runs for either outcome.
                final long finalId = id;
                final boolean finalSuccess = success;
                appExecutor.getMainThread().execute(() -> {
                    if (finalSuccess) {
                        // The event is dispatched before onSuccess, and only on the success path.
                        SmartHomeApp.getBundleCache().dispatch(65538, null);
                        callback.onSuccess(finalId);
                    } else {
                        callback.onFailure();
                    }
                });
            }
        });
    }

    /**
     * Updates name, email, email-verified flag, country code and phone for the user id. An
     * exception or zero updated rows gives onFailure, and a positive count dispatches 65538 and
     * then reaches onSuccess.
     */
    public void updateUser(User user, ApiResult.ApiCallback<Long> callback) {
        appExecutor.getDiskIO().execute(() -> {
            long updated;
            try {
                updated = userDao.updateUser(
                        user.getId(),
                        user.getUserName(),
                        user.getEmailId(),
                        user.getIsEmailVerified(),
                        user.getCountryCode(),
                        user.getPhone());
            } catch (Exception ex) {
                appExecutor.getMainThread().execute(() -> {
                    callback.onFailure();
                });
                // The return stops the result block from also being posted, and it keeps updated
                // definitely assigned for the lambda.
                return;
            }

            appExecutor.getMainThread().execute(() -> {
                if (updated > 0) {
                    SmartHomeApp.getBundleCache().dispatch(65538, null);
                    callback.onSuccess(updated);
                } else {
                    callback.onFailure();
                }
            });
        });
    }
}
