/*
 * Holds the shared Common.API pieces: a client key, the CommonClientBuilder that makes
 * CommonServiceClient instances, the Api joining them, and a CommonApiImpl used to issue requests.
 */
package commonservice;

import androidx.annotation.NonNull;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.api.Api;

public final class CommonApi {
    @KeepForSdk
    @NonNull
    public static final Api.ClientKey<CommonServiceClient> clientKey = new Api.ClientKey<>();
    public static final Api.AbstractClientBuilder clientBuilder = new CommonClientBuilder();
    @KeepForSdk
    @NonNull
    public static final Api<Api.ApiOptions.NoOptions> commonApiClient = new Api<>("Common.API", clientBuilder, clientKey);
    public static final CommonApiImpl commonApiHelper = new CommonApiImpl();
}
