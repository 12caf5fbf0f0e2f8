package renberex;

import android.os.Parcel;
import android.os.RemoteException;

public abstract class OnCameraMoveCanceledListenerStub extends hc.l_2
        implements OnCameraMoveCanceledListener {

    public OnCameraMoveCanceledListenerStub() {
        super("com.google.android.gms.maps.internal.IOnCameraMoveCanceledListener");
    }

    @Override
    public final boolean R(int code, Parcel data, Parcel reply,
                           int flags) throws RemoteException {
        // Code 1 has no arguments, and the reply holds only the no-exception header.
        if (code == 1) {
            onCameraMoveCanceled();
            reply.writeNoException();
            return true;
        }
        return false;
    }
}
