/*
 * Binds one feed video row from R.layout.item_feed_video. bind resolves seven required children,
 * covering text, a button, a progress bar and a thumbnail image, and stores them in final fields.
 * inflate always routes through bind, so a row either comes back fully bound or the call throws.
 */
package com.telnobex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.telnobex.app.R;

public final class ItemFeedVideoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Declared as a TextView, so whatever view the layout gives this id must be a TextView for the
   * lookup's result to fit this type.
   */
  @NonNull
  public final TextView avatar;

  @NonNull
  public final TextView durationBadge;

  @NonNull
  public final TextView metaLine;

  @NonNull
  public final ImageButton moreButton;

  @NonNull
  public final ProgressBar resumeBar;

  @NonNull
  public final ShapeableImageView thumbnail;

  @NonNull
  public final TextView videoTitle;

  private ItemFeedVideoBinding(@NonNull LinearLayout rootView, @NonNull TextView avatar,
      @NonNull TextView durationBadge, @NonNull TextView metaLine, @NonNull ImageButton moreButton,
      @NonNull ProgressBar resumeBar, @NonNull ShapeableImageView thumbnail,
      @NonNull TextView videoTitle) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.durationBadge = durationBadge;
    this.metaLine = metaLine;
    this.moreButton = moreButton;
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
  public static ItemFeedVideoBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the returned root is unattached and its XML layout params are not
    // applied against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFeedVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view as the row root that bind expects. The parent
    // only supplies layout params.
    View root = inflater.inflate(R.layout.item_feed_video, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true makes this call throw.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFeedVideoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Seven lookups run in order, from avatar through videoTitle. The first null result jumps past
    // the return, and id then holds that view's id.
    missingId: {
      id = R.id.avatar;
      TextView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.durationBadge;
      TextView durationBadge = ViewBindings.findChildViewById(rootView, id);
      if (durationBadge == null) {
        break missingId;
      }

      id = R.id.metaLine;
      TextView metaLine = ViewBindings.findChildViewById(rootView, id);
      if (metaLine == null) {
        break missingId;
      }

      id = R.id.moreButton;
      ImageButton moreButton = ViewBindings.findChildViewById(rootView, id);
      if (moreButton == null) {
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

      // Reached only when all seven views are non-null. The root must be a LinearLayout for this
      // cast.
      return new ItemFeedVideoBinding((LinearLayout) rootView, avatar, durationBadge, metaLine,
          moreButton, resumeBar, thumbnail, videoTitle);
    }
    // For example, if avatar through moreButton are found but resumeBar is absent, id is
    // R.id.resumeBar. The message then carries its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
