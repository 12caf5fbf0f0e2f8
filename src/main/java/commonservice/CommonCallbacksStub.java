package commonservice;

import android.os.Parcel;
import android.os.RemoteException;

public abstract class CommonCallbacksStub extends fc.b_2 implements CommonCallbacks {
    public CommonCallbacksStub() {
        super("com.google.android.gms.common.internal.service.ICommonCallbacks");
    }

    @Override
    public final boolean A6(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        // Only transaction code 1 is handled; any other code returns false.
        if (i != 1) {
            return false;
        }
        // Code 1 carries one int, which is passed straight to onResult.
        int readInt = parcel.readInt();
        fc.c_2.b(parcel);
        onResult(readInt);
        return true;
    }
}
