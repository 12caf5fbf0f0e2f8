/*
 * Turns the common service's integer result into a Status and delivers it to the waiting result
 * holder.
 */
package commonservice;

import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;

public final class StatusCallback extends CommonCallbacksAdapter {
    public final BaseImplementation.ResultHolder resultHolder;

    public StatusCallback(BaseImplementation.ResultHolder resultHolder) {
        this.resultHolder = resultHolder;
    }

    @Override
    public final void onResult(int i) throws RemoteException {
        Status status = new Status(i);
        // Here the holder is the GetServiceRequest that created this callback, so its pending
        // result receives this Status.
        this.resultHolder.setResult(status);
    }
}
