package com.renvovik.hui313;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;
import com.renvovik.hui313.backend.BackendServer;
import com.renvovik.hui313.utils.SpUtils;
import com.renvovik.hui313.utils.UserSession;
import com.renvovik.hui313.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import okhttp3.OkHttpClient;

/**
 * Base of the app's tests: the backend stand-in runs on a free port and the app's backend setting points at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final String MERCHANT = "13800000001";
    protected static final String PROMOTER = "13800000002";
    protected static final String PASSWORD = "abc12345";

    protected Application app;

    private Set<Thread> threadsBefore;

    @Before
    public void startBackend() throws Exception {
        freshProcessState();
        threadsBefore = Thread.getAllStackTraces().keySet();
        System.setProperty("hui313.backend", BackendServer.start());
        BackendServer.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void clearBackendSetting() throws Exception {
        // The app's own threads (countdowns, polling) end, requests still under way are cancelled, and what they
        // posted runs now, not in the next test's set-up.
        long end = System.currentTimeMillis() + 5000;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!threadsBefore.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(Math.max(1, end - System.currentTimeMillis()));
            }
        }
        OkHttpClient client = OkGo.getInstance().getOkHttpClient();
        client.dispatcher().cancelAll();
        while (client.dispatcher().runningCallsCount() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        System.clearProperty("hui313.backend");
        freshProcessState();
    }

    /**
     * Robolectric gives each test a new application but keeps static state: screens of earlier tests, never
     * destroyed, would still hear local broadcasts (WeChat's replies) and sit in UserSession's activity stack.
     */
    private static void freshProcessState() throws Exception {
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        UserSession.activities.clear();
    }

    /** Logs the user in as a login would have stored it: the user record and the token the stand-in issued. */
    protected void loginAs(String phone) {
        String token = BackendServer.login(phone);
        JsonObject user = BackendServer.user(phone);
        user.addProperty("token", token);
        SpUtils.put(app, "user_json", user.toString());
        SpUtils.put(app, "token", token);
        SpUtils.put(app, "user_phone", phone);
    }

    /** WeChat's pay reply to the app, sent through the SDK's own channel as the WeChat app sends it. */
    protected void wechatReplies(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = bundle;
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.token = "com.tencent.mm.openapi.token";
        MMessageActV2.send(app, args);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // WeChat adds its token when it delivers the reply.
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The newest showing dialog that holds the view with this id. */
    protected static Dialog dialogWith(int id) {
        return dialogWhere(dialog -> dialog.findViewById(id) != null);
    }

    /**
     * The newest showing dialog that passes the test, once one shows (the home tab's start-up popup advert may show
     * over it later, so the latest dialog is not always the one a test waits for).
     */
    protected static Dialog dialogWhere(Predicate<Dialog> test) {
        Dialog[] found = new Dialog[1];
        waitFor(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0; i--) {
                if (shown.get(i).isShowing() && test.test(shown.get(i))) {
                    found[0] = shown.get(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The newest showing dialog but the home tab's start-up popup advert (which may show over a screen at any time). */
    protected static Dialog shownDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(R.id.img_out) == null) {
                return shown.get(i);
            }
        }
        return null;
    }

    protected static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The views under root (root too) of that type, in drawing order. */
    protected static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }

    /** Opens the pay-mode sheet's row for the pay type's name and taps it. */
    protected static void choosePayMode(String name) {
        RecyclerView modes = dialogWith(R.id.recyclerview_pay_mode).findViewById(R.id.recyclerview_pay_mode);
        modes.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        modes.layout(0, 0, 1080, 2000);
        View mode = withText(modes, name);
        assertNotNull(mode);
        while (mode.getParent() != modes) {
            mode = (View) mode.getParent();
        }
        mode.performClick();
    }

    /** A finger down and up on the middle of the view (a pager's single touch). */
    protected static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the condition holds (replies arrive from OkHttp's threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
