package commonservice;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.base.zaa;
import com.google.android.gms.internal.base.zac;

/**
 * Proxy for the ICommonService binder that CommonServiceClient wraps around a remote service:
 * sendCallbacks hands the callbacks to the service in one-way transaction 1.
 */
public final class CommonServiceProxy extends zaa {
    public CommonServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.common.internal.service.ICommonService");
    }

    public final void sendCallbacks(CommonCallbacks callbacks) throws RemoteException {
        Parcel data = zaa();
        zac.zad(data, callbacks);
        zad(1, data);
    }
}
