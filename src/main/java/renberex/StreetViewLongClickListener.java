package renberex;

import android.os.IInterface;
import android.os.RemoteException;

public interface StreetViewLongClickListener extends IInterface {
    /**
     * Receives a single a_2 parcelable per long click.
     */
    void onStreetViewLongClick(com.google.android.gms.maps.model.a_2 streetViewPanorama) throws RemoteException;
}
