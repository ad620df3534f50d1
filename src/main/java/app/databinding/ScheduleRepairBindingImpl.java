/*
 * Locates the 20 views of a repair scheduling form (slots 0 to 19, all found by id) and passes
 * them to the superclass. It tracks no observables and writes nothing to any view, so the view
 * model set here is only stored for other code to read. Its dirty bit exists only so
 * hasPendingBindings reports true until the first pass clears it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.utils.CircularProgressButton;

public class ScheduleRepairBindingImpl extends RepairRequestBinding  {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Every view is located by id, so this table alone decides which slot, and therefore which
        // superclass field, each view lands in.
        sViewsWithIds.put(R.id.tb_repair, 1);
        sViewsWithIds.put(R.id.nsv_container, 2);
        sViewsWithIds.put(R.id.cl_repair_container, 3);
        sViewsWithIds.put(R.id.tv_repair_heading, 4);
        sViewsWithIds.put(R.id.tv_repair_subheading, 5);
        sViewsWithIds.put(R.id.tv_place, 6);
        sViewsWithIds.put(R.id.cl_place, 7);
        sViewsWithIds.put(R.id.sp_place, 8);
        sViewsWithIds.put(R.id.tv_device, 9);
        sViewsWithIds.put(R.id.cl_device, 10);
        sViewsWithIds.put(R.id.sp_device, 11);
        sViewsWithIds.put(R.id.tv_contact_number, 12);
        sViewsWithIds.put(R.id.et_number, 13);
        sViewsWithIds.put(R.id.tv_repair_date, 14);
        sViewsWithIds.put(R.id.tv_date_picker, 15);
        sViewsWithIds.put(R.id.tv_repair_slot, 16);
        sViewsWithIds.put(R.id.cl_timeslot, 17);
        sViewsWithIds.put(R.id.spinner, 18);
        sViewsWithIds.put(R.id.bt_submit, 19);
    }
    // views
    @NonNull
    private final ConstraintLayout rootLayout;

    public ScheduleRepairBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a 20-slot array; the root occupies slot 0.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }
    private ScheduleRepairBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observable slots. Arguments follow the superclass parameter order, not
        // slot order: bindings[19], the submit button, comes first.
        super(bindingComponent, root, 0
            , (CircularProgressButton) bindings[19]
            , (ConstraintLayout) bindings[10]
            , (ConstraintLayout) bindings[7]
            , (ConstraintLayout) bindings[3]
            , (ConstraintLayout) bindings[17]
            , (EditText) bindings[13]
            , (ScrollView) bindings[2]
            , (Spinner) bindings[11]
            , (Spinner) bindings[8]
            , (Spinner) bindings[18]
            , (View) bindings[1]
            , (TextView) bindings[12]
            , (TextView) bindings[15]
            , (TextView) bindings[9]
            , (TextView) bindings[6]
            , (TextView) bindings[14]
            , (TextView) bindings[4]
            , (TextView) bindings[16]
            , (TextView) bindings[5]
            );
        // The root is the one view kept here rather than passed to the superclass, and its tag is
        // cleared like the bound views'.
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    /**
     * Every bit starts set, and the invalidateAll call in the constructor then replaces the value
     * with 0x2.
     */
    private long dirtyFlags = -1L;
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x2 is the only bit this binding uses, so it simply marks a pass as pending.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observables are registered, so no field change can require a rebind.
        return false;
    }

    @Override
    public void setViewModel(@Nullable com.dratalor.syrotix.ui.viewmodel.ServiceViewModel ViewModel) {
        // Stores the model without marking dirty or requesting a rebind, because no view reads
        // from it.
        this.mViewModel = ViewModel;
    }

    @Override
    protected void executeBindings() {
        // Clears the pending bit so hasPendingBindings turns false after the first pass.
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }
}
