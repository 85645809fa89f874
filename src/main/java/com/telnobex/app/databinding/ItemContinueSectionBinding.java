/*
 * Binds a section that pairs a title with a RecyclerView list from R.layout.item_continue_section.
 * bind needs both views present under the root before it creates the binding.
 */
package com.telnobex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnobex.app.R;

public final class ItemContinueSectionBinding implements ViewBinding {
  /**
   * Root of the section and the value getRoot returns.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView continueList;

  @NonNull
  public final TextView sectionTitle;

  private ItemContinueSectionBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView continueList, @NonNull TextView sectionTitle) {
    this.rootView = rootView;
    this.continueList = continueList;
    this.sectionTitle = sectionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemContinueSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemContinueSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the section root, which bind needs. Attaching is
    // handled by the explicit addView.
    View root = inflater.inflate(R.layout.item_continue_section, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemContinueSectionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Checks continueList first and then sectionTitle. id records whichever lookup failed.
    missingId: {
      id = R.id.continueList;
      RecyclerView continueList = ViewBindings.findChildViewById(rootView, id);
      if (continueList == null) {
        break missingId;
      }

      id = R.id.sectionTitle;
      TextView sectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (sectionTitle == null) {
        break missingId;
      }

      // The cast fails if the layout's root is not a LinearLayout.
      return new ItemContinueSectionBinding((LinearLayout) rootView, continueList, sectionTitle);
    }
    // If only sectionTitle is absent, id is R.id.sectionTitle and the message shows that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
