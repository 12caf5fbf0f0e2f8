package refresh;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

// Callback for load-more events
public interface OnLoadMoreListener {
    // Triggered when we should load more data
    void onLoadMore(@NonNull RefreshLayout refreshLayout);
}
