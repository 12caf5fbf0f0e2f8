/*
 * Public entry point for sending telemetry. It defines the ClientTelemetry.API from a client key
 * and a ClientTelemetryBuilder, and each instance is a GoogleApi over that definition with the
 * caller's logging options. log wraps a TelemetryData in a task call whose body is a
 * TelemetryRequestRunner and submits it as a best-effort write, which completes the returned Task
 * once the connected service has been sent the data.
 */
package commonservice;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.common.internal.TelemetryLoggingClient;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;
import com.google.android.gms.internal.base.zaf;
import com.google.android.gms.tasks.Task;

public final class ClientTelemetryClient extends GoogleApi<TelemetryLoggingOptions>
        implements TelemetryLoggingClient {
    public static final int version;
    public static final Api.ClientKey requestKey = new Api.ClientKey<>();
    public static final Api.AbstractClientBuilder clientBuilder = new ClientTelemetryBuilder();
    /**
     * Static fields initialize in textual order, so clientBuilder and requestKey must stay above
     * this line or the Api would be built with nulls.
     */
    public static final Api telemetryApi = new Api<>("ClientTelemetry.API", clientBuilder, requestKey);

    static {
        version = 0;
    }

    public ClientTelemetryClient(Context context, TelemetryLoggingOptions options) {
        super(context, telemetryApi, options, GoogleApi.Settings.DEFAULT_SETTINGS);
    }

    @Override
    public final Task<Void> log(TelemetryData request) {
        TaskApiCall.Builder builder = TaskApiCall.builder();
        builder.setFeatures(zaf.zaa);
        builder.setAutoResolveMissingFeatures(false);
        builder.run(new TelemetryRequestRunner(request));
        // The Task returned here completes when TelemetryRequestRunner calls setResult(null) after
        // sending.
        return doBestEffortWrite(builder.build());
    }
}
