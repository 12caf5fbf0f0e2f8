/*
 * Binder interface for the remote side of a map view, with lifecycle calls, two onCreate forms
 * (with and without a saved Bundle), onCreateView and onInflate taking ac.d_2 arguments, and two
 * routes to the map: getMapAsync or getMapDelegate.
 */
package renberex;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.GoogleMapOptions;

import javax.annotation.Nullable;

public interface MapViewDelegate extends IInterface {

    void onCreate() throws RemoteException;

    void onResume() throws RemoteException;

    void getMapAsync(OnMapReadyCallback callback) throws RemoteException;

    @h.o0_2
    ac.d_2 onCreateView(@h.o0_2 ac.d_2 inflater, @h.o0_2 ac.d_2 container, @h.o0_2 Bundle savedInstanceState) throws RemoteException;

    /**
     * googleMapOptions may be null per its annotation, unlike the other arguments here.
     */
    void onInflate(@h.o0_2 ac.d_2 activity, @Nullable GoogleMapOptions googleMapOptions, @h.o0_2 Bundle bundle) throws RemoteException;

    void onCreate(@h.o0_2 Bundle savedInstanceState) throws RemoteException;
    
    void onResume2() throws RemoteException;

    void onSaveInstanceState(@h.o0_2 Bundle outState) throws RemoteException;
    
    void onPause() throws RemoteException;
    
    void onDestroy() throws RemoteException;

    void onLowMemory() throws RemoteException;

    void onStart() throws RemoteException;

    void onStop() throws RemoteException;

    /**
     * Same map delegate type as MapFragmentDelegate.getMapDelegate and OnMapReadyCallback provide.
     */
    @h.o0_2
    GoogleMapDelegate getMapDelegate() throws RemoteException;

    void onSaveState(@h.o0_2 Bundle mapOptions) throws RemoteException;

    boolean isReady() throws RemoteException;
}
