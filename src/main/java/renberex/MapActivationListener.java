package renberex;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.internal.zzaj;

/**
 * Binder listener with an activate call that takes a zzaj and a no-argument deactivate.
 */
public interface MapActivationListener extends IInterface {
    void onActivate(zzaj activation) throws RemoteException;

    void deactivate() throws RemoteException;
}
