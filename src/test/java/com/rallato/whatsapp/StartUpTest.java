/*
 * Drives IntroActivity through its start-up paths. These are the first run with the authority
 * panel, a returning user who only logs in, a login the server refuses, an unreachable server,
 * denied permissions, and a device with no network. PropertyManager carries the state between app
 * and test: the authority-first flag, the stored user number and the push token. The server stub
 * counts users, so a test can tell whether a sign-up happened. Sign-up and login reply
 * asynchronously, so the tests wait for the activity to finish before asserting where it went.
 */
package com.rallato.whatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.content.pm.PackageManager;
import android.view.View;

import com.rallato.whatsapp.act.IntroActivity;
import com.rallato.whatsapp.act.MainActivity;
import com.rallato.whatsapp.dialog.NetworkCheckDialog;
import com.rallato.whatsapp.manager.PropertyManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class StartUpTest extends AppTestBase {

    /**
     * The four permissions the intro screen needs. Tests that skip the permission prompt grant
     * them up front.
     */
    static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    /** Answers the system's permission request as a user granting (or denying) all of it. */
    static void answerPermissions(IntroActivity activity, boolean grant) {
        // Takes the most recent permission request the activity made and answers every permission
        // in it the same way. When granting, it also records the grant on the shadow application,
        // so later permission checks see it. It then delivers the result callback with the
        // original request code.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    @Test
    public void firstRunSignsUpLogsInAndOpensMain() {
        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class).setup();
        IntroActivity activity = controller.get();
        // On a first run the authority explanation panel is visible.
        View authority = activity.findViewById(R.id.fl_authority);
        assertEquals(View.VISIBLE, authority.getVisibility());

        int users = server.userCount();
        // Confirming clears the authority-first flag and starts the permission request answered on
        // the next line.
        activity.findViewById(R.id.bt_confirm).performClick();
        assertFalse(PropertyManager.getInstance().getAuthorityFirst());
        answerPermissions(activity, true);

        // Granting leads to sign-up and then login, both asynchronous, so the test waits until the
        // activity closes itself.
        idleUntil(() -> activity.isFinishing());
        assertTrue(startedActivities(activity).contains(MainActivity.class.getName()));
        assertEquals(users + 1, server.userCount());
        // The stub numbers users by count, so the new user's number equals the new user count; if
        // there were 3 users, the stored number becomes 4.
        assertEquals(server.userCount(), PropertyManager.getInstance().getUserNo());
    }

    @Test
    public void secondStartLogsInOnly() {
        // With the flag already false and the permissions granted, the intro skips the panel and
        // the prompt.
        PropertyManager.getInstance().setAuthorityFirst(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        int known = server.signUpForTest();
        PropertyManager.getInstance().setUserNo(known);

        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        idleUntil(activity::isFinishing);
        assertTrue(startedActivities(activity).contains(MainActivity.class.getName()));
        // The user count still equals the pre-registered number, so no second sign-up took place.
        assertEquals(known, server.userCount());
    }

    @Test
    public void refusedLoginToastsAndCloses() {
        PropertyManager.getInstance().setAuthorityFirst(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // No user 4242 exists on the stub, so login is refused, the server's message is toasted,
        // and MainActivity is never started.
        PropertyManager.getInstance().setUserNo(4242);

        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        idleUntil(activity::isFinishing);
        assertFalse(startedActivities(activity).contains(MainActivity.class.getName()));
        assertEquals("Unknown user, please sign up again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signUpWithNoAnswerToastsAndCloses() {
        PropertyManager.getInstance().setAuthorityFirst(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // With the server stopped, the request gets no answer, and the intro toasts the
        // network_check text and closes.
        stopServer();

        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        idleUntil(activity::isFinishing);
        assertFalse(startedActivities(activity).contains(MainActivity.class.getName()));
        assertEquals(activity.getString(R.string.network_check), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedPermissionsToastAndStop() {
        // No permissions are granted here, so the intro asks. Idling the main looper lets the
        // denial toast be posted. The activity stays open instead of finishing.
        PropertyManager.getInstance().setAuthorityFirst(false);
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        answerPermissions(activity, false);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(startedActivities(activity).contains(MainActivity.class.getName()));
    }

    @Test
    public void noNetworkShowsDialogWhoseOkClosesTheApp() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the intro shows NetworkCheckDialog. passTime lets the dialog
        // appear before its button is clicked.
        shadowOf(cm).setActiveNetworkInfo(null);
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        passTime();

        NetworkCheckDialog dialog = (NetworkCheckDialog) activity.getSupportFragmentManager().findFragmentByTag("NetworkCheckDialog");
        dialog.getView().findViewById(R.id.bt_ok).performClick();
        assertTrue(activity.isFinishing());
        // The flag is still at its first-run value of true, since closing from this dialog never
        // reaches the authority step.
        assertTrue(PropertyManager.getInstance().getAuthorityFirst());
    }
}
