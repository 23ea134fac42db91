// Stand-in for the Flutter engine: the v1 embedding's registrar.
package io.flutter.plugin.common;

import android.app.Activity;
import android.content.Context;
import androidx.annotation.Nullable;

public interface PluginRegistry {
    interface Registrar {
        /** The foreground activity; null when there is none. */
        @Nullable
        Activity activity();

        BinaryMessenger messenger();

        Context context();
    }
}
