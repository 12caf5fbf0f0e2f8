package renberex;

import android.os.Parcel;
import android.os.RemoteException;

public abstract class StreetViewClickListenerStub extends hc.l_2
        implements StreetViewClickListener {

    public StreetViewClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnStreetViewPanoramaClickListener");
    }

    @Override
    public final boolean R(int code, Parcel data, Parcel reply,
                           int flags) throws RemoteException {
        // Code 1 reads one parcelable through a_2.CREATOR, then writes an empty reply that holds
        // only the no-exception header.
        if (code == 1) {
            onStreetViewClick(
                    hc.m_2.a(data, com.google.android.gms.maps.model.a_2.CREATOR));
            reply.writeNoException();
            return true;
        }
        // Unknown codes return false.
        return false;
    }
}
