/*
 * Binds an address form to a Place in both directions and to an isValid flag. Each setter stores
 * its value, sets a dirty bit and requests a rebind. executeBindings later takes a snapshot of
 * those bits, copies the Place fields into the seven text inputs, and chooses the button text and
 * footer visibility from isValid. The seven InverseBindingListener fields work the other way: each
 * writes its edited input back into whichever Place is current. The listeners are attached only on
 * a full refresh, which the constructor starts, so the first pass hooks them up.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.model.Place;
import com.dratalor.syrotix.utils.CircularProgressButton;

public class AddPlaceFragmentBindingImpl extends AddPlaceFragmentBinding {

    /**
     * No included layouts are bound, so mapBindings receives null for them.
     */
    private static final ViewDataBinding.IncludedLayouts INCLUDES;
    private static final SparseIntArray VIEW_IDS;

    static {
        INCLUDES = null;
        // Maps view ids to slots 10 to 18 of the bindings array. Slot 0 is the root, and slots 1
        // to 9 are the tagged views the constructor casts.
        VIEW_IDS = new SparseIntArray();
        VIEW_IDS.put(R.id.tb_address, 10);
        VIEW_IDS.put(R.id.sv_container, 11);
        VIEW_IDS.put(R.id.cl_address, 12);
        VIEW_IDS.put(R.id.tv_user_info, 13);
        VIEW_IDS.put(R.id.textView18, 14);
        VIEW_IDS.put(R.id.cl_place_name, 15);
        VIEW_IDS.put(R.id.tv_place_name_label, 16);
        VIEW_IDS.put(R.id.cl_address_details, 17);
        VIEW_IDS.put(R.id.textView13, 18);
    }


    /**
     * Pending-update bits: 0x1 means isValid changed, 0x2 means place changed and 0x4 means a full
     * refresh. 0x4 is part of every mask tested in executeBindings, so a full refresh runs every
     * block. Always read and written under synchronized(this).
     */
    private long dirtyFlags;
    private final ConstraintLayout rootLayout;
    /**
     * After each edit, copies the city input's text into the current Place. With no Place set, the
     * text stays only in the view. The six listeners below do the same, each for its own input and
     * setter.
     */
    private InverseBindingListener cityWatcher = new InverseBindingListener() {

        @Override
        public void onChange() {
            String cityInputGetTextCityString = TextViewBindingAdapter.getTextString(AddPlaceFragmentBindingImpl.this.cityInput);
            Place placeAbstracts0 = AddPlaceFragmentBindingImpl.this.place;
            boolean placeNotNullBoolean012 = placeAbstracts0 != null;
            if (placeNotNullBoolean012) {
                placeAbstracts0.setCity(cityInputGetTextCityString);
            }
        }
    };
    private InverseBindingListener landmarkWatcher = new InverseBindingListener() {

        @Override
        public void onChange() {
            String landmarkInputGetTextLandmarkString = TextViewBindingAdapter.getTextString(AddPlaceFragmentBindingImpl.this.landmarkInput);
            Place placeAbstracts0 = AddPlaceFragmentBindingImpl.this.place;
            boolean placeNotNullBoolean011 = placeAbstracts0 != null;
            if (placeNotNullBoolean011) {
                placeAbstracts0.setLandmark(landmarkInputGetTextLandmarkString);
            }
        }
    };
    private InverseBindingListener addressLineOneWatcher = new InverseBindingListener() {

        @Override
        public void onChange() {
            String addressLineOneInputGetTextAddressLineString = TextViewBindingAdapter.getTextString(AddPlaceFragmentBindingImpl.this.addressInput);
            Place placeAbstracts0 = AddPlaceFragmentBindingImpl.this.place;
            boolean placeNotNullBoolean010 = placeAbstracts0 != null;
            if (placeNotNullBoolean010) {
                placeAbstracts0.setAddressLineOne(addressLineOneInputGetTextAddressLineString);
            }
        }
    };
    private InverseBindingListener addressLineTwoWatcher = new InverseBindingListener() {

        @Override
        public void onChange() {
            String addressLineTwoInputGetTextAddressLinString = TextViewBindingAdapter.getTextString(AddPlaceFragmentBindingImpl.this.addressLineTwoInput);
            Place placeAbstracts0 = AddPlaceFragmentBindingImpl.this.place;
            boolean placeNotNullBoolean09 = placeAbstracts0 != null;
            if (placeNotNullBoolean09) {
                placeAbstracts0.setAddressLineTwo(addressLineTwoInputGetTextAddressLinString);
            }
        }
    };

    private InverseBindingListener pinCodeWatcher = new InverseBindingListener() {

        @Override
        public void onChange() {
            String pinCodeInputGetTextPinCodeString = TextViewBindingAdapter.getTextString(AddPlaceFragmentBindingImpl.this.pinCodeInput);
            Place placeAbstracts0 = AddPlaceFragmentBindingImpl.this.place;
            boolean placeNotNullBoolean08 = placeAbstracts0 != null;
            if (placeNotNullBoolean08) {
                placeAbstracts0.setPinCode(pinCodeInputGetTextPinCodeString);
            }
        }
    };
    private InverseBindingListener nameWatcher = new InverseBindingListener() {

        @Override
        public void onChange() {
            String nameInputGetTextNameString = TextViewBindingAdapter.getTextString(AddPlaceFragmentBindingImpl.this.nameInput);
            Place placeAbstracts0 = AddPlaceFragmentBindingImpl.this.place;
            boolean placeNotNullBoolean07 = placeAbstracts0 != null;
            if (placeNotNullBoolean07) {
                placeAbstracts0.setName(nameInputGetTextNameString);
            }
        }
    };
    private InverseBindingListener stateWatcher = new InverseBindingListener() {

        @Override
        public void onChange() {
            String stateInputGetTextStateString = TextViewBindingAdapter.getTextString(AddPlaceFragmentBindingImpl.this.stateInput);
            Place placeAbstracts0 = AddPlaceFragmentBindingImpl.this.place;
            boolean placeNotNullBoolean06 = placeAbstracts0 != null;
            if (placeNotNullBoolean06) {
                placeAbstracts0.setState(stateInputGetTextStateString);
            }
        }
    };


    /**
     * The layout has 19 bound slots: the root, nine tagged views and the nine ids in VIEW_IDS.
     */
    public AddPlaceFragmentBindingImpl(DataBindingComponent bindingComponent, View addPlaceFragment) {
        this(bindingComponent, addPlaceFragment, mapBindings(bindingComponent, addPlaceFragment, 19,
                INCLUDES, VIEW_IDS));
    }

    private AddPlaceFragmentBindingImpl(DataBindingComponent bindingComponent, View addPlaceFragment,
                                 Object[] _bindings) {
        // Passes 0 observable fields because nothing here calls updateRegistration, which is why
        // onFieldChange always returns false. Each cast follows the slot order that mapBindings
        // filled.
        super(bindingComponent, addPlaceFragment, 0,
                (CircularProgressButton) _bindings[9], (ConstraintLayout) _bindings[12],
                (ConstraintLayout) _bindings[17], (ConstraintLayout) _bindings[15],
                (EditText) _bindings[2], (EditText) _bindings[8],
                (EditText) _bindings[3], (EditText) _bindings[4],
                (EditText) _bindings[5], (AutoCompleteTextView) _bindings[7],
                (EditText) _bindings[6], (ConstraintLayout) _bindings[1],
                (ScrollView) _bindings[11], (View) _bindings[10], (TextView) _bindings[18],
                (TextView) _bindings[14], (TextView) _bindings[16], (TextView) _bindings[13]);
        // Starts with every bit set so that hasPendingBindings is true before invalidateAll
        // narrows the bits to 0x4.
        this.dirtyFlags = -1L;

        // Each view is now held in a field, so the layout tag that located it during mapping is
        // cleared.
        this.primaryButton.setTag(null);
        this.cityInput.setTag(null);
        this.landmarkInput.setTag(null);
        this.addressInput.setTag(null);
        this.addressLineTwoInput.setTag(null);
        this.pinCodeInput.setTag(null);
        this.nameInput.setTag(null);
        this.stateInput.setTag(null);
        this.rootLayout = (ConstraintLayout) _bindings[0];
        this.rootLayout.setTag(null);
        this.footerLayout.setTag(null);

        // Stores this binding on the root view so it can be looked up from that view.
        setRootTag(addPlaceFragment);
        // Queues the first full pass, which fills the inputs and then attaches the text watchers.
        invalidateAll();
    }


    @Override
    public void invalidateAll() {
        // Assigns rather than ORs, because 0x4 alone already selects every block in
        // executeBindings.
        synchronized(this) {
            this.dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True from construction until an executeBindings pass clears the bits.
        synchronized(this) {
            return this.dirtyFlags != 0;
        }
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object _obj, int _variableId) {
        return false;
    }

    @Override
    public void setIsValid(Boolean IsValid) {
        // Views are not touched here; the new flag reaches the button and footer only when
        // executeBindings runs under bit 0x1.
        this.isValid = IsValid;
        synchronized(this) {
            this.dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public void setPlace(Place Place) {
        // The watchers read this.place at each edit, so swapping the Place retargets them at once,
        // even before the inputs are refreshed under bit 0x2.
        this.place = Place;
        synchronized(this) {
            this.dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        // Copies and clears the bits under the lock, so a setter called during this pass marks
        // work for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        Boolean isValid = this.isValid;
        String addPlaceFragmentSaveButtonTextValueString = null;
        int footerLayoutVisibility1 = 0;
        Place place = this.place;
        String placeStateString = null;
        String placeLandmarkString = null;
        String placeAddressLineTwoString = null;
        String placeNameString = null;
        String placeAddressLineOneString = null;
        String placePinCodeString = null;
        String placeCityString = null;

        // Mask 0x5 means isValid changed or a full refresh. safeUnbox turns a null isValid into
        // false. So with no flag set the button reads "Add Address" and the footer is VISIBLE;
        // with true it shows the save string and the footer is GONE.
        if ((dirtyFlags & 0x5L) != 0) {

            boolean isValidBool = ViewDataBinding.safeUnbox(isValid);
            if((dirtyFlags & 0x5L) != 0) {
                if(isValidBool) {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x20L;
                }
            }

            // read isValid ? @string/save : "Add Address"
            addPlaceFragmentSaveButtonTextValueString = isValidBool ? this.primaryButton.getResources().getString(R.string.save) : "Add Address";


            // read isValid ? View.GONE : View.VISIBLE
            footerLayoutVisibility1 = isValidBool ? View.GONE : View.VISIBLE;
        }
        // Mask 0x6 means place changed or a full refresh. With a null Place every string stays
        // null, and each input is then given null.
        if ((dirtyFlags & 0x6L) != 0) {



                if (place != null) {

                    // read place.state
                    placeStateString = place.getState();
                    // read place.landmark
                    placeLandmarkString = place.getLandmark();
                    // read place.addressLineTwo
                    placeAddressLineTwoString = place.getAddressLineTwo();
                    // read place.name
                    placeNameString = place.getName();
                    // read place.addressLineOne
                    placeAddressLineOneString = place.getAddressLineOne();
                    // read place.pinCode
                    placePinCodeString = place.getPinCode();
                    // read place.city
                    placeCityString = place.getCity();
                }


        }
        if ((dirtyFlags & 0x5L) != 0) {

            // The button and footer are written only in this second step, after the values above
            // have been computed from the snapshot.
            TextViewBindingAdapter.setText(this.primaryButton, addPlaceFragmentSaveButtonTextValueString);
            this.footerLayout.setVisibility(footerLayoutVisibility1);
        }
        if ((dirtyFlags & 0x6L) != 0) {

            // On the first pass these texts are written before the watchers are attached below, so
            // the initial fill is not echoed into the Place. On later passes an attached watcher
            // copies the written text straight back into the same Place.
            TextViewBindingAdapter.setText(this.cityInput, placeCityString);
            TextViewBindingAdapter.setText(this.landmarkInput, placeLandmarkString);
            TextViewBindingAdapter.setText(this.addressInput, placeAddressLineOneString);
            TextViewBindingAdapter.setText(this.addressLineTwoInput, placeAddressLineTwoString);
            TextViewBindingAdapter.setText(this.pinCodeInput, placePinCodeString);
            TextViewBindingAdapter.setText(this.nameInput, placeNameString);
            TextViewBindingAdapter.setText(this.stateInput, placeStateString);
        }
        if ((dirtyFlags & 0x4L) != 0) {

            // Only a full refresh attaches the watchers. The three nulls leave the before, on and
            // after text callbacks empty, so only the change listener is hooked.
            TextViewBindingAdapter.setTextWatcher(this.cityInput, null, null, null
                    , this.cityWatcher);
            TextViewBindingAdapter.setTextWatcher(this.landmarkInput, null, null, null
                    , this.landmarkWatcher);
            TextViewBindingAdapter.setTextWatcher(this.addressInput, null, null, null
                    , this.addressLineOneWatcher);
            TextViewBindingAdapter.setTextWatcher(this.addressLineTwoInput, null, null, null
                    , this.addressLineTwoWatcher);
            TextViewBindingAdapter.setTextWatcher(this.pinCodeInput, null, null, null
                    , this.pinCodeWatcher);
            TextViewBindingAdapter.setTextWatcher(this.nameInput, null, null, null
                    , this.nameWatcher);
            TextViewBindingAdapter.setTextWatcher(this.stateInput, null, null, null
                    , this.stateWatcher);
        }
    }

}
