// Stand-in for BlurView (eightbitlab.com.blurview), not served by any registry: the members this app calls; no real blur, a translucent overlay instead.
package eightbitlab.com.blurview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that, once set up and while enabled, paints a frosted (translucent white) layer and
 * then its overlay colour behind its children, in place of a blur of the target.
 */
public class BlurView extends FrameLayout {
    private static final int FROST = 0x33FFFFFF;
    private BlurTarget target;
    private boolean blurEnabled;
    private boolean autoUpdate = true;
    private float blurRadius = 16f;
    private int overlayColor;

    private final BlurViewFacade facade = new BlurViewFacade() {
        @Override
        public BlurViewFacade setBlurEnabled(boolean enabled) {
            blurEnabled = enabled;
            invalidate();
            return this;
        }

        @Override
        public BlurViewFacade setBlurAutoUpdate(boolean enabled) {
            autoUpdate = enabled;
            return this;
        }

        @Override
        public BlurViewFacade setBlurRadius(float radius) {
            blurRadius = radius;
            invalidate();
            return this;
        }

        @Override
        public BlurViewFacade setOverlayColor(int color) {
            overlayColor = color;
            invalidate();
            return this;
        }
    };

    public BlurView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public BlurView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    /** Blurs (here: frosts) what target shows; enables the effect. */
    public BlurViewFacade setupWith(BlurTarget target) {
        this.target = target;
        return facade.setBlurEnabled(true);
    }

    public BlurViewFacade setBlurEnabled(boolean enabled) {
        return facade.setBlurEnabled(enabled);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (blurEnabled && target != null) {
            canvas.drawColor(FROST);
            if (overlayColor != 0) {
                canvas.drawColor(overlayColor);
            }
        }
        super.onDraw(canvas);
    }
}
