/*
 * Drives the whole app in tests under Robolectric, keeping its own list of activity controllers in
 * place of the system's task stack. launch binds the IM service, builds the launcher activity and
 * settles. From then on, every settle pass runs the main looper and then step. step drains the
 * activities the app asked to start (start, push) and tears down those marked finishing (finish),
 * delivering results to the caller recorded in each Entry. The stack list is the shared state: its
 * last element is the only resumed screen. Tests call reset after each case so static state from
 * one run does not reach the next.
 */
package com.renmeren.kaoba;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.dratera.improtocol.services.IMService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;

/**
 * Runs the app from its launcher under Robolectric, standing in for the system's task stack: it
 * starts the activities the app starts, finishes the ones that finish and hands their results back.
 */
public class AppDriver {

    /**
     * One screen in the stack: its controller, the entry that started it for a result, and the
     * request code; requestCode is -1 when there is no caller, as for the launcher or a plain
     * start.
     */
    static final class Entry {
        final ActivityController<? extends Activity> controller;
        /**
         * Receives onActivityResult when this entry finishes, but only if it is still in the stack
         * at that moment; null for plain starts.
         */
        final Entry caller;
        /** The request code the caller started this screen with. */
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Entry caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    /**
     * Its shadow queues every activity and service the app starts, which step and start drain.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Ordered bottom to top: index 0 is the first screen, and the last element is the one top()
     * returns; push pauses and stops the old top before adding a new one.
     */
    private final List<Entry> stack = new ArrayList<>();
    /** Intents of screens outside the app (browser, gallery, other apps). */
    public final List<Intent> outside = new ArrayList<>();
    /** The IM service, created as the system would once the app's start tasks start and bind it. */
    private final ServiceController<IMService> imService = Robolectric.buildService(IMService.class);

    /** Starts the server stand-in, the IM service the app binds to and the launcher activity. */
    public static AppDriver launch() throws Exception {
        StubServer.ensureRunning();
        AppDriver d = new AppDriver();
        // Hands the binder of the built IM service to any bindService for that component, so the
        // app's bind succeeds without a system; the service's onCreate has not run yet at this
        // point, and step runs it later.
        shadowOf(d.app).setComponentNameAndServiceForBindService(
                new ComponentName(d.app, IMService.class), d.imService.get().onBind(null));
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(d.app.getPackageName());
        // Looks up the MAIN/LAUNCHER activities of this package; the first match becomes the start
        // screen, and an empty result makes get(0) throw.
        List<ResolveInfo> launchers = d.app.getPackageManager().queryIntentActivities(main, 0);
        ActivityInfo info = launchers.get(0).activityInfo;
        main.setClassName(d.app, info.name);
        // No caller and request code -1: the launcher has nobody to return a result to.
        d.push(main, null, -1);
        d.settle();
        return d;
    }

    /**
     * Null once every screen has finished, which waitFor's failure message allows for.
     */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
    }

    /** Runs the main looper (and waits for background work) until nothing is left to do for a while. */
    public void settle() {
        // The condition never holds, so this always spends the full 3000 ms of wall time repeating
        // idle-and-step passes.
        settleUntil(() -> false, 3000);
    }

