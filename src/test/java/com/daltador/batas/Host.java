package com.daltador.batas;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.daltador.batas.dashboard.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import standin.SoapStandIn;

/** Test helpers: the SOAP stand-in, waiting on the main looper, and the signed-in dashboard. */
public final class Host {
    private static SoapStandIn standIn;

    private Host() {
    }

    /** The stand-in, started once, with the app's SOAP calls sent to it. */
    public static synchronized SoapStandIn standIn() throws Exception {
        if (standIn == null) {
            standIn = new SoapStandIn();
            System.setProperty("soap.base.url", standIn.start(0));
        }
        return standIn;
    }

    /** The stand-in's first data record of the kind, which a test may change. */
    public static java.util.Map<String, String> record(String kind) throws Exception {
        return standIn().records.stream().filter(r -> r.get("kind").equals(kind)).findFirst().get();
    }

    /** Runs the step with the services unreachable (a closed port on this machine). */
    public static void withServiceDown(Runnable step) throws Exception {
        standIn();
        String base = System.getProperty("soap.base.url");
        System.setProperty("soap.base.url", "http://127.0.0.1:1");
        try {
            step.run();
        } finally {
            System.setProperty("soap.base.url", base);
        }
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Clicks the operator tile with the given title on the dashboard's tab 0, 1 or 2. */
    public static void clickTile(MainActivity main, int tab, String title) {
        ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(tab);
        waitUntil("tab " + tab, () -> true);
        int key = new int[]{2, 1, 3}[tab];
        for (androidx.fragment.app.Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof com.daltador.batas.dashboard.BasicFragment && page.getArguments().getInt("key_state") == key) {
                android.view.ViewGroup grid = (android.view.ViewGroup) page.getView();
                for (int i = 0; i < grid.getChildCount(); i++) {
                    android.widget.TextView name = grid.getChildAt(i).findViewById(R.id.operatorName);
                    if (name.getText().toString().equals(title)) {
                        grid.getChildAt(i).performClick();
                        return;
                    }
                }
            }
        }
        fail("No tile " + title);
    }

    /** The activity the given one started last, created and resumed. */
    public static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) {
        Intent started = shadowOf(from).getNextStartedActivity();
        if (started == null || !started.getComponent().getClassName().equals(type.getName())) {
            fail("Expected " + type.getSimpleName() + " to start, got " + started);
        }
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /**
     * Clears the singletons that would otherwise outlive one test's Application in this JVM: the
     * view model factory, the bank list repository and the bank database.
     */
    public static void newProcess() throws Exception {
        clear(androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.class, "sInstance");
        clear(com.daltador.batas.ebanking.Repo.EbankRepo.class, "INSTANCE");
        clear(com.daltador.batas.ebanking.Repo.LocalDataSource.AppDatabase.class, "DB_INSTANCE");
    }

    private static void clear(Class<?> owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** The dashboard started from the manifest's launcher intent, after the splash signed in. */
    public static ActivityController<MainActivity> dashboard() throws Exception {
        standIn();
        newProcess();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.daltador.batas");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        Batham batham = (Batham) controller.get().getApplication();
        waitUntil("sign-in", () -> batham.getLoginStauts()
                && controller.get().getSupportFragmentManager().findFragmentByTag("dialog") == null);
        return controller;
    }
}
