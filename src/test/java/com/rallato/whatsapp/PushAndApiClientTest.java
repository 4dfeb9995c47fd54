/*
 * Checks three behaviours of the Firebase messaging service: it posts a notification only for
 * messages that carry a notification payload, the notification opens IntroActivity, and a
 * refreshed push token is stored. It also checks that NetworkManager's upload, delete and
 * name-ringtone requests deliver the stub ApiServer's answers to their listeners. Every request is
 * asynchronous, so call() passes in a listener that stores the response, then drives the loopers
 * until that response arrives. The inherited server stub is shared by all tests here: it creates
 * users, stores uploaded products and decides which error codes come back.
 */
package com.rallato.whatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.rallato.whatsapp.act.IntroActivity;
import com.rallato.whatsapp.data.req.ReqMyNameInsertData;
import com.rallato.whatsapp.data.req.ReqVoiceDeleteData;
import com.rallato.whatsapp.data.req.ReqVoiceInsertData;
import com.rallato.whatsapp.data.res.ResData;
import com.rallato.whatsapp.data.res.ResVoiceInsertData;
import com.rallato.whatsapp.manager.NetworkManager;
import com.rallato.whatsapp.manager.PropertyManager;
import com.rallato.whatsapp.services.WhatsApp_FirebaseMessagingService;
import com.rallato.whatsapp.stubs.ApiServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

public class PushAndApiClientTest extends AppTestBase {

    /**
     * Builds the RemoteMessage straight from a Bundle. When body is null, only the data keys are
     * set, so the service receives a data-only message. Otherwise the gcm.n. keys supply a
     * notification title and body.
     */
    static RemoteMessage message(String title, String body) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "sender");
        bundle.putString("kind", "news");
        if (body != null) {
            bundle.putString("gcm.n.e", "1");
            bundle.putString("gcm.n.title", title);
            bundle.putString("gcm.n.body", body);
        }
        return new RemoteMessage(bundle);
    }

    @Test
    public void notificationMessagePostsANotificationOpeningIntroAndDataOnlyPostsNothing() {
        WhatsApp_FirebaseMessagingService service = Robolectric.buildService(WhatsApp_FirebaseMessagingService.class).create().get();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

        // A data-only message must leave the notification list empty.
        service.onMessageReceived(message(null, null));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        // The title here is empty, and the assertions below expect the app name as the title in
        // its place.
        service.onMessageReceived(message("", "New ringtones"));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New ringtones", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(service.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The notification must sit on a channel with this exact id, named after the app.
        assertEquals(service.getString(R.string.app_name), manager.getNotificationChannel("whatsapp_notification_channel_id").getName().toString());
        // contentIntent is a PendingIntent; the shadow exposes the Intent it wraps, so the test
        // can check which activity a tap opens.
        assertEquals(IntroActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        service.onNewToken("token-1");
        assertEquals("token-1", PropertyManager.getInstance().getPushToken());
    }

    /**
     * Converts a listener-based request into a blocking call. The listener writes into a
     * one-element array because a lambda cannot assign a local variable. idleUntil then runs the
     * loopers until a non-null response has been stored.
     */
    static <T> T call(java.util.function.Consumer<NetworkManager.OnNetworkResultListener<T>> request) {
        Object[] result = new Object[1];
        request.accept(response -> result[0] = response);
        idleUntil(() -> result[0] != null);
        // The cast is unchecked; T is inferred from the variable receiving the result.
        return (T) result[0];
    }

    @Test
    public void deletePostsTheProductAndReturnsTheServersAnswer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int owner = server.signUpForTest();
        File file = new File(context.getCacheDir(), "upload.mp3");
        Files.write(file.toPath(), ApiServer.mp3Tone(440, 1));
        ReqVoiceInsertData upload = new ReqVoiceInsertData();
        upload.setUserNo(owner);
        upload.setProductCategoryCode("13");
        upload.setProductTitle("To delete");
        upload.setProductFile(file);
        // insertVoiceRecording throws the checked FileNotFoundException, which a Consumer lambda
        // cannot throw, so it is rethrown as an AssertionError.
        ResVoiceInsertData uploaded = call(l -> {
            try {
                NetworkManager.getInstance().insertVoiceRecording(context, upload, l);
            } catch (java.io.FileNotFoundException e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("To delete", uploaded.getProduct_title());

        ReqVoiceDeleteData delete = new ReqVoiceDeleteData();
        // owner + 1000 is a user number other than the uploader's, so the server must refuse with
        // errcode 999 and the own-recordings message.
        delete.setUserNo(owner + 1000);
        delete.setProductCategoryCode("13");
        delete.setProductNo(uploaded.getProduct_no());
        ResData refused = call(l -> deleteVoice(context, delete, l));
        assertEquals(999, refused.getErrcode());
        assertEquals("Only your own recordings can be deleted.", refused.getErrmsg());

        // The same request object is reused with the real owner's number. The server answers
        // errcode 1 and removes the product. A third identical delete then finds nothing and
        // returns 999 again.
        delete.setUserNo(owner);
        ResData deleted = call(l -> deleteVoice(context, delete, l));
        assertEquals(1, deleted.getErrcode());
        assertNull(server.findProduct("To delete"));
        ResData again = call(l -> deleteVoice(context, delete, l));
        assertEquals(999, again.getErrcode());
    }

    /**
     * Wraps deleteVoiceRecording's checked FileNotFoundException so the call fits in the lambdas
     * passed to call().
     */
    static void deleteVoice(Context context, ReqVoiceDeleteData data, NetworkManager.OnNetworkResultListener<ResData> listener) {
        try {
            NetworkManager.getInstance().deleteVoiceRecording(context, data, listener);
        } catch (java.io.FileNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void anEmptyNameIsMissingParameters() {
        Context context = RuntimeEnvironment.getApplication();
        ReqMyNameInsertData request = new ReqMyNameInsertData();
        request.setUserNo(server.signUpForTest());
        request.setProductCategoryCode(12);
        // An empty speech text counts as a missing parameter, which the server reports as errcode
        // 102.
        request.setSpeech("");
        ResData missing = call(l -> NetworkManager.getInstance().insertMyNameRingtone(context, request, l));
        assertEquals(102, missing.getErrcode());
    }
}
