/*
 * Receiving side of OnMapReadyCallback: transaction 1 reads a binder, turns it into a
 * GoogleMapDelegate, and passes that to onMapReady before replying with the no-exception header.
 */
package renberex;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class OnMapReadyCallbackStub extends hc.l_2
        implements OnMapReadyCallback {

    public OnMapReadyCallbackStub() {
        super("com.google.android.gms.maps.internal.IOnMapReadyCallback");
    }

    @Override
    public final boolean R(int code, Parcel data, Parcel reply,
                           int flags) throws RemoteException {
        if (code == 1) {
            IBinder binder = data.readStrongBinder();
            GoogleMapDelegate delegate;
            // A null binder becomes a null delegate, so onMapReady implementations must accept
            // null.
            if (binder == null) {
                delegate = null;
            } else {
                IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.maps.internal.IGoogleMapDelegate");
                // A same-process object already implementing GoogleMapDelegate is used directly;
                // any other binder is wrapped in a new t1_2. The descriptor queried above must
                // match the delegate's.
                delegate = localInterface instanceof GoogleMapDelegate ? (GoogleMapDelegate) localInterface : new t1_2(binder);
            }
            onMapReady(delegate);
            reply.writeNoException();
            return true;
        }
        return false;
    }
}
