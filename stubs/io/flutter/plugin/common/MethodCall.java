// Stand-in for the Flutter engine's MethodCall (not served here).
package io.flutter.plugin.common;

public final class MethodCall {
    /**
     * Holds no arguments, unlike Flutter's MethodCall.
     */
    public final String method;

    public MethodCall(String method) {
        this.method = method;
    }
}
