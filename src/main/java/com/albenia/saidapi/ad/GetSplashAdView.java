/*
 * Shows a splash ad inside a caller's container and reports its life cycle to a
 * GetSplashADListener. fetchAndShowIn inflates the layout and wires click, touch or shake input by
 * mode, then requestAd starts a 100 ms timeout poll on a Timer thread and asks SaidApiAdManager
 * for an ad, which comes back through a main-looper Handler. That handler cancels the poll and,
 * unless the timeout already fired, checks the bean and shows an image (Glide plus a 5 s
 * countdown) or a video (VideoView, countdown from the ad's duration once rendering starts). Taps,
 * touch lifts and shakes all end in handleClick, which fills recorded touch coordinates into the
 * third-party click URLs, reports them and opens a web page, deeplink or download chosen by
 * actiontype and showtype. The flags adShown, clicked and timedOut are shared by the timer task,
 * the countdown, the shake callback and the Glide callbacks to decide which listener callbacks
 * still fire.
 */
package com.albenia.saidapi.ad;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.albenia.saidapi.R;
import com.albenia.saidapi.utils.AdActionHelper;
import com.albenia.saidapi.util.EmptyChecks;
import com.albenia.saidapi.util.SdkLogger;
import com.albenia.saidapi.net.AdvertisementBean;
import com.albenia.saidapi.view.RoundProgressBar;
import com.albenia.saidapi.view.SdCommonWbActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the click and touch listener for the ad image, its surrounding frame and the skip
 * button; onClick tells them apart by view id.
 */
public class GetSplashAdView implements View.OnClickListener, View.OnTouchListener {
    // 请求超时时间
    public final int timeout;
    public final Activity activity;
    public final GetSplashADListener listener;
    public final String posId;
    /**
     * Created in requestAd and set back to null by cancelTimers; the timer task treats a null
     * timer as already cancelled.
     */
    public Timer timer;
    public TimerTask timerTask;
    /**
     * Milliseconds counted by the timer task in steps of 100, reset to 0 at each request.
     */
    public long elapsedTime;
    /**
     * Set on the Timer thread under this object's lock when the timeout fires; a later ad
     * delivered to the Handler is then dropped without any callback.
     */
    public boolean timedOut = false;
    /**
     * Set at the start of handleClick so the countdown's end no longer reports onAdTimeOver.
     */
    public boolean clicked = false;
    /**
     * True from showImageAd or showVideoAd, false again on a Glide failure or an exception while
     * showing; it stops the timeout, gates shake clicks and gates onAdTimeOver.
     */
    public boolean adShown = false;
    // 组件
    public FrameLayout adWindow;
    public RoundProgressBar skipButton;
    /**
     * Stays null until startCountdown runs; the video frame thread reads null as "rendering has
     * not started yet".
     */
    public ValueAnimator countdownAnimator;
    public View contentView;
    public ViewGroup container;
    /**
     * One of the MODE_ constants; it must be set before initViews, which branches on it.
     */
    public int mode;
    /**
     * The bean delivered to the Handler; handleClick and openUrl read it after it is shown.
     */
    public AdvertisementBean advertisement;
    public ImageView imageView;
    public RelativeLayout videoParent;
    public VideoView videoView;
    /**
     * Created only in shake mode, so it stays null for image and video modes.
     */
    public SensorManagerHelper sensorHelper;

    // 坐标记录
    public Map<String, Integer> clickPositions = new HashMap<>();

    /**
     * The timeout is clamped to at least 1500 ms: 800 becomes 1500, while 3000 stays 3000.
     */
    public GetSplashAdView(final Activity activity, String posId, final GetSplashADListener listener, int timeout) {
        this.listener = listener;
        this.activity = activity;
        this.posId = posId;
        if (timeout <= 1500) {
            this.timeout = 1500;
        } else {
            this.timeout = timeout;
        }
    }

