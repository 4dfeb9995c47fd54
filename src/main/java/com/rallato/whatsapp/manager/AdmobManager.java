/*
 * Wraps one interstitial and one rewarded video ad. Each is created and loaded by its make method,
 * and both send their loaded, failed and closed callbacks to the same OnAdmobListener. Because the
 * listener is shared, a callback does not say which of the two ads it came from. The show methods
 * do nothing until their ad has loaded. The rewarded ad's resume, pause and destroy calls take the
 * host's Context and do nothing before makeRewardVideoAd.
 */
package com.rallato.whatsapp.manager;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.rallato.whatsapp.R;

/**
 * Loads and shows one full-screen ad and one rewarded video ad, and reports their load, failure
 * and close to a single listener.
 */
public class AdmobManager {

    InterstitialAd fullAd;
    RewardedVideoAd rewardVideoAd;
    String rewardAdUnitId;
    /**
     * Set this before making the ads, or callbacks that fire first are dropped; a null listener is
     * allowed and simply drops them.
     */
    OnAdmobListener mListener;

    public interface OnAdmobListener {
        void onLoaded();

        void onFailed();

        void onClose();
    }

    public void setOnAdmobListener(OnAdmobListener listener) {
        mListener = listener;
    }

    /**
     * Each call builds and starts loading a new InterstitialAd, replacing any earlier one along
     * with its load state.
     */
    public void makeFullAd(Context context) {
        fullAd = new InterstitialAd(context);
        fullAd.setAdUnitId(context.getString(R.string.admob_test_id_full));
        fullAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (mListener != null) mListener.onLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (mListener != null) mListener.onFailed();
            }

            @Override
            public void onAdClosed() {
                if (mListener != null) mListener.onClose();
            }
        });
        // Loading is asynchronous; the result arrives later as onLoaded or onFailed.
        fullAd.loadAd(new AdRequest.Builder().build());
    }

    public boolean isFullAdLoaded() {
        return fullAd != null && fullAd.isLoaded();
    }

    public void showFullAd() {
        if (isFullAdLoaded()) {
            fullAd.show();
        }
    }

    /**
     * Creates the rewarded video ad and loads the first one.
     */
    public void makeRewardVideoAd(Context context) {
        // The unit id is kept because each later load in makeRewardAd needs it again.
        rewardAdUnitId = context.getString(R.string.admob_test_id_reward);
        // MobileAds hands out a shared rewarded video instance for the context rather than a new
        // object.
        rewardVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        rewardVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                if (mListener != null) mListener.onLoaded();
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                if (mListener != null) mListener.onFailed();
            }

            @Override
            public void onRewardedVideoAdClosed() {
                if (mListener != null) mListener.onClose();
            }
        });
        // Starts the first load only; a video that has been shown is not reloaded here, so
        // makeRewardAd must be called again to get the next one.
        makeRewardAd(context);
    }

    /**
     * Loads the next rewarded video into the ad made by makeRewardVideoAd.
     */
    public void makeRewardAd(Context context) {
        // Before makeRewardVideoAd there is no ad, and this does nothing.
        if (rewardVideoAd != null) {
            rewardVideoAd.loadAd(rewardAdUnitId, new AdRequest.Builder().build());
        }
    }

    public boolean isRewardAdLoaded() {
        return rewardVideoAd != null && rewardVideoAd.isLoaded();
    }

    public void showRewardVideoAd() {
        if (isRewardAdLoaded()) {
            rewardVideoAd.show();
        }
    }

    public void onResumeRewardVideoAd(Context context) {
        if (rewardVideoAd != null) rewardVideoAd.resume(context);
    }

    public void onPauseRewardVideoAd(Context context) {
        if (rewardVideoAd != null) rewardVideoAd.pause(context);
    }

    public void onDestroyRewardVideoAd(Context context) {
        if (rewardVideoAd != null) rewardVideoAd.destroy(context);
    }
}
