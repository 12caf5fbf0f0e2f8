/*
 * A separate interface with the same onCameraIdle signature; GoogleMapDelegate.N4 takes this type.
 */
package renberex;

import android.os.IInterface;
import android.os.RemoteException;

public interface OnCameraIdleListenerStub extends IInterface {
    void onCameraIdle() throws RemoteException;
}
