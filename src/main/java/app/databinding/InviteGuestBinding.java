/*
 * Binds an invite form whose only data-driven view, addressLabel, shows the name of the place held
 * in the view model's selectedPlace field. Every other view in the layout is located by id and
 * left untouched here. setViewModel and a change to selectedPlace set dirty bits and request a
 * rebind. executeBindings then reads viewModel.selectedPlace.get().getName() and hands the result
 * to BindingAdapters.setText, and any dirty bit makes it re-read that whole chain.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dratalor.syrotix.R;

import adapters.BindingAdapters;

public class InviteGuestBinding extends InviteUserBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewIdMap = new SparseIntArray();
    static {
        // Ids map to slots 2 to 13. Slot 0 is the root and slot 1 is addressLabel, both found by
        // tag rather than id.
        viewIdMap.put(R.id.cl_image, 2);
        viewIdMap.put(R.id.iv_place_icon, 3);
        viewIdMap.put(R.id.tv_invite_guest_title, 4);
        viewIdMap.put(R.id.tv_guest_name, 5);
        viewIdMap.put(R.id.cl_guest_phone, 6);
        viewIdMap.put(R.id.ccp, 7);
        viewIdMap.put(R.id.et_guest_phone, 8);
        viewIdMap.put(R.id.ib_contacts, 9);
        viewIdMap.put(R.id.cl_administrator, 10);
        viewIdMap.put(R.id.cb_is_admin, 11);
        viewIdMap.put(R.id.tv_info, 12);
        viewIdMap.put(R.id.bt_invite_user, 13);
    }
    // views
    @NonNull
    private final ConstraintLayout rootLayout;

    public InviteGuestBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 14 is the slot count: the root, addressLabel and the twelve id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, includes, viewIdMap));
    }
    private InviteGuestBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow InviteUserBinding's parameter order, not slot order. Several parameters
        // share a type, so a swapped slot still compiles but wires the wrong view.
        super(bindingComponent, root, 1
            , (com.dratalor.syrotix.utils.CircularProgressButton) bindings[13]
            , (android.widget.CheckBox) bindings[11]
            , (com.hbb20.CountryCodePicker) bindings[7]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[10]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (android.widget.EditText) bindings[8]
            , (android.widget.ImageButton) bindings[9]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[1]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Only the root and addressLabel carried binding tags, so only those two tags are cleared.
        this.addressLabel.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the full-rebind bit. Assigning it rather than OR-ing it also replaces the
                // all-ones start value on the first call, which comes from the constructor.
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
    public void setViewModel(@Nullable com.dratalor.syrotix.ui.viewmodel.PlaceViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // The new view model is not read until executeBindings runs.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangePlace((androidx.databinding.ObservableField<com.dratalor.syrotix.model.Place>) object, fieldId);
        }
        return false;
    }
    private boolean onChangePlace(androidx.databinding.ObservableField<com.dratalor.syrotix.model.Place> PlaceObservableField, int fieldId) {
        // A change on selectedPlace with fieldId 0 sets bit 0x1; other ids are ignored.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String placeGetName = null;
        com.dratalor.syrotix.ui.viewmodel.PlaceViewModel viewModel = this.viewModel;
        com.dratalor.syrotix.model.Place placeGet = null;
        androidx.databinding.ObservableField<com.dratalor.syrotix.model.Place> placeObservableField = null;

        if ((dirtyFlags & 0x7L) != 0) {
                if (viewModel != null) {
                    // read viewModel.selectedPlace
                    placeObservableField = viewModel.selectedPlace;
                }
                // Registering the current selectedPlace on slot 0 means a later set() on it
                // reaches onFieldChange. When the view model is null, the slot is registered with
                // null.
                updateRegistration(0, placeObservableField);


                if (placeObservableField != null) {
                    // read viewModel.selectedPlace.get()
                    placeGet = placeObservableField.get();
                }


                // Example: a null view model, an empty selectedPlace or a null Place all leave
                // placeGetName null, and null is what setText receives.
                if (placeGet != null) {
                    // read viewModel.selectedPlace.get().Name
                    placeGetName = placeGet.getName();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {
            BindingAdapters.setText(this.addressLabel, placeGetName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.selectedPlace
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
    flag mapping end*/
}
