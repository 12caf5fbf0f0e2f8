package renberex;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Camera update factory. Every method returns a non-null ac.d_2, the type the map delegate's
 * camera methods take.
 */
public interface CameraUpdateFactoryDelegate extends IInterface {
    @h.o0_2
    ac.d_2 zoomIn() throws RemoteException;

    /**
     * The focus point is given as integer coordinates, with a float zoom amount.
     */
    @h.o0_2
    ac.d_2 zoomWithFocus(float amount, int focusX, int focusY) throws RemoteException;

    @h.o0_2
    ac.d_2 zoomTo(float closeZoom) throws RemoteException;

    @h.o0_2
    ac.d_2 newLatLngZoom(@h.o0_2 LatLng latLng, float zoom) throws RemoteException;

    /**
     * The bounds must be non-null. Padding, width and height are all ints.
     */
    @h.o0_2
    ac.d_2 newLatLngBoundsWithPadding(@h.o0_2 LatLngBounds bounds, int padding, int width, int height) throws RemoteException;

    @h.o0_2
    ac.d_2 scrollBy(float tempX, float tempY) throws RemoteException;

    @h.o0_2
    ac.d_2 newLatLng(@h.o0_2 LatLng pos) throws RemoteException;

    /**
     * The same as above, but without explicit width and height.
     */
    @h.o0_2
    ac.d_2 newLatLngBounds(@h.o0_2 LatLngBounds bounds, int padding) throws RemoteException;

    @h.o0_2
    ac.d_2 zoomOut() throws RemoteException;

    @h.o0_2
    ac.d_2 newCameraPosition(@h.o0_2 CameraPosition cameraPosition) throws RemoteException;

    @h.o0_2
    ac.d_2 zoomBy(float amount) throws RemoteException;
}