    /** Runs the app until the condition holds; false if it did not within the time. */
    public boolean settleUntil(BooleanSupplier done, long timeoutMs) {
        // The timeout is counted in real time, not on the looper's clock, so background threads
        // get real time to finish their work.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            // Advances the main looper's clock by 200 ms and runs everything due by then, delayed
            // posts included.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // Reacts to activities started or finished during the idle before the condition is
            // checked, so the condition sees the updated stack.
            step();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                // A short real pause lets worker threads post to the main looper before the next
                // idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }

    /** Runs the app until a screen of the class is open anywhere in the task (not only on top). */
    public boolean waitForOpen(Class<? extends Activity> cls) {
        // Checks every entry, so the screen still counts when another activity covers it.
        return settleUntil(() -> stack.stream().anyMatch(e -> cls.isInstance(e.activity())), 20000);
    }

    public <T extends Activity> T waitFor(Class<T> cls) {
        // Waits up to 20 s; on failure the message names the class actually on top, or "nothing"
        // when the stack is empty.
        if (!settleUntil(() -> cls.isInstance(top()), 20000)) {
            throw new AssertionError("expected " + cls.getSimpleName() + " on screen, got "
                    + (top() == null ? "nothing" : top().getClass().getSimpleName()));
        }
        return cls.cast(top());
    }

    /**
     * The first started service of any kind triggers the IM service's create, and it is only
     * peeked, never taken off the queue. The loop then repeats until a pass finds neither a new
     * start nor a finishing screen, because handling one can cause the other.
     */
    private void step() {
        if (IMService.instance == null && shadowOf(app).peekNextStartedService() != null) {
            imService.create();
        }
        boolean changed = true;
        while (changed) {
            changed = false;
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                start(next);
                changed = true;
            }
            // Searches from the top and handles at most one finishing entry per pass, then breaks,
            // because finish removes it and shifts the indices.
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).activity().isFinishing()) {
                    finish(stack.get(i));
                    changed = true;
                    break;
                }
            }
        }
    }

    /**
     * Routes one started intent. It first finds which entry started it for a result, then records
     * it as outside the app, reuses an open screen for CLEAR_TOP, or pushes a new entry.
     */
    private void start(Intent intent) {
        Entry caller = null;
        int requestCode = -1;
        // Scans from the top and stops at the first entry whose next pending for-result start
        // matches. filterEquals compares action, data, type, class, package, component and
        // categories but not extras.
        for (int i = stack.size() - 1; i >= 0 && caller == null; i--) {
            ShadowActivity.IntentForResult r = shadowOf(stack.get(i).activity()).peekNextStartedActivityForResult();
            if (r != null && r.intent.filterEquals(intent)) {
                // Takes the matched record off the queue, so a later identical intent is not
                // matched to it again.
                shadowOf(stack.get(i).activity()).getNextStartedActivityForResult();
                caller = stack.get(i);
                requestCode = r.requestCode;
            }
        }
        Class<?> cls = null;
        // Intents without a component, and components whose class cannot be loaded, both go to the
        // outside list.
        if (intent.getComponent() != null) {
            try {
                cls = Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                cls = null;
            }
        }
        if (cls == null) {
            // Nothing is pushed, so the caller stays on top; a test can answer the intent later
            // with receiveResult.
            outside.add(intent);
            return;
        }
        // For CLEAR_TOP, the highest open screen of the same class is kept and everything above it
        // is finished from the top down. For example, with [Login, Home, Profile] and a CLEAR_TOP
        // intent for Home, Profile is finished and Home gets the intent through newIntent.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                // Requires the exact class; a subclass does not match.
                if (stack.get(i).activity().getClass() == cls) {
                    while (stack.size() > i + 1) {
                        Entry e = stack.get(stack.size() - 1);
                        // Marks the activity finishing before finish(e) tears it down and hands
                        // its result to any caller.
                        e.activity().finish();
                        finish(e);
                    }
                    Entry target = stack.get(i);
                    target.controller.newIntent(intent);
                    return;
                }
            }
        }
        // Also reached by a CLEAR_TOP intent when no screen of that class is open; a new one is
        // pushed as usual.
        push(intent, caller, requestCode);
    }

    @SuppressWarnings("unchecked")
    private void push(Intent intent, Entry caller, int requestCode) {
        if (!stack.isEmpty()) {
            // The old top is paused and stopped before the new screen is set up, so only the new
            // entry is resumed; setup takes it through create, start, postCreate, resume and
            // visible.
            stack.get(stack.size() - 1).controller.pause().stop();
        }
        Class<? extends Activity> cls;
        try {
            // Unlike in start, an unloadable class is an error here: both callers pass intents
            // whose class was already resolved.
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        stack.add(new Entry(Robolectric.buildActivity(cls, intent).setup(), caller, requestCode));
    }

    /**
     * Removes one entry and, when it was the top, brings back the screen below in Android's order;
     * the result goes to the recorded caller only if that caller is still in the stack.
     */
    private void finish(Entry e) {
        // Computed before the removal, because afterwards top() already names the screen below.
        boolean wasTop = top() == e.activity();
        stack.remove(e);
        Activity a = e.activity();
        // The shadow is kept so the result code and intent set by the finished activity can still
        // be read after destroy.
        ShadowActivity sa = shadowOf(a);
        try {
            e.controller.pause().stop().destroy();
        } catch (RuntimeException ignored) {
            // already past those states
        }
        // as Android does: the caller restarts (onRestart, onStart), gets the result, then resumes
        Entry back = wasTop && !stack.isEmpty() ? stack.get(stack.size() - 1) : null;
        // Stays true when back is null; if restart throws, the screen below was not stopped, so it
        // is not resumed either.
        boolean stopped = true;
        try {
            if (back != null) back.controller.restart();
        } catch (RuntimeException notStopped) {
            stopped = false;
        }
        // A caller that finished earlier gets nothing. An entry that was not on top still delivers
        // its result, but no screen is restarted for it.
        if (e.caller != null && stack.contains(e.caller)) {
            shadowOf(e.caller.activity()).callOnActivityResult(e.requestCode, sa.getResultCode(), sa.getResultIntent());
        }
        // Resumes only after the result is delivered, so the caller sees onActivityResult before
        // onResume.
        if (back != null && stopped) {
            back.controller.resume();
        }
    }

    /** From the start to the login screen: the guide shown on a first start is passed. */
    public Activity toLogin() {
        // Accepts either screen by simple class name; if neither shows within 10 s, the result of
        // the wait is ignored and the next line runs against whatever is on top.
        settleUntil(() -> top() != null && (top().getClass().getSimpleName().equals("GuideActivity")
                || top().getClass().getSimpleName().equals("LoginActivity")), 10000);
        if (top().getClass().getSimpleName().equals("GuideActivity")) {
            // The click is expected to open the login screen, which the next wait picks up.
            top().findViewById(R.id.guide_start).performClick();
        }
        settleUntil(() -> top().getClass().getSimpleName().equals("LoginActivity"), 10000);
        return top();
    }

    /** From the login screen through registering a phone number to the home tabs. */
    public Activity register(String phone, String pwd) {
        // Goes through toLogin first, so this works straight after launch whether or not the guide
        // appears.
        toLogin().findViewById(R.id.account_login_create_account_button).performClick();
        // Throws AssertionError if the registration screen is not on top within 20 s.
        Activity reg = waitFor(com.renmeren.kaoba.activities.login.CheckExistActivity.class);
        ((android.widget.EditText) reg.findViewById(R.id.register_phone)).setText(phone);
        ((android.widget.EditText) reg.findViewById(R.id.register_password)).setText(pwd);
        reg.findViewById(R.id.register_button).performClick();
        // Reaching the home tabs takes a server round trip, which the 20 s of waitFor covers.
        return waitFor(com.renmeren.kaoba.activities.main.HomeTabActivity.class);
    }

    /** Clicks the title bar button at index of the right side. */
    public void clickTitleRight(Activity a, int index) {
        ((android.view.ViewGroup) a.findViewById(R.id.kb_title_right)).getChildAt(index).performClick();
    }

    public static String newPhone() {
        // nextInt(89999999) gives 0..89999998, so the suffix is 10000000..99999998, always eight
        // digits, and the result always has 11 characters, e.g. 0 gives 13910000000.
        return "139" + (10000000 + new java.util.Random().nextInt(89999999));
    }

    /**
     * Tab activities built by tab(), kept so that asking again for the same tab returns the same
     * instance. They are not in the stack, so step never finishes them and top() never returns
     * them.
     */
    private final java.util.Map<String, ActivityController<? extends Activity>> tabs = new java.util.HashMap<>();

    /**
     * The activity of a tab of HomeTabActivity (0..3), after selecting it. Robolectric's TabHost
     * starts no activity for a tab, so the one the tab names (its content intent) is built here,
     * with HomeTabActivity as its parent.
     */
    @SuppressWarnings("unchecked")
    public Activity tab(Activity home, int index) throws Exception {
        android.widget.TabHost host = home.findViewById(android.R.id.tabhost);
        // Selecting the tab and settling lets the home activity react to the change before the
        // tab's activity is looked up.
        host.setCurrentTab(index);
        settle();
        // Robolectric's TabHost shadow keeps the added specs in its private tabSpecs field, read
        // here by reflection; a spec's content intent names the tab's activity.
        List<android.widget.TabHost.TabSpec> specs = org.robolectric.util.ReflectionHelpers.getField(shadowOf(host), "tabSpecs");
        Intent intent = shadowOf(specs.get(index)).getContentAsIntent();
        // For example, tab 3 of a home activity whose identity hash is 12345 is cached under
        // "12345/3".
        String key = System.identityHashCode(home) + "/" + index;
        ActivityController<? extends Activity> c = tabs.get(key);
        if (c == null) {
            // Created on its own first, so its parent can be set to the home activity before start
            // and resume run.
            c = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).create();
            shadowOf(c.get()).setParent(home);
            c.start().postCreate(null).resume().visible();
            tabs.put(key, c);
            // Settles only on the first build, letting the new tab's initial work run.
            settle();
        }
        return c.get();
    }

    /** Saves what the activity shows as target/screens/NAME.png. */
    public File screenshot(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        // A fixed 480x800 layout, whatever the emulated display is, so every picture has the same
        // size.
        int w = 480, h = 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // Relative to the working directory, which under Maven is the module root.
        File dir = new File("target/screens");
        dir.mkdirs();
        File out = new File(dir, name + ".png");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return out;
    }

    /**
     * Forgets the singletons a test's app left in static fields, as a new process would: Robolectric
     * keeps static state from one test to the next.
     */
    public static void reset() {
        // the system ends the old process: its IM service and queued work stop with it
        if (IMService.instance != null) {
            // Stops the previous test's service before its static fields are cleared below.
            IMService.instance.onDestroy();
        }
        com.dratera.lib.async.ThreadManager.getInstance().cancelAllTasks(true);
        // untagged work too: no thread of the old process posts into the next test
        try {
            // The pool is read by reflection, shut down with interrupts, awaited for up to 10 s,
            // then removed from the field.
            Field pool = com.dratera.lib.async.ThreadManager.class.getDeclaredField("executor");
            pool.setAccessible(true);
            java.util.concurrent.ExecutorService executor = (java.util.concurrent.ExecutorService)
                    pool.get(com.dratera.lib.async.ThreadManager.getInstance());
            if (executor != null) {
                executor.shutdownNow();
                executor.awaitTermination(10, java.util.concurrent.TimeUnit.SECONDS);
                // A shut-down ExecutorService rejects new tasks, so the field is set to null
                // rather than left holding it.
                pool.set(com.dratera.lib.async.ThreadManager.getInstance(), null);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new RuntimeException(e);
        }
        // Named as strings and loaded by name; a class that cannot be loaded is skipped by the
        // catch below.
        String[] classes = { "com.dratera.improtocol.AppPreference", "com.dratera.improtocol.IMServerConfig",
                "com.dratera.improtocol.UserPreference", "com.dratera.improtocol.data.helper.DatabaseHelper",
                "com.dratera.improtocol.load.LoadDbHelper", "com.dratera.improtocol.services.IMService",
                "com.dratera.improtocol.settings.SettingManager", "com.dratera.lib.data.DataResolver",
                "com.dratera.lib.load.LoadDbHelper", "com.renmeren.kaoba.afrag.PreferenceUtil",
                "com.renmeren.kaoba.afrag.file.FileMgr", "com.renmeren.kaoba.app.KBPreference",
                "com.renmeren.kaoba.datacache.CategoryDbHelper", "com.renmeren.kaoba.datacache.ExamDbHelper",
                "com.renmeren.kaoba.datacache.KVCacheUtil", "com.renmeren.kaoba.engine.ZHProfileImpl",
                "com.renmeren.kaoba.im.IMClient", "com.renmeren.kaoba.utils.QQShareUtils",
                "com.dianxinos.appupdate.UpdateManager", "android.support.v4.content.LocalBroadcastManager" };
        for (String name : classes) {
            try {
                for (Field f : Class.forName(name).getDeclaredFields()) {
                    int m = f.getModifiers();
                    // A field counts if it holds its own class or any Context, or if it is named
                    // instance or helper or starts with dao. For example, a static non-final field
                    // named daoUser is cleared whatever its type.
                    boolean singleton = f.getType() == f.getDeclaringClass()
                            || android.content.Context.class.isAssignableFrom(f.getType())
                            || f.getName().equals("instance") || f.getName().equals("helper")
                            || f.getName().startsWith("dao");
                    // Only static, non-final matches are set to null; final ones keep their value.
                    if (Modifier.isStatic(m) && !Modifier.isFinal(m) && singleton) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            } catch (ClassNotFoundException e) {
                // not part of this build
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        // ZHLoadManager's instance is final: its managers forget their load infos and DAO instead
        try {
            // Only fields whose type is LoadResolver or a subtype are touched; infos and dao are
            // looked up on LoadResolver because they are declared there.
            for (Field f : com.dratera.lib.load.ZHLoadManager.class.getDeclaredFields()) {
                if (com.dratera.lib.load.LoadResolver.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    Object manager = f.get(com.dratera.lib.load.ZHLoadManager.getInstance());
                    Field infos = com.dratera.lib.load.LoadResolver.class.getDeclaredField("infos");
                    Field dao = com.dratera.lib.load.LoadResolver.class.getDeclaredField("dao");
                    infos.setAccessible(true);
                    dao.setAccessible(true);
                    ((java.util.Map<?, ?>) infos.get(manager)).clear();
                    dao.set(manager, null);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        // Puts the static login flag back, so the next launch starts logged out.
        com.renmeren.kaoba.app.KBApplication.isLoggedIn = false;
    }
}
