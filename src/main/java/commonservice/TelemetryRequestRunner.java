/*
 * Remote call body for ClientTelemetryClient.log: it sends the stored TelemetryData through the
 * connected telemetry service and then completes the task with null.
 */
package commonservice;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class TelemetryRequestRunner implements RemoteCall {
    public final TelemetryData request;

    public TelemetryRequestRunner(TelemetryData request) {
        this.request = request;
    }

    @Override
    public final void accept(Object obj, Object obj2) throws RemoteException {
        BaseGmsClient client = (TelemetryServiceClient) obj;
        TaskCompletionSource taskSource = (TaskCompletionSource) obj2;
        int version = ClientTelemetryClient.version;
        ((ClientTelemetryServiceProxy) client.getService()).sendTelemetry(request);
        taskSource.setResult(null);
    }
}
