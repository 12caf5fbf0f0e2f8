package refresh;

// Composite listener for refresh and load-more
public interface OnRefreshLoadMoreListener extends OnRefreshListener, OnLoadMoreListener {
}
