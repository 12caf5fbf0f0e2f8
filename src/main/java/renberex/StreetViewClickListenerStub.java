/*
 * Receiving side of StreetViewClickListener, registered under the
 * IOnStreetViewPanoramaClickListener descriptor, which must match what the sending side uses for
 * this listener.
 */
package renberex;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.maps.zzb;
import com.google.android.gms.internal.maps.zzc;

public abstract class StreetViewClickListenerStub extends zzb
        implements StreetViewClickListener {

    public StreetViewClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnStreetViewPanoramaClickListener");
    }

    @Override
    public final boolean zza(int code, Parcel data, Parcel reply,
                           int flags) throws RemoteException {
        // Code 1 reads one parcelable through StreetViewPanoramaOrientation.CREATOR, then writes an
        // empty reply that holds only the no-exception header.
        if (code == 1) {
            onStreetViewClick(
                    (com.google.android.gms.maps.model.StreetViewPanoramaOrientation) zzc.zza(data,
                            com.google.android.gms.maps.model.StreetViewPanoramaOrientation.CREATOR));
            // Runs only after onStreetViewClick returns, so an exception thrown by the callback
            // propagates and no reply header is written.
            reply.writeNoException();
            return true;
        }
        // Every code other than 1 lands here and is reported as unhandled.
        return false;
    }
}
