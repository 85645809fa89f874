/*
 * Binds the two MaterialButtons of the dialog_login_help layout, under a LinearLayout root, to
 * fields. inflate builds the tree, and bind requires both ids to be present. If either is missing,
 * bind throws a NullPointerException naming the first missing id before the constructor is
 * reached.
 */
package com.telnobex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.telnobex.app.R;

public final class DialogLoginHelpBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton whatsappFirst;

  @NonNull
  public final MaterialButton whatsappSecond;

  private DialogLoginHelpBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton whatsappFirst, @NonNull MaterialButton whatsappSecond) {
    this.rootView = rootView;
    this.whatsappFirst = whatsappFirst;
    this.whatsappSecond = whatsappSecond;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so the root is neither attached nor given layout params from a parent.
   */
  @NonNull
  public static DialogLoginHelpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLoginHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached, so root is the new view; attaching happens below on request and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_login_help, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLoginHelpBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // If whatsappFirst is missing, the search stops there and whatsappSecond is never looked up.
    missingId: {
      id = R.id.whatsappFirst;
      MaterialButton whatsappFirst = ViewBindings.findChildViewById(rootView, id);
      if (whatsappFirst == null) {
        break missingId;
      }

      id = R.id.whatsappSecond;
      MaterialButton whatsappSecond = ViewBindings.findChildViewById(rootView, id);
      if (whatsappSecond == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new DialogLoginHelpBinding((LinearLayout) rootView, whatsappFirst, whatsappSecond);
    }
    // Reached only by a break, with id set to the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
