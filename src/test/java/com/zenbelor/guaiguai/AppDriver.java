package com.zenbelor.guaiguai;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenbelor.guaiguai.config.Constant;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app under Robolectric as a person would: it keeps the activity stack that Robolectric
 * leaves to the caller (started activities are created, finished ones are destroyed and their
 * results handed back), runs the main looper while the stand-ins answer on their own threads, and
 * prints the screen. Used by the start (StartApp) and by the tests.
 */
public class AppDriver {

    private static Object backend;

    private final Deque<Entry> stack = new ArrayDeque<>();
    private final Map<Integer, String> idNames = new HashMap<>();
    private CharSequence lastToast;

    private static class Entry {
        ActivityController<? extends Activity> controller;
        Entry caller;
        int requestCode;
    }

    public AppDriver() {
        for (Field f : R.id.class.getFields()) {
            try {
                idNames.put(f.getInt(null), f.getName());
            } catch (IllegalAccessException ignored) {
            }
        }
    }

    /**
     * Starts the backend stand-in on 127.0.0.1 (once a JVM) and points Constant.HOST at it, before
     * DataManager loads. Returns the server object, or null when the stand-in is not built in.
     */
    public static synchronized Object startBackend() {
        if (backend == null) {
            try {
                Class<?> cls = Class.forName("backend.BackendServer");
                backend = cls.getMethod("start", int.class).invoke(null, 0);
                Constant.HOST = (String) cls.getMethod("url").invoke(backend);
            } catch (ClassNotFoundException e) {
                return null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return backend;
    }

    /** Launches the manifest's launcher whose class name ends with {@code which} (the first one when null). */
    public Activity launchLauncher(String which) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> all = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        for (ResolveInfo info : all) {
            String name = info.activityInfo.name;
            boolean isDefault = name.endsWith(".ui.LogoActivity");
            if (which == null ? isDefault : name.endsWith(which)) {
                return launch(new Intent(main).setClassName(info.activityInfo.packageName, name), null, -1);
            }
        }
        throw new IllegalArgumentException("no launcher " + which);
    }

    @SuppressWarnings("unchecked")
    private Activity launch(Intent intent, Entry caller, int requestCode) {
        Entry below = stack.peek();
        if (below != null) {
            below.controller.pause().stop();
        }
        Entry e = new Entry();
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            e.controller = Robolectric.buildActivity(cls, intent);
        } catch (ClassNotFoundException ex) {
            throw new RuntimeException(ex);
        }
        e.caller = caller;
        e.requestCode = requestCode;
        stack.push(e);
        e.controller.setup();
        return e.controller.get();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    public boolean isEmpty() {
        return stack.isEmpty();
    }

    /** Runs what is due on the main looper, then follows started and finished activities. */
    public void step() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult()) != null) {
            started.add(0, next);
        }
        app.clearNextStartedActivities();
        for (ShadowActivity.IntentForResult s : started) {
            if (s.intent.getComponent() == null) {
                continue; // implicit intents (camera, dialer, browser) have no screen here
            }
            launch(s.intent, s.requestCode >= 0 ? stack.peek() : null, s.requestCode);
        }
        popFinished();
    }

    private void popFinished() {
        boolean changed = true;
        while (changed) {
            changed = false;
            for (Entry e : new ArrayList<>(stack)) {
                Activity a = e.controller.get();
                if (a.isFinishing() || a.isDestroyed()) {
                    boolean wasTop = e == stack.peek();
                    stack.remove(e);
                    if (!a.isDestroyed()) {
                        if (wasTop) {
                            e.controller.pause();
                        }
                        e.controller.stop().destroy();
                    }
                    if (e.caller != null && stack.contains(e.caller)) {
                        ShadowActivity sa = shadowOf(a);
                        shadowOf(e.caller.controller.get()).receiveResult(
                                e.controller.getIntent(), sa.getResultCode(), sa.getResultIntent());
                    }
                    if (wasTop && !stack.isEmpty()) {
                        stack.peek().controller.restart().start().resume();
                    }
                    changed = true;
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
        }
    }

    /** Lets real time pass for the stand-ins' threads while the main looper runs. */
    public void settle(long realMs) {
        long end = System.currentTimeMillis() + realMs;
        do {
            step();
            sleep(20);
        } while (System.currentTimeMillis() < end);
        step();
    }

    /** Advances the app's clock by ms (timers, delayed messages), letting the stand-ins answer too. */
    public void waitMs(long ms) {
        long stepMs = 100;
        for (long done = 0; done < ms; done += stepMs) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(stepMs, ms - done)));
            step();
            sleep(5);
        }
        settle(200);
    }

    /** Waits (real time, at most timeoutMs) until the condition holds. */
    public boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
            sleep(25);
        }
        step();
        return condition.getAsBoolean();
    }

    public boolean waitForText(String text, long timeoutMs) {
        return waitFor(() -> screen().contains(text), timeoutMs);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            roots.add(popup.getContentView());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        if (top() != null) {
            roots.add(top().getWindow().getDecorView());
        }
        return roots;
    }

    public View find(String idName) {
        for (View root : roots()) {
            View v = findIn(root, idName);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private View findIn(View v, String idName) {
        if (!v.isShown()) {
            return null;
        }
        if (idName.equals(idNames.get(v.getId()))) {
            return v;
        }
        if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findIn(g.getChildAt(i), idName);
                if (found != null) {
                    return found;
                }
            }
        }
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            for (int i = 0; i < list.getChildCount(); i++) {
                View found = findIn(list.getChildAt(i), idName);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private View require(String idName) {
        View v = find(idName);
        if (v == null) {
            throw new IllegalArgumentException("no visible view " + idName);
        }
        return v;
    }

    public void click(String idName) {
        require(idName).performClick();
        settleWhileBusy();
    }

    /** Settles, then waits (5 s at most) while the app shows that it is busy with the server. */
    public void settleWhileBusy() {
        settle(300);
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return !(d instanceof ProgressDialog && d.isShowing())
                    && find("common_title_progress") == null && find("data_view_loading_view") == null;
        }, 5000);
    }

    public void longClick(String idName) {
        require(idName).performLongClick();
        settle(300);
    }

    public void type(String idName, String text) {
        ((TextView) require(idName)).setText(text);
        settle(50);
    }

    /** Taps row n (adapter position, headers included) of the list with that id. */
    public void row(String idName, int n) {
        AdapterView<?> list = (AdapterView<?>) require(idName);
        View row = null;
        int first = list.getFirstVisiblePosition();
        if (n - first >= 0 && n - first < list.getChildCount()) {
            row = list.getChildAt(n - first);
        }
        if (row == null) {
            row = list.getAdapter().getView(n, null, list);
        }
        list.performItemClick(row, n, list.getAdapter().getItemId(n));
        settleWhileBusy();
    }

    public void back() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        } else if (dialog != null && dialog.isShowing()) {
            dialog.onBackPressed();
        } else if (top() != null) {
            top().onBackPressed();
        }
        settle(300);
    }

    /** Taps a button of the shown system dialog: positive, negative or neutral. */
    public void button(String which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        int b = "positive".equals(which) ? AlertDialog.BUTTON_POSITIVE
                : "negative".equals(which) ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL;
        dialog.getButton(b).performClick();
        settle(300);
    }

    /** Chooses an item of the top activity's options menu. */
    public void menu(String idName) {
        for (Map.Entry<Integer, String> e : idNames.entrySet()) {
            if (e.getValue().equals(idName)) {
                shadowOf(top()).clickMenuItem(e.getKey());
                settle(300);
                return;
            }
        }
        throw new IllegalArgumentException("no menu item " + idName);
    }

    public String screen() {
        StringBuilder sb = new StringBuilder();
        sb.append("== ").append(top() == null ? "(no activity: the app has closed)" : top().getClass().getName()).append('\n');
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            if (top() == null || roots.get(i) != top().getWindow().getDecorView()) {
                sb.append("-- shown over it (dialog or popup):\n");
            }
            print(roots.get(i), sb, "");
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && toast != lastToast) {
            sb.append("toast: ").append(toast).append('\n');
        }
        return sb.toString();
    }

    /** The screen, marking the latest toast as seen. */
    public String show() {
        String s = screen();
        lastToast = ShadowToast.getTextOfLatestToast();
        return s;
    }

    private void print(View v, StringBuilder sb, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = idNames.get(v.getId());
        String text = null;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            text = t == null ? "" : t.toString().replace('\n', ' ');
            if (v instanceof EditText && text.isEmpty() && ((EditText) v).getHint() != null) {
                text = "(" + ((EditText) v).getHint() + ")";
            }
        }
        if (name != null || (text != null && !text.isEmpty())) {
            sb.append(indent).append(name == null ? "-" : name);
            if (v instanceof EditText) {
                sb.append(" [input]");
            } else if (v instanceof ImageView) {
                sb.append(" [image]");
            } else if (v instanceof AdapterView) {
                sb.append(" [list of ").append(((AdapterView<?>) v).getCount()).append(']');
            }
            if (text != null) {
                sb.append(" \"").append(text).append('"');
            }
            if (v.isSelected()) {
                sb.append(" (selected)");
            }
            if (!v.isEnabled()) {
                sb.append(" (disabled)");
            }
            sb.append('\n');
        }
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            for (int i = 0; i < list.getChildCount(); i++) {
                sb.append(indent).append("  row ").append(list.getFirstVisiblePosition() + i).append(":\n");
                print(list.getChildAt(i), sb, indent + "    ");
            }
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            boolean pager = isPager(g);
            for (int i = 0; i < g.getChildCount(); i++) {
                View child = g.getChildAt(i);
                if (pager && (child.getLeft() - g.getScrollX() >= g.getWidth() || child.getRight() - g.getScrollX() <= 0)) {
                    continue; // a page of a pager that is off the screen
                }
                print(child, sb, indent + (name != null ? "  " : ""));
            }
        }
    }

    private static boolean isPager(ViewGroup g) {
        for (Class<?> c = g.getClass(); c != null; c = c.getSuperclass()) {
            if (c.getName().endsWith(".ViewPager")) {
                return g.getWidth() > 0;
            }
        }
        return false;
    }

    /** Runs one typed command; returns false on an unknown one. */
    public boolean run(String line) {
        String[] w = line.trim().split("\\s+", 3);
        switch (w[0]) {
            case "click": click(w[1]); return true;
            case "long": longClick(w[1]); return true;
            case "type": type(w[1], w.length > 2 ? w[2] : ""); return true;
            case "row": row(w[1], Integer.parseInt(w[2])); return true;
            case "back": back(); return true;
            case "wait": waitMs(Long.parseLong(w[1])); return true;
            case "button": button(w[1]); return true;
            case "menu": menu(w[1]); return true;
            default: return false;
        }
    }
}
