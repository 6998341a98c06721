// Stand-in for the OAID SDK's callback (an ad-id service of the device; not served here).
package oaid;

public interface IdCallback {
    void onIdReceived(String id);

    void onError(Exception e);
}
