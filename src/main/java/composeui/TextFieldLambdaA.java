/*
 * Holds every argument of one text-field call in final fields. When invoked with a composer and an
 * Integer, it hands all of them back to g_2.c together with those two values and returns whatever
 * g_2.c returns. The constructor, the fields and the call list the values in the same order, so a
 * change to g_2.c's parameters has to be mirrored in all three at once. No field is written after
 * construction, so every invoke passes the same captured values.
 */
package composeui;

import androidx.compose.foundation.interaction.j_2;
import androidx.compose.foundation.layout.k2_2;
import androidx.compose.material.r5_2;
import androidx.compose.runtime.w_2;
import androidx.compose.ui.graphics.x6_2;
import androidx.compose.ui.text.input.g1_2;

import no.o_2;

import composeui.g_2;

// Restart lambda: forwards the captured arguments and the composer to the composable body
public final class TextFieldLambdaA implements o_2 {
  public final String value;

  public final o_2 innerTextField;

  public final boolean enabled;

  public final o_2 label;

  public final o_2 placeholder;

  public final o_2 leadingIcon;

  public final o_2 trailingIcon;

  public final boolean singleLine;

  public final g1_2 visualTransformation;

  public final boolean isError;

  public final j_2 interactionSource;

  public final x6_2 shape;

  public final r5_2 colors;

  public final k2_2 contentPadding;

  /**
   * changed, changed1 and defaultFlags are ints captured as given and forwarded to g_2.c
   * untouched; this class never inspects them.
   */
  public final int changed;

  public final int changed1;

  public final int defaultFlags;

  public TextFieldLambdaA(String value, o_2 innerTextField, boolean enabled, o_2 label, o_2 placeholder, o_2 leadingIcon, o_2 trailingIcon, boolean singleLine, g1_2 visualTransformation, boolean isError, j_2 interactionSource, x6_2 shape, r5_2 colors, k2_2 contentPadding, int changed, int changed1, int defaultFlags) {
    this.value = value;
    this.innerTextField = innerTextField;
    this.enabled = enabled;
    this.label = label;
    this.placeholder = placeholder;
    this.leadingIcon = leadingIcon;
    this.trailingIcon = trailingIcon;
    this.singleLine = singleLine;
    this.visualTransformation = visualTransformation;
    this.isError = isError;
    this.interactionSource = interactionSource;
    this.shape = shape;
    this.colors = colors;
    this.contentPadding = contentPadding;
    this.changed = changed;
    this.changed1 = changed1;
    this.defaultFlags = defaultFlags;
  }

  @Override
  public final Object invoke(Object composer, Object flags) {
    // composer is cast to w_2 and flags to Integer before the call, so an argument of any other
    // type fails here with a ClassCastException, before g_2.c is reached.
    return g_2.c(this.value, this.innerTextField, this.enabled, this.label, this.placeholder, this.leadingIcon, this.trailingIcon, this.singleLine, this.visualTransformation, this.isError, this.interactionSource, this.shape, this.colors, this.contentPadding, this.changed, this.changed1, this.defaultFlags, (w_2) composer, (Integer) flags);
  }
}
