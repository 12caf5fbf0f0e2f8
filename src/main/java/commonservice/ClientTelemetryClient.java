package commonservice;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.tasks.Task;

import kb.g0_2;
import kb.i0_2;
import kb.j0_2;

/**
 * GoogleApi wrapper for ClientTelemetry.API, built with the default settings.
 */
public final class ClientTelemetryClient extends GoogleApi implements i0_2 {
    public static final int version;
    public static final Api.ClientKey requestKey = new Api.ClientKey<>();
    public static final Api.AbstractClientBuilder clientBuilder = new ClientTelemetryBuilder();
    public static final Api telemetryApi = new Api<>("ClientTelemetry.API", clientBuilder, requestKey);

    static {
        version = 0;
    }

    public ClientTelemetryClient(Context context, j0_2 options) {
        super(context, telemetryApi, options, GoogleApi.Settings.DEFAULT_SETTINGS);
    }

    /**
     * Sends one telemetry request. The returned task completes when TelemetryRequestRunner
     * finishes the call and sets a null result.
     */
    @Override
    public final Task<Void> a(g0_2 request) {
        hb.q_2.a_2 builder = hb.q_2.a();
        builder.e(fc.f_2.a);
        builder.d(false);
        builder.c(new TelemetryRequestRunner(request));
        return m(builder.a());
    }
}
