package commonservice;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.base.zaa;
import com.google.android.gms.internal.base.zac;

/**
 * Proxy for the ICommonService binder that CommonServiceClient wraps around a remote service:
 * A6 hands the callbacks to the service in one-way transaction 1.
 */
public final class m_2 extends zaa {
    public m_2(IBinder binder) {
        super(binder, "com.google.android.gms.common.internal.service.ICommonService");
    }

    public final void A6(CommonCallbacks callbacks) throws RemoteException {
        Parcel data = zaa();
        zac.zad(data, callbacks);
        zad(1, data);
    }
}
