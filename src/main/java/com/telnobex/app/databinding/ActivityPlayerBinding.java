/*
 * Holds typed references to every id-carrying view of the activity_player layout, so callers use
 * fields instead of repeated lookups. The two inflate overloads build the view tree and pass its
 * root to bind. bind finds each required view by id and throws a NullPointerException naming the
 * first id it cannot find. Only when every view is found does it call the private constructor.
 * bind can also be called directly on a tree inflated elsewhere, as long as its root is a
 * ConstraintLayout, and every field is assigned once and never changes.
 */
package com.telnobex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.telnobex.app.R;

public final class ActivityPlayerBinding implements ViewBinding {
  /**
   * The top of the bound tree, returned by getRoot; bind stores the same object in playerRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field is the view bind found under the id of the same name; bind throws before
   * construction when any is missing, so none is null on a built instance.
   */
  @NonNull
  public final LinearLayout actionRow;

  @NonNull
  public final TextView channelTitle;

  @NonNull
  public final NestedScrollView contentScroll;

  @NonNull
  public final LinearLayout gestureHud;

  @NonNull
  public final ImageView gestureIcon;

  @NonNull
  public final TextView gestureText;

  @NonNull
  public final TextView liveBadge;

  @NonNull
  public final FrameLayout playerContainer;

  @NonNull
  public final TextView playerError;

  @NonNull
  public final ProgressBar playerProgress;

  /**
   * Unlike the other fields, this is not looked up by id: it is the root view itself, so it always
   * refers to the same object as rootView.
   */
  @NonNull
  public final ConstraintLayout playerRoot;

  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final TextView seekBackFeedback;

  @NonNull
  public final TextView seekForwardFeedback;

  @NonNull
  public final MaterialButton upNextCancel;

  @NonNull
  public final TextView upNextHeader;

  @NonNull
  public final TextView upNextLabel;

  @NonNull
  public final RecyclerView upNextList;

  @NonNull
  public final MaterialButton upNextNow;

  @NonNull
  public final LinearLayout upNextOverlay;

  @NonNull
  public final TextView upNextTitle;

  @NonNull
  public final TextView videoTitle;

