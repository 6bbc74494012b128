/*
 * Base for the Robolectric tests, which launch the app's real activities from its manifest and let
 * them talk to a ZapiServer that is started afresh before every test. Tests drive screens with the
 * static helpers: they build or start an activity, click views, then call waitFor while the main
 * looper is idled, so that xUtils answers delivered to it get handled. The static server is shared
 * state that subclasses edit (data) and inspect (requests) to set up answers and count calls.
 * releaseApp resets xUtils after each test, so the next test's Application and database are used.
 */
package cn.ixnetec.solar.zjn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixnetec.solar.zjn.activity.LoginActivity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.xutils.DbManager;
import org.xutils.x;

import zapi.ZapiServer;

/**
 * Runs the app from its manifest against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static so the static helpers and subclasses can reach it; it is replaced by a new start()
     * before every test.
     */
    protected static ZapiServer server;

    @Before
    public void startServer() throws IOException {
        // The previous test's server is stopped before a new one starts, so two never run at once.
        if (server != null) {
            server.stop();
        }
        server = ZapiServer.start();
    }

    /**
     * Each test has an Application of its own, while xUtils keeps the first one it is given and
     * caches the database opened through it: both are let go here.
     */
    @After
    public void releaseApp() throws Exception {
        // Gets the manager xUtils holds for zjn.db and closes it, so the file is not kept open by
        // the old Application.
        x.getDb(new DbManager.DaoConfig().setDbName("zjn.db")).close();
        // The private static field is cleared by reflection; passing null as the target is what
        // makes set work on a static field.
        Field app = x.Ext.class.getDeclaredField("app");
        app.setAccessible(true);
        app.set(null, null);
    }

    /** Runs the main looper until the condition holds, while xUtils answers arrive. */
    protected static void waitFor(BooleanSupplier condition) {
        // A deadline of 20 s of wall time, not looper time, because server answers take real time
        // to arrive.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Each round runs the tasks already posted to the main looper, then sleeps 20 ms so
            // background answers can arrive before the condition is checked again.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for a while, for answers that should change nothing. */
    protected static void pump(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Works through waitFor with a time-only condition, so the looper keeps running for the
        // whole span. waitFor's 20 s limit still applies: pump(25000) fails after 20 s.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Lets the app's delayed tasks (progress dialogs, refresh) run. */
    protected static void idleFor(long millis) {
        // Moves the looper's clock instead of waiting, so a task delayed by 2000 ms runs at once.
        // Unlike pump, it gives background work no real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the screen an Intent names, as Android would. */
    protected static <T extends Activity> T start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start and resume and makes it visible, so
            // it is ready for clicks.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Switches the network on or off; the app hears of it as Android tells it. */
    protected static void network(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow reports a Wi-Fi network, connected or disconnected to match on, as the active
        // one.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED
                : NetworkInfo.State.DISCONNECTED));
        // The broadcast makes receivers read the state again; idling the looper delivers it before
        // the method returns.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls a method of an object the app hands to a web page's JavaScript. */
    protected static Object js(Object bridge, String method, Object... args) {
        // getMethods lists only public methods, inherited ones included. The first method with a
        // matching name is invoked whatever its parameters, so overloads are not told apart.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                try {
                    m.setAccessible(true);
                    return m.invoke(bridge, args);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("no " + method);
    }

    /** Logs in through the login screen, as a user would. */
    protected static LoginActivity login(String username, String password) {
        // A new LoginActivity is built on every call.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // Submitting sends the login. The wait ends once CCApplication reports a login, and then
        // 2000 ms of looper time lets the screen's delayed tasks run.
        login.findViewById(R.id.submit).performClick();
        waitFor(CCApplication::isLogin);
        idleFor(2000);
        return login;
    }

    /** The view of the main screen's tab that this fragment type shows. */
    protected static View tab(FragmentActivity main, Class<?> type) {
        // The first attached fragment of the type wins; null is returned when none is attached.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        return null;
    }

    protected static String text(View root, int id) {
        // The id must name a TextView under root; otherwise the cast or the call fails.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
