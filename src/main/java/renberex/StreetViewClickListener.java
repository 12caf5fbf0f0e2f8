package renberex;

import android.os.IInterface;
import android.os.RemoteException;

public interface StreetViewClickListener extends IInterface {
    /**
     * Receives a single StreetViewPanoramaOrientation parcelable per click.
     */
    void onStreetViewClick(com.google.android.gms.maps.model.StreetViewPanoramaOrientation streetViewPanorama) throws RemoteException;
}
