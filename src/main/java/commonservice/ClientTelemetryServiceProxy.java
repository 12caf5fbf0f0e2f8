package commonservice;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.internal.base.zaa;
import com.google.android.gms.internal.base.zac;

/**
 * Proxy for the IClientTelemetryService binder that TelemetryServiceClient wraps around a remote
 * service: sendTelemetry sends one TelemetryData in one-way transaction 1.
 */
public final class ClientTelemetryServiceProxy extends zaa {
    public ClientTelemetryServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.common.internal.service.IClientTelemetryService");
    }

    public final void sendTelemetry(TelemetryData request) throws RemoteException {
        Parcel data = zaa();
        zac.zac(data, request);
        zad(1, data);
    }
}
