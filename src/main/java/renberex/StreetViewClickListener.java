package renberex;

import android.os.IInterface;
import android.os.RemoteException;

public interface StreetViewClickListener extends IInterface {
    /**
     * Receives a single a_2 parcelable per click.
     */
    void onStreetViewClick(com.google.android.gms.maps.model.a_2 streetViewPanorama) throws RemoteException;
}
