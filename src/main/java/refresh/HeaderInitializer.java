package refresh;

import android.content.Context;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

// Initializer for the refresh header component
public interface HeaderInitializer {
    // Initializes the header component with the given context and refresh layout
    void initialize(@NonNull Context context, @NonNull RefreshLayout refreshLayout);
}
