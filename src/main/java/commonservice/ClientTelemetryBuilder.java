package commonservice;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;

import kb.j0_2;

public final class ClientTelemetryBuilder extends Api.AbstractClientBuilder {
    @Override
    public final Api.Client buildClient(Context context, Looper looper, kb.h_2 settings, Object obj,
            hb.d_2 connectedListener, hb.j_2 connectionFailedListener) {
        // The options object is cast to j0_2 and given to the client along with both listeners.
        return new TelemetryServiceClient(context, looper, settings, (j0_2) obj, connectedListener, connectionFailedListener);
    }
}
