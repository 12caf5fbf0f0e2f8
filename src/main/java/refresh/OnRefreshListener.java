package refresh;

import h.o0_2;

// Callback for pull-to-refresh events
public interface OnRefreshListener {
    // Triggered when we should refresh data
    void onRefresh(@o0_2 oi.f_2 refreshLayout);
}
