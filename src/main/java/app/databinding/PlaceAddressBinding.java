/*
 * Concrete binding for a place item layout: it locates the views, then fills four text views from
 * a Place's address fields and hides the optional lines that are missing. setPlace stores the
 * place, marks it dirty and queues a rebind. executeBindings takes and clears the dirty bits under
 * the object lock and reads every address field once. It writes text and visibility only when the
 * place bit or a full refresh is pending.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.model.Place;

public class PlaceAddressBinding extends PlaceItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Views with ids but no expressions get slots 5 to 7. Slots 1 to 4 are the
        // expression-bound text views, found through their tags, and slot 0 is the root.
        sViewsWithIds.put(R.id.rb_address, 5);
        sViewsWithIds.put(R.id.tv_place_name, 6);
        sViewsWithIds.put(R.id.bt_edit_address, 7);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    private long mDirtyFlags = -1L;

    public PlaceAddressBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Eight slots cover the root plus the seven views passed to the superclass.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private PlaceAddressBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[7]
            , (android.widget.RadioButton) bindings[5]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[6]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Resets the tags of the root and the four bound text views to null once they have been
        // found.
        this.nameText.setTag(null);
        this.addressText.setTag(null);
        this.cityText.setTag(null);
        this.stateText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 requests a full refresh; together with the place bit 0x2 it makes up the 0x6
                // mask that executeBindings tests.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setPlace(@Nullable Place Place) {
        // Keeps the reference as given, then sets bit 0x2 and notifies observers before queuing
        // the rebind.
        this.selectedPlace = Place;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Place place = this.selectedPlace;
        // field place.state
        java.lang.String placeState = null;
        // field place.landmark
        java.lang.String placeLandmark = null;
        // field place.city
        java.lang.String placeCity = null;
        // field place.addressLineOne
        java.lang.String placeAddressLineOne = null;
        // field place.pinCode
        java.lang.String placePinCode = null;
        // field place.addressLineTwo
        java.lang.String placeAddressLineTwo = null;
        // field place.city + "," + place.state + ", Pin: " + place.pinCode
        java.lang.String placeCityStatePin = null;
        // field place.addressLineTwo == null ? View.GONE : View.VISIBLE
        int placeAddressLineTwoVisibility = 0;
        // field place.landmark == null ? View.GONE : View.VISIBLE
        int placeLandmarkVisibility = 0;

        if ((dirtyFlags & 0x6L) != 0) {

                // With a null place every field stays null, so the views for address line two and
                // the landmark are both hidden.
                if (place != null) {
                    // read place.state
                    placeState = place.getState();
                    // read place.landmark
                    placeLandmark = place.getLandmark();
                    // read place.addressLineOne
                    placeAddressLineOne = place.getAddressLineOne();
                    // read place.pinCode
                    placePinCode = place.getPinCode();
                    // read place.city
                    placeCity = place.getCity();
                    // read place.addressLineTwo
                    placeAddressLineTwo = place.getAddressLineTwo();
                }

                boolean placeLandmarkIsNull = placeLandmark == null;
                boolean placeAddressLineTwoIsNull = placeAddressLineTwo == null;
            if((dirtyFlags & 0x6L) != 0) {
                if(placeLandmarkIsNull) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
            if((dirtyFlags & 0x6L) != 0) {
                if(placeAddressLineTwoIsNull) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }

                // A null landmark or second address line makes its view GONE, so no empty line is
                // left. Any non-null value keeps the view VISIBLE.
                placeLandmarkVisibility = placeLandmarkIsNull ? View.GONE : View.VISIBLE;
                placeAddressLineTwoVisibility = placeAddressLineTwoIsNull ? View.GONE : View.VISIBLE;
                // For example, city Springfield, state IL and pin 62701 give Springfield,IL, Pin:
                // 62701, with no space after the first comma.
                placeCityStatePin = placeCity + "," + placeState + ", Pin: " + placePinCode;
        }
        if ((dirtyFlags & 0x6L) != 0) {
            // Text is assigned by field, not by view name: nameText gets address line one,
            // addressText line two, cityText the landmark, and stateText the combined city, state
            // and pin. TextViewBindingAdapter.setText leaves a view untouched when its text has
            // not changed.
            TextViewBindingAdapter.setText(this.nameText, placeAddressLineOne);
            TextViewBindingAdapter.setText(this.addressText, placeAddressLineTwo);
            this.addressText.setVisibility(placeAddressLineTwoVisibility);
            TextViewBindingAdapter.setText(this.cityText, placeLandmark);
            this.cityText.setVisibility(placeLandmarkVisibility);
            TextViewBindingAdapter.setText(this.stateText, placeCityStatePin);
        }
    }
}
