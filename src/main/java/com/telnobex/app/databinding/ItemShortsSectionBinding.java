/*
 * Binds the item_shorts_section layout, whose only required child is a RecyclerView named
 * shortsList inside a LinearLayout root. inflate builds the tree and delegates to bind. bind
 * either returns a holder with both references set or throws naming the missing ID.
 */
package com.telnobex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnobex.app.R;

public final class ItemShortsSectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView shortsList;

  private ItemShortsSectionBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView shortsList) {
    this.rootView = rootView;
    this.shortsList = shortsList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemShortsSectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to supply layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemShortsSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with the parent for layout params but never attached by the inflater; the following
    // branch attaches and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_shorts_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemShortsSectionBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one breaks out to report its ID.
    int id;
    // With a single lookup, reaching the code after this block always means shortsList was not
    // found under the root.
    missingId: {
      id = R.id.shortsList;
      RecyclerView shortsList = ViewBindings.findChildViewById(rootView, id);
      if (shortsList == null) {
        break missingId;
      }

      // The root must be a LinearLayout or the cast throws ClassCastException.
      return new ItemShortsSectionBinding((LinearLayout) rootView, shortsList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
