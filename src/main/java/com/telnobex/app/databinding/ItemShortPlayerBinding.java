/*
 * Binds the item_short_player layout. inflate builds the view tree and passes its root to bind.
 * bind resolves seven required child views by ID and stores them, with the root FrameLayout, in
 * final fields. Callers reach the children through the public fields and the root through getRoot.
 * If any ID is absent, bind throws before a holder is built, so every field of a returned binding
 * is set.
 */
package com.telnobex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnobex.app.R;

/**
 * Holds references only; it does not configure, update or release the views it points to.
 */
public final class ItemShortPlayerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout metaBox;

  @NonNull
  public final ImageView playIcon;

  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView shortChannel;

  @NonNull
  public final TextView shortTitle;

  @NonNull
  public final ImageView thumbnail;

  private ItemShortPlayerBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout metaBox,
      @NonNull ImageView playIcon, @NonNull PlayerView playerView, @NonNull ProgressBar progress,
      @NonNull TextView shortChannel, @NonNull TextView shortTitle, @NonNull ImageView thumbnail) {
    this.rootView = rootView;
    this.metaBox = metaBox;
    this.playIcon = playIcon;
    this.playerView = playerView;
    this.progress = progress;
    this.shortChannel = shortChannel;
    this.shortTitle = shortTitle;
    this.thumbnail = thumbnail;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemShortPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attachment, so the inflated root gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemShortPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets matching layout params, and the false flag keeps
    // the inflater from attaching it. Attaching happens below, so a caller asking for attachment
    // must pass a non-null parent.
    View root = inflater.inflate(R.layout.item_short_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemShortPlayerBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one breaks out to report its ID.
    int id;
    // id is assigned before each search, so after a break it still holds the ID that was not
    // found. When several views are missing, only the first in this fixed order (metaBox through
    // thumbnail) appears in the message.
    missingId: {
      id = R.id.metaBox;
      LinearLayout metaBox = ViewBindings.findChildViewById(rootView, id);
      if (metaBox == null) {
        break missingId;
      }

      id = R.id.playIcon;
      ImageView playIcon = ViewBindings.findChildViewById(rootView, id);
      if (playIcon == null) {
        break missingId;
      }

      id = R.id.playerView;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.shortChannel;
      TextView shortChannel = ViewBindings.findChildViewById(rootView, id);
      if (shortChannel == null) {
        break missingId;
      }

      id = R.id.shortTitle;
      TextView shortTitle = ViewBindings.findChildViewById(rootView, id);
      if (shortTitle == null) {
        break missingId;
      }

      id = R.id.thumbnail;
      ImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a FrameLayout; any other root type throws
      // ClassCastException here rather than the missing-view error.
      return new ItemShortPlayerBinding((FrameLayout) rootView, metaBox, playIcon, playerView,
          progress, shortChannel, shortTitle, thumbnail);
    }
    // Converts the numeric ID into its full resource name (package, type and entry) so the message
    // names the view instead of an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
