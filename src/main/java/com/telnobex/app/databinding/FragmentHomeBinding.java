/*
 * Gives typed, non-null references to the views of the fragment_home layout, so callers reach them
 * without their own findViewById calls. Both inflate methods build the tree from that layout and
 * pass its root to bind. bind looks up the thirteen required children by id and hands them, with
 * the root, to the private constructor only when every one is present. After that the object just
 * holds the references, and getRoot returns the root CoordinatorLayout.
 */
package com.telnobex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;
import com.telnobex.app.R;
import com.telnobex.app.ui.home.FeedRecyclerView;

/**
 * Every field is final and set once, so a binding always points at the one tree it was built from;
 * inflating again yields a new binding instead of updating this one.
 */
public final class FragmentHomeBinding implements ViewBinding {
  /**
   * Private and read through getRoot; typed as CoordinatorLayout because bind casts the root view
   * to that class.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView accountButton;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final LinearLayout chipContainer;

  @NonNull
  public final HorizontalScrollView chipScroll;

  /**
   * The view under this id must be an actual FeedRecyclerView; a plain RecyclerView there would
   * fail the assignment in bind.
   */
  @NonNull
  public final FeedRecyclerView feedList;

  @NonNull
  public final ProgressBar feedProgress;

  @NonNull
  public final MaterialButton feedRetry;

  @NonNull
  public final LinearLayout feedState;

  @NonNull
  public final TextView feedStateTitle;

  @NonNull
  public final LinearLayout headerRow;

  @NonNull
  public final TextView searchPill;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final ImageButton testStreamsButton;

  /**
   * Private, so instances come only from bind, after each view has been checked non-null.
   */
  private FragmentHomeBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TextView accountButton, @NonNull AppBarLayout appBar,
      @NonNull LinearLayout chipContainer, @NonNull HorizontalScrollView chipScroll,
      @NonNull FeedRecyclerView feedList, @NonNull ProgressBar feedProgress,
      @NonNull MaterialButton feedRetry, @NonNull LinearLayout feedState,
      @NonNull TextView feedStateTitle, @NonNull LinearLayout headerRow,
      @NonNull TextView searchPill, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull ImageButton testStreamsButton) {
    this.rootView = rootView;
    this.accountButton = accountButton;
    this.appBar = appBar;
    this.chipContainer = chipContainer;
    this.chipScroll = chipScroll;
    this.feedList = feedList;
    this.feedProgress = feedProgress;
    this.feedRetry = feedRetry;
    this.feedState = feedState;
    this.feedStateTitle = feedStateTitle;
    this.headerRow = headerRow;
    this.searchPill = searchPill;
    this.swipeRefresh = swipeRefresh;
    this.testStreamsButton = testStreamsButton;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root comes back detached and its layout_* attributes are not
    // resolved until it is placed in a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is passed as false even when the caller asks for it, because an attaching inflate
    // would return parent instead of the new root. parent still lets the inflater build the root's
    // layout params, and the add is done by hand below, so attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the exception below.
    int id;
    // Each step sets id before its lookup, so a failed check leaves id holding that view's id.
    // Lookups run in field order and stop at the first absent view, so only one name is reported
    // even if several are missing.
    missingId: {
      id = R.id.accountButton;
      TextView accountButton = ViewBindings.findChildViewById(rootView, id);
      if (accountButton == null) {
        break missingId;
      }

      id = R.id.appBar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.chipContainer;
      LinearLayout chipContainer = ViewBindings.findChildViewById(rootView, id);
      if (chipContainer == null) {
        break missingId;
      }

      id = R.id.chipScroll;
      HorizontalScrollView chipScroll = ViewBindings.findChildViewById(rootView, id);
      if (chipScroll == null) {
        break missingId;
      }

      id = R.id.feedList;
      FeedRecyclerView feedList = ViewBindings.findChildViewById(rootView, id);
      if (feedList == null) {
        break missingId;
      }

      id = R.id.feedProgress;
      ProgressBar feedProgress = ViewBindings.findChildViewById(rootView, id);
      if (feedProgress == null) {
        break missingId;
      }

      id = R.id.feedRetry;
      MaterialButton feedRetry = ViewBindings.findChildViewById(rootView, id);
      if (feedRetry == null) {
        break missingId;
      }

      id = R.id.feedState;
      LinearLayout feedState = ViewBindings.findChildViewById(rootView, id);
      if (feedState == null) {
        break missingId;
      }

      id = R.id.feedStateTitle;
      TextView feedStateTitle = ViewBindings.findChildViewById(rootView, id);
      if (feedStateTitle == null) {
        break missingId;
      }

      id = R.id.headerRow;
      LinearLayout headerRow = ViewBindings.findChildViewById(rootView, id);
      if (headerRow == null) {
        break missingId;
      }

      id = R.id.searchPill;
      TextView searchPill = ViewBindings.findChildViewById(rootView, id);
      if (searchPill == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.testStreamsButton;
      ImageButton testStreamsButton = ViewBindings.findChildViewById(rootView, id);
      if (testStreamsButton == null) {
        break missingId;
      }

      // Reached only when all thirteen children were found; the root is cast last, so a root that
      // is not a CoordinatorLayout throws ClassCastException here.
      return new FragmentHomeBinding((CoordinatorLayout) rootView, accountButton, appBar,
          chipContainer, chipScroll, feedList, feedProgress, feedRetry, feedState, feedStateTitle,
          headerRow, searchPill, swipeRefresh, testStreamsButton);
    }
    // Reached only by a break. With feedList absent, for example, id is R.id.feedList and
    // getResourceName turns it into a full name of the form package:id/feedList for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
