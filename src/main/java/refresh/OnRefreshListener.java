package refresh;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

// Callback for pull-to-refresh events
public interface OnRefreshListener {
    // Triggered when we should refresh data
    void onRefresh(@NonNull RefreshLayout refreshLayout);
}
