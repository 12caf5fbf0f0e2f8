/*
 * Binder callback with one argument-free onCameraMoveCanceled notification.
 */
package renberex;

import android.os.IInterface;
import android.os.RemoteException;

public interface OnCameraMoveCanceledListener extends IInterface {
    void onCameraMoveCanceled() throws RemoteException;
}
