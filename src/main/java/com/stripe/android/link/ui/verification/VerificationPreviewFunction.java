/*
 * Holds the arguments of one verification preview call so that call can be repeated. invoke takes
 * a Composer and an Integer and forwards them, together with the stored modifier, state, form
 * element and callbacks, to VerificationPreviewKt.restartVerificationPreview.
 */
package com.stripe.android.link.ui.verification;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import com.stripe.android.uicore.elements.FormElement;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class VerificationPreviewFunction implements Function2 {
  public final Modifier modifier;

  public final VerificationState state;

  public final FormElement elements;

  public final Function0 onBack;

  public final Function0 onResend;

  public final Function0 onVerified;

  public final Function0 onCancel;

  public final Function0 onError;

  public final Function0 onLogout;

  /**
   * Stored at construction and handed on unchanged on each invoke. The Integer supplied to invoke
   * is passed separately from it.
   */
  public final int changed;

  /**
   * Passed through untouched, next to changed, as a separate int argument of
   * restartVerificationPreview.
   */
  public final int defaults;

  public VerificationPreviewFunction(Modifier modifier, VerificationState state,
      FormElement elements, Function0 onBack, Function0 onResend, Function0 onVerified,
      Function0 onCancel, Function0 onError, Function0 onLogout, int changed, int defaults) {
    this.modifier = modifier;
    this.state = state;
    this.elements = elements;
    this.onBack = onBack;
    this.onResend = onResend;
    this.onVerified = onVerified;
    this.onCancel = onCancel;
    this.onError = onError;
    this.onLogout = onLogout;
    this.changed = changed;
    this.defaults = defaults;
  }

  @Override
  public final Object invoke(Object p1, Object p2) {
    // The casts are unchecked, so arguments of any other type throw ClassCastException. Because
    // the fields are final, every invoke forwards the same captured values.
    return VerificationPreviewKt.restartVerificationPreview(this.modifier, this.state, this.elements, this.onBack, this.onResend, this.onVerified, this.onCancel, this.onError, this.onLogout, this.changed, this.defaults, (Composer) p1, (Integer) p2);
  }
}
