/*
 * Captures the arguments of one verification content call so that call can be run again. invoke
 * takes a Composer and an Integer and forwards them, together with every captured value, to
 * VerificationContentKt.restartVerificationContent.
 */
package com.stripe.android.link.ui.verification;

import androidx.compose.runtime.Composer;

import com.stripe.android.uicore.elements.FormElement;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class VerificationContentFunction implements Function2 {
  public final VerificationState state;

  public final FormElement elements;

  public final Function0 onBack;

  public final Function0 onResend;

  public final Function0 onVerified;

  public final Function0 onCancel;

  public final Function0 onError;

  public final Function0 onLogout;

  /**
   * Passed through unchanged on every invoke, next to the Integer that invoke receives as its
   * second argument.
   */
  public final int flags;

  public VerificationContentFunction(VerificationState state, FormElement elements,
      Function0 onBack, Function0 onResend, Function0 onVerified, Function0 onCancel,
      Function0 onError, Function0 onLogout, int flags) {
    this.state = state;
    this.elements = elements;
    this.onBack = onBack;
    this.onResend = onResend;
    this.onVerified = onVerified;
    this.onCancel = onCancel;
    this.onError = onError;
    this.onLogout = onLogout;
    this.flags = flags;
  }

  @Override
  public final Object invoke(Object p1, Object p2) {
    // Both arguments are cast without checks, so passing anything other than a Composer and an
    // Integer throws ClassCastException before the content function is reached.
    return VerificationContentKt.restartVerificationContent(this.state, this.elements, this.onBack, this.onResend, this.onVerified, this.onCancel, this.onError, this.onLogout, this.flags, (Composer) p1, (Integer) p2);
  }
}
