/*
 * Binds one continue-watching card from R.layout.item_continue. bind resolves the channel title,
 * resume progress bar, thumbnail and video title by id, then wraps them with the LinearLayout
 * root. Either inflate overload leads to bind, so both paths apply the same all-views-required
 * rule.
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

import com.google.android.material.imageview.ShapeableImageView;
import com.telnobex.app.R;

public final class ItemContinueBinding implements ViewBinding {
  /**
   * Exposed only through getRoot and never reassigned after construction.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView channelTitle;

  @NonNull
  public final ProgressBar resumeBar;

  @NonNull
  public final ShapeableImageView thumbnail;

  @NonNull
  public final TextView videoTitle;

  private ItemContinueBinding(@NonNull LinearLayout rootView, @NonNull TextView channelTitle,
      @NonNull ProgressBar resumeBar, @NonNull ShapeableImageView thumbnail,
      @NonNull TextView videoTitle) {
    this.rootView = rootView;
    this.channelTitle = channelTitle;
    this.resumeBar = resumeBar;
    this.thumbnail = thumbnail;
    this.videoTitle = videoTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemContinueBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument overload with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemContinueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so that root is the card itself. Attaching is done by hand
    // in the next step.
    View root = inflater.inflate(R.layout.item_continue, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must not be null, since addView is invoked on it without
      // a check.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemContinueBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // A lookup that returns null exits this block early with id naming that view. Later lookups
    // are skipped.
    missingId: {
      id = R.id.channelTitle;
      TextView channelTitle = ViewBindings.findChildViewById(rootView, id);
      if (channelTitle == null) {
        break missingId;
      }

      id = R.id.resumeBar;
      ProgressBar resumeBar = ViewBindings.findChildViewById(rootView, id);
      if (resumeBar == null) {
        break missingId;
      }

      id = R.id.thumbnail;
      ShapeableImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      id = R.id.videoTitle;
      TextView videoTitle = ViewBindings.findChildViewById(rootView, id);
      if (videoTitle == null) {
        break missingId;
      }

      // The construction is reached only when all four views were found. The cast requires the
      // layout's top element to be a LinearLayout.
      return new ItemContinueBinding((LinearLayout) rootView, channelTitle, resumeBar, thumbnail,
          videoTitle);
    }
    // Example: if channelTitle and resumeBar exist but thumbnail does not, id is R.id.thumbnail.
    // The thrown message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
