/*
 * Binds the login screen layout into typed final fields so callers reach each view without
 * repeated lookups. Both inflate overloads inflate the layout and hand its root to bind. bind
 * looks up each required child by ID and throws a NullPointerException naming the first one that
 * is absent. The root itself is a ScrollView and is exposed both through getRoot and as loginRoot.
 */
package com.telnobex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.telnobex.app.R;

public final class ActivityLoginBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind passes the same object it stores in loginRoot, so the two fields
   * always refer to one view.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView helpButton;

  @NonNull
  public final MaterialButton loginButton;

  @NonNull
  public final LinearLayout loginContent;

  @NonNull
  public final TextView loginError;

  @NonNull
  public final ProgressBar loginProgress;

  /**
   * Not looked up by ID: bind assigns the root view itself here.
   */
  @NonNull
  public final ScrollView loginRoot;

  @NonNull
  public final TextInputEditText passwordInput;

  @NonNull
  public final TextInputLayout passwordLayout;

  @NonNull
  public final TextInputEditText phoneInput;

  @NonNull
  public final TextInputLayout phoneLayout;

  @NonNull
  public final MaterialButton trialButton;

  private ActivityLoginBinding(@NonNull ScrollView rootView, @NonNull TextView helpButton,
      @NonNull MaterialButton loginButton, @NonNull LinearLayout loginContent,
      @NonNull TextView loginError, @NonNull ProgressBar loginProgress,
      @NonNull ScrollView loginRoot, @NonNull TextInputEditText passwordInput,
      @NonNull TextInputLayout passwordLayout, @NonNull TextInputEditText phoneInput,
      @NonNull TextInputLayout phoneLayout, @NonNull MaterialButton trialButton) {
    this.rootView = rootView;
    this.helpButton = helpButton;
    this.loginButton = loginButton;
    this.loginContent = loginContent;
    this.loginError = loginError;
    this.loginProgress = loginProgress;
    this.loginRoot = loginRoot;
    this.passwordInput = passwordInput;
    this.passwordLayout = passwordLayout;
    this.phoneInput = phoneInput;
    this.phoneLayout = phoneLayout;
    this.trialButton = trialButton;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent container, so the root gets no parent-derived layout params and stays
   * detached.
   */
  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent, when given, goes to the inflater only so the root's layout params match it;
   * attaching is done here with addView instead, so attachToParent true requires a non-null
   * parent.
   */
  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // id is reassigned before every lookup, so when control breaks out of the block it still holds
    // the ID that was not found.
    int id;
    // Breaking out skips the constructor and falls through to the exception below, and checks run
    // in a fixed order, so only the first absent view is reported; if helpButton and loginButton
    // resolve but loginContent does not, id is R.id.loginContent at the break.
    missingId: {
      id = R.id.helpButton;
      TextView helpButton = ViewBindings.findChildViewById(rootView, id);
      if (helpButton == null) {
        break missingId;
      }

      id = R.id.loginButton;
      MaterialButton loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.loginContent;
      LinearLayout loginContent = ViewBindings.findChildViewById(rootView, id);
      if (loginContent == null) {
        break missingId;
      }

      id = R.id.loginError;
      TextView loginError = ViewBindings.findChildViewById(rootView, id);
      if (loginError == null) {
        break missingId;
      }

      id = R.id.loginProgress;
      ProgressBar loginProgress = ViewBindings.findChildViewById(rootView, id);
      if (loginProgress == null) {
        break missingId;
      }

      // The root is cast rather than searched; a root that is not a ScrollView throws
      // ClassCastException here, before the remaining lookups run.
      ScrollView loginRoot = (ScrollView) rootView;

      id = R.id.passwordInput;
      TextInputEditText passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = R.id.passwordLayout;
      TextInputLayout passwordLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordLayout == null) {
        break missingId;
      }

      id = R.id.phoneInput;
      TextInputEditText phoneInput = ViewBindings.findChildViewById(rootView, id);
      if (phoneInput == null) {
        break missingId;
      }

      id = R.id.phoneLayout;
      TextInputLayout phoneLayout = ViewBindings.findChildViewById(rootView, id);
      if (phoneLayout == null) {
        break missingId;
      }

      id = R.id.trialButton;
      MaterialButton trialButton = ViewBindings.findChildViewById(rootView, id);
      if (trialButton == null) {
        break missingId;
      }

      return new ActivityLoginBinding((ScrollView) rootView, helpButton, loginButton, loginContent,
          loginError, loginProgress, loginRoot, passwordInput, passwordLayout, phoneInput,
          phoneLayout, trialButton);
    }
    // getResourceName turns the numeric ID into its resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
