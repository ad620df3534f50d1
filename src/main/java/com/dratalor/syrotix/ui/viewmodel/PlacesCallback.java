/*
 * Receives the place list for PlaceViewModel. Success replaces the bound places, clears the
 * loading flag and then asks the repository, through FirstPlaceCallback, which place to select.
 * Failure empties the list and the selection.
 */
package com.dratalor.syrotix.ui.viewmodel;

import com.dratalor.syrotix.model.Place;

import java.util.List;

import api.ApiResult;

class PlacesCallback implements ApiResult.ApiListCallback<Place> {
    final PlaceViewModel viewModel;
    final boolean sendEvent;

    @Override
    public void onFailure() {
        viewModel.loadingPlaces.set(true);
        viewModel.places.clear();
        viewModel.selectedPlace.set(null);
    }

    @Override
    public void onSuccess(List<Place> data) {
        if(!viewModel.places.isEmpty()){
            viewModel.places.clear();
        }
        viewModel.loadingPlaces.set(false);
        viewModel.places.addAll(data);

        // Runs after addAll so that FirstPlaceCallback's fallback can read the first place.
        viewModel.placeRepository.observePlaces(new FirstPlaceCallback(PlacesCallback.this));
    }

    PlacesCallback(PlaceViewModel viewModel, boolean willSendEvent){
        this.viewModel = viewModel;
        this.sendEvent = willSendEvent;
    }
}
