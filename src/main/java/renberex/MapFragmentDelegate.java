/*
 * Binder interface for the remote side of a map fragment: lifecycle calls named after the
 * fragment's own, a getView that returns an ac.d_2, and two routes to the map, asynchronous
 * getMapAsync or direct getMapDelegate.
 */
package renberex;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface MapFragmentDelegate extends IInterface {
    void onResume() throws RemoteException;

    void getMapAsync(OnMapReadyCallback callback) throws RemoteException;

    void onCreate(@h.o0_2 Bundle savedInstanceState) throws RemoteException;

    void onResume2() throws RemoteException;

    @h.o0_2
    ac.d_2 getView() throws RemoteException;

    void onSaveInstanceState(@h.o0_2 Bundle outState) throws RemoteException;
    
    void onPause() throws RemoteException;

    void onDestroy() throws RemoteException;

    void onLowMemory() throws RemoteException;

    void onStart() throws RemoteException;

    void onStop() throws RemoteException;

	void onSaveState(@h.o0_2 Bundle bundle) throws RemoteException;

    /**
     * Returns the same GoogleMapDelegate type that OnMapReadyCallback delivers, without waiting
     * for a callback.
     */
    @h.o0_2
    GoogleMapDelegate getMapDelegate() throws RemoteException;
    
}
