package commonservice;

import android.os.RemoteException;

import kb.g0_2;

public final class TelemetryRequestRunner implements hb.m_2 {
    public final g0_2 request;

    public TelemetryRequestRunner(g0_2 request) {
        this.request = request;
    }

    /**
     * obj is the TelemetryServiceClient and obj2 the task source; both casts fail on other types.
     */
    @Override
    public final void a(Object obj, Object obj2) throws RemoteException {
        kb.e_2 client = (TelemetryServiceClient) obj;
        tc.m_2 taskSource = (tc.m_2) obj2;
        int version = ClientTelemetryClient.version;
        ((j_2) client.M()).A6(request);
        // Completes the task with null as soon as the call returns.
        taskSource.c(null);
    }
}
