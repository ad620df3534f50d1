/*
 * Keeps the user's places, the selected place and its guests as observable state in a single
 * app-wide view model. Loading runs from syncPlaces to PlacesCallback, which fills places, then to
 * FirstPlaceCallback, which calls storePlace to select one place and to save and cache it. Create,
 * edit, invite, leave and remove calls go to PlaceRepository and report through snackbars and the
 * savingPlace and inviting flags. Between onStart and onStop it listens on the app's bundle event
 * stream, where certain codes trigger a re-sync, a guest refresh or a re-cache.
 */
package com.dratalor.syrotix.ui.viewmodel;

import android.app.Application;
import android.os.Bundle;

import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableList;

import app.syrotix.util.AppLog;
import app.syrotix.util.AppUtils;
import app.repo.PlaceRepository;

import com.dratalor.syrotix.data.source.remote.requestpojo.InviteUserApi;
import com.dratalor.syrotix.data.source.remote.requestpojo.PlaceApi;
import com.dratalor.syrotix.model.Guest;
import com.dratalor.syrotix.model.Place;
import com.dratalor.syrotix.ui.SmartHomeApp;

import api.ApiResult;
import bus.BusEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Singleton Place ViewModel
 */
public class PlaceViewModel extends BaseViewModel{

    private static String TAG = "j";

    private static volatile PlaceViewModel INSTANCE;

   PlaceRepository placeRepository;

   public ObservableList<Place> places = new ObservableArrayList<>();

   public ObservableField<Place> selectedPlace = new ObservableField<>();

   public ObservableList<Guest> guests = new ObservableArrayList<>();

   public ObservableBoolean inviting = new ObservableBoolean(false);

   public ObservableBoolean savingPlace = new ObservableBoolean(false);

   public ObservableBoolean loadingPlaces = new ObservableBoolean(false);

    private Disposable subscription;

    /**
     * Double-checked singleton: volatile makes the instance built inside the lock visible to
     * threads that skip the lock. Once the instance exists, the application passed on later calls
     * is ignored.
     */
    public static PlaceViewModel getInstance(Application application){
        if(INSTANCE == null){
            synchronized (PlaceViewModel.class){
                if(INSTANCE == null){
                    INSTANCE = new PlaceViewModel(application);
                }
            }
        }
        return INSTANCE;
    }

    private PlaceViewModel(Application application){
        super(application);
        // Starts a forced sync at construction; this relies on placeRepository having been set through
        // createRepository.
        syncPlaces(true);
    }

    @Override
    public PlaceRepository createRepository() {
       // Stores the repository in the field as well as returning it, since the other methods read
       // placeRepository directly.
       return placeRepository = PlaceRepository.getInstance(database);
    }
    @Override
    public void onStart() {
        super.onStart();
       // Events are received on an io thread and handled on the main thread, so handleEvent can
       // update bound fields.
       subscription = SmartHomeApp.getBundleCache().getEvents()
               .subscribeOn(Schedulers.io())
               .observeOn(AndroidSchedulers.mainThread())
               .subscribe(this::handleEvent);
    }

    @Override
    public void onStop() {
        super.onStop();
        if(subscription != null && !subscription.isDisposed())
            subscription.dispose();
    }

    /**
     * Requires address line one, city, state and pin code; name, line two and landmark may be
     * null. On success the new place becomes the selected one, and storePlace dispatches an update
     * event.
     */
    public void createPlace(Place newPlace){
       if(newPlace != null && newPlace.getAddressLineOne()!= null &&
               newPlace.getCity()!= null && newPlace.getState()!= null
               && newPlace.getPinCode()!= null){
           placeRepository.addPlace(new PlaceApi(newPlace.getName(),newPlace.getAddressLineOne(),newPlace
                           .getAddressLineTwo(),newPlace.getLandmark(),newPlace.getCity(),
                   newPlace.getState(),newPlace.getPinCode())
                   , new ApiResult.ApiCallback<Place>() {
                       @Override
                       public void onFailure() {
                           // set(false) does not notify when the flag is already false, so
                           // notifyChange forces observers to see each failure.
                           savingPlace.set(false);
                           savingPlace.notifyChange();
                           AppUtils.showSnackbar("Failed to create place");
                       }

                       @Override
                       public void onSuccess(Place data) {
                           storePlace(data ,true);
                           savingPlace.set(true);
                           AppUtils.showSnackbar("Create Place Successful");
                       }
                   });
       }else {
           AppUtils.showSnackbar("Please Enter Correct Details");
       }
    }

