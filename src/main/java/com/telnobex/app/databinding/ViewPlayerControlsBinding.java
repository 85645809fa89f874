/*
 * Binds the view_player_controls layout, a FrameLayout root holding seventeen required controls.
 * Nine children use the app's own IDs: back, captions, fullscreen, picture-in-picture, quality,
 * resize, rotate and speed buttons, plus a title. Eight use IDs from the media3 UI library:
 * play/pause, previous, next, rewind, fast-forward, position, duration and a DefaultTimeBar.
 * inflate builds the tree and passes its root to bind. bind resolves every ID in a fixed order and
 * either returns a holder with all fields set or throws a NullPointerException naming the first ID
 * it could not find.
 */
package com.telnobex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.DefaultTimeBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnobex.app.R;

public final class ViewPlayerControlsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final ImageButton btnCaptions;

  @NonNull
  public final ImageButton btnFullscreen;

  @NonNull
  public final ImageButton btnPip;

  @NonNull
  public final ImageButton btnQuality;

  @NonNull
  public final ImageButton btnResize;

  @NonNull
  public final ImageButton btnRotate;

  @NonNull
  public final ImageButton btnSpeed;

  @NonNull
  public final TextView controllerTitle;

  /**
   * Field names come from the library IDs, so exo_duration becomes exoDuration; the prefix is part
   * of the ID and not a separate concept here.
   */
  @NonNull
  public final TextView exoDuration;

  @NonNull
  public final ImageButton exoFfwd;

  @NonNull
  public final ImageButton exoNext;

  @NonNull
  public final ImageButton exoPlayPause;

  @NonNull
  public final TextView exoPosition;

  @NonNull
  public final ImageButton exoPrev;

  /**
   * Typed as media3's DefaultTimeBar, so the layout must place that class, or a subclass, under
   * exo_progress.
   */
  @NonNull
  public final DefaultTimeBar exoProgress;

  @NonNull
  public final ImageButton exoRew;

  /**
   * Argument order here must match the order bind passes values in; the eighteen parameters share
   * few types, and swapping two of the same type would compile silently.
   */
  private ViewPlayerControlsBinding(@NonNull FrameLayout rootView, @NonNull ImageButton btnBack,
      @NonNull ImageButton btnCaptions, @NonNull ImageButton btnFullscreen,
      @NonNull ImageButton btnPip, @NonNull ImageButton btnQuality, @NonNull ImageButton btnResize,
      @NonNull ImageButton btnRotate, @NonNull ImageButton btnSpeed,
      @NonNull TextView controllerTitle, @NonNull TextView exoDuration,
      @NonNull ImageButton exoFfwd, @NonNull ImageButton exoNext,
      @NonNull ImageButton exoPlayPause, @NonNull TextView exoPosition,
      @NonNull ImageButton exoPrev, @NonNull DefaultTimeBar exoProgress,
      @NonNull ImageButton exoRew) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnCaptions = btnCaptions;
    this.btnFullscreen = btnFullscreen;
    this.btnPip = btnPip;
    this.btnQuality = btnQuality;
    this.btnResize = btnResize;
    this.btnRotate = btnRotate;
    this.btnSpeed = btnSpeed;
    this.controllerTitle = controllerTitle;
    this.exoDuration = exoDuration;
    this.exoFfwd = exoFfwd;
    this.exoNext = exoNext;
    this.exoPlayPause = exoPlayPause;
    this.exoPosition = exoPosition;
    this.exoPrev = exoPrev;
    this.exoProgress = exoProgress;
    this.exoRew = exoRew;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPlayerControlsBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation with no parent and no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewPlayerControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params while the inflater leaves it detached. Explicit attachment
    // follows and needs a non-null parent.
    View root = inflater.inflate(R.layout.view_player_controls, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPlayerControlsBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one breaks out to report its ID.
    int id;
    // id is set before each search, so after a break it names the missing view. The search runs
    // through the app IDs first, then the library IDs, each group alphabetically. A layout missing
    // both btn_pip and exo_rew therefore reports only btn_pip.
    missingId: {
      // App-defined IDs use snake_case resource names, while the fields use camelCase, so btn_back
      // maps to btnBack.
      id = R.id.btn_back;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_captions;
      ImageButton btnCaptions = ViewBindings.findChildViewById(rootView, id);
      if (btnCaptions == null) {
        break missingId;
      }

      id = R.id.btn_fullscreen;
      ImageButton btnFullscreen = ViewBindings.findChildViewById(rootView, id);
      if (btnFullscreen == null) {
        break missingId;
      }

      id = R.id.btn_pip;
      ImageButton btnPip = ViewBindings.findChildViewById(rootView, id);
      if (btnPip == null) {
        break missingId;
      }

      id = R.id.btn_quality;
      ImageButton btnQuality = ViewBindings.findChildViewById(rootView, id);
      if (btnQuality == null) {
        break missingId;
      }

      id = R.id.btn_resize;
      ImageButton btnResize = ViewBindings.findChildViewById(rootView, id);
      if (btnResize == null) {
        break missingId;
      }

      id = R.id.btn_rotate;
      ImageButton btnRotate = ViewBindings.findChildViewById(rootView, id);
      if (btnRotate == null) {
        break missingId;
      }

      id = R.id.btn_speed;
      ImageButton btnSpeed = ViewBindings.findChildViewById(rootView, id);
      if (btnSpeed == null) {
        break missingId;
      }

      id = R.id.controller_title;
      TextView controllerTitle = ViewBindings.findChildViewById(rootView, id);
      if (controllerTitle == null) {
        break missingId;
      }

      // From here on the IDs come from androidx.media3.ui.R, not the app's R. The layout must
      // reference the library's exo_ IDs for these lookups to succeed, and an app ID with the same
      // name would not match.
      id = androidx.media3.ui.R.id.exo_duration;
      TextView exoDuration = ViewBindings.findChildViewById(rootView, id);
      if (exoDuration == null) {
        break missingId;
      }

      id = androidx.media3.ui.R.id.exo_ffwd;
      ImageButton exoFfwd = ViewBindings.findChildViewById(rootView, id);
      if (exoFfwd == null) {
        break missingId;
      }

      id = androidx.media3.ui.R.id.exo_next;
      ImageButton exoNext = ViewBindings.findChildViewById(rootView, id);
      if (exoNext == null) {
        break missingId;
      }

      id = androidx.media3.ui.R.id.exo_play_pause;
      ImageButton exoPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (exoPlayPause == null) {
        break missingId;
      }

      id = androidx.media3.ui.R.id.exo_position;
      TextView exoPosition = ViewBindings.findChildViewById(rootView, id);
      if (exoPosition == null) {
        break missingId;
      }

      id = androidx.media3.ui.R.id.exo_prev;
      ImageButton exoPrev = ViewBindings.findChildViewById(rootView, id);
      if (exoPrev == null) {
        break missingId;
      }

      id = androidx.media3.ui.R.id.exo_progress;
      // Assigned to DefaultTimeBar; a different view class under this ID throws ClassCastException
      // instead of reaching the missing-view error.
      DefaultTimeBar exoProgress = ViewBindings.findChildViewById(rootView, id);
      if (exoProgress == null) {
        break missingId;
      }

      id = androidx.media3.ui.R.id.exo_rew;
      ImageButton exoRew = ViewBindings.findChildViewById(rootView, id);
      if (exoRew == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups succeed. The root must be a FrameLayout or the
      // cast throws ClassCastException.
      return new ViewPlayerControlsBinding((FrameLayout) rootView, btnBack, btnCaptions,
          btnFullscreen, btnPip, btnQuality, btnResize, btnRotate, btnSpeed, controllerTitle,
          exoDuration, exoFfwd, exoNext, exoPlayPause, exoPosition, exoPrev, exoProgress, exoRew);
    }
    // For a library ID the resource name carries the media3 package rather than the app's, which
    // shows which R the missing view was expected from.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
