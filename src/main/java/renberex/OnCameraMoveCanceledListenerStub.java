/*
 * Receiving side of OnCameraMoveCanceledListener, registered under its
 * IOnCameraMoveCanceledListener descriptor; only transaction 1 is handled.
 */
package renberex;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.maps.zzb;

public abstract class OnCameraMoveCanceledListenerStub extends zzb
        implements OnCameraMoveCanceledListener {

    public OnCameraMoveCanceledListenerStub() {
        super("com.google.android.gms.maps.internal.IOnCameraMoveCanceledListener");
    }

    @Override
    public final boolean zza(int code, Parcel data, Parcel reply,
                           int flags) throws RemoteException {
        if (code == 1) {
            onCameraMoveCanceled();
            // Written after the callback returns, so the reply holds just the no-exception header
            // and no payload.
            reply.writeNoException();
            return true;
        }
        return false;
    }
}
