/*
 * Request base whose results, successful or failed, are plain Status objects.
 */
package commonservice;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public abstract class StatusResultRequest extends ApiRequest {
    public StatusResultRequest(GoogleApiClient client) {
        super(client);
    }

    @Override
    public final Result createFailedResult(Status status) {
        // A failed request's result is the failure Status itself, with no wrapping.
        return status;
    }
}
