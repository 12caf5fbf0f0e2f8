/*
 * Turns plain text into SpannableStrings by scanning characters for bracket pairs, quote pairs,
 * keywords or a coin number, then attaching color, size, italic, gradient or image spans over the
 * matched index ranges. Each span builder copies the receiver, styles only the copy, and wraps the
 * scan in a try/catch that prints the stack trace. On failure it returns the copy with whatever
 * spans were already set. setCoinText feeds buildCoinText into a TextView. The remaining helpers
 * parse an int leniently, pick a fallback for empty strings, or strip bracketed groups.
 */
package com.peldavex.ai.extendedfunction

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat
import app.resource.R
import app.settings.GradientSpan
import java.util.Stack

fun String?.parseIntOrDefault(default: Int = 0): Int {
    // Null, empty and non-numeric input give default; "12.7" is cut to "12" and gives 12, so
    // decimals are truncated, not rounded, and " 3 " gives 3 because trim runs before parsing.
    return this
        ?.takeIf { it.isNotEmpty() }
        ?.replace(Regex("\\..*"), "") // 去掉小数点及之后的内容（保留整数部分）
        ?.trim()
        ?.toIntOrNull()
        ?: default
}

// 高亮括号内容（包括括号本身）
fun String.highlightParentheses(
    context: Context,
    @ColorRes colorRes: Int,
    @DimenRes sizeRes: Int
): SpannableString {
    val spannable = SpannableString(this)

    try {
        // The stack holds indices of still-open brackets, so a close bracket pairs with the
        // innermost open one; ASCII and full-width forms are interchangeable, so "(a）" also
        // matches.
        val stack = Stack<Int>()
        val openBrackets = charArrayOf('(', '（')
        val closeBrackets = charArrayOf(')', '）')

        this.forEachIndexed { index, c ->
            if (c in openBrackets) {
                stack.push(index)
            }
            // A close bracket with an empty stack is ignored, and opens left on the stack at the
            // end get no span. For "a(b(c))" the close at 5 pops 3, giving span 3..6, and the
            // close at 6 pops 1, giving span 1..7, so nested spans overlap.
            if (c in closeBrackets && stack.isNotEmpty()) {
                val start = stack.pop()
                // Span ends are exclusive, so index + 1 includes the closing bracket itself.
                val end = index + 1

                // 设置颜色
                spannable.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(context, colorRes)),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // 设置字号
                val sizePx = context.resources.getDimensionPixelSize(sizeRes)
                // AbsoluteSizeSpan with a single int takes the size in pixels, which is why the
                // dimension is read with getDimensionPixelSize.
                spannable.setSpan(
                    AbsoluteSizeSpan(sizePx),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // 设置字体样式（斜体）
                spannable.setSpan(
                    StyleSpan(Typeface.ITALIC),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return spannable
}

// 高亮引号内容（包含英文和中文引号）
fun String.highlightQuotes(
    context: Context,
    @ColorRes colorRes: Int
): SpannableString {
    val spannable = SpannableString(this)

    try {
        // For the ASCII pair, open and close are the same character, so successive '"' marks
        // alternate between opening and closing.
        val quotePairs = listOf(
            '"' to '"',
            '“' to '”' // 中文引号：左引号 + 右引号
        )

        // Each pair type gets its own pass and its own startIndex, so an ASCII quote never pairs
        // with a curly one.
        for ((openQuote, closeQuote) in quotePairs) {
            var startIndex = -1

            // While a quote is open, further open marks are skipped; for “a“b” the range runs from
            // the first “ to ”. A quote left open at the end gets no span.
            this.forEachIndexed { index, c ->
                if (c == openQuote && startIndex == -1) {
                    startIndex = index
                } else if (c == closeQuote && startIndex != -1) {
                    // The color is resolved for every match, with a fixed fallback color if the
                    // resource lookup throws.
                    val color = try {
                        ContextCompat.getColor(context, colorRes)
                    } catch (e: Exception) {
                        Color.parseColor("#B27BFF") // 备用颜色
                    }
                    // 设置引号内文字颜色
                    spannable.setSpan(
                        ForegroundColorSpan(color),
                        startIndex + 1,
                        index,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    // 设置引号颜色
                    spannable.setSpan(
                        ForegroundColorSpan(color),
                        startIndex,
                        startIndex + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    // Together the three spans cover startIndex..index+1. In say "hi" the quotes
                    // sit at 4 and 7, giving content 5..7 and marks 4..5 and 7..8.
                    spannable.setSpan(
                        ForegroundColorSpan(color),
                        index,
                        index + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )

                    // Resetting to -1 lets the next open mark start a new pair.
                    startIndex = -1
                }
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return spannable
}

// 高亮引号内容和括号内容（同时支持）
fun String.highlightQuotesAndParentheses(
    context: Context,
    @ColorRes quoteColorRes: Int,
    @ColorRes parenColorRes: Int
): SpannableString {
    // All quote pairs are colored first, then a second bracket pass adds color-only spans, which
    // may overlap the quote spans.
    val spannable = SpannableString(this)

    try {
        val quotePairs = listOf(
            '"' to '"',
            '“' to '”'
        )

        for ((openQuote, closeQuote) in quotePairs) {
            var startIndex = -1

            this.forEachIndexed { index, c ->
                if (c == openQuote && startIndex == -1) {
                    startIndex = index
                } else if (c == closeQuote && startIndex != -1) {
                    val color = try {
                        ContextCompat.getColor(context, quoteColorRes)
                    } catch (e: Exception) {
                        Color.parseColor("#B27BFF")
                    }

                    spannable.setSpan(
                        ForegroundColorSpan(color),
                        startIndex + 1,
                        index,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    spannable.setSpan(
                        ForegroundColorSpan(color),
                        startIndex,
                        startIndex + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    spannable.setSpan(
                        ForegroundColorSpan(color),
                        index,
                        index + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )

                    startIndex = -1
                }
            }
        }

        // 括号部分
        val stack = Stack<Int>()
        val openBrackets = charArrayOf('(', '（')
        val closeBrackets = charArrayOf(')', '）')

        this.forEachIndexed { index, c ->
            if (c in openBrackets) {
                stack.push(index)
            }
            if (c in closeBrackets && stack.isNotEmpty()) {
                val start = stack.pop()
                val end = index + 1
                // Unlike the quote color, this lookup has no fallback; if it throws, the catch
                // below returns the quote spans already set.
                val color = ContextCompat.getColor(context, parenColorRes)

                spannable.setSpan(
                    ForegroundColorSpan(color),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return spannable
}

// 设置“引号内容”颜色渐变（支持英文和中文引号）
fun String.gradientQuotes(
    context: Context,
    @ColorRes colorRes: Int,
    @ColorRes colorRes2: Int,
    textPaint: TextPaint?,
    gradientDirection: Int
): SpannableString {
    // Each closed quote pair, with both marks included, gets one GradientSpan from colorRes to
    // colorRes2.
    val spannable = SpannableString(this)

    try {
        val quotePairs = listOf(
            '"' to '"',
            '“' to '”'
        )

        for ((openQuote, closeQuote) in quotePairs) {
            var startIndex = -1

            this.forEachIndexed { index, c ->
                if (c == openQuote && startIndex == -1) {
                    startIndex = index
                } else if (c == closeQuote && startIndex != -1) {
                    // endIndex is exclusive, so the span and the measured text both include the
                    // closing quote.
                    val endIndex = index + 1

                    // 计算引号前文字宽度和引号内容宽度
                    val quoteText = this.substring(startIndex, endIndex)
                    // textPaint must be non-null once a closed pair is found; a null paint throws,
                    // and the catch returns without that span.
                    val beforeLinearWidth = textPaint!!.measureText(this.substring(0, startIndex))
                    val linearWidth = textPaint.measureText(quoteText)

                    // 渐变颜色
                    val color1 = ContextCompat.getColor(context, colorRes)
                    val color2 = ContextCompat.getColor(context, colorRes2)

                    // linearWidth, the pixel width of the quoted text measured with textPaint, is
                    // passed as the gradient width, with xStart 0 and the caller's direction.
                    val gradientSpan = GradientSpan(
                        start = color1,
                        end = color2,
                        xStart = 0f,
                        width = linearWidth,
                        orientation = gradientDirection
                    )

                    spannable.setSpan(
                        gradientSpan,
                        startIndex,
                        endIndex,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )

                    startIndex = -1
                }
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return spannable
}

// TODO 金币颜色专用可优化 R.color.cr_ffd873
fun String.buildCoinText(
    context: Context,
    coinNumber: Int,
    drawable: Drawable?,
    @ColorRes colorRes: Int = R.color.cr_ffd873,
    textSize: Float = 0f
): SpannableString {
    val spannable = SpannableString(this)

    try {
        // 金币数字颜色高亮
        val coinStr = coinNumber.toString()
        // Only the first occurrence of the number's decimal text is styled, even inside a longer
        // number: for coinNumber 5 in "Spend 15 to get 5 金币", indexOf gives 7, the 5 of "15".
        val startIndex = this.indexOf(coinStr)
        if (startIndex >= 0) {
            val endIndex = startIndex + coinStr.length
            val color = ContextCompat.getColor(context, colorRes)
            spannable.setSpan(
                ForegroundColorSpan(color),
                startIndex, endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // 金币数字大小设置
            if (textSize != 0f) {
                // textSize is in dp, and 0 keeps the inherited size; 18 at density 2.75 gives
                // 49.5, truncated to 49 px.
                val sizePx = (textSize * context.resources.displayMetrics.density).toInt()
                spannable.setSpan(
                    AbsoluteSizeSpan(sizePx),
                    startIndex,
                    endIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

        }

        // 插入图标 drawable
        if (drawable != null) {
            // The icon span is placed over the first "金币" in the text and covers both characters;
            // it is skipped when that word is absent.
            val keyword = "金币"
            val iconIndex = this.indexOf(keyword)
            if (iconIndex >= 0) {
                val sizePx = (16f * context.resources.displayMetrics.density).toInt()
                // setBounds changes the caller's drawable, making it a fixed 16 dp square.
                drawable.setBounds(0, 0, sizePx, sizePx)
                val imageSpan = CenteredImageSpan(drawable)
                spannable.setSpan(
                    imageSpan,
                    iconIndex,
                    iconIndex + keyword.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return spannable
}

fun String.highlightKeywords(
    context: Context,
    keywords: List<String>,
    colorHex: String = "#F9C861"
): SpannableString {
    val spannable = SpannableString(this)

    try {
        // An invalid hex string makes parseColor throw, which the catch turns into a result with
        // no spans.
        val color = Color.parseColor(colorHex)

        for (keyword in keywords) {
            // 空关键字会导致死循环
            if (keyword.isEmpty()) continue
            var startIndex = 0
            while (startIndex < this.length) {
                val index = this.indexOf(keyword, startIndex)
                if (index < 0) break

                spannable.setSpan(
                    ForegroundColorSpan(color),
                    index,
                    index + keyword.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                // The search resumes after the whole match, so matches of one keyword never
                // overlap: "aaa" with "aa" colors only 0..2. Different keywords can still overlap
                // each other.
                startIndex = index + keyword.length
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return spannable
}

/**
 * Null or "" falls back to other, which may itself be null.
 */
infix fun String?.orIfEmpty(other: String?): String? =
    if (this.isNullOrEmpty()) other else this


fun String?.removeFullWidthParentheses(): String? {
    // Round brackets of either width match in any mix, but nesting is not balanced: "a(b(c)d)"
    // becomes "ad)".
    return this?.replace(Regex("[(（][^)）]*[）)]"), "")
}

/**
 * The close bracket need not match the open kind, so "[a)" is removed too; nesting behaves as in
 * removeFullWidthParentheses.
 */
fun String?.removeBrackets(): String? {
    // 中文和英文括号，方括号，花括号，以及方头括号
    return this?.replace(Regex("[（({\\[【][^）)}\\]】]*[）)}\\]】]"), "")
}


fun String.setCoinText(
    textView: TextView,
    coinNumber: Int,
    coinDrawable: Drawable,
    @ColorRes colorRes: Int = R.color.gold,
    textSize: Float = 0f
) {
    val context = textView.context
    // The default colorRes here differs from buildCoinText's default.
    textView.text = this.buildCoinText(context, coinNumber, coinDrawable, colorRes, textSize)
}
