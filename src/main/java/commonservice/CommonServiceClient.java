/*
 * Connection client for the common service. The framework binds using the start action and
 * descriptor given here, then createServiceInterface turns the returned binder into a
 * CommonServiceProxy. GetServiceRequest later fetches that object with getService() and casts it,
 * so createServiceInterface must keep returning a CommonServiceProxy.
 */
package commonservice;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

public final class CommonServiceClient extends GmsClient {

    public CommonServiceClient(Context context, Looper looper, ClientSettings settings,
            GoogleApiClient.ConnectionCallbacks connectedListener,
            GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        super(context, looper, 39, settings, connectedListener, connectionFailedListener);
    }

    @Override
    public final IInterface createServiceInterface(IBinder iBinder) {
        // A null binder gives null instead of a proxy.
        if (iBinder == null) {
            return null;
        }
        // A same-process binder returns its local CommonServiceProxy directly; otherwise a new
        // CommonServiceProxy wraps the binder. The descriptor must match getServiceDescriptor().
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.service.ICommonService");
        return queryLocalInterface instanceof CommonServiceProxy ?
                (CommonServiceProxy) queryLocalInterface : new CommonServiceProxy(iBinder);
    }

    @Override
    public final String getServiceDescriptor() {
        // Interface descriptor; keep it identical to the string queried in createServiceInterface().
        return "com.google.android.gms.common.internal.service.ICommonService";
    }

    @Override
    public final String getStartServiceAction() {
        // Intent action the framework uses to locate and bind the common service.
        return "com.google.android.gms.common.service.START";
    }
}
