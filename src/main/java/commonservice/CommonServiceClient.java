package commonservice;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public final class CommonServiceClient extends kb.m_2 {

    public CommonServiceClient(Context context, Looper looper, kb.h_2 settings,
            GoogleApiClient.ConnectionCallbacks connectedListener,
            GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        // 39 is handed unchanged to the base client; the rest are the caller's settings and
        // listeners.
        super(context, looper, 39, settings, connectedListener, connectionFailedListener);
    }

    @Override
    public final IInterface A(IBinder iBinder) {
        // A null binder gives null rather than a proxy around nothing.
        if (iBinder == null) {
            return null;
        }
        // A same-process binder returns its local m_2 directly; otherwise a new m_2 proxy wraps
        // the binder. The descriptor must match N().
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.service.ICommonService");
        return queryLocalInterface instanceof m_2 ?
                (m_2) queryLocalInterface : new m_2(iBinder);
    }

    @Override
    public final String N() {
        // Interface descriptor; keep it identical to the string queried in A().
        return "com.google.android.gms.common.internal.service.ICommonService";
    }

    @Override
    public final String O() {
        // Start action string; it differs from the interface descriptor above.
        return "com.google.android.gms.common.service.START";
    }
}
