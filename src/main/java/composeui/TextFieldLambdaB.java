/*
 * Captures the arguments of a text-field call and replays them into g_2.a on each invoke, adding
 * the composer cast to w_2 and the flags cast to Integer. It differs from TextFieldLambdaA in
 * three ways: its field order, its h_2 interaction source in place of j_2, and one change int
 * instead of two. So the two classes cannot stand in for each other. Fields are assigned once in
 * the constructor and only read by invoke, which passes them by position, so the constructor,
 * fields and call must stay in step.
 */
package composeui;

import androidx.compose.foundation.interaction.h_2;
import androidx.compose.foundation.layout.k2_2;
import androidx.compose.material.r5_2;
import androidx.compose.runtime.w_2;
import androidx.compose.ui.graphics.x6_2;
import androidx.compose.ui.text.input.g1_2;

import no.o_2;

import composeui.g_2;

// Restart lambda: forwards the captured arguments and the composer to the composable body
public final class TextFieldLambdaB implements o_2 {
  public final String value;

  public final o_2 innerTextField;

  public final g1_2 visualTransformation;

  public final o_2 label;

  public final o_2 placeholder;

  public final o_2 leadingIcon;

  public final o_2 trailingIcon;

  public final boolean singleLine;

  public final boolean enabled;

  public final boolean isError;

  public final h_2 interactionSource;

  public final k2_2 contentPadding;

  public final x6_2 shape;

  public final r5_2 colors;

  /**
   * changed and defaultFlags pass through unread; unlike the other three lambdas there is no
   * changed1 here.
   */
  public final int changed;

  public final int defaultFlags;

  public TextFieldLambdaB(String value, o_2 innerTextField, g1_2 visualTransformation, o_2 label, o_2 placeholder, o_2 leadingIcon, o_2 trailingIcon, boolean singleLine, boolean enabled, boolean isError, h_2 interactionSource, k2_2 contentPadding, x6_2 shape, r5_2 colors, int changed, int defaultFlags) {
    this.value = value;
    this.innerTextField = innerTextField;
    this.visualTransformation = visualTransformation;
    this.label = label;
    this.placeholder = placeholder;
    this.leadingIcon = leadingIcon;
    this.trailingIcon = trailingIcon;
    this.singleLine = singleLine;
    this.enabled = enabled;
    this.isError = isError;
    this.interactionSource = interactionSource;
    this.contentPadding = contentPadding;
    this.shape = shape;
    this.colors = colors;
    this.changed = changed;
    this.defaultFlags = defaultFlags;
  }

  @Override
  public final Object invoke(Object composer, Object flags) {
    // Returns g_2.a's result as is; invoke adds nothing beyond the two casts.
    return g_2.a(this.value, this.innerTextField, this.visualTransformation, this.label, this.placeholder, this.leadingIcon, this.trailingIcon, this.singleLine, this.enabled, this.isError, this.interactionSource, this.contentPadding, this.shape, this.colors, this.changed, this.defaultFlags, (w_2) composer, (Integer) flags);
  }
}
