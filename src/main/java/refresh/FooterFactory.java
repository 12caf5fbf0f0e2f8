package refresh;

import android.content.Context;

import h.o0_2;

// Factory for creating the refresh footer component
public interface FooterFactory {
    // Returns the footer component for the given context and refresh layout
    @o0_2
    oi.d_2 createFooter(@o0_2 Context context, @o0_2 oi.f_2 refreshLayout);
}
