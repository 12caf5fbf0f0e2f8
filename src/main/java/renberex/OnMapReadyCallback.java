/*
 * Binder callback that receives the map's GoogleMapDelegate.
 */
package renberex;

import android.os.IInterface;
import android.os.RemoteException;

public interface OnMapReadyCallback extends IInterface {
    void onMapReady(GoogleMapDelegate googleMap) throws RemoteException;
}
