/*
 * Binds a contact form layout that has no data variables: every child view is found by id and
 * nothing is written to the views. The constructor maps eleven child views into slots 1 to 11,
 * clears the root's tag and flags a rebind. executeBindings does no more than clear the dirty
 * flags, so hasPendingBindings is true only between a flagging call and the next pass.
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

public class TalkToUsBindingImpl extends TalkToUsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewIdMap = new SparseIntArray();
    static {
        viewIdMap.put(R.id.tb_talk_to_us, 1);
        viewIdMap.put(R.id.nsv_container, 2);
        viewIdMap.put(R.id.cl_talk_container, 3);
        viewIdMap.put(R.id.tv_tlk_heading, 4);
        viewIdMap.put(R.id.tv_talk_subheading, 5);
        viewIdMap.put(R.id.tv_subject_label, 6);
        viewIdMap.put(R.id.et_subject, 7);
        viewIdMap.put(R.id.tv_message_label, 8);
        viewIdMap.put(R.id.et_message, 9);
        viewIdMap.put(R.id.tv_char_remaining, 10);
        viewIdMap.put(R.id.bt_submit, 11);
    }
    // views
    @NonNull
    private final ConstraintLayout rootLayout;

    public TalkToUsBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 12 slots: the root at 0 plus the eleven ids in viewIdMap.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, includes, viewIdMap));
    }
    private TalkToUsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 observable slots, which is why onFieldChange has no case to handle and always returns
        // false.
        super(bindingComponent, root, 0
            , (com.dratalor.syrotix.utils.CircularProgressButton) bindings[11]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (android.widget.EditText) bindings[9]
            , (android.widget.EditText) bindings[7]
            , (android.widget.ScrollView) bindings[2]
            , (android.view.View) bindings[1]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[4]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the only bit set here. No view depends on it; it only keeps
                // hasPendingBindings true until executeBindings clears it.
                mDirtyFlags = 0x2L;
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
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // With no variables to read, the pass only resets the flags, so hasPendingBindings turns
        // false.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
