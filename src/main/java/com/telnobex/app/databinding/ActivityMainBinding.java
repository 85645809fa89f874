/*
 * Binds the main screen layout into typed fields: a navigation host container, a bottom navigation
 * bar with its divider, and a mini player block with thumbnail, title, subtitle, progress bar and
 * two buttons. Both inflate overloads end in bind, which looks up all ten children by ID in a
 * fixed order and throws a NullPointerException naming the first one missing. The root must be a
 * ConstraintLayout and is reached only through getRoot.
 */
package com.telnobex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.imageview.ShapeableImageView;
import com.telnobex.app.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNav;

  /**
   * Typed as a plain View, so the layout may use any view class for the divider.
   */
  @NonNull
  public final View bottomNavDivider;

  @NonNull
  public final ImageButton miniClose;

  @NonNull
  public final ImageButton miniPlayPause;

  /**
   * Found by ID like its parts; bind searches for every mini player part from the root, not from
   * inside this container.
   */
  @NonNull
  public final ConstraintLayout miniPlayer;

  @NonNull
  public final ProgressBar miniProgress;

  @NonNull
  public final TextView miniSubtitle;

  @NonNull
  public final ShapeableImageView miniThumb;

  @NonNull
  public final TextView miniTitle;

  @NonNull
  public final FragmentContainerView navHostFragment;

  private ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomNavigationView bottomNav, @NonNull View bottomNavDivider,
      @NonNull ImageButton miniClose, @NonNull ImageButton miniPlayPause,
      @NonNull ConstraintLayout miniPlayer, @NonNull ProgressBar miniProgress,
      @NonNull TextView miniSubtitle, @NonNull ShapeableImageView miniThumb,
      @NonNull TextView miniTitle, @NonNull FragmentContainerView navHostFragment) {
    this.rootView = rootView;
    this.bottomNav = bottomNav;
    this.bottomNavDivider = bottomNavDivider;
    this.miniClose = miniClose;
    this.miniPlayPause = miniPlayPause;
    this.miniPlayer = miniPlayer;
    this.miniProgress = miniProgress;
    this.miniSubtitle = miniSubtitle;
    this.miniThumb = miniThumb;
    this.miniTitle = miniTitle;
    this.navHostFragment = navHostFragment;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Creates the views without a parent container and leaves them detached.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only shapes the root's layout params during inflation; attaching happens afterwards
   * through addView, so attachToParent true needs a non-null parent.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so after a break it names the view that was missing.
    int id;
    // A null lookup breaks out of this labeled block and reaches the exception; if every view up
    // to miniPlayer resolves but miniProgress does not, id equals R.id.miniProgress when control
    // leaves.
    missingId: {
      id = R.id.bottomNav;
      BottomNavigationView bottomNav = ViewBindings.findChildViewById(rootView, id);
      if (bottomNav == null) {
        break missingId;
      }

      id = R.id.bottomNavDivider;
      View bottomNavDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavDivider == null) {
        break missingId;
      }

      id = R.id.miniClose;
      ImageButton miniClose = ViewBindings.findChildViewById(rootView, id);
      if (miniClose == null) {
        break missingId;
      }

      id = R.id.miniPlayPause;
      ImageButton miniPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (miniPlayPause == null) {
        break missingId;
      }

      id = R.id.miniPlayer;
      ConstraintLayout miniPlayer = ViewBindings.findChildViewById(rootView, id);
      if (miniPlayer == null) {
        break missingId;
      }

      id = R.id.miniProgress;
      ProgressBar miniProgress = ViewBindings.findChildViewById(rootView, id);
      if (miniProgress == null) {
        break missingId;
      }

      id = R.id.miniSubtitle;
      TextView miniSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (miniSubtitle == null) {
        break missingId;
      }

      id = R.id.miniThumb;
      ShapeableImageView miniThumb = ViewBindings.findChildViewById(rootView, id);
      if (miniThumb == null) {
        break missingId;
      }

      id = R.id.miniTitle;
      TextView miniTitle = ViewBindings.findChildViewById(rootView, id);
      if (miniTitle == null) {
        break missingId;
      }

      // The lookup uses the layout's snake_case ID while the field is camelCase.
      id = R.id.nav_host_fragment;
      FragmentContainerView navHostFragment = ViewBindings.findChildViewById(rootView, id);
      if (navHostFragment == null) {
        break missingId;
      }

      // The root is cast rather than searched; a root of another type throws ClassCastException
      // only here, after all ten lookups have succeeded.
      return new ActivityMainBinding((ConstraintLayout) rootView, bottomNav, bottomNavDivider,
          miniClose, miniPlayPause, miniPlayer, miniProgress, miniSubtitle, miniThumb, miniTitle,
          navHostFragment);
    }
    // getResourceName turns the numeric ID into its resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
