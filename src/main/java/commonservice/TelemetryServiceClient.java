/*
 * Connection client for the telemetry service, built by ClientTelemetryBuilder with the caller's
 * TelemetryLoggingOptions. The framework binds using the start action and descriptor declared here
 * and sends the options' bundle as extra arguments of the service request. createServiceInterface
 * turns the returned binder into a ClientTelemetryServiceProxy, which TelemetryRequestRunner reads
 * back with getService() and casts, so the two must stay in step. Dynamic lookup is enabled and a
 * minimum APK version is declared.
 */
package commonservice;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;
import com.google.android.gms.internal.base.zaf;

public final class TelemetryServiceClient extends GmsClient {
    public final TelemetryLoggingOptions telemetryData;

    public TelemetryServiceClient(Context context, Looper looper, ClientSettings settings,
            TelemetryLoggingOptions telemetryData, ConnectionCallbacks connectedListener,
            OnConnectionFailedListener connectionFailedListener) {
        super(context, looper, 270, settings, connectedListener, connectionFailedListener);
        // Kept so getGetServiceRequestExtraArgs() can return its bundle when the client connects.
        this.telemetryData = telemetryData;
    }

    @Override
    @Nullable
    public final IInterface createServiceInterface(IBinder iBinder) {
        // A null binder gives null instead of a proxy.
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
        // A same-process binder returns its local ClientTelemetryServiceProxy; otherwise a new
        // ClientTelemetryServiceProxy wraps it. The descriptor must match getServiceDescriptor().
        return queryLocalInterface instanceof ClientTelemetryServiceProxy
                ? (ClientTelemetryServiceProxy) queryLocalInterface : new ClientTelemetryServiceProxy(iBinder);
    }

    @Override
    public final Feature[] getApiFeatures() {
        // Returns the same shared zaf.zab array on every call.
        return zaf.zab;
    }

    @Override
    public final Bundle getGetServiceRequestExtraArgs() {
        // telemetryData is dereferenced here, so it must be non-null by the time the service
        // request is built.
        return this.telemetryData.zaa();
    }

    @Override
    @NonNull
    public final String getServiceDescriptor() {
        // Interface descriptor; keep it identical to the string queried in
        // createServiceInterface().
        return "com.google.android.gms.common.internal.service.IClientTelemetryService";
    }

    @Override
    @NonNull
    public final String getStartServiceAction() {
        return "com.google.android.gms.common.telemetry.service.START";
    }

    @Override
    public final boolean getUseDynamicLookup() {
        // Returning true asks the framework to look up the service dynamically.
        return true;
    }

    @Override
    public final int getMinApkVersion() {
        // Lowest service APK version this client declares it accepts.
        return 203400000;
    }
}
