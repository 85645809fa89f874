/*
 * Gives typed, non-null references to the views of the fragment_library layout, whose root is a
 * LinearLayout. inflate builds the tree and passes its root to bind, and bind finds the nine
 * required children by id. It calls the private constructor only when all are present. bind can
 * also take a tree inflated elsewhere, provided its root and children match these types.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnobex.app.R;

public final class FragmentLibraryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A TextView in this layout, while the search layouts bind the same clearButton id as an
   * ImageButton; the id is shared through R, but each binding casts the view to its own class.
   */
  @NonNull
  public final TextView clearButton;

  @NonNull
  public final ImageView emptyIcon;

  @NonNull
  public final LinearLayout emptyState;

  @NonNull
  public final TextView emptySub;

  @NonNull
  public final TextView emptyTitle;

  @NonNull
  public final LinearLayout libraryHeader;

  @NonNull
  public final RecyclerView libraryList;

  @NonNull
  public final TextView tabHistory;

  @NonNull
  public final TextView tabQueue;

  /**
   * Private; bind is the only caller, and only after every lookup succeeded.
   */
  private FragmentLibraryBinding(@NonNull LinearLayout rootView,
      @NonNull TextView clearButton, @NonNull ImageView emptyIcon,
      @NonNull LinearLayout emptyState, @NonNull TextView emptySub, @NonNull TextView emptyTitle,
      @NonNull LinearLayout libraryHeader, @NonNull RecyclerView libraryList,
      @NonNull TextView tabHistory, @NonNull TextView tabQueue) {
    this.rootView = rootView;
    this.clearButton = clearButton;
    this.emptyIcon = emptyIcon;
    this.emptyState = emptyState;
    this.emptySub = emptySub;
    this.emptyTitle = emptyTitle;
    this.libraryHeader = libraryHeader;
    this.libraryList = libraryList;
    this.tabHistory = tabHistory;
    this.tabQueue = tabQueue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLibraryBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the returned root is detached until a caller adds it to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the inflater returns the new root rather than parent. The add happens
    // by hand below and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_library, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLibraryBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the exception below.
    int id;
    // id is assigned before every lookup, so after a break it names the first absent view in field
    // order; views later in the list are not checked.
    missingId: {
      id = R.id.clearButton;
      // findChildViewById returns whatever type the caller asks for. A view of another class under
      // this id throws ClassCastException at this assignment, not the exception below.
      TextView clearButton = ViewBindings.findChildViewById(rootView, id);
      if (clearButton == null) {
        break missingId;
      }

      id = R.id.emptyIcon;
      ImageView emptyIcon = ViewBindings.findChildViewById(rootView, id);
      if (emptyIcon == null) {
        break missingId;
      }

      id = R.id.emptyState;
      LinearLayout emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.emptySub;
      TextView emptySub = ViewBindings.findChildViewById(rootView, id);
      if (emptySub == null) {
        break missingId;
      }

      id = R.id.emptyTitle;
      TextView emptyTitle = ViewBindings.findChildViewById(rootView, id);
      if (emptyTitle == null) {
        break missingId;
      }

      id = R.id.libraryHeader;
      LinearLayout libraryHeader = ViewBindings.findChildViewById(rootView, id);
      if (libraryHeader == null) {
        break missingId;
      }

      id = R.id.libraryList;
      RecyclerView libraryList = ViewBindings.findChildViewById(rootView, id);
      if (libraryList == null) {
        break missingId;
      }

      id = R.id.tabHistory;
      TextView tabHistory = ViewBindings.findChildViewById(rootView, id);
      if (tabHistory == null) {
        break missingId;
      }

      id = R.id.tabQueue;
      TextView tabQueue = ViewBindings.findChildViewById(rootView, id);
      if (tabQueue == null) {
        break missingId;
      }

      // The root must be a LinearLayout; the cast runs only after all nine lookups succeed.
      return new FragmentLibraryBinding((LinearLayout) rootView, clearButton, emptyIcon,
          emptyState, emptySub, emptyTitle, libraryHeader, libraryList, tabHistory, tabQueue);
    }
    // getResourceName turns the stored id into its full name, e.g. package:id/tabQueue when
    // tabQueue is the first view missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
