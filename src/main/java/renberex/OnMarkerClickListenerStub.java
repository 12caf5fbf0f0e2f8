package renberex;

import android.os.Parcel;
import android.os.RemoteException;

public abstract class OnMarkerClickListenerStub extends hc.l_2
        implements g0_2 {
        

    public OnMarkerClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnMarkerClickListener");
    }

    @Override
    public final boolean R(int code, Parcel data, Parcel reply,
                                                    int flags) throws RemoteException {
        if (code == 1) {
            // The marker binder is wrapped by hc.g0_2.U. The boolean is written after the
            // no-exception header, the order a reader of the reply expects.
            boolean handled = a(hc.g0_2.U(data.readStrongBinder()));
            reply.writeNoException();
            hc.m_2.c(reply, handled);
            return true;
        }
        return false;
    }
}
