/*
 * Decodes incoming binder transactions for CommonCallbacks and forwards the integer from
 * transaction 1 to onResult.
 */
package commonservice;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.base.zab;
import com.google.android.gms.internal.base.zac;

public abstract class CommonCallbacksStub extends zab implements CommonCallbacks {
    public CommonCallbacksStub() {
        super("com.google.android.gms.common.internal.service.ICommonCallbacks");
    }

    @Override
    public final boolean zaa(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        // Any code other than 1 returns false, leaving that transaction unhandled by this stub.
        if (i != 1) {
            return false;
        }
        int readInt = parcel.readInt();
        zac.zab(parcel);
        onResult(readInt);
        return true;
    }
}
