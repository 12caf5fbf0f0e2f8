/*
 * Base for requests queued on a GoogleApiClient; every subclass is bound to CommonApi's Common.API
 * definition.
 */
package commonservice;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.internal.BaseImplementation;

public abstract class ApiRequest extends BaseImplementation.ApiMethodImpl {
    public ApiRequest(GoogleApiClient client) {
        super(CommonApi.commonApiClient, client);
    }
}