  /**
   * Reached only from bind after every lookup has succeeded; it stores its arguments unchanged and
   * checks nothing itself.
   */
  private ActivityPlayerBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout actionRow,
      @NonNull TextView channelTitle, @NonNull NestedScrollView contentScroll,
      @NonNull LinearLayout gestureHud, @NonNull ImageView gestureIcon, @NonNull TextView gestureText,
      @NonNull TextView liveBadge, @NonNull FrameLayout playerContainer,
      @NonNull TextView playerError, @NonNull ProgressBar playerProgress,
      @NonNull ConstraintLayout playerRoot, @NonNull PlayerView playerView,
      @NonNull TextView seekBackFeedback, @NonNull TextView seekForwardFeedback,
      @NonNull MaterialButton upNextCancel, @NonNull TextView upNextHeader,
      @NonNull TextView upNextLabel, @NonNull RecyclerView upNextList,
      @NonNull MaterialButton upNextNow, @NonNull LinearLayout upNextOverlay,
      @NonNull TextView upNextTitle, @NonNull TextView videoTitle) {
    this.rootView = rootView;
    this.actionRow = actionRow;
    this.channelTitle = channelTitle;
    this.contentScroll = contentScroll;
    this.gestureHud = gestureHud;
    this.gestureIcon = gestureIcon;
    this.gestureText = gestureText;
    this.liveBadge = liveBadge;
    this.playerContainer = playerContainer;
    this.playerError = playerError;
    this.playerProgress = playerProgress;
    this.playerRoot = playerRoot;
    this.playerView = playerView;
    this.seekBackFeedback = seekBackFeedback;
    this.seekForwardFeedback = seekForwardFeedback;
    this.upNextCancel = upNextCancel;
    this.upNextHeader = upNextHeader;
    this.upNextLabel = upNextLabel;
    this.upNextList = upNextList;
    this.upNextNow = upNextNow;
    this.upNextOverlay = upNextOverlay;
    this.upNextTitle = upNextTitle;
    this.videoTitle = videoTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so placing getRoot() is left to the caller.
   */
  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attachToParent false, so parent only supplies layout params, then adds
   * the root by hand when asked; parent must be non-null whenever attachToParent is true, or
   * addView throws.
   */
  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_player, parent, false);
    if (attachToParent) {
      // Attaching here instead of through inflate(..., true) keeps root as the new view; with
      // true, LayoutInflater returns the parent, and bind would receive the wrong tree.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in field order and stop at the first miss: if both gestureIcon and videoTitle are
   * absent, the error names gestureIcon only. A root that is not a ConstraintLayout fails with
   * ClassCastException at the playerRoot cast, once the lookups before it have passed.
   */
  @NonNull
  public static ActivityPlayerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id holds the id last tried, so any break out of this block leaves it naming the missing
    // view; leaving normally happens only through the return at the end.
    missingId: {
      id = R.id.actionRow;
      // findChildViewById searches below rootView and returns null when nothing matches; its type
      // is inferred from the variable, so a view of another class under this id would throw
      // ClassCastException here.
      LinearLayout actionRow = ViewBindings.findChildViewById(rootView, id);
      if (actionRow == null) {
        break missingId;
      }

      id = R.id.channelTitle;
      TextView channelTitle = ViewBindings.findChildViewById(rootView, id);
      if (channelTitle == null) {
        break missingId;
      }

      id = R.id.contentScroll;
      NestedScrollView contentScroll = ViewBindings.findChildViewById(rootView, id);
      if (contentScroll == null) {
        break missingId;
      }

      id = R.id.gestureHud;
      LinearLayout gestureHud = ViewBindings.findChildViewById(rootView, id);
      if (gestureHud == null) {
        break missingId;
      }

      id = R.id.gestureIcon;
      ImageView gestureIcon = ViewBindings.findChildViewById(rootView, id);
      if (gestureIcon == null) {
        break missingId;
      }

      id = R.id.gestureText;
      TextView gestureText = ViewBindings.findChildViewById(rootView, id);
      if (gestureText == null) {
        break missingId;
      }

      id = R.id.liveBadge;
      TextView liveBadge = ViewBindings.findChildViewById(rootView, id);
      if (liveBadge == null) {
        break missingId;
      }

      id = R.id.playerContainer;
      FrameLayout playerContainer = ViewBindings.findChildViewById(rootView, id);
      if (playerContainer == null) {
        break missingId;
      }

      id = R.id.playerError;
      TextView playerError = ViewBindings.findChildViewById(rootView, id);
      if (playerError == null) {
        break missingId;
      }

      id = R.id.playerProgress;
      ProgressBar playerProgress = ViewBindings.findChildViewById(rootView, id);
      if (playerProgress == null) {
        break missingId;
      }

      // The root is cast rather than searched for, and this cast is where a root of the wrong type
      // is rejected.
      ConstraintLayout playerRoot = (ConstraintLayout) rootView;

      id = R.id.playerView;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.seekBackFeedback;
      TextView seekBackFeedback = ViewBindings.findChildViewById(rootView, id);
      if (seekBackFeedback == null) {
        break missingId;
      }

      id = R.id.seekForwardFeedback;
      TextView seekForwardFeedback = ViewBindings.findChildViewById(rootView, id);
      if (seekForwardFeedback == null) {
        break missingId;
      }

      id = R.id.upNextCancel;
      MaterialButton upNextCancel = ViewBindings.findChildViewById(rootView, id);
      if (upNextCancel == null) {
        break missingId;
      }

      id = R.id.upNextHeader;
      TextView upNextHeader = ViewBindings.findChildViewById(rootView, id);
      if (upNextHeader == null) {
        break missingId;
      }

      id = R.id.upNextLabel;
      TextView upNextLabel = ViewBindings.findChildViewById(rootView, id);
      if (upNextLabel == null) {
        break missingId;
      }

      id = R.id.upNextList;
      RecyclerView upNextList = ViewBindings.findChildViewById(rootView, id);
      if (upNextList == null) {
        break missingId;
      }

      id = R.id.upNextNow;
      MaterialButton upNextNow = ViewBindings.findChildViewById(rootView, id);
      if (upNextNow == null) {
        break missingId;
      }

      id = R.id.upNextOverlay;
      LinearLayout upNextOverlay = ViewBindings.findChildViewById(rootView, id);
      if (upNextOverlay == null) {
        break missingId;
      }

      id = R.id.upNextTitle;
      TextView upNextTitle = ViewBindings.findChildViewById(rootView, id);
      if (upNextTitle == null) {
        break missingId;
      }

      id = R.id.videoTitle;
      TextView videoTitle = ViewBindings.findChildViewById(rootView, id);
      if (videoTitle == null) {
        break missingId;
      }

      // The root is passed twice, as rootView and as playerRoot, so both fields share one object.
      return new ActivityPlayerBinding((ConstraintLayout) rootView, actionRow, channelTitle,
          contentScroll, gestureHud, gestureIcon, gestureText, liveBadge, playerContainer,
          playerError, playerProgress, playerRoot, playerView, seekBackFeedback,
          seekForwardFeedback, upNextCancel, upNextHeader, upNextLabel, upNextList, upNextNow,
          upNextOverlay, upNextTitle, videoTitle);
    }
    // Reached only by a break; getResourceName turns the numeric id into its resource name, so the
    // message says which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
