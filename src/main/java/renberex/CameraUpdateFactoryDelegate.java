/*
 * Every call crosses a binder and may throw RemoteException; the methods differ only in which
 * camera change they describe, from relative zoom and scroll steps to absolute targets, bounds and
 * full camera positions.
 */
package renberex;

import android.os.IInterface;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Camera update factory. Every method returns a non-null IObjectWrapper, the type the map delegate's
 * camera methods take.
 */
public interface CameraUpdateFactoryDelegate extends IInterface {
    @NonNull
    IObjectWrapper zoomIn() throws RemoteException;

    @NonNull
    IObjectWrapper zoomWithFocus(float amount, int focusX, int focusY) throws RemoteException;

    /**
     * Takes an absolute zoom level, unlike zoomBy and zoomWithFocus, which take a change amount.
     */
    @NonNull
    IObjectWrapper zoomTo(float closeZoom) throws RemoteException;

    @NonNull
    IObjectWrapper newLatLngZoom(@NonNull LatLng latLng, float zoom) throws RemoteException;

    /**
     * Unlike newLatLngBounds, this form also passes a width and height for the area the padding
     * applies within.
     */
    @NonNull
    IObjectWrapper newLatLngBoundsWithPadding(@NonNull LatLngBounds bounds, int padding, int width, int height) throws RemoteException;

    @NonNull
    IObjectWrapper scrollBy(float tempX, float tempY) throws RemoteException;

    /**
     * Moves the target to pos without a zoom value, unlike newLatLngZoom.
     */
    @NonNull
    IObjectWrapper newLatLng(@NonNull LatLng pos) throws RemoteException;

    @NonNull
    IObjectWrapper newLatLngBounds(@NonNull LatLngBounds bounds, int padding) throws RemoteException;

    @NonNull
    IObjectWrapper zoomOut() throws RemoteException;

    @NonNull
    IObjectWrapper newCameraPosition(@NonNull CameraPosition cameraPosition) throws RemoteException;

    @NonNull
    IObjectWrapper zoomBy(float amount) throws RemoteException;
}
