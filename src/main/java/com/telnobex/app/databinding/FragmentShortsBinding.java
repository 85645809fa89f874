/*
 * Gives typed, non-null references to the views of the fragment_shorts layout, rooted in a
 * FrameLayout and including a ViewPager2. inflate builds the tree and passes its root to bind.
 * bind finds the nine required children by id and creates the binding through the private
 * constructor only if none is absent.
 */
package com.telnobex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.telnobex.app.R;

public final class FragmentShortsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton clearButton;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final ImageButton muteButton;

  @NonNull
  public final LinearLayout searchBar;

  @NonNull
  public final EditText searchInput;

  /**
   * The view under this id must be a ViewPager2. The binding holds only the pager itself, not any
   * adapter or pages it shows.
   */
  @NonNull
  public final ViewPager2 shortsPager;

  @NonNull
  public final TextView stateSub;

  @NonNull
  public final TextView stateTitle;

  @NonNull
  public final LinearLayout stateView;

  /**
   * Private; bind calls it once every lookup has returned a non-null view.
   */
  private FragmentShortsBinding(@NonNull FrameLayout rootView, @NonNull ImageButton clearButton,
      @NonNull ProgressBar loading, @NonNull ImageButton muteButton,
      @NonNull LinearLayout searchBar, @NonNull EditText searchInput,
      @NonNull ViewPager2 shortsPager, @NonNull TextView stateSub, @NonNull TextView stateTitle,
      @NonNull LinearLayout stateView) {
    this.rootView = rootView;
    this.clearButton = clearButton;
    this.loading = loading;
    this.muteButton = muteButton;
    this.searchBar = searchBar;
    this.searchInput = searchInput;
    this.shortsPager = shortsPager;
    this.stateSub = stateSub;
    this.stateTitle = stateTitle;
    this.stateView = stateView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentShortsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the root comes back detached until a caller adds it to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentShortsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the inflater returns the new root instead of parent. The add happens
    // by hand below, and attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_shorts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShortsBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the exception below.
    int id;
    // Each step stores its id before the lookup, so after a break id names the first missing view
    // in field order; the rest are skipped.
    missingId: {
      id = R.id.clearButton;
      ImageButton clearButton = ViewBindings.findChildViewById(rootView, id);
      if (clearButton == null) {
        break missingId;
      }

      id = R.id.loading;
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.muteButton;
      ImageButton muteButton = ViewBindings.findChildViewById(rootView, id);
      if (muteButton == null) {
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

      id = R.id.shortsPager;
      // A view of another class under shortsPager throws ClassCastException at this assignment
      // rather than the missing-view exception.
      ViewPager2 shortsPager = ViewBindings.findChildViewById(rootView, id);
      if (shortsPager == null) {
        break missingId;
      }

      id = R.id.stateSub;
      TextView stateSub = ViewBindings.findChildViewById(rootView, id);
      if (stateSub == null) {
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

      // All nine children were found; the root is cast last and must be a FrameLayout.
      return new FragmentShortsBinding((FrameLayout) rootView, clearButton, loading, muteButton,
          searchBar, searchInput, shortsPager, stateSub, stateTitle, stateView);
    }
    // Reached only by a break. getResourceName gives the full name, e.g. package:id/muteButton
    // when muteButton is the first view missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
