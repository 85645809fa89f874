/*
 * Binds the item_video layout. inflate produces the tree under a LinearLayout root, and bind
 * resolves seven children by ID. These are the title and channel texts, duration badge, meta line,
 * overflow button, resume progress bar and a Material ShapeableImageView thumbnail. They are
 * stored in final public fields. A layout missing any of them makes bind throw a
 * NullPointerException naming the first absent ID, so no partially filled binding is ever
 * returned.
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

public final class ItemVideoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView channelTitle;

  @NonNull
  public final TextView durationBadge;

  @NonNull
  public final TextView metaLine;

  @NonNull
  public final ImageButton moreButton;

  @NonNull
  public final ProgressBar resumeBar;

  /**
   * Typed as the Material library's ShapeableImageView rather than a plain ImageView, so the
   * layout must declare that class for this ID.
   */
  @NonNull
  public final ShapeableImageView thumbnail;

  @NonNull
  public final TextView videoTitle;

  private ItemVideoBinding(@NonNull LinearLayout rootView, @NonNull TextView channelTitle,
      @NonNull TextView durationBadge, @NonNull TextView metaLine,
      @NonNull ImageButton moreButton, @NonNull ProgressBar resumeBar,
      @NonNull ShapeableImageView thumbnail, @NonNull TextView videoTitle) {
    this.rootView = rootView;
    this.channelTitle = channelTitle;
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
  public static ItemVideoBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, leaving the root without container layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is only used for layout params here. The explicit addView below attaches the view
    // and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVideoBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one breaks out to report its ID.
    int id;
    // id is updated before every search, so after a break it identifies the view that was not
    // found. Only the first missing view in this order is reported, even if later ones are also
    // absent.
    missingId: {
      id = R.id.channelTitle;
      TextView channelTitle = ViewBindings.findChildViewById(rootView, id);
      if (channelTitle == null) {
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
      // The lookup result is assigned to a ShapeableImageView. If the view found under this ID is
      // of another type, the assignment fails with ClassCastException rather than a missing-view
      // error.
      ShapeableImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      id = R.id.videoTitle;
      TextView videoTitle = ViewBindings.findChildViewById(rootView, id);
      if (videoTitle == null) {
        break missingId;
      }

      // Requires the layout root to be a LinearLayout; otherwise the cast throws
      // ClassCastException.
      return new ItemVideoBinding((LinearLayout) rootView, channelTitle, durationBadge, metaLine,
          moreButton, resumeBar, thumbnail, videoTitle);
    }
    // Maps the failing integer ID to its resource name so the exception text is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
