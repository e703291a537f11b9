/*
 * Checks that a Bundle passed through the interface obtained from the stub's binder reaches the
 * stub's invoke with its values intact, and that null arrives as null.
 */
package com.dratefen.aidl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class McsServiceStubTest {

    @Test
    public void bundleCrossesTheBinderIntactAndNullStaysNull() throws Exception {
        // A one-element array, so the anonymous stub can store what it receives.
        Bundle[] received = new Bundle[1];
        McsServiceStub stub = new McsServiceStub() {
            @Override
            public void invoke(Bundle data) {
                received[0] = data;
            }
        };
        McsSdkService service = McsServiceStub.asInterface(stub.asBinder());

        Bundle data = new Bundle();
        data.putString("messageID", "m7");
        data.putInt("type", 4103);
        service.invoke(data);
        assertEquals("m7", received[0].getString("messageID"));
        assertEquals(4103, received[0].getInt("type"));

        // This call overwrites the earlier bundle, so the null check below sees this call's
        // argument.
        service.invoke(null);
        assertNull(received[0]);
    }
}
