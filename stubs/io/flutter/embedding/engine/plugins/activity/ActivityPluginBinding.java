// Stand-in for the Flutter engine: the Flutter activity as a plugin sees it.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

public interface ActivityPluginBinding {
    Activity getActivity();
}
