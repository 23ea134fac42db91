// Stand-in for the CSJ ad SDK: further events of a splash ad (the plain ads here send none).
package com.bytedance.sdk.openadsdk;

import java.util.Map;

public interface TTAdInteractionListener {
    void onAdEvent(int event, Map<Object, Object> params);
}
