// Stand-in for uCrop (com.yalantis.ucrop), whose fragment API no registry serves: the members this app calls; a centre crop at the chosen aspect ratio.
package com.yalantis.ucrop;

/** Implemented by the host (parent fragment or activity) of a UCropFragment. */
public interface UCropFragmentCallback {
    /** True while the crop is being computed and saved, then false. */
    void loadingProgress(boolean showLoader);

    void onCropFinish(UCropFragment.UCropResult result);
}
