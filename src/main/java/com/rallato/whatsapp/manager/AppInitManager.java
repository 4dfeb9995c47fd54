/*
 * Runs the startup sequence from the intro screen: network check, a one-time notice panel, a
 * runtime permission request, fetching the advertising ID, sign-up when no user number is stored,
 * then log-in, then a full-screen ad, and finally opening MainActivity. Each step starts the next
 * one from a callback, so the order is fixed by the chain and not by the caller.
 * checkStartActivity must be called first, because every later step reads mContext. The userData
 * field is filled once the advertising ID arrives, and both network requests build their payloads
 * from it.
 */
package com.rallato.whatsapp.manager;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.rallato.whatsapp.R;
import com.rallato.whatsapp.act.IntroActivity;
import com.rallato.whatsapp.act.MainActivity;
import com.rallato.whatsapp.data.UserData;
import com.rallato.whatsapp.data.req.ReqLogInData;
import com.rallato.whatsapp.data.req.ReqSignInData;
import com.rallato.whatsapp.data.res.ResLogInData;
import com.rallato.whatsapp.data.res.ResSignInData;
import com.rallato.whatsapp.dialog.NetworkCheckDialog;
import com.rallato.whatsapp.listeners.OnGetAdidListener;
import com.rallato.whatsapp.statics.APIErrorCode;
import com.rallato.whatsapp.utils.GoogleAppIdTask;
import com.rallato.whatsapp.utils.OgLog;
import com.rallato.whatsapp.utils.UtilSystem;
import com.google.android.gms.ads.MobileAds;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.util.List;

public class AppInitManager {

    /**
     * Set only by checkStartActivity. Later steps cast it to AppCompatActivity (and to
     * IntroActivity for the notice panel), so the context passed in must be that activity, or
     * those casts throw ClassCastException.
     */
    private Context mContext;
    private static long SLEEP_TIME = 1;
    /**
     * Built in initUserData from the advertising ID. signIn and logIn both read it, so they are
     * only reached from inside that callback.
     */
    UserData userData;
    AdmobManager admobManager;

    public AppInitManager() {
        admobManager = new AdmobManager();
    }


    /**
     * Entry point of the whole chain. It stores the context before checkNetwork, which needs it.
     */
    public void checkStartActivity(Context context) {
        mContext = context;
        checkNetwork();
    }

    boolean isNetworkCheck = true;
    boolean isComplete = false;

    /**
     * With no connection, only the dialog is shown. Nothing in this class calls checkNetwork
     * again, so the rest of the chain does not start from here.
     */
    private void checkNetwork() {
        if (UtilSystem.checkNetworkState(mContext)) {
            // The flag is true until the user dismisses the panel once. Both panel buttons set it
            // to false, so later launches go straight to the permission request.
            if(PropertyManager.getInstance().getAuthorityFirst()){
                showAuthorityPopup();
            }else{
                checkPermission();
            }
        } else {
            showNetworkCheckDialog();
        }
    }


    public void showNetworkCheckDialog() {
        NetworkCheckDialog dialog = new NetworkCheckDialog();
        dialog.show(((AppCompatActivity) mContext).getSupportFragmentManager(), "NetworkCheckDialog");
    }


