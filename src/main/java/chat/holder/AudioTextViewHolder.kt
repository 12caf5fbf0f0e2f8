/*
 * Binds a message that carries both text and a voice clip to a chat row. bind casts the item to
 * AudioAndTextMessage and shows its content. Once the text view has been laid out, it repaints
 * that content through gradientQuotes, then sets the status views and the audio icon. onStreamText
 * repeats that repaint for text that arrives while the message streams, and hides the loading
 * animation. Clicks and long presses become ChatEvents through the base class's dispatchEvent, and
 * showPopup attaches the shared edit popup that the voice button's long press later shows.
 */
package chat.holder

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import app.chat.model.MessageStatus
import app.chat.event.ChatEvent
import app.chat.message.ChatMessage
import app.resource.R
import com.airbnb.lottie.LottieAnimationView
import com.peldavex.ai.extendedfunction.gradientQuotes
import com.hjq.shape.layout.ShapeLinearLayout

class AudioTextViewHolder(itemView: View) : BaseMessageViewHolder(itemView) {
    val contentView: TextView? by lazy {
        itemView.findViewById(R.id.tvContent)
    }
    val audioButton: ShapeLinearLayout? by lazy {
        itemView.findViewById(R.id.sllBtnAudio)
    }
    val audioTimeView: TextView? by lazy {
        itemView.findViewById(R.id.tvAudioTime)
    }
    val loadingView: LottieAnimationView? by lazy {
        itemView.findViewById(R.id.lavLoading)
    }
    val audioView: LottieAnimationView? by lazy {
        itemView.findViewById(R.id.lavAudioView)
    }
    @SuppressLint("SetTextI18n")
    override fun bind(item: ChatMessage, holder: BaseMessageViewHolder, position: Int) {
        bindVisibility(item)
        contentView?.setTextIsSelectable(true)
        contentView?.highlightColor = ContextCompat.getColor(itemView.context, R.color.text_highlight_color)
        // The cast throws ClassCastException if any other ChatMessage subtype is bound to this
        // holder.
        val message = item as ChatMessage.AudioAndTextMessage
        contentView?.text = message.content
        // Posting defers the gradient pass until the view has a measured width, and the plain text
        // set just above shows meanwhile. A failed message skips the pass, so the error string
        // that updateStatusViews puts in the content is not overwritten.
        contentView?.post {
            if (message.status == MessageStatus.FAILED) return@post
            // 1000 is used only when contentView is null.
            val width = contentView?.width ?: 1000
            contentView?.text = message.content.gradientQuotes(
                context,
                R.color.cr_1a73e8,
                R.color.white,
                contentView?.paint,
                width
            )
        }
        // Shows the duration followed by a double-prime mark, for example 12 becomes 12″.
        audioTimeView?.text = "${message.duration}″"
        setAlignment(true)
        // This runs after the content is set, so the FAILED branch can replace the content with
        // the error string.
        updateStatusViews(message)
        updateAudioIcon(message)
        // Returning true consumes the long press even when the content is empty and no menu
        // opens.
        contentFrame?.setOnLongClickListener { frame ->
            if (message.content.isNotEmpty()) {
                dispatchEvent(ChatEvent.ItemPopMenu(itemView, bubbleLayout ?: frame, message))
            }
            true
        }
        audioButton?.setOnClickListener {
            // The position sent is the one passed to this bind call.
            dispatchEvent(ChatEvent.AudioButtonClick(message, position))
        }
        // A long press on the voice opens the bubble for editing what is read aloud.
        audioButton?.setOnLongClickListener {
            if (message.content.isNotEmpty()) {
                // popup is read when the press happens, which is after showPopup below has built
                // or reattached it.
                popup?.show()
            }
            true
        }
        showPopup(item, contentView, position, holder)
    }

    /**
     * Each call replaces the whole content with the given text, and a null text leaves the view
     * empty. Unlike bind, there is no FAILED check here.
     */
    override fun onStreamText(text: String?) {
        contentView?.post {
            val width = contentView?.width ?: 1000
            contentView?.text = text?.gradientQuotes(
                context,
                R.color.cr_1a73e8,
                R.color.white,
                contentView?.paint,
                width
            )
        }
        // The first streamed text hides the pending animation.
        if (loadingView?.visibility == View.VISIBLE) {
            loadingView?.visibility = View.GONE
        }
    }

    /**
     * PENDING and STREAMING hide the audio button, and every status that is not FAILED shows it.
     * FAILED swaps the content for the error string and leaves the button's visibility as it was.
     */
    fun updateStatusViews(message: ChatMessage.AudioAndTextMessage) {
        when (message.status) {
            MessageStatus.PENDING -> {
                loadingView?.visibility = View.VISIBLE
                audioButton?.visibility = View.GONE
            }
            MessageStatus.FAILED -> {
                contentView?.setText(R.string.chat_msg_request_error)
                loadingView?.visibility = View.GONE
            }
            MessageStatus.STREAMING -> {
                loadingView?.visibility = View.GONE
                audioButton?.visibility = View.GONE
            }
            else -> {
                loadingView?.visibility = View.GONE
                audioButton?.visibility = View.VISIBLE
            }
        }
    }

    fun updateAudioIcon(message: ChatMessage.AudioAndTextMessage) {
        // isLoadingSound is checked before isPlaying, so a message with both flags shows the
        // loading animation. Each branch first cancels whatever animation is running.
        when {
            message.isLoadingSound -> {
                audioView?.cancelAnimation()
                audioView?.setAnimation(R.raw.home_voice_loading)
                audioView?.playAnimation()
            }
            message.isPlaying -> {
                audioView?.cancelAnimation()
                audioView?.setAnimation(R.raw.home_voice_play)
                // Rewinds to the first frame, so each playback starts the animation from the
                // beginning.
                audioView?.progress = 0F
                audioView?.playAnimation()
            }
            else -> {
                audioView?.cancelAnimation()
                // When neither flag is set, the static play icon replaces the animation.
                audioView?.setImageDrawable(
                    audioView?.resources?.let {
                        ResourcesCompat.getDrawable(
                            it,
                            R.drawable.home_voice_play_icon,
                            null
                        )
                    }
                )
            }
        }
    }
    companion object Factory {
        fun create(parent: ViewGroup): AudioTextViewHolder {
            // attachToRoot is false because RecyclerView attaches the item view itself.
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.chat_messages_audio_and_text_item, parent, false)
            return AudioTextViewHolder(itemView)
        }
    }

}
