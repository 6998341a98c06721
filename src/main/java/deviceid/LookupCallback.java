package deviceid;

import java.util.concurrent.CountDownLatch;

import kotlin.jvm.internal.Ref;

import oaid.IdCallback;

public final class LookupCallback implements IdCallback {
    public final CountDownLatch latch;
    public final Ref.ObjectRef<String> objectRef;

    public LookupCallback(Ref.ObjectRef<String> objectRef, CountDownLatch countDownLatch) {
        this.objectRef = objectRef;
        this.latch = countDownLatch;
    }

    @Override
    public void onIdReceived(String str) {
        this.objectRef.element = str;
        this.latch.countDown();
    }

    @Override
    public void onError(Exception exc) {
        // Releases the waiter at once with the value still null, so an error ends the wait without
        // using the full timeout.
        this.latch.countDown();
    }
}
