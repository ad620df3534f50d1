/*
 * Holds four views of a tabbed screen, namely an app bar, a tab layout, a toolbar and a
 * SwipeLockedViewPager, each set once in the constructor and exposed as a final public field.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.dratalor.syrotix.utils.SwipeLockedViewPager;

public abstract class PagerScreenBinding extends ViewDataBinding {

    public final AppBarLayout appBar;
    public final TabLayout tabLayout;
    public final Toolbar toolbar;
    public final SwipeLockedViewPager pager;

    protected PagerScreenBinding(Object componentBinding, View root,
                                 int localFieldCount, AppBarLayout appBar, TabLayout tabLayout,
                                 Toolbar toolbar, SwipeLockedViewPager pager) {
        // localFieldCount tells the base class how many observable slots the concrete binding may
        // register.
        super(componentBinding, root, localFieldCount);
        this.appBar = appBar;
        this.tabLayout = tabLayout;
        this.toolbar = toolbar;
        this.pager = pager;
    }
}
