/*
 * Binds one short-video card from R.layout.item_short_card. bind resolves the thumbnail image and
 * two text views by id and wraps them with the LinearLayout root only when all three exist.
 */
package com.telnobex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnobex.app.R;

public final class ItemShortCardBinding implements ViewBinding {
  /**
   * The card root that getRoot hands back.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView shortThumbnail;

  @NonNull
  public final TextView shortTitle;

  @NonNull
  public final TextView shortViews;

  private ItemShortCardBinding(@NonNull LinearLayout rootView, @NonNull ImageView shortThumbnail,
      @NonNull TextView shortTitle, @NonNull TextView shortViews) {
    this.rootView = rootView;
    this.shortThumbnail = shortThumbnail;
    this.shortTitle = shortTitle;
    this.shortViews = shortViews;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemShortCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns an unattached card built with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemShortCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate is told not to attach, so it returns the card root for bind. The parent, if any,
    // only shapes layout params.
    View root = inflater.inflate(R.layout.item_short_card, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemShortCardBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Checks shortThumbnail, shortTitle and shortViews in turn. A null result exits with id
    // identifying the missing view.
    missingId: {
      id = R.id.shortThumbnail;
      ImageView shortThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (shortThumbnail == null) {
        break missingId;
      }

      id = R.id.shortTitle;
      TextView shortTitle = ViewBindings.findChildViewById(rootView, id);
      if (shortTitle == null) {
        break missingId;
      }

      id = R.id.shortViews;
      TextView shortViews = ViewBindings.findChildViewById(rootView, id);
      if (shortViews == null) {
        break missingId;
      }

      // Built only after all three lookups succeed. The cast needs the layout's root to be a
      // LinearLayout.
      return new ItemShortCardBinding((LinearLayout) rootView, shortThumbnail, shortTitle,
          shortViews);
    }
    // If shortViews is the only missing view, id is R.id.shortViews and its resource name appears
    // in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
