/*
 * Defines the tag strings for the wallet menu's set-as-default, update and remove actions, so all
 * code that uses these tags refers to the same constant.
 */
package com.stripe.android.link.ui.wallet;

import org.jetbrains.annotations.NotNull;

public final class WalletMenuTags {
  @NotNull
  public static final String SET_AS_DEFAULT_TAG = "WALLET_MENU_SET_AS_DEFAULT_TAG";

  @NotNull
  public static final String UPDATE_TAG = "WALLET_MENU_UPDATE_TAG";

  @NotNull
  public static final String REMOVE_ITEM_TAG = "WALLET_MENU_REMOVE_ITEM_TAG";
}
