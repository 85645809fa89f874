/*
 * Binds the subscriptions screen layout to typed view references. inflate builds the tree from
 * R.layout.fragment_subscriptions, may add it to a parent, and then hands the root to bind. bind
 * finds eight required child views by id and stores them in final fields. A binding object exists
 * only when every one of those views was found, so callers can use the fields without null checks.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telnobex.app.R;

public final class FragmentSubscriptionsBinding implements ViewBinding {
  /**
   * Private and reachable only through getRoot. It is the same object given to bind, cast to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout subsEmpty;

  @NonNull
  public final TextView subsEmptySub;

  @NonNull
  public final TextView subsEmptyTitle;

  @NonNull
  public final LinearLayout subsHeader;

  @NonNull
  public final RecyclerView subsList;

  @NonNull
  public final TextView subsManage;

  @NonNull
  public final ProgressBar subsProgress;

  @NonNull
  public final SwipeRefreshLayout subsRefresh;

  private FragmentSubscriptionsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout subsEmpty, @NonNull TextView subsEmptySub,
      @NonNull TextView subsEmptyTitle, @NonNull LinearLayout subsHeader,
      @NonNull RecyclerView subsList, @NonNull TextView subsManage,
      @NonNull ProgressBar subsProgress, @NonNull SwipeRefreshLayout subsRefresh) {
    this.rootView = rootView;
    this.subsEmpty = subsEmpty;
    this.subsEmptySub = subsEmptySub;
    this.subsEmptyTitle = subsEmptyTitle;
    this.subsHeader = subsHeader;
    this.subsList = subsList;
    this.subsManage = subsManage;
    this.subsProgress = subsProgress;
    this.subsRefresh = subsRefresh;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSubscriptionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root's layout params from the XML are not
    // resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSubscriptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The last argument is always false, so inflate returns the inflated root rather than the
    // parent. Attaching, if asked for, happens separately below.
    View root = inflater.inflate(R.layout.fragment_subscriptions, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent, because addView is called on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSubscriptionsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Views are looked up in a fixed order. Each failed lookup leaves the block with id still
    // holding the missing view's id. Reaching the return means all eight lookups succeeded.
    missingId: {
      id = R.id.subsEmpty;
      LinearLayout subsEmpty = ViewBindings.findChildViewById(rootView, id);
      if (subsEmpty == null) {
        break missingId;
      }

      id = R.id.subsEmptySub;
      TextView subsEmptySub = ViewBindings.findChildViewById(rootView, id);
      if (subsEmptySub == null) {
        break missingId;
      }

      id = R.id.subsEmptyTitle;
      TextView subsEmptyTitle = ViewBindings.findChildViewById(rootView, id);
      if (subsEmptyTitle == null) {
        break missingId;
      }

      id = R.id.subsHeader;
      LinearLayout subsHeader = ViewBindings.findChildViewById(rootView, id);
      if (subsHeader == null) {
        break missingId;
      }

      id = R.id.subsList;
      RecyclerView subsList = ViewBindings.findChildViewById(rootView, id);
      if (subsList == null) {
        break missingId;
      }

      id = R.id.subsManage;
      TextView subsManage = ViewBindings.findChildViewById(rootView, id);
      if (subsManage == null) {
        break missingId;
      }

      id = R.id.subsProgress;
      ProgressBar subsProgress = ViewBindings.findChildViewById(rootView, id);
      if (subsProgress == null) {
        break missingId;
      }

      id = R.id.subsRefresh;
      SwipeRefreshLayout subsRefresh = ViewBindings.findChildViewById(rootView, id);
      if (subsRefresh == null) {
        break missingId;
      }

      // This cast assumes the layout's root element is a LinearLayout. Any other root type makes
      // it throw ClassCastException.
      return new FragmentSubscriptionsBinding((LinearLayout) rootView, subsEmpty, subsEmptySub,
          subsEmptyTitle, subsHeader, subsList, subsManage, subsProgress, subsRefresh);
    }
    // For example, if subsEmpty and subsEmptySub are found but subsEmptyTitle is not, id equals
    // R.id.subsEmptyTitle. The message then carries that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
