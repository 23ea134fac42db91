// Stand-in for the Flutter engine: where a generated plugin registrant adds the plugins.
package io.flutter.embedding.engine.plugins;

public interface PluginRegistry {
    void add(FlutterPlugin plugin);
}
