package refresh;

// Composite listener for refresh/load-more, state changes and header/footer events
public interface RefreshLoadMoreCallbacks extends OnRefreshLoadMoreListener, OnRefreshStateListener {
    /**
     * Each header callback has a footer twin with the same parameters, with footer height in place
     * of header height. Keep the pairs in step when changing either one.
     */
    void onHeaderFinished(oi.c_2 header, boolean success);

    void onFooterReleased(oi.d_2 footer, int footerHeight, int maxDragHeight);

    void onHeaderReleased(oi.c_2 header, int headerHeight, int maxDragHeight);

    void onHeaderMoved(oi.c_2 header, boolean dragging, float percent, int offset, int headerHeight,
            int maxDragHeight);

    void onFooterFinished(oi.d_2 footer, boolean success);

    void onHeaderAnimationStarted(oi.c_2 header, int headerHeight, int maxDragHeight);

    void onFooterMoved(oi.d_2 footer, boolean dragging, float percent, int offset, int footerHeight,
            int maxDragHeight);

    void onFooterAnimationStarted(oi.d_2 footer, int footerHeight, int maxDragHeight);
}
