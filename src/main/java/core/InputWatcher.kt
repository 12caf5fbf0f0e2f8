/*
 * Collects text inputs and one button through chained calls. start then registers this watcher on
 * each input and runs one check at once, so the button's state is right before any typing. After
 * every text change the button's enabled flag is recomputed over all inputs, not just the one that
 * changed.
 */
package core

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

/**
 * Enables a button only while every watched input has text.
 */
class InputWatcher private constructor() : TextWatcher {

    companion object {
        fun bind(activity: Activity): InputWatcher = InputWatcher()
    }

    private val inputs = mutableListOf<TextView>()
    private var button: View? = null

    fun addInput(input: TextView?): InputWatcher {
        // A null input is skipped.
        input?.let { inputs.add(it) }
        return this
    }

    fun setButton(button: View): InputWatcher {
        this.button = button
        return this
    }

    fun start() {
        inputs.forEach { it.addTextChangedListener(this) }
        afterTextChanged(null)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        button?.isEnabled = inputs.all { it.text.isNotEmpty() }
    }
}
