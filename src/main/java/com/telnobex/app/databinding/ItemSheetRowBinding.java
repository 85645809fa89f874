/*
 * Binds one row of a sheet list from R.layout.item_sheet_row. The row holds a check image, an
 * icon, title and subtitle text and a switch. bind demands all five under the root. inflate and
 * bind share that rule, so a returned binding never has a null field.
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

import com.google.android.material.materialswitch.MaterialSwitch;
import com.telnobex.app.R;

public final class ItemSheetRowBinding implements ViewBinding {
  /**
   * Backing value for getRoot, set once in the constructor.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView rowCheck;

  @NonNull
  public final ImageView rowIcon;

  @NonNull
  public final TextView rowSub;

  @NonNull
  public final MaterialSwitch rowSwitch;

  @NonNull
  public final TextView rowTitle;

  private ItemSheetRowBinding(@NonNull LinearLayout rootView, @NonNull ImageView rowCheck,
      @NonNull ImageView rowIcon, @NonNull TextView rowSub, @NonNull MaterialSwitch rowSwitch,
      @NonNull TextView rowTitle) {
    this.rootView = rootView;
    this.rowCheck = rowCheck;
    this.rowIcon = rowIcon;
    this.rowSub = rowSub;
    this.rowSwitch = rowSwitch;
    this.rowTitle = rowTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSheetRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSheetRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so root is the row itself and not the parent container.
    View root = inflater.inflate(R.layout.item_sheet_row, parent, false);
    if (attachToParent) {
      // Fails when attachToParent is true and parent is null, because addView is called unguarded.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSheetRowBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups follow the order rowCheck, rowIcon, rowSub, rowSwitch, rowTitle. The first absent
    // view stops the sequence with id pointing to it.
    missingId: {
      id = R.id.rowCheck;
      ImageView rowCheck = ViewBindings.findChildViewById(rootView, id);
      if (rowCheck == null) {
        break missingId;
      }

      id = R.id.rowIcon;
      ImageView rowIcon = ViewBindings.findChildViewById(rootView, id);
      if (rowIcon == null) {
        break missingId;
      }

      id = R.id.rowSub;
      TextView rowSub = ViewBindings.findChildViewById(rootView, id);
      if (rowSub == null) {
        break missingId;
      }

      id = R.id.rowSwitch;
      MaterialSwitch rowSwitch = ViewBindings.findChildViewById(rootView, id);
      if (rowSwitch == null) {
        break missingId;
      }

      id = R.id.rowTitle;
      TextView rowTitle = ViewBindings.findChildViewById(rootView, id);
      if (rowTitle == null) {
        break missingId;
      }

      // All five views exist at this point. The root must be a LinearLayout or this cast throws.
      return new ItemSheetRowBinding((LinearLayout) rootView, rowCheck, rowIcon, rowSub, rowSwitch,
          rowTitle);
    }
    // Example: with rowSwitch absent, id is R.id.rowSwitch, and the exception names it even though
    // rowTitle was never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
