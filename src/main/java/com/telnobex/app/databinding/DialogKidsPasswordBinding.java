/*
 * Binds the four id-carrying views of the dialog_kids_password layout, under a LinearLayout root,
 * to typed fields. inflate creates the tree and calls bind. bind looks up each id in order and
 * throws a NullPointerException naming the first one missing, so only a complete match reaches the
 * private constructor.
 */
package com.telnobex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.telnobex.app.R;

public final class DialogKidsPasswordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView kidsMessage;

  @NonNull
  public final TextInputEditText kidsPasswordInput;

  @NonNull
  public final TextInputLayout kidsPasswordLayout;

  @NonNull
  public final ProgressBar kidsProgress;

  /**
   * Stores the arguments as given; bind has already checked each for null.
   */
  private DialogKidsPasswordBinding(@NonNull LinearLayout rootView, @NonNull TextView kidsMessage,
      @NonNull TextInputEditText kidsPasswordInput, @NonNull TextInputLayout kidsPasswordLayout,
      @NonNull ProgressBar kidsProgress) {
    this.rootView = rootView;
    this.kidsMessage = kidsMessage;
    this.kidsPasswordInput = kidsPasswordInput;
    this.kidsPasswordLayout = kidsPasswordLayout;
    this.kidsProgress = kidsProgress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogKidsPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching and adds the root to parent afterwards when attachToParent is true,
   * so bind always gets the new tree; parent cannot be null in that case.
   */
  @NonNull
  public static DialogKidsPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_kids_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogKidsPasswordBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A break leaves id at the failed lookup; for example, a layout lacking both
    // kidsPasswordLayout and kidsProgress reports kidsPasswordLayout.
    missingId: {
      id = R.id.kidsMessage;
      TextView kidsMessage = ViewBindings.findChildViewById(rootView, id);
      if (kidsMessage == null) {
        break missingId;
      }

      id = R.id.kidsPasswordInput;
      TextInputEditText kidsPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (kidsPasswordInput == null) {
        break missingId;
      }

      id = R.id.kidsPasswordLayout;
      TextInputLayout kidsPasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (kidsPasswordLayout == null) {
        break missingId;
      }

      id = R.id.kidsProgress;
      ProgressBar kidsProgress = ViewBindings.findChildViewById(rootView, id);
      if (kidsProgress == null) {
        break missingId;
      }

      // A root other than a LinearLayout fails this cast with ClassCastException, after all four
      // lookups have passed.
      return new DialogKidsPasswordBinding((LinearLayout) rootView, kidsMessage, kidsPasswordInput,
          kidsPasswordLayout, kidsProgress);
    }
    // Turns the failed numeric id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
