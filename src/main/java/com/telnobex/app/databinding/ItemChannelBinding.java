/*
 * Gives typed access to the views of one channel row. inflate builds R.layout.item_channel and
 * passes the root to bind. bind resolves the avatar, two text views and the subscribe button, and
 * builds no binding unless all four exist.
 */
package com.telnobex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.imageview.ShapeableImageView;
import com.telnobex.app.R;

public final class ItemChannelBinding implements ViewBinding {
  /**
   * Returned by getRoot. Callers use it to place the row in a list or parent.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ShapeableImageView channelAvatar;

  @NonNull
  public final TextView channelMeta;

  @NonNull
  public final TextView channelName;

  @NonNull
  public final MaterialButton subscribeButton;

  private ItemChannelBinding(@NonNull LinearLayout rootView,
      @NonNull ShapeableImageView channelAvatar, @NonNull TextView channelMeta,
      @NonNull TextView channelName, @NonNull MaterialButton subscribeButton) {
    this.rootView = rootView;
    this.channelAvatar = channelAvatar;
    this.channelMeta = channelMeta;
    this.channelName = channelName;
    this.subscribeButton = subscribeButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChannelBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a detached row. The result has no parent until a caller adds its root
    // somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChannelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params. Passing false keeps the inflated row, not the
    // parent, as the value handed to bind.
    View root = inflater.inflate(R.layout.item_channel, parent, false);
    if (attachToParent) {
      // Throws if attachToParent is true while parent is null, because no null check precedes this
      // call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChannelBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The four lookups run in declaration order and stop at the first absent view. id keeps the
    // last attempted id so the error can name that view.
    missingId: {
      id = R.id.channelAvatar;
      ShapeableImageView channelAvatar = ViewBindings.findChildViewById(rootView, id);
      if (channelAvatar == null) {
        break missingId;
      }

      id = R.id.channelMeta;
      TextView channelMeta = ViewBindings.findChildViewById(rootView, id);
      if (channelMeta == null) {
        break missingId;
      }

      id = R.id.channelName;
      TextView channelName = ViewBindings.findChildViewById(rootView, id);
      if (channelName == null) {
        break missingId;
      }

      id = R.id.subscribeButton;
      MaterialButton subscribeButton = ViewBindings.findChildViewById(rootView, id);
      if (subscribeButton == null) {
        break missingId;
      }

      // All four views are non-null at this point, matching the NonNull fields. The root must be a
      // LinearLayout or this cast fails.
      return new ItemChannelBinding((LinearLayout) rootView, channelAvatar, channelMeta,
          channelName, subscribeButton);
    }
    // getResourceName turns the numeric id into its package-qualified name, so the exception reads
    // as a layout problem rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
