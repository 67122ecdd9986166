package com.meltelin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.meltelin.Activities.BTNavigationActivity;
import com.meltelin.Activities.LoginScreen;
import com.meltelin.Activities.SplashScreen;
import com.meltelin.Helper.DatabaseUpdateManager;
import com.meltelin.Helper.DownloadManager;
import com.meltelin.WebHttp.HttpRequestQueue;
import com.meltelin.WebHttp.WatchDog.HttpWatchDog;
import com.midenex.http.HTTPAsyncTask;
import com.midenex.utils.SharedPreferencesUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import ch.boye.httpclientandroidlib.impl.client.AbstractHttpClient;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Base of the app's tests: the local platform server, the app started from its launcher, and waiting on work. */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

    protected static final String EMAIL = "alice@example.com";
    protected static final String PASSWORD = "password1";

    protected LocalServer server;

    @Before
    public void startServer() {
        server = LocalServer.start();
        // Server data is reset for each test, so whatever earlier tests registered or logged in is
        // gone.
        server.reset();
        // As in a fresh process: the shared HTTP client would keep the cookies of earlier tests' logins.
        ((AbstractHttpClient) HTTPAsyncTask.getHttpClient()).getCookieStore().clear();
    }

    /**
     * Robolectric gives each test a new Application in the same JVM and ends the last one (App.onTerminate stops the
     * request queue's thread, and the queue never starts a second one): the app's singletons start afresh here, as in a
     * new process, the queue started as App.onCreate starts it.
     */
    @Before
    public void freshProcess() throws ReflectiveOperationException {
        // Nulled so that each is built afresh for this test's Application.
        setStatic(DownloadManager.class, "downloadManager", null);
        setStatic(DatabaseUpdateManager.class, "databaseUpdateManager", null);
        setStatic(HttpWatchDog.class, "ourInstance", null);
        // The constructor is private, so reflection makes the new queue.
        Constructor<HttpRequestQueue> queue = HttpRequestQueue.class.getDeclaredConstructor();
        queue.setAccessible(true);
        setStatic(HttpRequestQueue.class, "ourInstance", queue.newInstance());
        HttpRequestQueue.getInstance().startSync(RuntimeEnvironment.getApplication());
        Thread.setDefaultUncaughtExceptionHandler(null);   // SplashScreen installs the crash report handler
    }

    private static void setStatic(Class<?> c, String name, Object value) throws ReflectiveOperationException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Signs the seeded user in the way the login screen leaves it: the session token stored. */
    protected void signIn() {
        SharedPreferencesUtil.setUserToken(server.login(EMAIL, PASSWORD));
    }

    /**
     * Starts the app as Android does: the launcher SplashScreen, then the activity it starts; with a stored token that is
     * LoginScreen, which resumes the session (external id and profile requests when the user details are missing) and then
     * starts the tabs.
     */
    protected ActivityController<BTNavigationActivity> launch() {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // SplashScreen must start its next activity during setup; otherwise next is null here.
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next.getComponent().getClassName().equals(LoginScreen.class.getName())) {
            Activity login = Robolectric.buildActivity(LoginScreen.class, next).setup().get();
            // LoginScreen resumes the session in the background and starts the tabs when it is
            // done.
            waitFor("the stored session to resume", () -> shadowOf(login).peekNextStartedActivity() != null);
            next = shadowOf(login).getNextStartedActivity();
        }
        return Robolectric.buildActivity(BTNavigationActivity.class, next).setup();
    }

    /** Runs the main looper while background work (request threads, the server) goes on, until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // One 20-second limit covers the whole wait, not each poll.
        long end = System.currentTimeMillis() + Duration.ofSeconds(20).toMillis();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Runs main-thread work, which is where request callbacks are delivered.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Lets request threads and the server make progress between polls.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs work posted just as the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
