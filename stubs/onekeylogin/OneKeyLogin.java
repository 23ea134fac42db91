// Stand-in for UMeng's one-key phone login service: once the app's secret is set, a token request
// gets a fresh login token; before that, a failure code. Results come later on the main thread.
package onekeylogin;

import android.content.Context;
import android.os.Handler;
import java.util.UUID;

public class OneKeyLogin {
    private static final int SUCCESS = 0;
    private static final int NO_SECRET = 1;

    public interface TokenListener {
        void onTokenResult(int code, String msg, String token);
    }

    private final Handler handler;
    private final TokenListener listener;
    private String secret;

    public OneKeyLogin(Context context, TokenListener listener) {
        this.handler = new Handler(context.getMainLooper());
        this.listener = listener;
    }

    public void setAuthSDKInfo(String secret) {
        this.secret = secret;
    }

    /** The answer comes at once, so timeoutMs never runs out. */
    public void getLoginToken(int timeoutMs) {
        if (secret == null || secret.isEmpty()) {
            handler.post(() -> listener.onTokenResult(NO_SECRET, "no secret set", null));
        } else {
            handler.post(() -> listener.onTokenResult(SUCCESS, "ok", UUID.randomUUID().toString()));
        }
    }
}
