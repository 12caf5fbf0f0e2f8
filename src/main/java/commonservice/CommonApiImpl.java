/*
 * Enqueues a GetServiceRequest on the given client and returns its PendingResult, which later
 * holds the service's Status.
 */
package commonservice;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public final class CommonApiImpl {

    public final PendingResult execute(GoogleApiClient client){
        return client.enqueue(new GetServiceRequest(this, client));
    }
}
