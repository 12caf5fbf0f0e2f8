/*
 * Request that hands the connected common service a StatusCallback bound to itself, so the
 * reported code becomes this request's Status.
 */
package commonservice;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class GetServiceRequest extends StatusResultRequest {

    public GetServiceRequest(CommonApiImpl commonApiImpl, GoogleApiClient client
    ) {
        super(client);
    }

    @Override
    public final void doExecute(Api.AnyClient anyClient) throws RemoteException {
        ((CommonServiceProxy) ((CommonServiceClient) anyClient).getService()).sendCallbacks(new StatusCallback(this));
    }
}
