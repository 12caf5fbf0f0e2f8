package refresh;

import android.view.View;

// Scroll capability checks for the content view
public interface ScrollChecker {
    // Returns true if content can scroll upward
    boolean canScrollUp(View contentView);

    // Returns true if content can scroll downward
    boolean canScrollDown(View contentView);
}