    /**
     * The panel belongs to the IntroActivity layout. Confirm and close behave the same way: each
     * clears the first-run flag, hides the panel and continues to checkPermission.
     */
    public void showAuthorityPopup() {
        FrameLayout flAuthority = ((IntroActivity) mContext).findViewById(R.id.fl_authority);

        flAuthority.setVisibility(View.VISIBLE);
        Button btConfirm = ((IntroActivity) mContext).findViewById(R.id.bt_confirm);
        ImageButton ibClose = ((IntroActivity) mContext).findViewById(R.id.ib_close);

        btConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PropertyManager.getInstance().setAuthorityFirst(false);
                flAuthority.setVisibility(View.GONE);
                checkPermission();
            }
        });

        ibClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PropertyManager.getInstance().setAuthorityFirst(false);
                flAuthority.setVisibility(View.GONE);
                checkPermission();
            }
        });


    }

    /**
     * Requests audio recording, storage read/write and phone-state access through TedPermission.
     * The chain continues to checkSignIn only from onPermissionGranted. On denial the user sees
     * just a toast, and the activity stays open with the chain stopped.
     */
    public void checkPermission() {
        OgLog.d("권한 체크");
        isNetworkCheck = false;
        TedPermission.with(mContext)
                .setPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE)
                .setPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        checkSignIn();
                    }

                    @Override
                    public void onPermissionDenied(List<String> deniedPermissions) {
                        showPermissionDeniedPopup();
                    }
                }).check();
    }

    private void showPermissionDeniedPopup() {
        Toast.makeText(mContext, R.string.permission_denied, Toast.LENGTH_SHORT).show();
    }

    private void checkSignIn() {
        // -1 means no user number has been saved, for example on a first install. That case signs
        // up and then logs in; any saved number goes straight to log-in.
        if (PropertyManager.getInstance().getUserNo() == -1) {
            // 회원가입 후 로그인
            initUserData(false);
        } else {
            // 로그인
            initUserData(true);
        }
    }

    private void initUserData(final boolean isLogin) {
        // GoogleAppIdTask delivers the advertising ID through onResult. userData is created there,
        // so sign-up or log-in starts only after the ID is known.
        new GoogleAppIdTask(mContext, new OnGetAdidListener() {
            @Override
            public void onResult(String adId) {
                userData = new UserData().getUserData(mContext, adId);
                if (isLogin) {
                    logIn();
                } else {
                    signIn();
                }
            }
        }).executeParallel();
    }

    private void signIn() {
        ReqSignInData data = new ReqSignInData().getSignInData(userData);

        NetworkManager.getInstance().signIn(mContext, data, new NetworkManager.OnNetworkResultListener<ResSignInData>() {
            @Override
            public void onResult(ResSignInData resSignInData) {
                // On success the server's user_no is saved in PropertyManager and then read back
                // into userData, so the log-in request carries it and the next launch skips
                // sign-up. On failure the server message is shown and the intro activity closes.
                if (resSignInData.getErrcode() == APIErrorCode.SUCCESS) {
                    // 성공
                    PropertyManager.getInstance().setUserNo(resSignInData.getUser_no());
                    userData.setUserNo(PropertyManager.getInstance().getUserNo());
                    logIn();
                } else {
                    // 실패
                    Toast.makeText(mContext, resSignInData.getErrmsg(), Toast.LENGTH_SHORT).show();
                    ((AppCompatActivity) mContext).finish();
                }
            }
        });

    }

    private void logIn() {
        ReqLogInData data = new ReqLogInData().getLogInData(userData);
        NetworkManager.getInstance().logIn(mContext, data, new NetworkManager.OnNetworkResultListener<ResLogInData>() {
            @Override
            public void onResult(ResLogInData resLogInData) {
                // Only a successful log-in reaches the ad. Any other error code shows the server
                // message and finishes the activity.
                if (resLogInData.getErrcode() == APIErrorCode.SUCCESS) {
                    // 성공
                    showAdmob();
                } else {
                    // 실패
                    Toast.makeText(mContext, resLogInData.getErrmsg(), Toast.LENGTH_SHORT).show();
                    ((AppCompatActivity) mContext).finish();
                }
            }
        });
    }

    private void showAdmob() {
        // Every listener outcome leads forward. A loaded ad is shown, and both a failed load and a
        // closed ad open MainActivity, so the user reaches the main screen whether or not an ad
        // appears.
        MobileAds.initialize(mContext);
        admobManager.makeFullAd(mContext);
        admobManager.setOnAdmobListener(new AdmobManager.OnAdmobListener() {
            @Override
            public void onLoaded() {
                admobManager.showFullAd();
            }

            @Override
            public void onFailed() {
                startMainActivity();
            }

            @Override
            public void onClose() {
                startMainActivity();
            }
        });
    }

    /**
     * Finishing the intro activity removes it from the back stack, so Back from MainActivity does
     * not return to it. The slide animation is applied right after finish.
     */
    private void startMainActivity() {
        Intent intent = new Intent(mContext, MainActivity.class);
        mContext.startActivity(intent);
        ((AppCompatActivity) mContext).finish();
        ((AppCompatActivity) mContext).overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
    }
}
