package refresh;

import h.o0_2;

// Callback for load-more events
public interface OnLoadMoreListener {
    // Triggered when we should load more data
    void onLoadMore(@o0_2 oi.f_2 refreshLayout);
}
