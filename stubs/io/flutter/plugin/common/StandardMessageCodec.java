// Stand-in for the Flutter engine: its calls carry objects, so this codec encodes nothing.
package io.flutter.plugin.common;

public final class StandardMessageCodec {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
