// Stand-in for the Google Mobile Ads SDK (an ad network is not rebuilt and the public one is never contacted):
// every ad load answers "no ad".
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    public static void initialize(Context context) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // Returns a new instance on each call, unlike the SDK's singleton.
        return new RewardedVideoAd();
    }

    /** Delivers a load result the way the SDK does: later, on the main thread. */
    public static void answerNoAd(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
