package renberex;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder listener with an activate call that takes a w_2 and a no-argument deactivate.
 */
public interface MapActivationListener extends IInterface {
    void onActivate(w_2 activation) throws RemoteException;

    void deactivate() throws RemoteException;
}
