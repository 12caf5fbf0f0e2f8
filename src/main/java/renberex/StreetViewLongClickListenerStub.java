/*
 * Receiving side of StreetViewLongClickListener, registered under the
 * IOnStreetViewPanoramaLongClickListener descriptor, which must match what the sending side uses
 * for this listener.
 */
package renberex;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.maps.zzb;
import com.google.android.gms.internal.maps.zzc;

public abstract class StreetViewLongClickListenerStub extends zzb
        implements StreetViewLongClickListener {

    public StreetViewLongClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnStreetViewPanoramaLongClickListener");
    }

    @Override
    public final boolean zza(int code, Parcel data, Parcel reply,
                           int flags) throws RemoteException {
        // Code 1 reads one StreetViewPanoramaOrientation through its CREATOR, then replies with
        // only the no-exception header.
        if (code == 1) {
            onStreetViewLongClick(
                    (com.google.android.gms.maps.model.StreetViewPanoramaOrientation) zzc.zza(data,
                            com.google.android.gms.maps.model.StreetViewPanoramaOrientation.CREATOR));
            // Runs only after onStreetViewLongClick returns, so an exception thrown by the
            // callback propagates and no reply header is written.
            reply.writeNoException();
            return true;
        }
        // Every code other than 1 lands here and is reported as unhandled.
        return false;
    }
}
