/*
 * Gives typed, non-null references to the views of the fragment_search layout, rooted in a
 * LinearLayout. The inflate methods build the tree from the layout and pass its root to bind. bind
 * finds all nine required children by id and builds the binding through the private constructor
 * only when none is absent.
 */
package com.telnobex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnobex.app.R;

public final class FragmentSearchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton backButton;

  /**
   * An ImageButton here, though the library layout binds the same clearButton id as a TextView;
   * each binding casts the view to its own type.
   */
  @NonNull
  public final ImageButton clearButton;

  @NonNull
  public final TextView clearHistory;

  @NonNull
  public final LinearLayout emptyHint;

  @NonNull
  public final LinearLayout historyHeader;

  @NonNull
  public final TextView listTitle;

  @NonNull
  public final LinearLayout searchBar;

  /**
   * Typed as EditText, so callers can read and change its text without a cast.
   */
  @NonNull
  public final EditText searchInput;

  @NonNull
  public final RecyclerView suggestionList;

  /**
   * Private; reached only from bind once every child has been found.
   */
  private FragmentSearchBinding(@NonNull LinearLayout rootView, @NonNull ImageButton backButton,
      @NonNull ImageButton clearButton, @NonNull TextView clearHistory,
      @NonNull LinearLayout emptyHint, @NonNull LinearLayout historyHeader,
      @NonNull TextView listTitle, @NonNull LinearLayout searchBar, @NonNull EditText searchInput,
      @NonNull RecyclerView suggestionList) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.clearButton = clearButton;
    this.clearHistory = clearHistory;
    this.emptyHint = emptyHint;
    this.historyHeader = historyHeader;
    this.listTitle = listTitle;
    this.searchBar = searchBar;
    this.searchInput = searchInput;
    this.suggestionList = suggestionList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand with no parent, so the root is returned detached and its layout_* attributes wait
    // for a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so it returns the new root rather than parent. The add is done
    // by hand below, and attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSearchBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the exception below.
    int id;
    // Before each lookup id takes that view's id, so a break leaves the first missing view's id in
    // place for the exception; later views are not looked up.
    missingId: {
      id = R.id.backButton;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.clearButton;
      ImageButton clearButton = ViewBindings.findChildViewById(rootView, id);
      if (clearButton == null) {
        break missingId;
      }

      id = R.id.clearHistory;
      TextView clearHistory = ViewBindings.findChildViewById(rootView, id);
      if (clearHistory == null) {
        break missingId;
      }

      id = R.id.emptyHint;
      LinearLayout emptyHint = ViewBindings.findChildViewById(rootView, id);
      if (emptyHint == null) {
        break missingId;
      }

      id = R.id.historyHeader;
      LinearLayout historyHeader = ViewBindings.findChildViewById(rootView, id);
      if (historyHeader == null) {
        break missingId;
      }

      id = R.id.listTitle;
      TextView listTitle = ViewBindings.findChildViewById(rootView, id);
      if (listTitle == null) {
        break missingId;
      }

      id = R.id.searchBar;
      LinearLayout searchBar = ViewBindings.findChildViewById(rootView, id);
      if (searchBar == null) {
        break missingId;
      }

      id = R.id.searchInput;
      // If the layout puts a plain TextView under searchInput, this assignment throws
      // ClassCastException rather than the missing-view exception.
      EditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = R.id.suggestionList;
      RecyclerView suggestionList = ViewBindings.findChildViewById(rootView, id);
      if (suggestionList == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all nine children were found.
      return new FragmentSearchBinding((LinearLayout) rootView, backButton, clearButton,
          clearHistory, emptyHint, historyHeader, listTitle, searchBar, searchInput, suggestionList);
    }
    // Reached only by a break. The stored id becomes a full resource name, e.g.
    // package:id/searchInput when that view is the first absent one.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
