package refresh;

// Listener for scroll state on both directions
public interface ScrollStateListener {
    /**
     * Both directions are reported in one call, so a listener always receives the up and down
     * flags as a single update.
     */
    void onScrollEnabledChanged(boolean scrollUp, boolean scrollDown);
}
