/*
 * Bridges the callback-based id fetch to a blocking wait: a received id is stored in the shared
 * ref before the latch is released, while an error only releases it.
 */
package deviceid;

import java.util.concurrent.CountDownLatch;

import kotlin.jvm.internal.Ref;

import oaid.IdCallback;

public final class LookupCallback implements IdCallback {
    public final CountDownLatch latch;
    public final Ref.ObjectRef<String> idRef;

    public LookupCallback(Ref.ObjectRef<String> idRef, CountDownLatch latch) {
        this.idRef = idRef;
        this.latch = latch;
    }

    @Override
    public void onIdReceived(String id) {
        this.idRef.element = id;
        this.latch.countDown();
    }

    @Override
    public void onError(Exception exc) {
        this.latch.countDown();
    }
}
