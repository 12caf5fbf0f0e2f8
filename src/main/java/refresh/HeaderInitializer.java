package refresh;

import android.content.Context;

import h.o0_2;

// Initializer for the refresh header component
public interface HeaderInitializer {
    // Initializes the header component with the given context and refresh layout
    void initialize(@o0_2 Context context, @o0_2 oi.f_2 refreshLayout);
}
