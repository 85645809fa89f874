/*
 * Binds the item_suggestion layout. inflate creates the view tree, and bind finds the action
 * button, icon and text under the LinearLayout root. It returns them in one immutable holder, or
 * it throws a NullPointerException naming the first required ID it could not find. getRoot exposes
 * the root for attaching or returning to a caller.
 */
package com.telnobex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnobex.app.R;

public final class ItemSuggestionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton suggestionAction;

  @NonNull
  public final ImageView suggestionIcon;

  @NonNull
  public final TextView suggestionText;

  private ItemSuggestionBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton suggestionAction, @NonNull ImageView suggestionIcon,
      @NonNull TextView suggestionText) {
    this.rootView = rootView;
    this.suggestionAction = suggestionAction;
    this.suggestionIcon = suggestionIcon;
    this.suggestionText = suggestionText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSuggestionBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for a detached inflation without a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSuggestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is never attached by the inflater itself; attachment is done explicitly below,
    // which requires parent to be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_suggestion, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSuggestionBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one breaks out to report its ID.
    int id;
    // Lookups run in a fixed order: suggestionAction, then suggestionIcon, then suggestionText. id
    // always holds the ID being searched, so a break leaves it set to the missing one. For
    // example, if only the icon is absent, the message names suggestionIcon.
    missingId: {
      id = R.id.suggestionAction;
      ImageButton suggestionAction = ViewBindings.findChildViewById(rootView, id);
      if (suggestionAction == null) {
        break missingId;
      }

      id = R.id.suggestionIcon;
      ImageView suggestionIcon = ViewBindings.findChildViewById(rootView, id);
      if (suggestionIcon == null) {
        break missingId;
      }

      id = R.id.suggestionText;
      TextView suggestionText = ViewBindings.findChildViewById(rootView, id);
      if (suggestionText == null) {
        break missingId;
      }

      // Reached only after all three lookups succeed; the cast assumes a LinearLayout root and
      // otherwise throws ClassCastException.
      return new ItemSuggestionBinding((LinearLayout) rootView, suggestionAction, suggestionIcon,
          suggestionText);
    }
    // getResourceName turns the integer into a readable resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
