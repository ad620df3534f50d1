/*
 * Chooses which place to select once the list has loaded: the place the repository reports, if it
 * is not null, else the view model's first place. Either way it passes on the parent's event flag.
 */
package com.dratalor.syrotix.ui.viewmodel;

import com.dratalor.syrotix.model.Place;

import api.ApiResult;

class FirstPlaceCallback implements ApiResult.LoadCallback<Place> {

    final PlacesCallback parent;
    FirstPlaceCallback(PlacesCallback parent){
        this.parent = parent;
    }
    @Override
    public void onFailure() {
        //just pick first from the list
        parent.viewModel.storePlace(parent.viewModel.places.get(0), parent.sendEvent);
    }

    @Override
    public void onSuccess(Place data) {
        if(data != null) {
            parent.viewModel.storePlace(data, parent.sendEvent);
        }
    }
}
