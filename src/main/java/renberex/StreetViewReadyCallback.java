package renberex;

import android.os.IInterface;
import android.os.RemoteException;

public interface StreetViewReadyCallback extends IInterface {
    /**
     * May be given null when the callback stub read a null binder.
     */
    void onStreetViewPanoramaReady(g_2 streetViewPanorama) throws RemoteException;
}
