/*
 * Binds the installation form to a ServiceViewModel and a Place. The model's list of pending
 * device serials drives a placeholder and the device list, and the place drives the address block
 * and the add/change button. Setters and list changes set bits in dirtyFlags and request a rebind.
 * executeBindings then runs only the sections whose mask matches those bits. Bit 0x1 marks a list
 * change, 0x4 the view model, 0x8 the place and 0x10 a full invalidate. So the list section tests
 * mask 0x15 and the place section tests 0x18.
 */
package app.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.model.DeviceSerial;
import com.dratalor.syrotix.model.Place;
import com.dratalor.syrotix.utils.CircularProgressButton;
import com.dratalor.syrotix.ui.viewmodel.PlaceViewModel;
import com.dratalor.syrotix.ui.viewmodel.ServiceViewModel;
import com.dratalor.syrotix.ui.viewmodel.RecyclerViewBindings;

public class InstallationFormBinding extends InstallationBinding  {

    private static final ViewDataBinding.IncludedLayouts bindingComponents =
            null;
    /**
     * Holds only slots 15 to 32. mapBindings fills slots 0 to 14 from the views the layout marks
     * for binding, and the constructor later clears the tags on those views.
     */
    private static final SparseIntArray viewIdMap =
            new SparseIntArray();
    /**
     * Holds slot 0. Unlike the other views, the superclass does not receive it, so this class
     * keeps it itself.
     */
    private final ConstraintLayout rootLayout;
    // dirty flag
    private   long dirtyFlags = -1L;

    static {
        viewIdMap.put(R.id.tb_installation, 15);
        viewIdMap.put(R.id.sv_container, 16);
        viewIdMap.put(R.id.cl_installation, 17);
        viewIdMap.put(R.id.placeholder, 18);
        viewIdMap.put(R.id.tv_user_info, 19);
        viewIdMap.put(R.id.textView18, 20);
        viewIdMap.put(R.id.cl_device_details, 21);
        viewIdMap.put(R.id.cl_devices, 22);
        viewIdMap.put(R.id.bt_add_device, 23);
        viewIdMap.put(R.id.cl_address_details_container, 24);
        viewIdMap.put(R.id.cl_address_details, 25);
        viewIdMap.put(R.id.cl_date, 26);
        viewIdMap.put(R.id.tv_installation_date, 27);
        viewIdMap.put(R.id.et_date_picker, 28);
        viewIdMap.put(R.id.tv_installation_slot, 29);
        viewIdMap.put(R.id.cl_timeslot, 30);
        viewIdMap.put(R.id.spinner, 31);
        viewIdMap.put(R.id.bt_submit, 32);
    }