    /*
     * 模式，0图片，1视频，2摇一摇*/
    public final static int MODE_IMAGE = 0;
    public final static int MODE_VIDEO = 1;
    /**
     * In shake mode initViews wires no tap or touch listener to the image or its frame, so only a
     * shake leads to handleClick.
     */
    public final static int MODE_SHAKE = 2;

    /**
     * 摇一摇的实现
     */
    public static class SensorManagerHelper implements SensorEventListener {
        /**
         * Compared with the scaled speed computed in onSensorChanged.
         */
        public final int shakeThreshold = 400; // 摇一摇的靈敏度，值越大，灵敏度越低
        /**
         * Minimum milliseconds between two readings that are processed; readings that come sooner
         * are dropped.
         */
        public final int updateInterval = 50; // 两次更新的间隔时间
        public Context context;
        public SensorManager sensorManager;
        public Sensor accelerometer; // 加速度传感器
        public float lastX, lastY, lastZ; // 上一次的加速度
        public long lastUpdateTime; // 上一次更新的时间
        public OnShakeListener shakeListener;

        /**
         * The constructor registers with the sensor service at once, so no separate start call is
         * needed.
         */
        public SensorManagerHelper(Context context) {
            this.context = context;
            start();
        }

        public void setOnShakeListener(OnShakeListener shakeListener) {
            this.shakeListener = shakeListener;
        }

        /**
         * Registration happens only when both the sensor service and an accelerometer exist, at
         * the SENSOR_DELAY_GAME rate; otherwise no readings ever arrive.
         */
        public void start() {
            // 获得传感器管理器
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                // 获得加速度传感器
                accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            }
            // 注册监听
            if (accelerometer != null) {
                sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
            }
        }

        /**
         * Unregisters this listener from every sensor it was registered for.
         */
        public void stop() {
            // 注销监听器
            sensorManager.unregisterListener(this);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            long currentUpdateTime = System.currentTimeMillis();
            // lastUpdateTime starts at 0, so the first reading sees an interval as large as the
            // current epoch time; its speed is close to zero and it only seeds lastX, lastY and
            // lastZ.
            long timeInterval = currentUpdateTime - lastUpdateTime;
            if (timeInterval < updateInterval)
                return;
            lastUpdateTime = currentUpdateTime;
            // 获得x,y,z
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            float deltaX = x - lastX;
            float deltaY = y - lastY;
            float deltaZ = z - lastZ;
            lastX = x;
            lastY = y;
            lastZ = z;
            // Speed is the change in acceleration per millisecond, scaled by 10000. Example:
            // deltas 3, 0 and 4 give a magnitude of 5; over 50 ms that is 5 / 50 * 10000 = 1000,
            // which reaches the 400 threshold.
            double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;
            // 达到速度阀值，发出提示
            if (speed >= shakeThreshold) {
                shakeListener.onShake();
            }
        }

