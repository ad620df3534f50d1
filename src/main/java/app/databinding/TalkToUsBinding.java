/*
 * Declares the typed view fields for the fragment_talk_to_us contact form, which has subject and
 * message inputs, a character count, labels and a submit button. It also provides the inflate
 * entry points that build the binding from that layout. It declares no model setter, so it exposes
 * only views. The two-argument-shorter inflate supplies DataBindingUtil's default component and
 * delegates to the overload that calls ViewDataBinding.inflateInternal.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dratalor.syrotix.R;
import com.dratalor.syrotix.utils.CircularProgressButton;

public abstract class TalkToUsBinding extends ViewDataBinding {
  public final CircularProgressButton submitButton;

  public final ConstraintLayout container;

  public final EditText messageInput;

  public final EditText subjectInput;

  public final ScrollView scrollContainer;

  public final View divider;

  public final TextView charCountText;

  public final TextView subtitleText;

  public final TextView emailLabel;

  public final TextView messageLabel;

  public final TextView footerText;

  /**
   * Stores each view in the public final field of the same name. The local field count goes
   * unchanged to ViewDataBinding.
   */
  protected TalkToUsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CircularProgressButton submitButton, ConstraintLayout container, EditText messageInput,
      EditText subjectInput, ScrollView scrollContainer, View divider, TextView charCountText,
      TextView subtitleText, TextView emailLabel, TextView messageLabel, TextView footerText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.submitButton = submitButton;
    this.container = container;
    this.messageInput = messageInput;
    this.subjectInput = subjectInput;
    this.scrollContainer = scrollContainer;
    this.divider = divider;
    this.charCountText = charCountText;
    this.subtitleText = subtitleText;
    this.emailLabel = emailLabel;
    this.messageLabel = messageLabel;
    this.footerText = footerText;
  }

  /**
   * Uses the default binding component so callers need not pass one.
   */
  public static TalkToUsBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates R.layout.fragment_talk_to_us into root, attaching it only when attachToRoot is true,
   * and returns its binding.
   */
  @Deprecated
  public static TalkToUsBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot, Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_talk_to_us, root, attachToRoot, component);
  }
}
