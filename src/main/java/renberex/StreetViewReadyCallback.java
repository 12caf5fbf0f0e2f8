/*
 * Binder callback that receives the Street View panorama delegate once the panorama is ready.
 */
package renberex;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate;

public interface StreetViewReadyCallback extends IInterface {
    void onStreetViewPanoramaReady(IStreetViewPanoramaDelegate streetViewPanorama) throws RemoteException;
}
