/*
 * Receiving side of StreetViewReadyCallback: transaction 1 reads a binder, converts it to a
 * panorama delegate, and passes it to onStreetViewPanoramaReady before writing the no-exception
 * header.
 */
package renberex;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class StreetViewReadyCallbackStub extends hc.l_2
        implements StreetViewReadyCallback {

    public StreetViewReadyCallbackStub() {
        super("com.google.android.gms.maps.internal.IOnStreetViewPanoramaReadyCallback");
    }

    @Override
    public final boolean R(int code, Parcel data, Parcel reply,
                           int flags) throws RemoteException {
        if (code == 1) {
            IBinder binder = data.readStrongBinder();
            g_2 delegate;
            // A null binder yields a null delegate, so the callback must accept null.
            if (binder == null) {
                delegate = null;
            } else {
                IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate");
                // A same-process object that is already a g_2 is used directly; any other binder
                // is wrapped in a new j1_2.
                delegate = localInterface instanceof g_2 ? (g_2) localInterface : new j1_2(binder);
            }
            onStreetViewPanoramaReady(delegate);
            reply.writeNoException();
            return true;
        }
        return false;
    }
}
