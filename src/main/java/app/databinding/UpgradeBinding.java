/*
 * Holds the views of a form with two spinners, a number field and a submit button, with no
 * expressions bound to them. setViewModel only stores the view model, and executeBindings only
 * clears the pending bits, so this class writes nothing into the views.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.ui.viewmodel.ServiceViewModel;
import com.dratalor.syrotix.utils.CircularProgressButton;

public class UpgradeBinding extends UpgradeRequestFragmentBinding {

    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    private static final SparseIntArray VIEW_IDS;

    static {
        // Every slot from 1 to 16 is found by id; with the root at 0, that gives the 17 slots
        // passed to mapBindings.
        VIEW_IDS = new SparseIntArray();
        VIEW_IDS.put(R.id.tb_upgrade, 1);
        VIEW_IDS.put(R.id.nsv_container, 2);
        VIEW_IDS.put(R.id.cl_upgrade_container, 3);
        VIEW_IDS.put(R.id.tv_upgrade_heading, 4);
        VIEW_IDS.put(R.id.tv_upgrade_subheading, 5);
        VIEW_IDS.put(R.id.tv_place, 6);
        VIEW_IDS.put(R.id.cl_place, 7);
        VIEW_IDS.put(R.id.sp_place, 8);
        VIEW_IDS.put(R.id.tv_contact_number, 9);
        VIEW_IDS.put(R.id.et_number, 10);
        VIEW_IDS.put(R.id.tv_upgrade_date, 11);
        VIEW_IDS.put(R.id.tv_date_picker, 12);
        VIEW_IDS.put(R.id.tv_upgrade_slot, 13);
        VIEW_IDS.put(R.id.cl_timeslot, 14);
        VIEW_IDS.put(R.id.spinner, 15);
        VIEW_IDS.put(R.id.bt_submit, 16);
    }


    private long dirtyFlags;
    private final ConstraintLayout rootLayout;


    public UpgradeBinding(DataBindingComponent bindingComponent, View contactFragment) {
        this(bindingComponent, contactFragment, mapBindings(bindingComponent, contactFragment, 17,
                INCLUDES, VIEW_IDS));
    }

    private UpgradeBinding(DataBindingComponent bindingComponent, View contactFragment,
                           Object[] _bindings) {
        // 0 observable fields, so nothing is ever delivered to onFieldChange, which returns false.
        super(bindingComponent, contactFragment, 0,
                (CircularProgressButton) _bindings[16], (ConstraintLayout) _bindings[7],
                (ConstraintLayout) _bindings[14], (ConstraintLayout) _bindings[3],
                (EditText) _bindings[10], (ScrollView) _bindings[2],
                (Spinner) _bindings[8], (Spinner) _bindings[15], (View) _bindings[1],
                (TextView) _bindings[9], (TextView) _bindings[12], (TextView) _bindings[6],
                (TextView) _bindings[11], (TextView) _bindings[4], (TextView) _bindings[13],
                (TextView) _bindings[5]);
        this.dirtyFlags = -1L;

        this.rootLayout = (ConstraintLayout) _bindings[0];
        this.rootLayout.setTag(null);

        setRootTag(contactFragment);
        invalidateAll();
    }


    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x2 marks a full refresh; its only effect is that hasPendingBindings reports true
            // until the next executeBindings.
            this.dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return this.dirtyFlags != 0;
        }
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object _obj, int _variableId) {
        return false;
    }

    @Override
    public void setViewModel(ServiceViewModel ViewModel) {
        // Sets no dirty bit and requests no rebind, because executeBindings reads nothing from the
        // view model.
        this.viewModel = ViewModel;
    }

    @Override
    protected void executeBindings() {
        // There is nothing to apply, so the pass just clears the bits under the lock.
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }
}
