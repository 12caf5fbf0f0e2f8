/*
 * Chooses the legal or mandate text shown under a wallet payment method. The payment details
 * subtype selects the family of text, and the signup checkbox and selected flags choose a variant
 * within it. The result is a ResolvableString built from a string resource and format arguments,
 * or null when no text should appear. getMandateText only delegates to mandateText.
 */
package com.stripe.android.link.ui.wallet;

import com.stripe.android.paymentsheet.R;

import kotlin.NoWhenBranchMatchedException;

import model.ConsumerPaymentDetails;

import strings.ResolvableString;
import strings.ResolvableStrings;

public final class WalletMandateText {
  public static final ResolvableString getMandateText(ConsumerPaymentDetails.PaymentDetails paymentDetails, boolean selected,
      String merchantName, String sellerBusinessName, boolean shouldUseSignupCheckbox) {
    return WalletMandateText.mandateText(paymentDetails, selected, merchantName, sellerBusinessName, shouldUseSignupCheckbox);
  }

  public static final ResolvableString mandateText(ConsumerPaymentDetails.PaymentDetails paymentDetails, boolean selected,
      String merchantName, String sellerBusinessName, boolean shouldUseSignupCheckbox) {
    ResolvableString resolvableString;
    // The selected flag plays no part in this branch, so a bank account yields text whether it is
    // selected or not.
    if ((paymentDetails instanceof ConsumerPaymentDetails.BankAccount)) {
      // The merchant-and-seller variant needs a non-null seller name. When the checkbox is off, or
      // the seller name is null, the plain bank terms with no format arguments are used.
      if (shouldUseSignupCheckbox && sellerBusinessName != null) {
        // merchantName fills two of the three format slots, first and third, with
        // sellerBusinessName between them; for example "Shop" and "Seller" give the arguments
        // Shop, Seller, Shop.
        resolvableString = ResolvableStrings.resolvableString$default(R.string.stripe_wallet_bank_account_terms_merchant_and_seller, new Object[]{merchantName, sellerBusinessName, merchantName}, null, 4, null);
      } else {
        resolvableString = ResolvableStrings.resolvableString$default(R.string.stripe_wallet_bank_account_terms, new Object[]{}, null, 4, null);
      }
    } else if ((paymentDetails instanceof ConsumerPaymentDetails.Card) || (paymentDetails instanceof ConsumerPaymentDetails.Passthrough)) {
      // The signup checkbox takes priority over selection here: with it on, the toggle-off card
      // text is returned even when the card is not selected.
      if (shouldUseSignupCheckbox) {
        resolvableString = ResolvableStrings.resolvableString$default(R.string.stripe_paymentsheet_card_mandate_signup_toggle_off, new Object[]{merchantName}, null, 4, null);
      } else if (selected) {
        resolvableString = ResolvableStrings.resolvableString$default(R.string.stripe_paymentsheet_card_mandate, new Object[]{merchantName}, null, 4, null);
      } else {
        // A card or passthrough method that is neither under the signup checkbox nor selected gets
        // no mandate text, so callers must handle null.
        resolvableString = null;
      }
    } else {
      // Any other payment details subtype, and also a null paymentDetails (for which both
      // instanceof checks are false), ends here with NoWhenBranchMatchedException.
      throw new NoWhenBranchMatchedException();
    }
    return resolvableString;
  }
}
