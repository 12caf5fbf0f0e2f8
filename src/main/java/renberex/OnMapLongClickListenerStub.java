/*
 * Receiving side of OnMapLongClickListener: transaction 1 reads a LatLng from the incoming parcel
 * and passes it to onMapLongClick, and other codes return false.
 */
package renberex;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.maps.zzb;
import com.google.android.gms.internal.maps.zzc;
import com.google.android.gms.maps.model.LatLng;

public abstract class OnMapLongClickListenerStub extends zzb
        implements OnMapLongClickListener {

    public OnMapLongClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnMapLongClickListener");
    }

    @Override
    public final boolean zza(int code, Parcel data, Parcel reply,
                           int flags) throws RemoteException {
        if (code == 1) {
            // The LatLng is built with LatLng.CREATOR from the data parcel before the callback
            // runs, so the sender must have written one there.
            onMapLongClick(
                    (LatLng) zzc.zza(data, LatLng.CREATOR));
            // Reply carries only the no-exception header.
            reply.writeNoException();
            return true;
        }
        return false;
    }
}
