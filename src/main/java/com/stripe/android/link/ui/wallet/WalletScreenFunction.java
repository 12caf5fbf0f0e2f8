/*
 * Captures the arguments of one wallet screen call so that call can be repeated. invoke receives a
 * Composer and an Integer and forwards them, with the stored state, enabled flag, callbacks and
 * the two ints, to WalletScreenKt.restartWalletScreen. Every field is final, so repeated invokes
 * pass identical captured values.
 */
package com.stripe.android.link.ui.wallet;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class WalletScreenFunction implements Function2 {
  public final WalletState state;

  /**
   * Held as a primitive, so the enabled value passed to the screen can never be null.
   */
  public final boolean enabled;

  public final Function1 onAddCard;

  public final Function1 onSelect;

  public final Function0 content;

  public final Function1 onRemove;

  public final Function1 onSetDefault;

  public final Function1 onUpdate;

  public final Function0 header;

  public final Function1 onBack;

  public final Function1 onLogout;

  /**
   * changed and defaults are forwarded unchanged. They are separate from the Integer that invoke
   * receives as its second argument.
   */
  public final int changed;

  public final int defaults;

  public WalletScreenFunction(WalletState state, boolean enabled, Function1 onAddCard,
      Function1 onSelect, Function0 content, Function1 onRemove, Function1 onSetDefault,
      Function1 onUpdate, Function0 header, Function1 onBack, Function1 onLogout, int changed, int defaults) {
    this.state = state;
    this.enabled = enabled;
    this.onAddCard = onAddCard;
    this.onSelect = onSelect;
    this.content = content;
    this.onRemove = onRemove;
    this.onSetDefault = onSetDefault;
    this.onUpdate = onUpdate;
    this.header = header;
    this.onBack = onBack;
    this.onLogout = onLogout;
    this.changed = changed;
    this.defaults = defaults;
  }

  @Override
  public final Object invoke(Object p1, Object p2) {
    // Both casts are unchecked: invoking with anything other than a Composer and an Integer throws
    // ClassCastException before restartWalletScreen runs.
    return WalletScreenKt.restartWalletScreen(this.state, this.enabled, this.onAddCard, this.onSelect, this.content, this.onRemove, this.onSetDefault, this.onUpdate, this.header, this.onBack, this.onLogout, this.changed, this.defaults, (Composer) p1, (Integer) p2);
  }
}
