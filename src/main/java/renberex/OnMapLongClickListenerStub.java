package renberex;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

public abstract class OnMapLongClickListenerStub extends hc.l_2
        implements OnMapLongClickListener {

    public OnMapLongClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnMapLongClickListener");
    }

    @Override
    public final boolean R(int code, Parcel data, Parcel reply,
                           int flags) throws RemoteException {
        // Code 1 reads one LatLng through LatLng.CREATOR, then replies with only the no-exception
        // header.
        if (code == 1) {
            onMapLongClick(
                    hc.m_2.a(data, LatLng.CREATOR));
            reply.writeNoException();
            return true;
        }
        // Unknown codes return false.
        return false;
    }
}
