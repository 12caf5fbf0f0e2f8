/*
 * Binder callback with one argument-free onCameraIdle notification.
 */
package renberex;

import android.os.IInterface;
import android.os.RemoteException;

public interface OnCameraIdleListener extends IInterface {
    void onCameraIdle() throws RemoteException;
}
