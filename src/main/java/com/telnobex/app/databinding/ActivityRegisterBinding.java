/*
 * Binds the views of the activity_register layout to typed fields. inflate builds the tree and
 * hands its root to bind. bind checks that each required id is present beneath the root, and only
 * then passes the views to the private constructor. A missing id ends bind with a
 * NullPointerException carrying that id's resource name, and a built instance never changes.
 */
package com.telnobex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.telnobex.app.R;

public final class ActivityRegisterBinding implements ViewBinding {
  /**
   * The ScrollView that bind was given; registerRoot holds the same object.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Every public field is set from a successful bind lookup, so all are non-null on any built
   * instance.
   */
  @NonNull
  public final TextView backToLogin;

  /**
   * Each text input and its TextInputLayout wrapper are separate fields, each found under its own
   * id, and a missing wrapper fails bind just like a missing input.
   */
  @NonNull
  public final TextInputEditText locationInput;

  @NonNull
  public final TextInputLayout locationLayout;

  @NonNull
  public final TextInputEditText nameInput;

  @NonNull
  public final TextInputLayout nameLayout;

  @NonNull
  public final MaterialButton registerButton;

  @NonNull
  public final LinearLayout registerContent;

  @NonNull
  public final TextView registerError;

  @NonNull
  public final TextInputEditText registerPasswordInput;

  @NonNull
  public final TextInputLayout registerPasswordLayout;

  @NonNull
  public final TextInputEditText registerPhoneInput;

  @NonNull
  public final TextInputLayout registerPhoneLayout;

  @NonNull
  public final ProgressBar registerProgress;

  /**
   * Not found by id but cast from the root in bind, so it is always identical to rootView.
   */
  @NonNull
  public final ScrollView registerRoot;

  /**
   * Private, so instances come only from bind, which has already checked every argument.
   */
  private ActivityRegisterBinding(@NonNull ScrollView rootView, @NonNull TextView backToLogin,
      @NonNull TextInputEditText locationInput, @NonNull TextInputLayout locationLayout,
      @NonNull TextInputEditText nameInput, @NonNull TextInputLayout nameLayout,
      @NonNull MaterialButton registerButton, @NonNull LinearLayout registerContent,
      @NonNull TextView registerError, @NonNull TextInputEditText registerPasswordInput,
      @NonNull TextInputLayout registerPasswordLayout,
      @NonNull TextInputEditText registerPhoneInput, @NonNull TextInputLayout registerPhoneLayout,
      @NonNull ProgressBar registerProgress, @NonNull ScrollView registerRoot) {
    this.rootView = rootView;
    this.backToLogin = backToLogin;
    this.locationInput = locationInput;
    this.locationLayout = locationLayout;
    this.nameInput = nameInput;
    this.nameLayout = nameLayout;
    this.registerButton = registerButton;
    this.registerContent = registerContent;
    this.registerError = registerError;
    this.registerPasswordInput = registerPasswordInput;
    this.registerPasswordLayout = registerPasswordLayout;
    this.registerPhoneInput = registerPhoneInput;
    this.registerPhoneLayout = registerPhoneLayout;
    this.registerProgress = registerProgress;
    this.registerRoot = registerRoot;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent, when given, only supplies layout params during inflation; attaching happens afterwards
   * with addView, so parent must be non-null when attachToParent is true.
   */
  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_register, parent, false);
    if (attachToParent) {
      // inflate(..., true) would return the parent rather than the new root, and bind must receive
      // the new root.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups follow field order, and the first id absent below rootView is the one reported; for
   * example, with nameInput and registerError both missing, the message names nameInput.
   */
  @NonNull
  public static ActivityRegisterBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is updated before every lookup, so a break leaves it pointing at the id that failed.
    missingId: {
      id = R.id.backToLogin;
      TextView backToLogin = ViewBindings.findChildViewById(rootView, id);
      if (backToLogin == null) {
        break missingId;
      }

      id = R.id.locationInput;
      TextInputEditText locationInput = ViewBindings.findChildViewById(rootView, id);
      if (locationInput == null) {
        break missingId;
      }

      id = R.id.locationLayout;
      TextInputLayout locationLayout = ViewBindings.findChildViewById(rootView, id);
      if (locationLayout == null) {
        break missingId;
      }

      id = R.id.nameInput;
      TextInputEditText nameInput = ViewBindings.findChildViewById(rootView, id);
      if (nameInput == null) {
        break missingId;
      }

      id = R.id.nameLayout;
      TextInputLayout nameLayout = ViewBindings.findChildViewById(rootView, id);
      if (nameLayout == null) {
        break missingId;
      }

      id = R.id.registerButton;
      MaterialButton registerButton = ViewBindings.findChildViewById(rootView, id);
      if (registerButton == null) {
        break missingId;
      }

      id = R.id.registerContent;
      LinearLayout registerContent = ViewBindings.findChildViewById(rootView, id);
      if (registerContent == null) {
        break missingId;
      }

      id = R.id.registerError;
      TextView registerError = ViewBindings.findChildViewById(rootView, id);
      if (registerError == null) {
        break missingId;
      }

      id = R.id.registerPasswordInput;
      TextInputEditText registerPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (registerPasswordInput == null) {
        break missingId;
      }

      id = R.id.registerPasswordLayout;
      TextInputLayout registerPasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (registerPasswordLayout == null) {
        break missingId;
      }

      id = R.id.registerPhoneInput;
      TextInputEditText registerPhoneInput = ViewBindings.findChildViewById(rootView, id);
      if (registerPhoneInput == null) {
        break missingId;
      }

      id = R.id.registerPhoneLayout;
      TextInputLayout registerPhoneLayout = ViewBindings.findChildViewById(rootView, id);
      if (registerPhoneLayout == null) {
        break missingId;
      }

      id = R.id.registerProgress;
      ProgressBar registerProgress = ViewBindings.findChildViewById(rootView, id);
      if (registerProgress == null) {
        break missingId;
      }

      // This cast comes after all lookups, so a root that is not a ScrollView surfaces as
      // ClassCastException only once every required id has been found.
      ScrollView registerRoot = (ScrollView) rootView;

      return new ActivityRegisterBinding((ScrollView) rootView, backToLogin, locationInput,
          locationLayout, nameInput, nameLayout, registerButton, registerContent, registerError,
          registerPasswordInput, registerPasswordLayout, registerPhoneInput, registerPhoneLayout,
          registerProgress, registerRoot);
    }
    // Reached only by a break; turns the failing numeric id into its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
