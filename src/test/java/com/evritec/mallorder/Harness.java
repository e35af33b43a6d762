package com.evritec.mallorder;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import org.json.JSONObject;
import org.junit.function.ThrowingRunnable;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * The host's part for tests and the start example: the backend stand-in on a free loopback port
 * (the app's base-URL setting pointed at it), the SDK 35 sandbox flag off, and waiting on the main
 * looper for the answers of async-http.
 */
public final class Harness {
    private static Backend backend;

    private Harness() {
    }

    /** Starts the backend once (fresh data each call), and prepares the host. */
    public static synchronized Backend backend() throws Exception {
        if (backend == null) {
            backend = Backend.start();
            System.setProperty("mallorder.base", backend.base());
        } else {
            backend.reset();
        }
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
        return backend;
    }

    /** Logs store 1 in, as a finished login leaves it: its idToken stored. */
    public static String logIn() throws Exception {
        JSONObject store = backend.state.getJSONArray("stores").getJSONObject(0);
        String idToken = backend.login(store);
        context().getSharedPreferences("order", Context.MODE_PRIVATE).edit().putString("idToken", idToken).commit();
        return idToken;
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (answers arrive from async-http's worker). */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 8000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Fails when a request since the backend's reset carried one of these parameters in its URL. */
    public static void assertNotInUrls(String... names) {
        synchronized (backend) {
            for (String query : backend.queries) {
                for (String name : names) {
                    assertFalse(name + " in the URL: " + query, ("&" + query).contains("&" + name + "="));
                }
            }
        }
    }

    /** Runs the steps with the default locale set to one that writes a decimal comma (German). */
    public static void withDecimalComma(ThrowingRunnable steps) throws Throwable {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            steps.run();
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** Waits until a toast with this text shows. */
    public static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until this activity starts one of these classes (passing over others), and returns its intent. */
    public static Intent waitForStart(Activity activity, Class<?>... targets) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            for (Class<?> target : targets) {
                if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(target.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Starts the activity that an intent names, and returns it once resumed. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
