/*
 * Captures the arguments of the String-valued text-field call and replays them into g_2.e whenever
 * it is invoked with a composer and an Integer flags value. Its fields mirror TextFieldLambdaC one
 * for one except that value is a String, and it calls g_2.e rather than g_2.b. Each field is
 * assigned exactly once in the constructor and only read by invoke, which passes them by position,
 * so constructor, fields and call must change together.
 */
package composeui;

import androidx.compose.foundation.interaction.j_2;
import androidx.compose.foundation.layout.k2_2;
import androidx.compose.foundation.text.d0_2;
import androidx.compose.foundation.text.f0_2;
import androidx.compose.material.r5_2;
import androidx.compose.runtime.w_2;
import androidx.compose.ui.graphics.x6_2;
import androidx.compose.ui.text.h1_2;
import androidx.compose.ui.text.input.g1_2;

import kotlin.jvm.functions.Function1;

import no.o_2;

import composeui.g_2;

// Restart lambda: forwards the captured arguments and the composer to the composable body
public final class TextFieldLambdaD implements o_2 {
  /**
   * value is the plain String form; TextFieldLambdaC keeps a v0_2 in this slot.
   */
  public final String value;

  public final Function1 onValueChange;

  public final androidx.compose.ui.q_2 modifier;

  public final boolean enabled;

  public final boolean readOnly;

  public final h1_2 textStyle;

  public final o_2 label;

  public final o_2 placeholder;

  public final o_2 leadingIcon;

  public final o_2 trailingIcon;

  public final boolean isError;

  /**
   * errorMessage and isError are captured and forwarded separately; nothing here ties one to the
   * other, so a message can travel with isError false.
   */
  public final String errorMessage;

  public final g1_2 visualTransformation;

  public final f0_2 keyboardOptions;

  public final d0_2 keyboardActions;

  public final boolean singleLine;

  public final int maxLines;

  public final int minLines;

  public final j_2 interactionSource;

  public final x6_2 shape;

  public final r5_2 colors;

  public final k2_2 contentPadding;

  public final int changed;

  public final int changed1;

  public final int changed2;

  public final int defaultFlags;

  /**
   * Takes 26 arguments in the same order the g_2.e call uses them; only the composer and flags are
   * supplied later, through invoke.
   */
  public TextFieldLambdaD(String value, Function1 onValueChange, androidx.compose.ui.q_2 modifier, boolean enabled, boolean readOnly, h1_2 textStyle, o_2 label, o_2 placeholder, o_2 leadingIcon, o_2 trailingIcon, boolean isError, String errorMessage, g1_2 visualTransformation, f0_2 keyboardOptions, d0_2 keyboardActions, boolean singleLine, int maxLines, int minLines, j_2 interactionSource, x6_2 shape, r5_2 colors, k2_2 contentPadding, int changed, int changed1, int changed2, int defaultFlags) {
    this.value = value;
    this.onValueChange = onValueChange;
    this.modifier = modifier;
    this.enabled = enabled;
    this.readOnly = readOnly;
    this.textStyle = textStyle;
    this.label = label;
    this.placeholder = placeholder;
    this.leadingIcon = leadingIcon;
    this.trailingIcon = trailingIcon;
    this.isError = isError;
    this.errorMessage = errorMessage;
    this.visualTransformation = visualTransformation;
    this.keyboardOptions = keyboardOptions;
    this.keyboardActions = keyboardActions;
    this.singleLine = singleLine;
    this.maxLines = maxLines;
    this.minLines = minLines;
    this.interactionSource = interactionSource;
    this.shape = shape;
    this.colors = colors;
    this.contentPadding = contentPadding;
    this.changed = changed;
    this.changed1 = changed1;
    this.changed2 = changed2;
    this.defaultFlags = defaultFlags;
  }

  @Override
  public final Object invoke(Object composer, Object flags) {
    // The casts make invoke fail with a ClassCastException if composer is not a w_2 or flags is
    // not an Integer.
    return g_2.e(this.value, this.onValueChange, this.modifier, this.enabled, this.readOnly, this.textStyle, this.label, this.placeholder, this.leadingIcon, this.trailingIcon, this.isError, this.errorMessage, this.visualTransformation, this.keyboardOptions, this.keyboardActions, this.singleLine, this.maxLines, this.minLines, this.interactionSource, this.shape, this.colors, this.contentPadding, this.changed, this.changed1, this.changed2, this.defaultFlags, (w_2) composer, (Integer) flags);
  }
}
