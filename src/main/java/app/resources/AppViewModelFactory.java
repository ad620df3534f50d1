/*
 * Gives screens one shared instance of each view model instead of a new one per screen. The
 * factory itself is created lazily as a process-wide singleton. create maps the requested class to
 * that view model's own getInstance and passes it the application stored by the first getInstance
 * call. A class that matches none of the five falls through to the default no-argument
 * construction.
 */
package app.resources;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.dratalor.syrotix.ui.viewmodel.DeviceDiscoveryViewModel;
import com.dratalor.syrotix.ui.viewmodel.DeviceViewModel;
import com.dratalor.syrotix.ui.viewmodel.PlaceViewModel;
import com.dratalor.syrotix.ui.viewmodel.ServiceViewModel;
import com.dratalor.syrotix.ui.viewmodel.UserAccountViewModel;

/**
 * Hands the screens the app's process-wide view models. Each of them is a singleton with a private
 * constructor, so every activity and fragment that asks gets the same instance.
 */
public class AppViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    /**
     * volatile lets a thread that reads a non-null instance outside the lock in getInstance see a
     * fully built factory.
     */
    private static volatile AppViewModelFactory instance;

    private final Application application;

    private AppViewModelFactory(Application application) {
        this.application = application;
    }

    /**
     * Only the first caller's application is kept, and later arguments are ignored. The second
     * null check inside the lock stops two racing first calls from building two factories.
     */
    public static AppViewModelFactory getInstance(Application application) {
        if (instance == null) {
            synchronized (AppViewModelFactory.class) {
                if (instance == null) {
                    instance = new AppViewModelFactory(application);
                }
            }
        }
        return instance;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom also matches when the requested class is a supertype of the view
        // model's class, so the order of the branches decides which view model a shared supertype
        // receives.
        if (modelClass.isAssignableFrom(UserAccountViewModel.class)) {
            return (T) UserAccountViewModel.getInstance(application);
        } else if (modelClass.isAssignableFrom(PlaceViewModel.class)) {
            return (T) PlaceViewModel.getInstance(application);
        } else if (modelClass.isAssignableFrom(DeviceViewModel.class)) {
            return (T) DeviceViewModel.getInstance(application);
        } else if (modelClass.isAssignableFrom(ServiceViewModel.class)) {
            return (T) ServiceViewModel.getInstance(application);
        } else if (modelClass.isAssignableFrom(DeviceDiscoveryViewModel.class)) {
            return (T) DeviceDiscoveryViewModel.getInstance(application);
        }
        // NewInstanceFactory builds the class through its public no-argument constructor.
        return super.create(modelClass);
    }
}
