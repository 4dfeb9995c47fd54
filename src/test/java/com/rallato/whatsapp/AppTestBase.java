package com.rallato.whatsapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.rallato.whatsapp.bus.BusProvider;
import com.rallato.whatsapp.manager.NetworkManager;
import com.rallato.whatsapp.manager.PropertyManager;
import com.rallato.whatsapp.manager.RealmManager;
import com.squareup.otto.Bus;

import com.rallato.whatsapp.stubs.ApiServer;
import com.rallato.whatsapp.stubs.Host;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * Runs the app under Robolectric against the stand-in API server, started once on port 443.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static ApiServer server;

    @Before
    public void startHost() throws IOException {
        // server is static and shared by every test in the process; the lock keeps two tests from
        // starting it twice.
        synchronized (AppTestBase.class) {
            if (server == null) {
                // Started again here after stopServer has set it to null.
                server = ApiServer.start(443, Paths.get("stubs/catalog.tsv"));
            }
        }
        Host.register();
        // the app's singletons live as long as the process; each test is a new process
        for (Class<?> singleton : new Class<?>[]{PropertyManager.class, NetworkManager.class, RealmManager.class}) {
            // The field name must match each class's private static; a rename fails every test
            // with an AssertionError.
            setStatic(singleton, "instance", null);
        }
        // A fresh Bus, so subscribers registered in an earlier test get no events.
        setStatic(BusProvider.class, "bus", new Bus());
    }

    /** Takes the stand-in server down until the next test starts it again: requests then get no answer. */
    protected static void stopServer() {
        // Must only be called while the server runs.
        server.stop();
        server = null;
    }

    /** Runs the action with the device set to a time zone whose offset is not a whole number of hours. */
    protected static <T> T inHalfHourTimeZone(Supplier<T> action) {
        TimeZone zone = TimeZone.getDefault();
        // UTC+5:30. The default zone is JVM-wide, hence the restore in finally even when the
        // action throws.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            return action.get();
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private static void setStatic(Class<?> clazz, String name, Object value) {
        try {
            Field field = clazz.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the dialogs' one-second double-tap guard pass, as time does on a device that has been up a while. */
    protected static void passTime() {
        // Two seconds clears the one-second guard with margin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The class names of every activity the given one has started, in order. */
    protected static List<String> startedActivities(Activity activity) {
        List<String> names = new ArrayList<>();
        // Drains the queue, so a later call sees only activities started since; an intent without
        // a component is listed by its action.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            names.add(intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName());
        }
        return names;
    }

    /** Runs the main looper, its clock going on with real time, until the condition holds, for at most ten seconds. */
    protected static void idleUntil(BooleanSupplier condition) {
        // Wall-clock limit. Each pass moves the looper clock 10 ms and sleeps 10 ms so server
        // threads get time to answer.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
