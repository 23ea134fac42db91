// Stand-in for the Flutter engine: a channel's calls are handed over as objects, not encoded.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Routes Dart's calls on this channel to the handler, or to none when it is null. */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Hands a plugin's call to Dart; reply may be null when the plugin waits for none. */
    void send(String channel, MethodCall call, MethodChannel.Result reply);
}
