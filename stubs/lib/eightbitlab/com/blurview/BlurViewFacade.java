// Stand-in for BlurView (eightbitlab.com.blurview), not served by any registry: the members this app calls; no real blur, a translucent overlay instead.
package eightbitlab.com.blurview;

/** Settings of a BlurView after setupWith. */
public interface BlurViewFacade {
    BlurViewFacade setBlurEnabled(boolean enabled);

    BlurViewFacade setBlurAutoUpdate(boolean enabled);

    BlurViewFacade setBlurRadius(float radius);

    BlurViewFacade setOverlayColor(int color);
}
