/*
 * Binds the service options screen, which has installation, repair and upgrade cards, each with a
 * button, plus a service history label. The public constructor has mapBindings fill 18 slots and
 * passes them to the superclass as typed fields. Nothing from a model is bound, so the single pass
 * after construction only clears the dirty flags.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dratalor.syrotix.R;

public class ServiceOptionsBinding extends ServiceBinding   {

    private static final ViewDataBinding.IncludedLayouts bindingComponents =
            null;
    /**
     * Holds ids for slots 1 to 17. mapBindings puts the root in slot 0, and the private
     * constructor passes it to the superclass as a ConstraintLayout.
     */
    private static final SparseIntArray viewIdMap =
            new SparseIntArray();
    // dirty flag
    private   long dirtyFlags = -1L;

    static {
        viewIdMap.put(R.id.tb_service, 1);
        viewIdMap.put(R.id.sv_container, 2);
        viewIdMap.put(R.id.cl_install_container, 3);
        viewIdMap.put(R.id.tv_install_label, 4);
        viewIdMap.put(R.id.tv_installation_Request, 5);
        viewIdMap.put(R.id.bt_installation, 6);
        viewIdMap.put(R.id.divider4, 7);
        viewIdMap.put(R.id.cl_repair_container, 8);
        viewIdMap.put(R.id.tv_repair_request, 9);
        viewIdMap.put(R.id.tv_repair_request_message, 10);
        viewIdMap.put(R.id.bt_repair, 11);
        viewIdMap.put(R.id.divider5, 12);
        viewIdMap.put(R.id.cl_upgrade_container, 13);
        viewIdMap.put(R.id.tv_upgrade_request, 14);
        viewIdMap.put(R.id.tv_upgrade_request_message, 15);
        viewIdMap.put(R.id.bt_upgrade, 16);
        viewIdMap.put(R.id.tv_service_history, 17);
    }

    public ServiceOptionsBinding(DataBindingComponent  bindingComponent, View root) {
        // Uses 18 slots, enough for the root plus the 17 mapped ids.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 18 , bindingComponents, viewIdMap));
    }
    private ServiceOptionsBinding(DataBindingComponent  bindingComponent, View root, Object[] bindings) {
        // The arguments follow the superclass parameter order. For example, the three buttons come
        // from slots 6, 11 and 16, and slot 0 is the sixth argument.
        super(bindingComponent, root, 0
                , (Button) bindings[6]
                , (Button) bindings[11]
                , (Button) bindings[16]
                , (ConstraintLayout) bindings[3]
                , (ConstraintLayout) bindings[8]
                , (ConstraintLayout) bindings[0]
                , (ConstraintLayout) bindings[13]
                , (View) bindings[7]
                , (View) bindings[12]
                , (ScrollView) bindings[2]
                , (View) bindings[1]
                , (TextView) bindings[4]
                , (TextView) bindings[5]
                , (TextView) bindings[9]
                , (TextView) bindings[10]
                , (TextView) bindings[17]
                , (TextView) bindings[14]
                , (TextView) bindings[15]
        );
        // Clears the tag mapBindings left on serviceCard3.
        this.serviceCard3.setTag(null);
        setRootTag(root);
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
            // Sets a single bit so the one pass after construction runs.
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false ;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
    }
}
