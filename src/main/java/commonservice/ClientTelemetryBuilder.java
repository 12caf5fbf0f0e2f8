/*
 * Builds the connection client for the telemetry API, turning the framework's context, looper,
 * settings, options and both listeners into a TelemetryServiceClient.
 */
package commonservice;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;

/**
 * Installed as ClientTelemetryClient.clientBuilder, so obj is the options that client was created
 * with; any object that is not TelemetryLoggingOptions makes the cast throw ClassCastException.
 */
public final class ClientTelemetryBuilder extends Api.AbstractClientBuilder {
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object obj,
            ConnectionCallbacks connectedListener, OnConnectionFailedListener connectionFailedListener) {
        // The options object is cast to TelemetryLoggingOptions and given to the client along with both listeners.
        return new TelemetryServiceClient(context, looper, settings, (TelemetryLoggingOptions) obj, connectedListener, connectionFailedListener);
    }
}
