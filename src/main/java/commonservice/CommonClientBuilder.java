/*
 * Builds the connection client for Common.API, returning a CommonServiceClient wired to the given
 * context, looper, settings and both listeners.
 */
package commonservice;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

public final class CommonClientBuilder extends Api.AbstractClientBuilder {
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object obj,
            GoogleApiClient.ConnectionCallbacks connectedListener,
            GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        // obj must be NoOptions, the options type CommonApi declares; any other object makes this
        // cast throw ClassCastException.
        Api.ApiOptions.NoOptions options = (Api.ApiOptions.NoOptions) obj;
        return new CommonServiceClient(context, looper, settings, connectedListener, connectionFailedListener);
    }
}