    public InstallationFormBinding(DataBindingComponent  bindingComponent, View root) {
        // Needs 33 slots because the highest slot number used is 32.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 33 , bindingComponents, viewIdMap));
    }
    private InstallationFormBinding(DataBindingComponent  bindingComponent, View root, Object[] bindings) {
        // Passes 1 because a single observable is registered, the pending-serials list, as local
        // field 0 in executeBindings.
        super(bindingComponent, root, 1
                , (Button) bindings[23]
                , (Button) bindings[14]
                , (CircularProgressButton) bindings[32]
                , (ConstraintLayout) bindings[8]
                , (ConstraintLayout) bindings[25]
                , (ConstraintLayout) bindings[24]
                , (ConstraintLayout) bindings[26]
                , (ConstraintLayout) bindings[21]
                , (ConstraintLayout) bindings[22]
                , (ConstraintLayout) bindings[17]
                , (ConstraintLayout) bindings[30]
                , (TextView) bindings[28]
                , (ImageView) bindings[1]
                , (ImageView) bindings[5]
                , (ConstraintLayout) bindings[18]
                , (RecyclerView) bindings[4]
                , (Spinner) bindings[31]
                , (ScrollView) bindings[16]
                , (View) bindings[15]
                , (TextView) bindings[20]
                , (TextView) bindings[2]
                , (TextView) bindings[3]
                , (TextView) bindings[6]
                , (TextView) bindings[7]
                , (TextView) bindings[10]
                , (TextView) bindings[11]
                , (TextView) bindings[27]
                , (TextView) bindings[29]
                , (TextView) bindings[12]
                , (TextView) bindings[13]
                , (TextView) bindings[9]
                , (TextView) bindings[19]
        );
        // Clears the tags mapBindings used to find the views that expressions write to, so those
        // tags do not stay on the views.
        this.nextButton.setTag(null);
        this.ownerSection.setTag(null);
        this.iconLeft.setTag(null);
        this.iconRight.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.placeList.setTag(null);
        this.installerLabel.setTag(null);
        this.dateLabel.setTag(null);
        this.addressLabel.setTag(null);
        this.photoLabel.setTag(null);
        this.productLabel.setTag(null);
        this.serialLabel.setTag(null);
        this.statusLabel.setTag(null);
        this.timeLabel.setTag(null);
        this.nameLabel.setTag(null);
        setRootTag(root);
        // Sets 0x10, which both section masks include, so the first pass fills every bound view.
        invalidateAll();

    }


    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x10L;
        }
        requestRebind();
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onDeviceSerialsChanged((androidx.databinding.ObservableList) object, fieldId);
        }
        return false;
    }
    /**
     * Handles list callbacks for local field 0. For fieldId 0 it marks 0x1 so the next pass
     * re-reads the list and reapplies the placeholder and list bindings, and it returns true to
     * report the change.
     */
    private boolean onDeviceSerialsChanged(androidx.databinding.ObservableList<DeviceSerial> DeviceSerials, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setPlace(Place Place) {
        this.mPlace = Place;
        synchronized (this) {
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    public void setPlaceViewModel(PlaceViewModel PlaceViewModel) {
        this.mPlaceViewModel = PlaceViewModel;
    }
    @Override
    public void setViewModel(ServiceViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }



    @Override
    protected void executeBindings() {
        // Copies the flags and clears them in one locked step. A setter that runs during this pass
        // then sets fresh bits for the next pass instead of having them erased.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ServiceViewModel viewModel = this.mViewModel;
        java.lang.String OwnerSection_userName = null;
        java.lang.String OwnerSection_statusText = null;
        java.lang.String AddressView_addressLine1 = null;
        java.lang.String AddressView_getState = null;
        java.lang.String AddressView_getCity = null;
        java.lang.String AddressView_getPinCode = null;
        Place Place = this.mPlace;
        java.lang.String AddressView_addressLine2 = null;
        java.lang.String fullAddress = null;
        java.lang.String addressButtonText = null;
        Drawable addressButtonDrawable = null;

        int placeholderVisibility = 0;
        int placeDetailsVisibility = 0;
        int noPlaceVisibility = 0;
        int landmarkVisibility = 0;
        int addressLineTwoVisibility = 0;

        boolean hasDeviceSerials = false;
        androidx.databinding.ObservableList<DeviceSerial> entityList = null;

        // Runs for list changes, a view model change or a full invalidate. For example, flags 0x1
        // give 0x1 & 0x15 = 0x1.
        if((dirtyFlags & 0x15L) != 0) {



            if(viewModel != null) {
                entityList = viewModel.pendingSerials;
            }
            // Registers the current list as local field 0, so later changes to it reach
            // onFieldChange. A null list is passed when there is no view model.
            updateRegistration(0, entityList);


            // Treats a null list like an empty one. The placeholder shows for both and hides once
            // at least one serial exists.
            hasDeviceSerials = (entityList != null ? entityList.size() : 0) > 0;
            // Sets branch bits on the local copy only, so they never reach the field that
            // hasPendingBindings reads.
            if((dirtyFlags & 0x15L) != 0) {
                if(hasDeviceSerials) {
                    dirtyFlags |= 0x10000L;
                }
                else {
                    dirtyFlags |= 0x8000L;
                }
            }


            // the placeholder is hidden once device serials exist
            placeholderVisibility = hasDeviceSerials ? View.GONE : View.VISIBLE;
        }
        // Runs for a place change or a full invalidate. For example, setPlace gives 0x8 & 0x18 =
        // 0x8, while setViewModel alone gives 0.
        if((dirtyFlags & 0x18L) != 0) {



            if(Place != null) {
                AddressView_getState = Place.getState();
                OwnerSection_statusText = Place.getLandmark();
                AddressView_addressLine2 = Place.getAddressLineTwo();
                OwnerSection_userName = Place.getName();
                AddressView_addressLine1 = Place.getAddressLineOne();
                AddressView_getPinCode = Place.getPinCode();
                AddressView_getCity = Place.getCity();
            }

            // A null place leaves every address string null, so the landmark and second address
            // line count as missing as well.
            boolean placeMissing = Place == null;
            if((dirtyFlags & 0x18L) != 0) {
                if(placeMissing) {
                    dirtyFlags |= 0x40L | 0x100L | 0x400L | 0x40000L;
                }
                else {
                    dirtyFlags |= 0x20L | 0x80L | 0x200L | 0x20000L;
                }
            }

            boolean landmarkMissing = OwnerSection_statusText == null;
            boolean addressLineTwoMissing = AddressView_addressLine2 == null;

            // The details section and the no-place views are shown in opposite states, so only one
            // of them is visible at a time.
            placeDetailsVisibility = placeMissing ? View.GONE : View.VISIBLE;
            noPlaceVisibility = placeMissing ? View.VISIBLE : View.GONE;

            // the address button offers "add" without a place and "change" with one
            addressButtonDrawable = AppCompatResources.getDrawable(this.nextButton.getContext(), placeMissing ? R.drawable.ic_add_pink : R.drawable.ic_edit);
            // Takes the label from a string resource through the button's resources, in step with
            // the drawable chosen above.
            addressButtonText = this.nextButton.getResources().getString(placeMissing ? R.string.add_address : R.string.change);

            if((dirtyFlags & 0x18L) != 0) {
                if(landmarkMissing) {
                    dirtyFlags |= 0x1000L;
                }
                else {
                    dirtyFlags |= 0x800L;
                }
            }
            if((dirtyFlags & 0x18L) != 0) {
                if(addressLineTwoMissing) {
                    dirtyFlags |= 0x4000L;
                }
                else {
                    dirtyFlags |= 0x2000L;
                }
            }

            landmarkVisibility = landmarkMissing ? View.GONE : View.VISIBLE;
            addressLineTwoVisibility = addressLineTwoMissing ? View.GONE : View.VISIBLE;

            // Joins the place's city, state and pin code, for example city Pune, state MH and pin
            // 411001 give "Pune,MH, Pin: 411001". Java string concatenation writes any null part
            // as the text null.
            fullAddress = AddressView_getCity + "," + AddressView_getState + ", Pin: " + AddressView_getPinCode;
        }
        // Applies the place values computed above. It uses the same mask so views are written only
        // when their inputs may have changed.
        if((dirtyFlags & 0x18L) != 0) {

            TextViewBindingAdapter.setDrawableStart(this.nextButton, addressButtonDrawable);
            TextViewBindingAdapter.setText(this.nextButton, addressButtonText);
            this.ownerSection.setVisibility(placeDetailsVisibility);
            this.iconRight.setVisibility(noPlaceVisibility);
            this.addressLabel.setVisibility(noPlaceVisibility);
            this.photoLabel.setVisibility(noPlaceVisibility);


            // Writes address line one into productLabel and line two into serialLabel, with each
            // view's name left as it stands.
            TextViewBindingAdapter.setText(this.productLabel, AddressView_addressLine1);


            TextViewBindingAdapter.setText(this.serialLabel, AddressView_addressLine2);
            this.serialLabel.setVisibility(addressLineTwoVisibility);
            TextViewBindingAdapter.setText(this.statusLabel, OwnerSection_statusText);
            this.statusLabel.setVisibility(landmarkVisibility);
            TextViewBindingAdapter.setText(this.timeLabel, fullAddress);
            TextViewBindingAdapter.setText(this.nameLabel, OwnerSection_userName);
        }


        // Applies the list results. The same placeholderVisibility is reused for iconLeft,
        // installerLabel and dateLabel, so all three show or hide together.
        if((dirtyFlags & 0x15L) != 0) {

            this.iconLeft.setVisibility(placeholderVisibility);

            // Hands the list, possibly null, to RecyclerViewBindings.bindDeviceSerials, which
            // fills placeList.
            RecyclerViewBindings.bindDeviceSerials(this.placeList, entityList);

            this.installerLabel.setVisibility(placeholderVisibility);
            this.dateLabel.setVisibility(placeholderVisibility);
        }
    }
}
