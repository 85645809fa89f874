/*
 * Binds the sheet_container layout, a LinearLayout root holding a title TextView and a second
 * LinearLayout, sheetRows. inflate builds the tree and bind resolves both children by ID. The
 * binding exposes them as final fields, and getRoot returns the root. If either child is missing,
 * bind throws a NullPointerException naming the first absent ID.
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

import com.telnobex.app.R;

public final class SheetContainerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A LinearLayout child exposed directly, so callers can add or remove views inside it through
   * this reference.
   */
  @NonNull
  public final LinearLayout sheetRows;

  @NonNull
  public final TextView sheetTitle;

  private SheetContainerBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout sheetRows,
      @NonNull TextView sheetTitle) {
    this.rootView = rootView;
    this.sheetRows = sheetRows;
    this.sheetTitle = sheetTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SheetContainerBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation with no parent, so no layout params are supplied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SheetContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag stops the inflater from attaching. Attachment happens explicitly next, and a
    // null parent with attachToParent true would fail there.
    View root = inflater.inflate(R.layout.sheet_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SheetContainerBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one breaks out to report its ID.
    int id;
    // sheetRows is searched before sheetTitle, and id is set before each search. If both are
    // missing, only sheetRows is named.
    missingId: {
      id = R.id.sheetRows;
      LinearLayout sheetRows = ViewBindings.findChildViewById(rootView, id);
      if (sheetRows == null) {
        break missingId;
      }

      id = R.id.sheetTitle;
      TextView sheetTitle = ViewBindings.findChildViewById(rootView, id);
      if (sheetTitle == null) {
        break missingId;
      }

      // The root view must itself be a LinearLayout for this cast to succeed.
      return new SheetContainerBinding((LinearLayout) rootView, sheetRows, sheetTitle);
    }
    // Resolves the integer ID to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
