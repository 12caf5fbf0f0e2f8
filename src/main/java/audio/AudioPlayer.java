package audio;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * The app's one player for local audio files (voice samples, cached replies), over MediaPlayer.
 *
 * Only one file plays at a time: play() stops the file that is playing first. Each play's listener
 * is told once, on the main thread, when that play ends: true when the file played to its end,
 * false when it was stopped, replaced by another play or failed.
 */
public final class AudioPlayer {

    /** Told once when a play ends. */
    public interface PlayStateListener {
        void onPlayStateChanged(boolean completed);
    }

    public static final AudioPlayer instance = new AudioPlayer();

    public static AudioPlayer getInstance() {
        return instance;
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private PlayStateListener listener;
    private String currentPath;
    private boolean playing;

    private AudioPlayer() {
    }

    /** Plays the file at path; a play already running is stopped first (its listener gets false). */
    public void play(String path, PlayStateListener playStateListener) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> play(path, playStateListener));
            return;
        }
        stop();
        currentPath = path;
        listener = playStateListener;
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        playing = true;
        try {
            player.setDataSource(path);
            player.setOnPreparedListener(mp -> {
                if (mp == mediaPlayer) mp.start();
            });
            player.setOnCompletionListener(mp -> {
                if (mp == mediaPlayer) finish(true);
            });
            player.setOnErrorListener((mp, what, extra) -> {
                if (mp == mediaPlayer) finish(false);
                return true;
            });
            player.prepareAsync();
        } catch (Exception e) {
            finish(false);
        }
    }

    /** Stops the file that is playing, if any; its listener gets false. */
    public void stop() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(this::stop);
            return;
        }
        if (mediaPlayer != null) {
            finish(false);
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    /** The path of the file last given to play(). */
    public String getCurrentPath() {
        return currentPath;
    }

    private void finish(boolean completed) {
        MediaPlayer player = mediaPlayer;
        PlayStateListener l = listener;
        mediaPlayer = null;
        listener = null;
        playing = false;
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException ignored) {
                // not prepared yet
            }
            player.release();
        }
        if (l != null) {
            l.onPlayStateChanged(completed);
        }
    }
}
