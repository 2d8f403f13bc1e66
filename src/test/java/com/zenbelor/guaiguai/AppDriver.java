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
import com.zenbelor.guaiguai.ui.HomeActivity;
import com.zenbelor.guaiguai.ui.LoginConfirmActivity;
import com.zenbelor.guaiguai.ui.LoginSMSVerifyActivity;

import backend.BackendServer;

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

    private static BackendServer backend;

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
        // Each test is a new process, but statics outlive a test in Robolectric's class loader:
        // the database, the push thread and the account cache start afresh with this test's application.
        try {
            String[][] fields = {{"business.db.DBHelper", "instance"}, {"business.PushManager", "mInstance"},
                    {"business.AccountManager", "mToken"}, {"business.AccountManager", "mUserId"}};
            for (String[] field : fields) {
                Field f = Class.forName("com.zenbelor.guaiguai." + field[0]).getDeclaredField(field[1]);
                f.setAccessible(true);
                f.set(null, f.getType() == long.class ? (Object) 0L : null);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        Constant.clientType = Constant.USERTYPE_TEACHER; // this build's, which a test may change
        // ...on the same device: the IM sign-in service kicks out an account signed in on another one
        RuntimeEnvironment.getApplication().getSharedPreferences("au_device", 0).edit()
                .putString("did", "robolectric-device").commit();
    }

    /**
     * Starts the backend stand-in on 127.0.0.1 (once a JVM: DataManager keeps the first
     * Constant.HOST it sees) and points Constant.HOST at it before DataManager loads. A later call
     * puts the stand-in's state back to its seed.
     */
    public static synchronized BackendServer startBackend() {
        if (backend == null) {
            backend = BackendServer.start(0);
            Constant.HOST = backend.url();
        } else {
            BackendServer.reset();
        }
        return backend;
    }

    /**
     * Logs in through the screens as a new user would: splash, login, SMS code (read from the
     * stand-in, which prints it to its log), then the confirm screen on a first login or home.
     */
    public Activity login(String phone) {
        startBackend();
        return signIn(phone);
    }

    /** Logs in like login(phone) but keeps the stand-in's state (a second user in one test). */
    /** Logs in and goes on to home; a first login is confirmed on the confirm screen. */
    public HomeActivity home(String phone) {
        if (login(phone) instanceof LoginConfirmActivity) {
            click("common_title_right_btn");
            waitFor(() -> top() instanceof HomeActivity, 10000);
        }
        HomeActivity home = (HomeActivity) top();
        settleWhileBusy();
        return home;
    }

    public Activity signIn(String phone) {
        launchLauncher(null);
        waitMs(1000);
        click("logo_login_btn");
        type("login_phone_num_et", phone);
        click("common_title_right_btn");
        waitFor(() -> top() instanceof LoginSMSVerifyActivity, 10000);
        type("login_verify_et", BackendServer.smsCode(phone));
        click("common_title_right_btn");
        waitFor(() -> top() instanceof HomeActivity || top() instanceof LoginConfirmActivity, 10000);
        return top();
    }

    /**
     * Sends one command (its "c" and keys) to the backend stand-in as the user with that phone,
     * signed in afresh over HTTP as that user's own app would (SMS code, key, token); returns the reply.
     */
    public static org.json.JSONObject asUser(String phone, org.json.JSONObject command) {
        try {
            long time = System.currentTimeMillis();
            boolean parent = phone.startsWith("139");
            post(new org.json.JSONObject().put("c", 1).put("phone", phone).put("time", time)
                    .put("code", md5(phone + time + "abc")).put("client_type", parent ? 100 : 1000));
            String key = post(new org.json.JSONObject().put("c", 2).put("phone", phone)
                    .put("code", BackendServer.smsCode(phone))).getJSONObject("data").getString("key");
            String t = md5(phone + time + key);
            post(new org.json.JSONObject().put("c", 3).put("phone", phone).put("time", time).put("t", t));
            return post(command.put("t", t));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** IM sign-in data for openId as the backend signs it (the signature already decrypted, as IMManager takes it). */
    public static com.zenbelor.guaiguai.business.model.ImInfo imInfo(long openId) {
        com.zenbelor.guaiguai.business.model.ImInfo info = new com.zenbelor.guaiguai.business.model.ImInfo();
        info.appKey = BackendServer.IM_APP_KEY;
        info.domain = BackendServer.IM_DOMAIN;
        info.openId = openId;
        info.nonce = Long.toHexString(System.nanoTime());
        info.timestamp = System.currentTimeMillis();
        try {
            info.signature = md5(info.appKey + info.domain + openId + info.nonce + info.timestamp + BackendServer.IM_APP_SECRET);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return info;
    }

    private static org.json.JSONObject post(org.json.JSONObject p) throws Exception {
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(Constant.HOST).openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(("p=" + java.net.URLEncoder.encode(p.toString(), "UTF-8")).getBytes("UTF-8"));
        return new org.json.JSONObject(new String(http.getInputStream().readAllBytes(), "UTF-8"));
    }

    /** Signs in to IM through IMManager; [done, error code] fill in when it answers (the code stays null on success). */
    public static String[] imLogin(com.zenbelor.guaiguai.business.model.ImInfo info) {
        final String[] result = new String[2];
        com.zenbelor.guaiguai.business.IMManager.getInstance().login(info, new com.zenbelor.guaiguai.business.IMManager.LoginCallback() {
            @Override
            public void onSuccess() {
                result[0] = "done";
            }

            @Override
            public void onFail(String code, String message) {
                result[1] = code;
                result[0] = "done";
            }
        });
        return result;
    }

    public static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /** Launches the manifest's launcher whose class name ends with {@code which} (the first one when null). */
    public Activity launchLauncher(String which) {
        mountPictureStore();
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

    private ShadowActivity.IntentForResult outside;
    private Entry outsideCaller;

    /**
     * Answers the last camera, gallery or crop screen the app asked for, as that outside app would:
     * the camera or crop writes the picture (the given one, or the one the crop was handed) to the
     * EXTRA_OUTPUT uri; the gallery hands back the picture's uri.
     */
    public void answerOutside(java.io.File picture) {
        if (outside == null || !stack.contains(outsideCaller)) {
            throw new IllegalStateException("no camera, gallery or crop screen was asked for");
        }
        Intent asked = outside.intent;
        outside = null;
        android.net.Uri output = asked.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        Intent result = new Intent();
        if (output != null) {
            java.io.File from = picture != null ? picture : new java.io.File(asked.getData().getPath());
            // a file:// output, or the content uri the media store's scanner gave for it
            try (java.io.OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output)) {
                java.nio.file.Files.copy(from.toPath(), out);
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
        } else {
            result.setData(android.net.Uri.fromFile(picture));
        }
        shadowOf(outsideCaller.controller.get()).receiveResult(asked, Activity.RESULT_OK, result);
        settle(300);
    }

    /** The device's picture store: external storage mounted, and the media store stand-in that lists its pictures. */
    public static void mountPictureStore() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(backend.MediaStoreStandIn.class, android.provider.MediaStore.AUTHORITY);
    }

    /** Places a picture (a real w x h PNG of one colour) in external storage under dir, as a camera or download would. */
    public static java.io.File putPicture(String dir, String name, int rgb, int w, int h) {
        java.io.File d = new java.io.File(android.os.Environment.getExternalStorageDirectory(), dir);
        d.mkdirs();
        java.io.File f = new java.io.File(d, name);
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new java.awt.Color(rgb));
        g.fillRect(0, 0, w, h);
        g.dispose();
        try {
            javax.imageio.ImageIO.write(img, "png", f);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        return f;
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

    /** Opens a screen over the current one, as the app's startActivity would, and lets it load. */
    public Activity open(Class<? extends Activity> cls, android.os.Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        Activity a = launch(intent, null, -1);
        settleWhileBusy();
        return a;
    }

    /**
     * The app's process is killed and starts again: its screens are gone, the IM module is new and
     * MainApplication.onCreate runs again; what the app stored stays, and so do the stand-ins.
     */
    public void restartProcess() {
        stack.clear(); // a process that dies runs no lifecycle callbacks
        try {
            Class<?> holder = Class.forName("com.alibaba.wukong.auth.AuthService$InstanceHolder");
            java.lang.reflect.Constructor<?> ctor = com.alibaba.wukong.auth.AuthService.class.getDeclaredConstructor();
            ctor.setAccessible(true);
            Field f = holder.getDeclaredField("sInstance");
            f.setAccessible(true);
            f.set(null, ctor.newInstance());
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        RuntimeEnvironment.getApplication().onCreate();
        step();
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
                if (s.requestCode >= 0) {
                    outside = s; // camera, gallery or crop: answered by answerOutside
                    outsideCaller = stack.peek();
                }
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
            // a frame of the app's clock each time, so that views are laid out and drawn
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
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
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); // a frame: views are laid out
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

    /** The first visible view with that id; "ID:N" is the one after N others with the same id. */
    public View find(String idName) {
        int colon = idName.indexOf(':');
        int[] skip = {colon < 0 ? 0 : Integer.parseInt(idName.substring(colon + 1))};
        for (View root : roots()) {
            View v = findIn(root, colon < 0 ? idName : idName.substring(0, colon), skip);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private View findIn(View v, String idName, int[] skip) {
        if (!v.isShown()) {
            return null;
        }
        if (idName.equals(idNames.get(v.getId())) && skip[0]-- == 0) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (View child : shownChildren((ViewGroup) v)) {
                View found = findIn(child, idName, skip);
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

    /** Taps the view with that id as a finger would: see {@link #touch}. */
    public void click(String idName) {
        touch(require(idName), false);
        settleWhileBusy();
    }

    /**
     * A touch on v lands on the nearest view at or above it that takes it (clickable, or long-clickable
     * for a long press), which acts only when enabled; in a list's row that takes none, the list takes
     * it as a tap (or long press) on that row. Nothing happens when no view takes it.
     */
    private void touch(View v, boolean longPress) {
        for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (longPress ? v.isLongClickable() : v.isClickable()) {
                if (v.isEnabled()) {
                    if (longPress) {
                        v.performLongClick();
                    } else {
                        v.performClick();
                    }
                }
                return;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int n = list.getPositionForView(v);
                if (!longPress) {
                    tapRow(list, v, n);
                } else if (list.getOnItemLongClickListener() != null) {
                    list.getOnItemLongClickListener().onItemLongClick(list, v, n, list.getItemIdAtPosition(n));
                }
                return;
            }
        }
    }

    /** Settles, then waits (5 s at most) while the app shows that it is busy with the server. */
    public void settleWhileBusy() {
        settle(300);
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            boolean busy = (d instanceof ProgressDialog && d.isShowing())
                    || find("common_title_progress") != null || find("data_view_loading_view") != null;
            if (busy) {
                // the app's clock runs on meanwhile, so a busy view kept up for a while goes away
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            }
            return !busy;
        }, 5000);
    }

    /** Pull to refresh on the SwipeRefreshLayout with that id, as the finger would start it. */
    public void pull(String idName) {
        android.support.v4.widget.SwipeRefreshLayout layout = (android.support.v4.widget.SwipeRefreshLayout) require(idName);
        try {
            Field f = layout.getClass().getDeclaredField("mListener");
            f.setAccessible(true);
            layout.setRefreshing(true);
            ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        waitFor(() -> !layout.isRefreshing(), 5000);
    }

    public void longClick(String idName) {
        touch(require(idName), true);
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
        tapRow(list, row, n);
        settleWhileBusy();
    }

    private static void tapRow(AdapterView<?> list, View row, int n) {
        if (list instanceof android.widget.Gallery) {
            list.setSelection(n); // a tap on a gallery's item brings it to the middle, selected
        }
        list.performItemClick(row, n, list.getAdapter().getItemId(n));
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
            for (View child : shownChildren((ViewGroup) v)) {
                print(child, sb, indent + (name != null ? "  " : ""));
            }
        }
    }

    /** The children of g but the pages of a pager that are off the screen. */
    private static List<View> shownChildren(ViewGroup g) {
        boolean pager = isPager(g);
        List<View> shown = new ArrayList<View>();
        for (int i = 0; i < g.getChildCount(); i++) {
            View child = g.getChildAt(i);
            if (!pager || !offScreen(g, child)) {
                shown.add(child);
            }
        }
        return shown;
    }

    /**
     * A page of a pager that is not the shown one, by where the pager shows its current page: its smooth
     * scroll never runs here, as nothing draws.
     */
    private static boolean offScreen(ViewGroup pager, View page) {
        int x = ((android.support.v4.view.ViewPager) pager).getCurrentItem() * pager.getWidth();
        return page.getLeft() - x >= pager.getWidth() || page.getRight() - x <= 0;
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
            case "pull": pull(w[1]); return true;
            case "type": type(w[1], w.length > 2 ? w[2] : ""); return true;
            case "row": row(w[1], Integer.parseInt(w[2])); return true;
            case "back": back(); return true;
            case "wait": waitMs(Long.parseLong(w[1])); return true;
            case "button": button(w[1]); return true;
            case "menu": menu(w[1]); return true;
            case "launch": launchLauncher(w[1]); settleWhileBusy(); return true;
            default: return false;
        }
    }
}
