/*
 * Declares the typed view references and the view-model slot for the feedback form layout. A
 * subclass hands the views to the constructor and implements setViewModel. The static inflate
 * helpers load R.layout.fragment_feedback and cast the result to this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.ui.viewmodel.ServiceViewModel;
import com.dratalor.syrotix.utils.CircularProgressButton;

/**
 * Views are public final fields, so callers read them straight off the binding but cannot replace
 * them after construction.
 */
public abstract class FeedbackFragmentBinding extends ViewDataBinding {
    // fields
    public final CircularProgressButton submitButton;
    public final ConstraintLayout formLayout;
    public final EditText commentInput;
    public final ImageView iconImage;
    public final ScrollView scrollContainer;
    public final RatingBar ratingBar;
    public final View dividerView;
    public final TextView titleText;
    public final TextView subtitleText;
    public final TextView hintText;
    public final TextView footerText;
    // variables;
    protected ServiceViewModel mViewModel;

    /**
     * Views arrive in a fixed parameter order; swapping two of the same type, such as two
     * TextViews, would still compile and wire the wrong view.
     */
    protected FeedbackFragmentBinding(Object bindingComponent, View root, int localFieldCount
        , CircularProgressButton submitButton
        , ConstraintLayout formLayout
        , EditText commentInput
        , ImageView iconImage
        , ScrollView scrollContainer
        , RatingBar ratingBar
        , View dividerView
        , TextView titleText
        , TextView subtitleText
        , TextView hintText
        , TextView footerText
    ) {
        // localFieldCount tells the base class how many observable slots to reserve for the
        // subclass.
        super(bindingComponent, root, localFieldCount);
        this.submitButton = submitButton;
        this.formLayout = formLayout;
        this.commentInput = commentInput;
        this.iconImage = iconImage;
        this.scrollContainer = scrollContainer;
        this.ratingBar = ratingBar;
        this.dividerView = dividerView;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.hintText = hintText;
        this.footerText = footerText;
    }
    /**
     * Passes the library's default binding component to the four-argument form.
     */
    public static FeedbackFragmentBinding inflate(LayoutInflater inflater, ViewGroup viewGroup, boolean attachToViewGroup) {return inflate(inflater, viewGroup, attachToViewGroup, DataBindingUtil.getDefaultComponent());}
    /**
     * attachToViewGroup decides whether the inflated view is added to viewGroup; the cast throws
     * ClassCastException if that layout yields another binding type.
     */
    @Deprecated
    public static FeedbackFragmentBinding inflate(LayoutInflater inflater, ViewGroup viewGroup, boolean attachToViewGroup, Object bindingComponent) {return (FeedbackFragmentBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_feedback, viewGroup, attachToViewGroup, bindingComponent);}
    /**
     * Declared abstract so code holding this base type can set the model without knowing the
     * subclass.
     */
    public abstract void setViewModel(ServiceViewModel viewModel);
}
