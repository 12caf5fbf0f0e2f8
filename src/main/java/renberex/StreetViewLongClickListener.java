package renberex;

import android.os.IInterface;
import android.os.RemoteException;

public interface StreetViewLongClickListener extends IInterface {
    /**
     * Receives a single StreetViewPanoramaOrientation parcelable per long click.
     */
    void onStreetViewLongClick(com.google.android.gms.maps.model.StreetViewPanoramaOrientation streetViewPanorama) throws RemoteException;
}
