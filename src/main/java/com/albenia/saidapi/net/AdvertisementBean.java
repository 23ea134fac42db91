/*
 * Holds one ad as the server's JSON describes it, split into an image part (native_ads) and a
 * video part (video_ads, whose element holds the video). Each part has its own click URL, deep
 * link and deep-link tracking list. The fields are read through getters; only thclkurl can be
 * replaced.
 */
package com.albenia.saidapi.net;

import java.util.List;

/**
 * 广告数据, 由服务端返回的JSON填充.
 */
public class AdvertisementBean {
    /**
     * Both type codes are strings, so callers compare them as text, not as numbers.
     */
    private String showtype; // 0图片 1视频
    private String actiontype; // 0打开 1唤醒 2下载
    /**
     * Any field the JSON left out stays null, these lists included, so a caller iterates them only
     * after a null check.
     */
    private List<String> imgtracking; // 展示监测
    private List<String> thclkurl; // 点击监测
    private NativeAdsBean native_ads;
    private VideoAdsBean video_ads;

    public String getShowtype() {
        return showtype;
    }

    public String getActiontype() {
        return actiontype;
    }

    public List<String> getImgtracking() {
        return imgtracking;
    }

    public List<String> getThclkurl() {
        return thclkurl;
    }

    public void setThclkurl(List<String> thclkurl) {
        this.thclkurl = thclkurl;
    }

    public NativeAdsBean getNative_ads() {
        return native_ads;
    }

    public VideoAdsBean getVideo_ads() {
        return video_ads;
    }

    public static class NativeAdsBean {
        private String imgurl;
        private String clickurl;
        private String deeplink;
        private List<String> deeptracking;

        public String getImgurl() {
            return imgurl;
        }

        public String getClickurl() {
            return clickurl;
        }

        public String getDeeplink() {
            return deeplink;
        }

        public List<String> getDeeptracking() {
            return deeptracking;
        }
    }

    public static class VideoAdsBean {
        private String videotype;
        private ElementBean element;

        public String getVideotype() {
            return videotype;
        }

        public ElementBean getElement() {
            return element;
        }
    }

    public static class ElementBean {
        private String videourl;
        private String cover;
        /**
         * Seconds as text; a caller needing a number must parse it, and non-numeric text throws
         * NumberFormatException.
         */
        private String duration; // 秒
        private String clickurl;
        private String deeplink;
        private List<String> deeptracking;

        public String getVideourl() {
            return videourl;
        }

        public String getCover() {
            return cover;
        }

        public String getDuration() {
            return duration;
        }

        public String getClickurl() {
            return clickurl;
        }

        public String getDeeplink() {
            return deeplink;
        }

        public List<String> getDeeptracking() {
            return deeptracking;
        }
    }
}
