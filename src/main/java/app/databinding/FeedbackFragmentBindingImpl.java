/*
 * Binds the feedback screen: mapBindings finds the views, and the only bound value is the view
 * model's feedbackEmail, written into footerText. setViewModel marks bit 0x1 and requests a
 * rebind, and executeBindings takes and clears the flags under the lock and writes the text when
 * bit 0x1 or the invalidate-all bit 0x2 is set.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.dratalor.syrotix.R;

public class FeedbackFragmentBindingImpl extends FeedbackFragmentBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Ten views are found only by id for the code that uses them; slots 0 and 1 are left for
        // the root and the one bound text view.
        sViewsWithIds.put(R.id.tb_feedback, 2);
        sViewsWithIds.put(R.id.nsv_container, 3);
        sViewsWithIds.put(R.id.cl_feedback_container, 4);
        sViewsWithIds.put(R.id.tv_feedback_subheading, 5);
        sViewsWithIds.put(R.id.iv_feedback_emoji, 6);
        sViewsWithIds.put(R.id.tv_feedback, 7);
        sViewsWithIds.put(R.id.ratingBar, 8);
        sViewsWithIds.put(R.id.et_feedback_messge, 9);
        sViewsWithIds.put(R.id.tv_char_remaining, 10);
        sViewsWithIds.put(R.id.bt_submit, 11);
    }

    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FeedbackFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent,
            View root) {
        // Twelve slots, matching the highest index 11 in sViewsWithIds plus one.
        this(bindingComponent, root,
                ViewDataBinding.mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    private FeedbackFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // Zero observed fields, because feedbackEmail is read as a plain field and is never
        // registered as an observable.
        super(bindingComponent, root, 0
                , (com.dratalor.syrotix.utils.CircularProgressButton) bindings[11]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
                , (android.widget.EditText) bindings[9]
                , (android.widget.ImageView) bindings[6]
                , (android.widget.ScrollView) bindings[3]
                , (android.widget.RatingBar) bindings[8]
                , (android.view.View) bindings[2]
                , (android.widget.TextView) bindings[10]
                , (android.widget.TextView) bindings[7]
                , (android.widget.TextView) bindings[5]
                , (android.widget.TextView) bindings[1]
        );
        // The root is kept privately only so its tag can be cleared; no expression changes it.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.footerText.setTag(null);
        setRootTag(root);
        // initialize invalidate flag
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return (mDirtyFlags != 0);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable is registered, so field changes never cause a rebind here.
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Resets to just invalidate-all, so the next pass rewrites the footer text.
            mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public void setViewModel(com.dratalor.syrotix.ui.viewmodel.ServiceViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        // The value 18 is passed as given to notifyPropertyChanged, together with marking 0x1 and
        // requesting a rebind.
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.dratalor.syrotix.ui.viewmodel.ServiceViewModel viewModel = this.mViewModel;
        String viewModelFeedbackEmail = null;
        // 0x3 covers the view-model bit 0x1 and invalidate-all 0x2.
        if ((dirtyFlags & 0x3L) != 0) {

            if (viewModel != null) {
                // read ServiceViewModel.feedbackEmail
                viewModelFeedbackEmail = viewModel.feedbackEmail;
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // A null view model leaves the email null, and that null is written into footerText.
            TextViewBindingAdapter.setText(this.footerText, viewModelFeedbackEmail);
        }
    }
    // dirty flags: 0x1 viewModel, 0x2 invalidate all
    private long mDirtyFlags = 0xffffffffffffffffL;
}