        /**
         * 摇晃监听接口
         */
        public interface OnShakeListener {
            void onShake();
        }
    }

    /**
     * 提取网络视频地址中的缩放图
     */
    public static Bitmap extractVideoFrame(String url) throws IOException {
        // Reads a frame from the network URL with an empty header map; getFrameAtTime without
        // arguments lets the framework pick a representative frame. The retriever is released in
        // finally on every path, and an IllegalArgumentException yields null.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(url, new HashMap<>());
            return retriever.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            retriever.release();
        }
        return null;
    }

    /**
     * 获取展示的视图
     *
     * @param container 开屏容器
     * @param mode      展示模式
     */
    public void fetchAndShowIn(ViewGroup container, int mode) {
        // Both fields are set before initViews, which reads mode, and before requestAd, whose show
        // methods add contentView to the container.
        this.mode = mode;
        this.container = container;
        initViews(activity);
        requestAd();
    }

    /**
     * 开启倒计时
     */
    private void startCountdown(int duration) {
        // Progress runs from 0 to 1000 over the duration in milliseconds, so a 5000 ms countdown
        // adds about 200 per second to the skip button's progress.
        countdownAnimator = ValueAnimator.ofInt(0, 1000);
        countdownAnimator.setDuration(duration);

        countdownAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentPosition = (int) animation.getAnimatedValue();
                skipButton.setProgress(currentPosition);
            }
        });

        countdownAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The ad is over, so a later shake no longer clicks it.
                if (sensorHelper != null) {
                    sensorHelper.stop();
                }
                // cancel() also ends up here, so for a skip, where adShown is true and clicked is
                // false, onAdTimeOver fires before onAdSkip; after a Glide failure adShown is
                // already false and nothing fires.
                if (adShown && !clicked) {
                    listener.onAdTimeOver();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        countdownAnimator.start();
    }

    /**
     * 视图初始化
     */
    private void initViews(Context context) {
        // With a non-null root, View.inflate attaches the layout to it and returns the root, so
        // contentView is the new FrameLayout that wraps the layout.
        contentView = View.inflate(context, R.layout.spview_layout, new FrameLayout(context));
        final FrameLayout layout_img = contentView.findViewById(R.id.ad_trips);
        imageView = contentView.findViewById(R.id.ad_img);
        skipButton = contentView.findViewById(R.id.jump_end_admob);

        /*视频播放器*/
        videoView = contentView.findViewById(R.id.ad_video);
        adWindow = contentView.findViewById(R.id.ad_window);
        videoParent = contentView.findViewById(R.id.ad_video_parent);

        // The skip button is wired in every mode; in video mode it stays hidden until rendering
        // starts.
        skipButton.setOnClickListener(this);
        /*摇一摇*/
        if (mode == MODE_SHAKE) {
            View ad_shake = contentView.findViewById(R.id.ad_shake);
            ad_shake.setVisibility(View.VISIBLE);
            View img_shake_hand = contentView.findViewById(R.id.shake);
            img_shake_hand.startAnimation(shakeAnimation(5));
        } else {
            // In image and video modes both the image and its frame get click and touch listeners;
            // onTouch records coordinates and then calls performClick, which lands in onClick.
            layout_img.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(this);
            imageView.setOnTouchListener(this);
            layout_img.setOnClickListener(this);
            layout_img.setOnTouchListener(this);
            // 图片动画
            startRingAnimations();
        }
    }

    /**
     * 打开广告内容
     */
    private void openTarget(Context context, AdvertisementBean advertisementBean) {
        // For showtype "0" the native ad's links are used, for showtype "1" with videotype "1" the
        // video element's. An empty or null deeplink opens the click URL; a deeplink that
        // AdActionHelper reports as resolvable is tracked, reported through onAdClicked and
        // launched; otherwise the click URL is used. Videotype "2" and other showtypes open
        // nothing.
        if ("0".equals(advertisementBean.getShowtype())) {
            if (advertisementBean.getNative_ads().getDeeplink() == null || "".equals(advertisementBean.getNative_ads().getDeeplink())) {
                // 成跳
                openUrl(advertisementBean.getNative_ads().getClickurl());
            } else {
                // 唤醒策略
                Intent intent_deeplink = new Intent(Intent.ACTION_VIEW, Uri.parse(advertisementBean.getNative_ads().getDeeplink()));
                // When the deeplink intent is not handled, the code falls back to the click URL in
                // openUrl rather than failing the click.
                if (AdActionHelper.isIntentAvailable(context, intent_deeplink)) {
                    AdActionHelper.reportTracking(advertisementBean.getNative_ads().getDeeptracking());
                    intent_deeplink.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    listener.onAdClicked();
                    context.startActivity(intent_deeplink);
                } else {
                    openUrl(advertisementBean.getNative_ads().getClickurl());
                }
            }
        } else if ("1".equals(advertisementBean.getShowtype())) {
            AdvertisementBean.VideoAdsBean videoAdsBean = advertisementBean.getVideo_ads();
            if ("1".equals(videoAdsBean.getVideotype())) {
                if (videoAdsBean.getElement().getDeeplink() == null || "".equals(videoAdsBean.getElement().getDeeplink())) {
                    // 成跳
                    openUrl(videoAdsBean.getElement().getClickurl());
                } else {
                    // 唤醒策略
                    Intent intent_deeplink = new Intent(Intent.ACTION_VIEW, Uri.parse(videoAdsBean.getElement().getDeeplink()));
                    if (AdActionHelper.isIntentAvailable(context, intent_deeplink)) {
                        AdActionHelper.reportTracking(videoAdsBean.getElement().getDeeptracking());
                        intent_deeplink.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        listener.onAdClicked();
                        context.startActivity(intent_deeplink);
                    } else {
                        openUrl(videoAdsBean.getElement().getClickurl());
                    }
                }
            } else if ("2".equals(videoAdsBean.getVideotype())) {

            }
        }
    }

    @Override
    public void onClick(View v) {
        // An image tap counts only in image mode, while a frame tap counts in every mode except
        // shake; the skip button stops the countdown and then reports onAdSkip.
        if (v.getId() == R.id.ad_img) {
            if (mode == MODE_IMAGE) {
                handleClick();
            }
        } else if (v.getId() == R.id.ad_trips) {
            if (mode == MODE_SHAKE) {
                return;
            }
            // 处理点击事件
            handleClick();
        } else if (v.getId() == R.id.jump_end_admob) {
            SdkLogger.log("点击跳过广告");
            countdownAnimator.cancel();
            listener.onAdSkip();
        }
    }

    /**
     * 处理广告的点击事件
     */
    private void handleClick() {
        // clicked is set first so a countdown ending during the click does not report
        // onAdTimeOver. The third-party click URLs are filled with the touch coordinates, stored
        // back in the bean and reported before any page or app opens.
        clicked = true;
        List<String> thclkurls = AdActionHelper.fillClickPositions(advertisement.getThclkurl(), clickPositions);
        advertisement.setThclkurl(thclkurls);
        AdActionHelper.reportTracking(advertisement.getThclkurl());
        // Actiontype "0" passes to openTarget, which calls onAdClicked on each path that opens
        // something; the other paths report onAdClicked once at the end of this branch.
        if ("0".equals(advertisement.getActiontype())) {
            // 成跳
            openTarget(activity, advertisement);
        } else {
            if ("1".equals(advertisement.getActiontype())) {
                // 唤醒
                AdActionHelper.openDeeplinkAd(activity, advertisement);
            } else if ("2".equals(advertisement.getActiontype())) {
                // 下载
                AdActionHelper.downloadAd(activity, advertisement);
            } else if ("0".equals(advertisement.getShowtype())) {
                AdActionHelper.openBrowser(activity, advertisement.getNative_ads().getClickurl());
            } else if ("1".equals(advertisement.getShowtype())) {
                AdvertisementBean.VideoAdsBean videoAdsBean = advertisement.getVideo_ads();
                if ("1".equals(videoAdsBean.getVideotype())) {
                    AdActionHelper.openBrowser(activity, videoAdsBean.getElement().getClickurl());
                } else if ("2".equals(videoAdsBean.getVideotype())) {

                }
            }
            // Reached on every actiontype other than "0", even when no branch above opened
            // anything, e.g. showtype "1" with videotype "2".
            listener.onAdClicked();
        }
    }

    /**
     * 在webview中打开广告连接
     */

    private void openUrl(String url) {
        // An empty URL opens nothing. Click URLs ending in .apk are downloaded instead of being
        // shown in the web page.
        if (EmptyChecks.isEmptyString(url)) {
            return;
        }
        if (url.endsWith(".apk")) {
            AdActionHelper.downloadApk(activity, url, advertisement);
            listener.onAdClicked();
        } else {
            // The web activity receives the page title and URL under these two extra keys;
            // onAdClicked is reported before the activity starts.
            Intent intent = new Intent();
            intent.putExtra("webtitletext", "精彩推荐");
            intent.putExtra("weburlpath", url);
            intent.setClass(activity, SdCommonWbActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            listener.onAdClicked();
            activity.startActivity(intent);
        }
    }

    /**
     * Runs only in image and video modes: a hand image and two rings get looping scale animations.
     */
    private void startRingAnimations() {
        ImageView yuan_w = contentView.findViewById(R.id.yuan_w);
        ImageView yuan_n = contentView.findViewById(R.id.yuan_n);
        ImageView img_hand = contentView.findViewById(R.id.shou);
        startHandAnimation(img_hand);
        startEntranceAnimation(yuan_w);
        startPulseAnimation(yuan_n);
    }

    /**
     * 自定义手势动画
     */
    private void startHandAnimation(View view) {
        // Both scales run at the same time inside one set, and a set multiplies its children's
        // transforms: at interpolated fraction f the scale is (0.5 + f) * (1.5 - f), which is 0.75
        // at either end and 1.0 at the midpoint.
        float fromX = 0.5f;
        float toX = 1.5f;
        float fromY = 0.5f;
        float toY = 1.5f;
        ScaleAnimation scaleAnimation1 = new ScaleAnimation(fromX, toX, fromY, toY, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation1.setDuration(1000);
        ScaleAnimation scaleAnimation2 = new ScaleAnimation(toX, fromX, toY, fromY, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation2.setDuration(1000);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(scaleAnimation1);
        set.addAnimation(scaleAnimation2);
        scaleAnimation1.setRepeatCount(Animation.INFINITE);
        scaleAnimation2.setRepeatCount(Animation.INFINITE);
        view.startAnimation(set);
    }

    /**
     * The view fades from transparent to opaque while the two opposed scales combine as in
     * startHandAnimation, ranging from 0.75 at the ends to 1.0 at the midpoint.
     */
    private void startEntranceAnimation(View view) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(1000);
        ScaleAnimation scaleAnimation2 = new ScaleAnimation(1.5f, 0.5f, 1.5f, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation2.setDuration(1000);
        ScaleAnimation scaleAnimation1 = new ScaleAnimation(0.5f, 1.5f, 0.5f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation1.setDuration(1000);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(alphaAnimation);
        set.addAnimation(scaleAnimation2);
        set.addAnimation(scaleAnimation1);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation2.setRepeatCount(Animation.INFINITE);
        scaleAnimation1.setRepeatCount(Animation.INFINITE);
        view.startAnimation(set);
    }

    /**
     * The combined scale is (1.5 - 0.7f) * (0.8 + 0.7f): 1.2 at both ends and about 1.32 at the
     * midpoint, so the ring stays larger than its laid-out size.
     */
    private void startPulseAnimation(View view) {
        ScaleAnimation scaleAnimation2 = new ScaleAnimation(1.5f, 0.8f, 1.5f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation2.setDuration(1000);
        ScaleAnimation scaleAnimation1 = new ScaleAnimation(0.8f, 1.5f, 0.8f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation1.setDuration(1000);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(scaleAnimation2);
        set.addAnimation(scaleAnimation1);
        scaleAnimation2.setRepeatCount(Animation.INFINITE);
        scaleAnimation1.setRepeatCount(Animation.INFINITE);
        view.startAnimation(set);
    }

    private void startShakeListener() {
        // The helper exists only in shake mode. A shake before the ad is shown is ignored, and
        // stop() comes before handleClick so one shake gives one click; the countdown's end
        // stops it too.
        if (mode == MODE_SHAKE) {
            // The helper's constructor registers for readings at once, before the listener below
            // is set.
            sensorHelper = new SensorManagerHelper(activity);
            sensorHelper.setOnShakeListener(new SensorManagerHelper.OnShakeListener() {
                @Override
                public void onShake() {
                    SdkLogger.log("摇一摇触发");
                    if (adShown) {
                        sensorHelper.stop();
                        handleClick();
                    }
                }
            });
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Raw screen coordinates and view-local coordinates are stored as ints under the keys that
        // fillClickPositions uses. Returning true consumes every event, so the views' own tap
        // detection never runs and the click comes only from performClick on ACTION_UP; a
        // cancelled gesture produces no click.
        if (v.getId() == R.id.ad_img || v.getId() == R.id.ad_trips) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 用户按下时的处理
                    clickPositions.put("A__CLICK__DOWN__X", (int) event.getRawX());
                    clickPositions.put("A__CLICK__DOWN__Y", (int) event.getRawY());
                    clickPositions.put("R__CLICK__DOWN__X", (int) event.getX());
                    clickPositions.put("R__CLICK__DOWN__Y", (int) event.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    // 用户抬起时的处理
                    clickPositions.put("A__CLICK__UP__X", (int) event.getRawX());
                    clickPositions.put("A__CLICK__UP__Y", (int) event.getRawY());
                    clickPositions.put("R__CLICK__UP__X", (int) event.getX());
                    clickPositions.put("R__CLICK__UP__Y", (int) event.getY());
                    v.performClick(); // 处理点击事件
                    break;
            }
        }
        return true;
    }

    /**
     * 摇一摇效果
     */
    public static Animation shakeAnimation(int counts) {
        // CycleInterpolator maps progress to a sine from -1 to 1, so the 20 degree target swings
        // the view between -20 and +20 degrees. With counts 5 that is five swings every 3000 ms,
        // one per 600 ms, repeated without end.
        Animation rotateAnimation = new RotateAnimation(0f, 20f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new CycleInterpolator(counts));
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(3000);
        return rotateAnimation;
    }

    /**
     * Holds the same lock as the timer task, so the main thread cannot cancel while a timeout
     * check runs. It can run more than once, because each field is checked for null; it is also
     * called from inside the task's own synchronized block, which works because Java locks are
     * reentrant.
     */
    private synchronized void cancelTimers() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Timeout is polled on the Timer thread every 100 ms, so onTimeout is called off the main
     * thread, under the lock that cancelTimers takes: once the result's cancelTimers returns,
     * either the timeout has fired or it never will. Example with timeout 1500: the first run at
     * 0 ms makes elapsedTime 100, and the 15th run, at about 1400 ms, reaches 1500 and fires.
     */
    private void requestAd() {
        timer = new Timer();
        elapsedTime = 0;
        timerTask = new TimerTask() {
            @Override
            public void run() {
                synchronized (GetSplashAdView.this) {
                    elapsedTime += 100;
                    // timer != null stops a run that was already queued after the Handler
                    // cancelled, and adShown stops a timeout once an ad is on screen.
                    if (elapsedTime >= timeout && !adShown && timer != null) {
                        SdkLogger.log("请求广告超时");
                        timedOut = true;
                        cancelTimers();
                        listener.onTimeout();
                    }
                }
            }
        };
        // The first run happens at once, then every 100 ms on the Timer's own thread.
        timer.schedule(timerTask, 0, 100);
        // Bound to the main looper so handleMessage, and every view change it makes, runs on the
        // UI thread; msg.obj is read as the ad bean, and null means no ad.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The poll is stopped before the timedOut check, so once this line returns the
                // timeout cannot fire anymore.
                cancelTimers();
                if (!timedOut) {
                    try {
                        advertisement = (AdvertisementBean) msg.obj;
                        if (advertisement == null) {
                            listener.onNoAD(204, "noAd");
                            return;
                        }
                        if ("0".equals(advertisement.getShowtype())) {
                            // 展示图片
                            if (!EmptyChecks.isEmptyString(advertisement.getNative_ads().getImgurl()) && !EmptyChecks.isEmptyList(advertisement.getImgtracking()) && !EmptyChecks.isEmptyList(advertisement.getThclkurl()) && (!EmptyChecks.isEmptyString(advertisement.getNative_ads().getClickurl()) || !EmptyChecks.isEmptyString(advertisement.getNative_ads().getDeeplink()))) {
                                // 开始倒计时并加载图片
                                listener.onAdLoad();
                                // The ad is marked shown and the countdown starts before Glide
                                // finishes. If the image then fails, the window is hidden, the
                                // countdown stops without onAdTimeOver, and onNoAD follows the
                                // earlier onAdLoad and onAdShow.
                                showImageAd();
                                Glide.with(activity).load(advertisement.getNative_ads().getImgurl()).listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        adWindow.setVisibility(View.GONE);
                                        adShown = false;
                                        countdownAnimator.cancel();
                                        listener.onNoAD(204, "noAd");
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        return false;
                                    }
                                }).into(imageView);
                            } else {
                                SdkLogger.log("handleMessage: 不确定因素");
                                listener.onNoAD(204, "noAd");
                            }
                        } else if ("1".equals(advertisement.getShowtype())) {
                            // 展示视频
                            AdvertisementBean.VideoAdsBean videoAds = advertisement.getVideo_ads();
                            // Videotype "2" shows nothing and reports no callback.
                            if ("1".equals(videoAds.getVideotype())) {
                                showVideoAd(advertisement);
                            } else if ("2".equals(videoAds.getVideotype())) {

                            }
                        } else {
                            listener.onNoAD(204, "noAd,不支持的广告类型");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        adShown = false;
                        listener.onNoAD(204, "noAd");
                    }
                }
            }
        };
        // The load is requested after the poll has started, so the timeout covers the whole load.
        SaidApiAdManager.getInstance().loadAd(activity, handler, "4");
    }

    /**
     * Marks the ad shown, hides the skip button until rendering, reports the impression URLs and
     * onAdLoad, then starts playback. onAdShow, the countdown and the skip button follow only at
     * MEDIA_INFO_VIDEO_RENDERING_START; the view joins the container and the shake listener starts
     * at once.
     */
    private void showVideoAd(final AdvertisementBean advertisementBean) throws IOException {
        adShown = true;
        adWindow.setVisibility(View.VISIBLE);
        skipButton.setVisibility(View.GONE);
        videoParent.setVisibility(View.VISIBLE);
        AdActionHelper.reportTracking(advertisementBean.getImgtracking());
        listener.onAdLoad();
        final String videourl = advertisementBean.getVideo_ads().getElement().getVideourl();
        // The first frame is fetched and decoded off the UI thread. It covers the view until
        // rendering starts, when the background is cleared and the countdown starts; a frame that
        // comes later is not shown.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap bitmap = extractVideoFrame(videourl);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (countdownAnimator == null) {
                                videoView.setBackground(new BitmapDrawable(bitmap));
                            }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        videoView.setVideoURI(Uri.parse(videourl));
        videoView.start();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            // 视频开始渲染，清除背景
                            videoView.setBackgroundColor(Color.TRANSPARENT);
                            listener.onAdShow();
                            // The duration is read as whole seconds: "15" gives a 15000 ms
                            // countdown.
                            startCountdown(Integer.parseInt((advertisementBean.getVideo_ads().getElement().getDuration())) * 1000);
                            skipButton.setVisibility(View.VISIBLE);
                        }
                        // Returning true marks every info event as handled by this listener.
                        return true;
                    }
                });
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // During video, a touch's lift opens the ad only in image mode. Returning false
                // leaves the event to the VideoView.
                if (mode == MODE_IMAGE && event.getAction() == MotionEvent.ACTION_UP) {
                    handleClick();
                }
                return false;
            }
        });
        // 展示视图
        container.addView(contentView);
        startShakeListener();
    }

    /**
     * adShown is set first so the timeout can no longer fire; then a 5000 ms countdown starts, the
     * impression URLs are reported, the view joins the container and onAdShow is reported, all
     * before the image has loaded.
     */
    private void showImageAd() {
        adShown = true;
        startCountdown(5000);
        adWindow.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);
        AdActionHelper.reportTracking(advertisement.getImgtracking());
        // 展示视图
        container.addView(contentView);
        listener.onAdShow();
        // 摇一摇监听
        startShakeListener();
    }

}
