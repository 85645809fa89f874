/*
 * Binds the list footer from R.layout.item_loading, which holds a message, a progress bar and a
 * retry button. bind requires all three under the root before it builds the binding.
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

import com.google.android.material.button.MaterialButton;
import com.telnobex.app.R;

public final class ItemLoadingBinding implements ViewBinding {
  /**
   * The footer's root, returned by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView footerMessage;

  @NonNull
  public final ProgressBar footerProgress;

  @NonNull
  public final MaterialButton footerRetry;

  private ItemLoadingBinding(@NonNull LinearLayout rootView, @NonNull TextView footerMessage,
      @NonNull ProgressBar footerProgress, @NonNull MaterialButton footerRetry) {
    this.rootView = rootView;
    this.footerMessage = footerMessage;
    this.footerProgress = footerProgress;
    this.footerRetry = footerRetry;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a footer that is not attached to any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false means inflate returns the footer root rather than the parent, so bind receives
    // the right view.
    View root = inflater.inflate(R.layout.item_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLoadingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Looks up footerMessage, then footerProgress, then footerRetry. A missing one ends the block
    // with id set to it.
    missingId: {
      id = R.id.footerMessage;
      TextView footerMessage = ViewBindings.findChildViewById(rootView, id);
      if (footerMessage == null) {
        break missingId;
      }

      id = R.id.footerProgress;
      ProgressBar footerProgress = ViewBindings.findChildViewById(rootView, id);
      if (footerProgress == null) {
        break missingId;
      }

      id = R.id.footerRetry;
      MaterialButton footerRetry = ViewBindings.findChildViewById(rootView, id);
      if (footerRetry == null) {
        break missingId;
      }

      // All three footer views are present here. The cast requires a LinearLayout root.
      return new ItemLoadingBinding((LinearLayout) rootView, footerMessage, footerProgress,
          footerRetry);
    }
    // If footerRetry alone is missing, id is R.id.footerRetry and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
