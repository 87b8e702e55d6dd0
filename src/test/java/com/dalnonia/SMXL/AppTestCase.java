package com.dalnonia.SMXL;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.dalnonia.SMXL.ui.activity.IntroActivity;
import com.dalnonia.SMXL.ui.activity.MainNavigationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against one replacement server (stubs/server) for the whole JVM:
 * RestClient is a singleton that reads its base URL once.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static ApiServer server;

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            // Retrofit takes the platform for Android, whose callbacks run on the main looper as
            // on a device, only on this VM name.
            System.setProperty("java.vm.name", "Dalvik");
            server = ApiServer.start(0);
            System.setProperty("smxl.baseUrl", server.baseUrl());
        }
    }

    /** What would end the app on a device: Rx errors with no consumer, exceptions of other threads. */
    private static final List<Throwable> crashes = new CopyOnWriteArrayList<>();

    @Before
    public void catchCrashes() {
        crashes.clear();
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                record(e);
            }
        });
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                record(e);
            }
        });
    }

    /** Fresco's native memory, missing on this host only, is no crash of the app's. */
    private static void record(Throwable e) {
        for (Throwable c = e; c != null; c = c.getCause()) {
            if (c instanceof UnsatisfiedLinkError) {
                return;
            }
        }
        crashes.add(e);
    }

    /** Each test starts with a server that answers every request normally, and fails on a crash. */
    @After
    public void clearServerSwitches() {
        server.clearSwitches();
        if (!crashes.isEmpty()) {
            throw new AssertionError("the app crashed", crashes.get(0));
        }
    }

    /** Runs what is queued on the main looper (Retrofit callbacks, AndroidSchedulers.mainThread()). */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for the server's answers on other threads. */
    protected static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    /** The activity that the app started last, or null. */
    protected static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Starts the launcher as the system does, lets the first launch download the catalogue into
     * SQLite, and creates the main screen it opens.
     */
    protected static MainNavigationActivity launchApp() {
        Robolectric.buildActivity(IntroActivity.class).setup();
        final Intent[] started = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = nextStartedActivity();
                return started[0] != null;
            }
        });
        assertEquals(MainNavigationActivity.class.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(MainNavigationActivity.class, started[0]).setup().get();
    }

    /**
     * Connects the user as the log-in does, then waits while the profile tab loads: its loading
     * dialog is modal, so on a device nothing else can be touched before it closes.
     */
    protected static void connect(MainNavigationActivity main, int idUser) {
        final int shownBefore = ShadowDialog.getShownDialogs().size();
        main.connect(idUser);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<Dialog> shown = ShadowDialog.getShownDialogs();
                for (int i = shownBefore; i < shown.size(); i++) {
                    if (shown.get(i).isShowing()) {
                        return false;
                    }
                }
                return true;
            }
        });
    }
}
