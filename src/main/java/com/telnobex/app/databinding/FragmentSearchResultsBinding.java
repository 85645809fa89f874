/*
 * Gives typed, non-null references to the views of the fragment_search_results layout, rooted in a
 * ConstraintLayout. Both inflate methods build the tree from that layout and pass its root to
 * bind. bind looks up the sixteen required children by id in a fixed order and stops at the first
 * absent one to report it; otherwise it passes them all to the private constructor. The finished
 * object only stores the references and returns the root from getRoot.
 */
package com.telnobex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.telnobex.app.R;

/**
 * The public fields are final, so callers can change the views' state but cannot swap which view a
 * field points to.
 */
public final class FragmentSearchResultsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The backButton, clearButton, searchBar and searchInput ids are also bound by the search
   * layout; each binding only looks inside the tree it was given, so the two never share views.
   */
  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final ImageButton clearButton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView resultsList;

  @NonNull
  public final TextView resultsSubtitle;

  @NonNull
  public final TextView resultsTitle;

  /**
   * Typed as MaterialButton, so the view under retryButton must be that class or a subclass for
   * bind to succeed.
   */
  @NonNull
  public final MaterialButton retryButton;

  @NonNull
  public final LinearLayout searchBar;

  @NonNull
  public final EditText searchInput;

  @NonNull
  public final LinearLayout searchTabs;

  @NonNull
  public final TextView stateSubtitle;

  @NonNull
  public final TextView stateTitle;

  @NonNull
  public final LinearLayout stateView;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView tabChannels;

  @NonNull
  public final TextView tabVideos;

  /**
   * Takes the root and all sixteen children in field order. It is private so that only bind, after
   * its null checks, can call it.
   */
  private FragmentSearchResultsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton backButton, @NonNull ImageButton clearButton,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView resultsList,
      @NonNull TextView resultsSubtitle, @NonNull TextView resultsTitle,
      @NonNull MaterialButton retryButton, @NonNull LinearLayout searchBar,
      @NonNull EditText searchInput, @NonNull LinearLayout searchTabs,
      @NonNull TextView stateSubtitle, @NonNull TextView stateTitle,
      @NonNull LinearLayout stateView, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull TextView tabChannels, @NonNull TextView tabVideos) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.clearButton = clearButton;
    this.progressBar = progressBar;
    this.resultsList = resultsList;
    this.resultsSubtitle = resultsSubtitle;
    this.resultsTitle = resultsTitle;
    this.retryButton = retryButton;
    this.searchBar = searchBar;
    this.searchInput = searchInput;
    this.searchTabs = searchTabs;
    this.stateSubtitle = stateSubtitle;
    this.stateTitle = stateTitle;
    this.stateView = stateView;
    this.swipeRefresh = swipeRefresh;
    this.tabChannels = tabChannels;
    this.tabVideos = tabVideos;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSearchResultsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root stays detached and its layout_* attributes are not applied
    // until a caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSearchResultsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is passed as false because an attaching inflate would return parent, not this
    // layout's root, and bind needs the root. parent is still given so the root gets matching
    // layout params. The add is done here by hand, which needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_search_results, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSearchResultsBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the exception below.
    int id;
    // id is set before each of the sixteen lookups, so when a check breaks out, id still holds the
    // view that was not found. Order matters only for reporting: the first absent view in this
    // list is the one named.
    missingId: {
      id = R.id.backButton;
      // findChildViewById hands back the type the local variable asks for. A view of another class
      // under this id fails with ClassCastException here instead of reaching the exception below.
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.clearButton;
      ImageButton clearButton = ViewBindings.findChildViewById(rootView, id);
      if (clearButton == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.resultsList;
      RecyclerView resultsList = ViewBindings.findChildViewById(rootView, id);
      if (resultsList == null) {
        break missingId;
      }

      id = R.id.resultsSubtitle;
      TextView resultsSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (resultsSubtitle == null) {
        break missingId;
      }

      id = R.id.resultsTitle;
      TextView resultsTitle = ViewBindings.findChildViewById(rootView, id);
      if (resultsTitle == null) {
        break missingId;
      }

      id = R.id.retryButton;
      MaterialButton retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      id = R.id.searchBar;
      LinearLayout searchBar = ViewBindings.findChildViewById(rootView, id);
      if (searchBar == null) {
        break missingId;
      }

      id = R.id.searchInput;
      EditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = R.id.searchTabs;
      LinearLayout searchTabs = ViewBindings.findChildViewById(rootView, id);
      if (searchTabs == null) {
        break missingId;
      }

      id = R.id.stateSubtitle;
      TextView stateSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (stateSubtitle == null) {
        break missingId;
      }

      id = R.id.stateTitle;
      TextView stateTitle = ViewBindings.findChildViewById(rootView, id);
      if (stateTitle == null) {
        break missingId;
      }

      id = R.id.stateView;
      LinearLayout stateView = ViewBindings.findChildViewById(rootView, id);
      if (stateView == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.tabChannels;
      TextView tabChannels = ViewBindings.findChildViewById(rootView, id);
      if (tabChannels == null) {
        break missingId;
      }

      id = R.id.tabVideos;
      TextView tabVideos = ViewBindings.findChildViewById(rootView, id);
      if (tabVideos == null) {
        break missingId;
      }

      // Reached only with all sixteen children found. The root is cast last, so a root that is not
      // a ConstraintLayout throws ClassCastException here.
      return new FragmentSearchResultsBinding((ConstraintLayout) rootView, backButton, clearButton,
          progressBar, resultsList, resultsSubtitle, resultsTitle, retryButton, searchBar,
          searchInput, searchTabs, stateSubtitle, stateTitle, stateView, swipeRefresh, tabChannels,
          tabVideos);
    }
    // Only a break gets here. With resultsList absent, for example, id is R.id.resultsList and the
    // message ends in its full name of the form package:id/resultsList.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
