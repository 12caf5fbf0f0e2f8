package commonservice;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import h.o0_2;
import h.q0_2;

import kb.j0_2;

public final class TelemetryServiceClient extends kb.m_2 {
    public final j0_2 telemetryData;

    public TelemetryServiceClient(Context context, Looper looper, kb.h_2 settings, j0_2 telemetryData,
            hb.d_2 connectedListener, hb.j_2 connectionFailedListener) {
        // 270 is passed unchanged to the base client.
        super(context, looper, 270, settings, connectedListener, connectionFailedListener);
        // Kept so I() can return its bundle when the client connects.
        this.telemetryData = telemetryData;
    }

    @Override
    @q0_2
    public final IInterface A(IBinder iBinder) {
        // A null binder gives null instead of a proxy.
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
        // A same-process binder returns its local j_2; otherwise a new j_2 wraps it. The
        // descriptor must match N().
        return queryLocalInterface instanceof j_2 ? (j_2) queryLocalInterface : new j_2(iBinder);
    }

    @Override
    public final fb.e_2[] D() {
        // Returns the same shared fc.f_2.b array on every call.
        return fc.f_2.b;
    }

    @Override
    public final Bundle I() {
        // The extras bundle comes from the options passed in at construction.
        return this.telemetryData.b();
    }

    @Override
    @o0_2
    public final String N() {
        // Interface descriptor; keep it identical to the string queried in A().
        return "com.google.android.gms.common.internal.service.IClientTelemetryService";
    }

    @Override
    @o0_2
    public final String O() {
        return "com.google.android.gms.common.telemetry.service.START";
    }

    @Override
    public final boolean R() {
        return true;
    }

    @Override
    public final int u() {
        return 203400000;
    }
}
