// Stand-in for the Flutter engine's BinaryMessenger: the engine's side of every channel (not served here).
package io.flutter.plugin.common;

/**
 * Takes a method-call handler, where Flutter's messenger takes a binary one.
 */
public interface BinaryMessenger {
    // A null handler unregisters the channel.
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
