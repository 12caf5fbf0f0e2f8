/*
 * Gives CommonCallbacksStub an empty onResult, so subclasses override only what they need.
 */
package commonservice;

import android.os.RemoteException;

public class CommonCallbacksAdapter extends CommonCallbacksStub {
    @Override
    public void onResult(int i) throws RemoteException {
    }
}
