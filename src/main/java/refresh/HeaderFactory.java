package refresh;

import android.content.Context;

import h.o0_2;

// Factory for creating the refresh header component
public interface HeaderFactory {
    // Returns the header component for the given context and refresh layout
    @o0_2
    oi.c_2 createHeader(@o0_2 Context context, @o0_2 oi.f_2 refreshLayout);
}
