package commonservice;

import com.google.android.gms.common.api.Api;

import h.o0_2;

/**
 * Shared static wiring for Common.API: one client key, one builder and one Api instance used by
 * every request.
 */
public final class CommonApi {
    @gb.a_2
    @o0_2
    public static final Api.ClientKey<CommonServiceClient> clientKey = new Api.ClientKey<>();
    public static final Api.AbstractClientBuilder clientBuilder = new CommonClientBuilder();
    @gb.a_2
    @o0_2
    public static final Api<Api.ApiOptions.NoOptions> commonApiClient = new Api<>("Common.API", clientBuilder, clientKey);
    public static final CommonApiImpl commonApiHelper = new CommonApiImpl();
}
