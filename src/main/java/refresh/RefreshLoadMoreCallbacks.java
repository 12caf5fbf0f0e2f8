/*
 * Gathers every refresh callback into one interface: implementers must supply onRefresh,
 * onLoadMore and onStateUpdate from the parent interfaces, plus eight header and footer events.
 */
package refresh;

import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;

// Composite listener for refresh/load-more, state changes and header/footer events
public interface RefreshLoadMoreCallbacks extends OnRefreshLoadMoreListener, OnRefreshStateListener {
    void onHeaderFinished(RefreshHeader header, boolean success);

    void onFooterReleased(RefreshFooter footer, int footerHeight, int maxDragHeight);

    void onHeaderReleased(RefreshHeader header, int headerHeight, int maxDragHeight);

    /**
     * Header and footer events come in matching pairs with identical parameter lists; keeping them
     * parallel means a signature change on one side needs the same change on its twin.
     */
    void onHeaderMoved(RefreshHeader header, boolean dragging, float percent, int offset, int headerHeight,
            int maxDragHeight);

    void onFooterFinished(RefreshFooter footer, boolean success);

    void onHeaderAnimationStarted(RefreshHeader header, int headerHeight, int maxDragHeight);

    void onFooterMoved(RefreshFooter footer, boolean dragging, float percent, int offset, int footerHeight,
            int maxDragHeight);

    void onFooterAnimationStarted(RefreshFooter footer, int footerHeight, int maxDragHeight);
}
