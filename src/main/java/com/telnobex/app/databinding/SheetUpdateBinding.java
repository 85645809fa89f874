/*
 * Binds the sheet_update layout. It holds eight required children under a LinearLayout root: two
 * Material buttons, one progress bar and five text views for title, version, message, notes and
 * required notice. inflate builds the tree and passes the root to bind. bind searches for each ID
 * in turn and either returns a holder with every field set or throws naming the first missing one.
 * Callers fill and toggle these views through the public fields.
 */
package com.telnobex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.telnobex.app.R;

public final class SheetUpdateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A Material library button, so the layout must declare MaterialButton or a subclass for this
   * ID.
   */
  @NonNull
  public final MaterialButton updateLater;

  @NonNull
  public final TextView updateMessage;

  @NonNull
  public final TextView updateNotes;

  /**
   * Also a MaterialButton. It is looked up after updateNotes, which places it in the lookup order
   * that decides which missing ID is reported.
   */
  @NonNull
  public final MaterialButton updatePrimary;

  @NonNull
  public final ProgressBar updateProgress;

  @NonNull
  public final TextView updateRequired;

  @NonNull
  public final TextView updateTitle;

  @NonNull
  public final TextView updateVersion;

  private SheetUpdateBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton updateLater,
      @NonNull TextView updateMessage, @NonNull TextView updateNotes,
      @NonNull MaterialButton updatePrimary, @NonNull ProgressBar updateProgress,
      @NonNull TextView updateRequired, @NonNull TextView updateTitle,
      @NonNull TextView updateVersion) {
    this.rootView = rootView;
    this.updateLater = updateLater;
    this.updateMessage = updateMessage;
    this.updateNotes = updateNotes;
    this.updatePrimary = updatePrimary;
    this.updateProgress = updateProgress;
    this.updateRequired = updateRequired;
    this.updateTitle = updateTitle;
    this.updateVersion = updateVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SheetUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SheetUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent gives the root suitable layout params without attaching it. The branch below
    // attaches explicitly and needs parent to be non-null.
    View root = inflater.inflate(R.layout.sheet_update, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SheetUpdateBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one breaks out to report its ID.
    int id;
    // Lookups go alphabetically by field name, from updateLater to updateVersion, and id is
    // written before each one. For example, if updateNotes and updateTitle are both absent, id
    // stops at updateNotes and only that name is reported.
    missingId: {
      id = R.id.updateLater;
      // The assignment to MaterialButton fails with ClassCastException if the view with this ID is
      // a plain Button instead.
      MaterialButton updateLater = ViewBindings.findChildViewById(rootView, id);
      if (updateLater == null) {
        break missingId;
      }

      id = R.id.updateMessage;
      TextView updateMessage = ViewBindings.findChildViewById(rootView, id);
      if (updateMessage == null) {
        break missingId;
      }

      id = R.id.updateNotes;
      TextView updateNotes = ViewBindings.findChildViewById(rootView, id);
      if (updateNotes == null) {
        break missingId;
      }

      id = R.id.updatePrimary;
      MaterialButton updatePrimary = ViewBindings.findChildViewById(rootView, id);
      if (updatePrimary == null) {
        break missingId;
      }

      id = R.id.updateProgress;
      ProgressBar updateProgress = ViewBindings.findChildViewById(rootView, id);
      if (updateProgress == null) {
        break missingId;
      }

      id = R.id.updateRequired;
      TextView updateRequired = ViewBindings.findChildViewById(rootView, id);
      if (updateRequired == null) {
        break missingId;
      }

      id = R.id.updateTitle;
      TextView updateTitle = ViewBindings.findChildViewById(rootView, id);
      if (updateTitle == null) {
        break missingId;
      }

      id = R.id.updateVersion;
      TextView updateVersion = ViewBindings.findChildViewById(rootView, id);
      if (updateVersion == null) {
        break missingId;
      }

      // Runs only when all eight lookups have succeeded. The cast needs a LinearLayout root, and
      // the argument order must match the private constructor's parameters.
      return new SheetUpdateBinding((LinearLayout) rootView, updateLater, updateMessage,
          updateNotes, updatePrimary, updateProgress, updateRequired, updateTitle, updateVersion);
    }
    // The integer ID becomes a readable resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
