package renberex;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.maps.zzag;
import com.google.android.gms.internal.maps.zzb;
import com.google.android.gms.maps.internal.zzav;

public abstract class OnMarkerClickListenerStub extends zzb
        implements zzav {
        

    public OnMarkerClickListenerStub() {
        super("com.google.android.gms.maps.internal.IOnMarkerClickListener");
    }

    @Override
    public final boolean zza(int code, Parcel data, Parcel reply,
                                                    int flags) throws RemoteException {
        if (code == 1) {
            // The marker binder is wrapped by zzag.zzb. The boolean is written after the
            // no-exception header, the order a reader of the reply expects.
            boolean handled = zzb(zzag.zzb(data.readStrongBinder()));
            reply.writeNoException();
            reply.writeInt(handled ? 1 : 0);
            return true;
        }
        return false;
    }
}
