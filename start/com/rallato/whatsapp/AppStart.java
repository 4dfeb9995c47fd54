/*
 * Steps through a first launch in a fixed order: confirming on the intro must request permissions,
 * and after the grant the intro must finish and start the intent that MainActivity is built from.
 * Every wait goes through run, which advances the paused main looper in small steps until a
 * condition holds or time runs out. The server starts before any activity and is stopped in a
 * finally block, so a failure at any step still stops it.
 */
package com.rallato.whatsapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.rallato.whatsapp.act.IntroActivity;
import com.rallato.whatsapp.act.MainActivity;
import com.rallato.whatsapp.stubs.ApiServer;
import com.rallato.whatsapp.stubs.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * The start: runs the app from its launcher activity under Robolectric, the host, against the stand-in API
 * server. It does only the host's part and what a user does on the first run: it confirms the first-run notice
 * and grants the permission request. Each activity reached is printed and its screen saved under target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws IOException {
        ApiServer server = ApiServer.start(443, Paths.get("stubs/catalog.tsv"));
        try {
            Host.register();
            // visible() attaches the window so the decor view gets a size; reached passes that
            // size to Bitmap.createBitmap, which rejects a zero width or height.
            IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().visible().get();
            reached(intro);

            intro.findViewById(R.id.bt_confirm).performClick();
            // This is null if the click requested nothing, and the next line then fails.
            ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
            // Granting in the shadow app makes later permission checks pass; the result callback
            // below is delivered by hand because Robolectric does not answer a request by itself.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            intro.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);

            run(intro::isFinishing);
            Intent next = shadowOf(intro).getNextStartedActivity();
            // Intents with no component are skipped; if the queue empties, getNextStartedActivity
            // gives null and this throws NullPointerException.
            while (next.getComponent() == null) {
                next = shadowOf(intro).getNextStartedActivity();
            }
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
            run(() -> main.isTopBannerLoad() && main.isWhatsappLoad() && main.isMyNameLoad());
            // One more second of looper time lets delayed messages run before the screen is drawn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            reached(main);
        } finally {
            server.stop();
        }
    }

    private static void run(BooleanSupplier until) {
        // The limit is 20 seconds of wall-clock time; each round advances looper time by 10 ms and
        // also sleeps 10 ms so other threads can progress.
        long end = System.currentTimeMillis() + 20000;
        while (!until.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // The condition is checked again so one met during the last round is not reported as a
        // timeout.
        if (!until.getAsBoolean()) {
            throw new IllegalStateException("start-up did not go on");
        }
    }

    private static void reached(Activity activity) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/start/" + activity.getClass().getSimpleName() + ".png");
        // This creates target/start under the working directory; a PNG of the same name, e.g.
        // target/start/MainActivity.png, is overwritten.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Reached " + activity.getClass().getSimpleName() + ", screen saved to " + out);
    }
}
