/*
 * Concrete PagerScreenBinding for a pager screen layout. It finds the toolbar, view pager and tab
 * layout by id in slots 1–3, casts slot 0 to AppBarLayout, and passes all four to the parent
 * constructor. The layout binds no variables and observes nothing, so the dirty flag is 0x2 after
 * construction or invalidateAll and 0 after executeBindings, and onFieldChange always returns
 * false.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.dratalor.syrotix.R;
import com.dratalor.syrotix.utils.SwipeLockedViewPager;

public class ViewPagerTabsBindingImpl extends PagerScreenBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar_simple, 1);
        sViewsWithIds.put(R.id.view_pager, 2);
        sViewsWithIds.put(R.id.tab_layout, 3);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

    public ViewPagerTabsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 slots: slot 0 plus the three mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ViewPagerTabsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 local fields. The parent takes the views in the order app bar, tabs, toolbar, pager,
        // not in slot order.
        super(bindingComponent, root, 0
            , (AppBarLayout) bindings[0]
            , (TabLayout) bindings[3]
            , (Toolbar) bindings[1]
            , (SwipeLockedViewPager) bindings[2]
            );
        // Clears appBar's tag, ties this binding to root, then requests the first pass.
        this.appBar.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        return false ;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
