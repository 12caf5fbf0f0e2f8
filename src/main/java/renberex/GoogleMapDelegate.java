/*
 * Binder interface to a remote map, covering camera control, listener registration and lifecycle
 * calls. Each method may throw RemoteException when the call across the binder fails. Its
 * set-prefixed methods all take @Nullable arguments, and several listener types passed to them
 * have stubs in this package that decode binder transaction 1 into the callback.
 * OnMapReadyCallbackStub hands an instance of this interface to onMapReady, and
 * MapFragmentDelegate and MapViewDelegate expose one through getMapDelegate.
 */
package renberex;

import android.location.Location;
import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

import javax.annotation.Nullable;

public interface GoogleMapDelegate extends IInterface {

    @h.o0_2
    j_2 A5() throws RemoteException;

    void H1(ac.d_2 cameraUpdate, int callbackId, @Nullable q1_2 callback) throws RemoteException;

    void W1(int paddingLeft) throws RemoteException;

    void clear() throws RemoteException;

    void onSaveState(@h.o0_2 Bundle outState) throws RemoteException;

    void onCreate(@h.o0_2 Bundle savedInstanceState) throws RemoteException;

    void onResume() throws RemoteException;

    void onPause() throws RemoteException;

    @h.o0_2
    f_2 O() throws RemoteException;

    void d2(@h.o0_2 ac.d_2 cameraUpdate) throws RemoteException;

    void r5(@Nullable m0_2 locationSource) throws RemoteException;

    void a3(@Nullable y_2 marker) throws RemoteException;

    void c1(@Nullable p0_2 markerDragListener) throws RemoteException;

    void Z0(@Nullable s_2 markerClickListener) throws RemoteException;

    void V5(@Nullable k0_2 infoWindowListener) throws RemoteException;

    void U1(@Nullable v0_2 infoWindowLongClickListener) throws RemoteException;

    void setOnMarkerClickListener(@Nullable g0_2 listener) throws RemoteException;

    float e3() throws RemoteException;

    /**
     * The map arrives later through callback.onMapReady instead of being returned, so callers must
     * not expect it to be available when this call returns.
     */
    void getMapAsync(OnMapReadyCallback callback) throws RemoteException;

    void N4(@Nullable OnCameraIdleListenerStub listener) throws RemoteException;

    void T2(i1_2 callback) throws RemoteException;

    void E3(i1_2 callback, @Nullable ac.d_2 wrapper) throws RemoteException;

    /**
     * MapActivationListener receives onActivate with a zzaj and a separate no-argument deactivate
     * call.
     */
    void setMapActivationListener(@Nullable MapActivationListener listener) throws RemoteException;

    /**
     * OnMapLongClickListenerStub shows the receiving side: it reads a LatLng from the parcel
     * before calling onMapLongClick.
     */
    void setOnMapLongClickListener(@Nullable OnMapLongClickListener listener) throws RemoteException;

    void J5(@Nullable u_2 listener) throws RemoteException;

    void D1(@Nullable g2_2 listener) throws RemoteException;

    void j2(@Nullable v1_2 listener) throws RemoteException;

    /**
     * OnCameraMoveCanceledListenerStub replies with only the no-exception header after the
     * callback returns.
     */
    void setOnCameraMoveCanceledListener(@Nullable OnCameraMoveCanceledListener listener) throws RemoteException;

    /**
     * Takes OnCameraIdleListener, whose stub is OnCameraIdleListenerStub2, not the separate
     * OnCameraIdleListenerStub interface.
     */
    void setOnCameraIdleListener(@Nullable OnCameraIdleListener listener) throws RemoteException;

    void Z5(@Nullable m2_2 listener) throws RemoteException;

    void b3(@Nullable k2_2 listener) throws RemoteException;

    void d5(@Nullable i2_2 listener) throws RemoteException;

    void f6(@Nullable i0_2 listener) throws RemoteException;

    float G3() throws RemoteException;

    void J3(@h.o0_2 ac.d_2 cameraUpdate) throws RemoteException;

    /**
     * Null is allowed by the annotation.
     */
    void setLatLngBounds(@Nullable LatLngBounds latLngBounds) throws RemoteException;

    void r0(@Nullable o_2 listener) throws RemoteException;

    void D0(@Nullable t0_2 listener) throws RemoteException;

    hc.h_2 E4(oc.g0_2 options) throws RemoteException;

    hc.y_2 K1(oc.l_2 options) throws RemoteException;

    hc.e_2 r3(oc.x_2 options) throws RemoteException;

    hc.v_2 s5(oc.f_2 options) throws RemoteException;

    hc.b_2 G4(oc.v_2 options) throws RemoteException;

    hc.h0_2 S2(oc.r_2 options) throws RemoteException;

    @h.o0_2
    CameraPosition getCameraPosition() throws RemoteException;

    @h.o0_2
    Location getLocation() throws RemoteException;

    void I1(float value) throws RemoteException;

    void a5(float value) throws RemoteException;

    void i4(int left, int top, int right, int bottom) throws RemoteException;

    int N3() throws RemoteException;

    boolean V0() throws RemoteException;

    void g6(boolean enabled) throws RemoteException;

    void Y4(boolean enabled) throws RemoteException;

    void C3(boolean enabled) throws RemoteException;

    boolean Q3(boolean enabled) throws RemoteException;

    void w3(@Nullable String text) throws RemoteException;

    boolean c2() throws RemoteException;

    void onStart() throws RemoteException;

    void onStop() throws RemoteException;

    void M1(@Nullable q_2 componentDisabledListener) throws RemoteException;

    /**
     * The listener gets a CameraPosition on each onCameraChange call.
     */
    void setOnCameraChangeListener(@Nullable OnCameraChangeListener listener) throws RemoteException;

    boolean P4() throws RemoteException;

    void P() throws RemoteException;

    void l5() throws RemoteException;

    void onDestroy() throws RemoteException;

    void onLowMemory() throws RemoteException;

    boolean removeMarker(@Nullable oc.p_2 marker) throws RemoteException;

    void onResume2() throws RemoteException;

    void i3(ac.d_2 cameraUpdate, @Nullable q1_2 callback) throws RemoteException;

    hc.b0_2 r6() throws RemoteException;

    void Q5(boolean enabled) throws RemoteException;

    boolean i6() throws RemoteException;

    void s6(@Nullable r0_2 listener) throws RemoteException;

    void onSaveInstanceState(@h.o0_2 Bundle outState) throws RemoteException;

    boolean E5() throws RemoteException;
}
