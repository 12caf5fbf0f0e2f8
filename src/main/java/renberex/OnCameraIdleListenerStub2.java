/*
 * Receiving side of OnCameraIdleListener: transaction 1 calls onCameraIdle and replies with only
 * the no-exception header, while any other code returns false.
 */
package renberex;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.maps.zzb;

public abstract class OnCameraIdleListenerStub2 extends zzb
        implements OnCameraIdleListener {

    public OnCameraIdleListenerStub2() {
        super("com.google.android.gms.maps.internal.IOnCameraIdleListener");
    }

    @Override
    public final boolean zza(int code, Parcel data, Parcel reply,
                           int flags) throws RemoteException {
        if (code == 1) {
            onCameraIdle();
            // Written only after onCameraIdle returns, so an exception from the callback skips it.
            reply.writeNoException();
            return true;
        }
        return false;
    }
}
