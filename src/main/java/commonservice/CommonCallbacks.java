/*
 * Binder callback through which the common service reports a single integer result code.
 */
package commonservice;

import android.os.IInterface;
import android.os.RemoteException;

public interface CommonCallbacks extends IInterface {
    void onResult(int i) throws RemoteException;
}
