package renberex;

import android.os.Parcel;
import android.os.RemoteException;

public abstract class StreetViewLongClickListenerStub extends hc.l_2
        implements StreetViewLongClickListener {

    public StreetViewLongClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnStreetViewPanoramaLongClickListener");
    }

    @Override
    public final boolean R(int code, Parcel data, Parcel reply,
                           int flags) throws RemoteException {
        // Code 1 reads one a_2 through its CREATOR, then replies with only the no-exception
        // header.
        if (code == 1) {
            onStreetViewLongClick(
                    hc.m_2.a(data, com.google.android.gms.maps.model.a_2.CREATOR));
            reply.writeNoException();
            return true;
        }
        // Unknown codes return false.
        return false;
    }
}
