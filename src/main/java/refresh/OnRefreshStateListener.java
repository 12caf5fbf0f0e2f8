package refresh;

import h.c1_2;
import h.o0_2;

// Callback for refresh/load-more state changes
public interface OnRefreshStateListener {
    // Triggered when the internal state changes
    @c1_2({c1_2.a_2.LIBRARY, c1_2.a_2.LIBRARY_GROUP, c1_2.a_2.SUBCLASSES})
    void onStateUpdate(@o0_2 oi.f_2 refreshLayout, @o0_2 pi.b_2 oldState, @o0_2 pi.b_2 newState);
}