    /**
     * After the same field checks as createPlace, sends the edit with the place id through
     * setDefaultPlace. Success only sets savingPlace and leaves the selected place and the list
     * untouched.
     */
    public void editPlace(Place editedPlace){
        if(editedPlace != null && editedPlace.getAddressLineOne()!= null &&
                editedPlace.getCity()!= null && editedPlace.getState()!= null && editedPlace.getPinCode() != null){
            placeRepository.setDefaultPlace(new PlaceApi(
                            editedPlace.getName(),editedPlace.getAddressLineOne(),editedPlace.getAddressLineTwo(),
                            editedPlace.getLandmark(),editedPlace.getCity(), editedPlace.getState(),editedPlace.getPinCode())
                    , editedPlace.getPlaceId(), new ApiResult.ApiCallback<Place>() {
                        @Override
                        public void onFailure() {
                            savingPlace.set(false);
                            savingPlace.notifyChange();
                            AppUtils.showSnackbar("Failed to Edit place: " + editedPlace.getName());
                        }

                        @Override
                        public void onSuccess(Place data) {
                            savingPlace.set(true);
                            AppUtils.showSnackbar("Edit Place Successful");
                        }
                    });
        }else{
            AppUtils.showSnackbar("Please Enter Correct Details");
        }
    }

    /**
     * Does nothing unless forced is true and a place is selected. The callback replaces the guest
     * list with the returned guests, and a failure empties it.
     */
    public void refreshGuests(boolean forced){
        Place place = selectedPlace.get();
        if(forced && place != null){
            placeRepository.getGuests(place.getPlaceId(), new ApiResult.ApiListCallback<Guest>() {
                @Override
                public void onSuccess(List<Guest> data) {
                    if(!guests.isEmpty()) {
                        guests.clear();
                    }
                    if(!data.isEmpty()){
                        guests.addAll(data);
                    }
                }

                @Override
                public void onFailure() {
                    guests.clear();
                }
            });
        }
    }

    /**
     * Code 65534 re-caches the selected place and logs any exception. Codes 65539 and 65537
     * re-sync places and refresh guests: 65539 always forces, while 65537 forces only when its
     * bundle has login_sync true. So 65537 with no bundle syncs with false, and storePlace later
     * dispatches no event.
     */
    void handleEvent(BusEvent<Integer, Bundle> event){
        if(event.code == 65534) {
            try {
                if (selectedPlace.get() != null)
                    deviceRepository.cachePlace(selectedPlace.get());
            }catch (Exception e){
                AppLog.debug(TAG,e.getMessage());
            }
        }else if(event.code == 65539 || event.code == 65537) {
            boolean willForceSync = false;
            if(event.code == 65537 && event.data != null) willForceSync = event.data.getBoolean("login_sync");
            syncPlaces(event.code == 65539 || willForceSync);
            refreshGuests(true);
        }
    }

    /**
     * The place is selected, saved and cached before event 65531 is dispatched, so listeners of
     * that event already see the new place.
     */
    public void storePlace(Place place, boolean updateCached){
        selectedPlace.set(place);
        placeRepository.savePlace(place);
        deviceRepository.cachePlace(place);

        if(updateCached){
            SmartHomeApp.getBundleCache().dispatch(65531, null);
        }
    }

    /**
     * Re-reads the stored places and selects the active one (else the first), as at construction.
     */
    public void loadPlaces(){
        syncPlaces(true);
    }

    /**
     * updateCache travels as PlacesCallback.sendEvent into FirstPlaceCallback and ends up as
     * storePlace's updateCached argument.
     */
    private void syncPlaces(boolean updateCache){
        placeRepository.getPlaces(new PlacesCallback(this, updateCache));
    }

    /**
     * Success refreshes the guest list for the selected place before setting inviting; failure
     * shows a snackbar and forces a change notification, as in createPlace.
     */
    public void inviteGuest(String phone, String name, InviteUserApi invite){
        placeRepository.inviteGuest(phone, name, invite, new ApiResult.ApiCallback<Guest>() {
            @Override
            public void onFailure() {
                AppUtils.showSnackbar("Invite Unscucessful \nPlease Try again!!");
                inviting.set(false);
                inviting.notifyChange();
            }

            @Override
            public void onSuccess(Guest data) {
                refreshGuests(true);
                inviting.set(true);
            }
        });

    }

    /**
     * Shows the outcome, then forwards it to the caller's callback on both paths.
     */
    public void leavePlace(Place place, ApiResult.ApiCallback<Void> callback){
        placeRepository.removePlace(place, new ApiResult.ApiCallback<Void>() {
            @Override
            public void onFailure() {
                AppUtils.showSnackbar("Failed to leave place: " + place.getName());
                callback.onFailure();
            }

            @Override
            public void onSuccess(Void data) {
                AppUtils.showSnackbar("Left Place: " + place.getName());
                callback.onSuccess(null);
            }
        });
    }

    /**
     * Failure is ignored; success names the removed guest's phone and reloads the guest list.
     */
    public void removeGuest(Guest g){
        placeRepository.removeGuest(g, new ApiResult.ApiCallback<Guest>() {
            @Override
            public void onFailure() {

            }

            @Override
            public void onSuccess(Guest data) {
                AppUtils.showSnackbar(data.getPhone() + " removed successfully");
                refreshGuests(true);
            }
        });
    }

}
