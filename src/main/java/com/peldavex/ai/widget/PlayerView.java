/*
 * Wraps a VideoView, whose preparation is asynchronous: setVideoPath clears the prepared state,
 * and onPrepared stores the MediaPlayer, applies loop and volume, sizes the progress bar and
 * starts playback when autoPlay is on or play() was called earlier. Before preparation, play()
 * only records the request. While the video plays, a task on the main-thread handler refreshes the
 * position every 500 ms and reposts itself only while the video is playing. Every change of
 * playing, lock or enabled state ends in updateControls, which recomputes each control's
 * visibility and the play icon from these flags. After release, play() does nothing until
 * setVideoPath is called again.
 */
package com.peldavex.ai.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.Locale;

import app.resource.R;

/**
 * A video player over VideoView, with a top bar (back, title), a lock button, a play/pause button
 * and a bottom progress bar. Each control can be turned off; tapping the video shows or hides the
 * controls (not while locked).
 *
 * Bound to a lifecycle, it pauses when the owner pauses and releases when it is destroyed; the
 * owner resumes it itself (isPaused tells whether the user paused it).
 */
public final class PlayerView extends FrameLayout
        implements LifecycleEventObserver, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

    /** Playback and control events; every method does nothing unless overridden. */
    public interface PlayerListener {
        /**
         * Called on the first rendered video frame (through onInfo), not when play() is called.
         */
        default void onPlayStart(PlayerView view) {}

        /**
         * Called on each progress tick after the bar and time label are updated.
         */
        default void onPlayProgress(PlayerView view) {}

        default void onPlayEnd(PlayerView view) {}

        default void onPlayError(PlayerView view) {}

        default void onClickBack(PlayerView view) {}

        default void onClickLock(PlayerView view) {}

        /**
         * Called after the button has paused or started the video.
         */
        default void onClickPlay(PlayerView view) {}
    }

    private static final int PROGRESS_INTERVAL_MS = 500;

    private final VideoView videoView;
    private final View topLayout;
    private final ImageView backView;
    private final ImageView lockView;
    private final ImageView controlView;
    private final View bottomLayout;
    private final TextView playTimeView;
    private final SeekBar progressView;
    private final TextView totalTimeView;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The task posts itself again only while the video plays, so the chain stops on its own at a
     * pause or at the end.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (listener != null) listener.onPlayProgress(PlayerView.this);
            if (videoView.isPlaying()) handler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    @Nullable
    private PlayerListener listener;
    /**
     * The player handed over by onPrepared, kept so that loop and mute can be applied later; null
     * until prepared and after stop, error or a new path.
     */
    @Nullable
    private MediaPlayer mediaPlayer;
    private boolean autoPlay = true;
    private boolean loop;
    private boolean mute;
    private boolean backEnabled = true;
    private boolean lockEnabled = true;
    private boolean progressEnabled = true;
    private boolean locked;
    private boolean controlsShown;
    /**
     * prepared is true from onPrepared until stop, an error or a new path. playRequested remembers
     * a play() call made before that, so that onPrepared starts the video.
     */
    private boolean prepared;
    private boolean playRequested;
    private boolean paused;
    private boolean released;

    public PlayerView(@NonNull Context context) {
        this(context, null);
    }

    public PlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflated with this view as the parent, so the lookups below find the children inside it.
        LayoutInflater.from(context).inflate(R.layout.widget_player_view, this, true);
        videoView = findViewById(R.id.vv_player_view_video);
        topLayout = findViewById(R.id.ll_player_view_top);
        backView = findViewById(R.id.iv_player_view_left);
        lockView = findViewById(R.id.iv_player_view_lock);
        controlView = findViewById(R.id.iv_player_view_control);
        bottomLayout = findViewById(R.id.ll_player_view_bottom);
        playTimeView = findViewById(R.id.tv_player_view_play_time);
        progressView = findViewById(R.id.sb_player_view_progress);
        totalTimeView = findViewById(R.id.tv_player_view_total_time);

        // The VideoView passes its MediaPlayer callbacks to this view.
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnInfoListener(this);

        backView.setOnClickListener(v -> {
            if (listener != null) listener.onClickBack(this);
        });
        lockView.setOnClickListener(v -> {
            // While locked, the top bar, bottom bar and play button stay hidden, but the lock
            // button stays visible while controlsShown is true, so the user can unlock.
            locked = !locked;
            lockView.setImageResource(locked ? R.drawable.video_lock_close_ic : R.drawable.video_lock_open_ic);
            updateControls();
            if (listener != null) listener.onClickLock(this);
        });
        controlView.setOnClickListener(v -> {
            if (videoView.isPlaying()) {
                pause();
                // Only this button sets paused; a lifecycle pause leaves it false, so the owner
                // can tell the two apart.
                paused = true;
            } else {
                play();
            }
            if (listener != null) listener.onClickPlay(this);
        });
        setOnClickListener(v -> {
            if (locked) return;
            controlsShown = !controlsShown;
            updateControls();
        });
        progressView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek. updateProgress also moves the bar, and those
                // changes arrive with fromUser false.
                if (fromUser) {
                    videoView.seekTo(progress);
                    playTimeView.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        // controlsShown starts false, so every control starts hidden.
        updateControls();
    }

    public void setListener(@Nullable PlayerListener listener) {
        this.listener = listener;
    }

    /** Pauses with the owner's pause and releases on its destroy. */
    public void bindLifecycle(@NonNull LifecycleOwner owner) {
        owner.getLifecycle().addObserver(this);
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_PAUSE) {
            pause();
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            // The observer is removed before release, so this view gets no further lifecycle
            // events.
            source.getLifecycle().removeObserver(this);
            release();
        }
    }

    /** Sets the video file (or URL); it starts once prepared when autoPlay is on or play() was called. */
    public void setVideoPath(String path) {
        // Clearing released lets a released view play a new path; clearing prepared makes play()
        // wait for this path's onPrepared.
        released = false;
        prepared = false;
        mediaPlayer = null;
        videoView.setVideoPath(path);
    }

    /** Starts or resumes playback (once prepared). */
    public void play() {
        if (released) return;
        paused = false;
        // Recorded even when not yet prepared, so that onPrepared starts the video.
        playRequested = true;
        if (!prepared) return;
        videoView.start();
        updateControls();
        // Removing any queued tick first keeps a single progress chain running.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    /** Stops playback and drops the video; setVideoPath() must be called again to play. */
    public void stop() {
        playRequested = false;
        prepared = false;
        mediaPlayer = null;
        handler.removeCallbacks(progressTask);
        videoView.stopPlayback();
        updateControls();
    }

    public void seekTo(int positionMs) {
        videoView.seekTo(positionMs);
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    /** The playback position, in ms. */
    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    /** True when the user paused the video with its play button. */
    public boolean isPaused() {
        return paused;
    }

    /** True once the player was released (its owner was destroyed). */
    public boolean isReleased() {
        return released;
    }

    public boolean getAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
        // When not yet prepared, onPrepared applies the loop flag instead.
        if (mediaPlayer != null) mediaPlayer.setLooping(loop);
    }

    public void setMute(boolean mute) {
        this.mute = mute;
        applyVolume();
    }

    public void setBackEnabled(boolean enabled) {
        backEnabled = enabled;
        updateControls();
    }

    public void setLockEnabled(boolean enabled) {
        lockEnabled = enabled;
        updateControls();
    }

    public void setProgressEnabled(boolean enabled) {
        progressEnabled = enabled;
        updateControls();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mediaPlayer = mp;
        prepared = true;
        mp.setLooping(loop);
        applyVolume();
        int duration = mp.getDuration();
        // getDuration may be negative when the length is unknown, so the bar's maximum is clamped
        // to 0, and formatTime shows 00:00.
        progressView.setMax(Math.max(duration, 0));
        totalTimeView.setText(formatTime(duration));
        if (autoPlay || playRequested) play();
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && listener != null) {
            listener.onPlayStart(this);
        }
        // Returning false leaves the info event unconsumed.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(progressTask);
        // Shows the final position, because the progress task has stopped.
        updateProgress();
        updateControls();
        if (listener != null) listener.onPlayEnd(this);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        handler.removeCallbacks(progressTask);
        prepared = false;
        mediaPlayer = null;
        updateControls();
        if (listener != null) listener.onPlayError(this);
        // Returning true tells VideoView the error is handled, so it shows no error dialog of its
        // own.
        return true;
    }

    private void pause() {
        handler.removeCallbacks(progressTask);
        if (videoView.isPlaying()) videoView.pause();
        updateControls();
    }

    private void release() {
        released = true;
        stop();
        // Dropping the listener stops any callback from reaching the destroyed owner.
        listener = null;
    }

    private void applyVolume() {
        if (mediaPlayer == null) return;
        // Mute sets both channels to 0; otherwise both play at full volume.
        float volume = mute ? 0f : 1f;
        mediaPlayer.setVolume(volume, volume);
    }

    private void updateProgress() {
        int position = videoView.getCurrentPosition();
        progressView.setProgress(position);
        playTimeView.setText(formatTime(position));
    }

    private void updateControls() {
        // Example: with the controls shown and the lock on, shown is false, so everything but the
        // lock button is hidden.
        boolean shown = controlsShown && !locked;
        topLayout.setVisibility(shown && backEnabled ? VISIBLE : GONE);
        bottomLayout.setVisibility(shown && progressEnabled ? VISIBLE : GONE);
        controlView.setVisibility(shown ? VISIBLE : GONE);
        lockView.setVisibility(controlsShown && lockEnabled ? VISIBLE : GONE);
        // The icon follows the real playing state: the pause icon while the video plays, and the
        // start icon otherwise.
        controlView.setImageResource(videoView.isPlaying() ? R.drawable.video_play_pause_ic : R.drawable.video_play_start_ic);
    }

    private static String formatTime(int ms) {
        // 125000 ms gives 125 s, shown as "02:05". Minutes are not capped at 59, so 3725000 ms
        // shows "62:05".
        int seconds = Math.max(ms, 0) / 1000;
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }
}
