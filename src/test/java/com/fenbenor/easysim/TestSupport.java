package com.fenbenor.easysim;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenbenor.easysim.server.EasySimServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.function.BooleanSupplier;

/**
 * What the tests and the start command share: the backend replacement on base_url, logging in
 * through Login, following the screens the app starts, waiting on the paused main looper and
 * reading what a screen or dialog shows.
 */
public final class TestSupport {

    private TestSupport() {
    }

    private static Application seededFor;

    /** Starts stubs/server on the port of R.string.base_url, as seeded anew for each test's app. */
    public static EasySimServer server() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            int port = new URL(app.getString(R.string.base_url)).getPort();
            if (seededFor != app) {
                seededFor = app;
                EasySimServer.start(port).stop();
            }
            return EasySimServer.start(port);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs the seeded dealer in through the Login screen; returns the screen Login opens. */
    public static Activity logIn() {
        return logIn("dealer", "dealer1234");
    }

    /** Logs the user in through the Login screen; returns the screen Login opens. */
    public static <T extends Activity> T logIn(String username, String password) {
        server();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.etUsername.setText(username);
        login.etPassword.setText(password);
        login.btnLogin.performClick();
        return startNext();
    }

    /** Waits for the next screen the app starts, then creates and shows it as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startNext() {
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        try {
            Class<T> screen = (Class<T>) Class.forName(next[0].getComponent().getClassName());
            return Robolectric.buildActivity(screen, next[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The visible text of the dialog shown last, or "" when none shows. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : visibleText(dialog.getWindow().getDecorView());
    }

    /** A row holder of the list bound to each position in turn, as RecyclerView rebinds one it recycles while scrolling. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static View bound(RecyclerView list, int... positions) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(positions[0]));
        for (int position : positions) adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Idles the main looper until the condition holds (background work posts back to it), for 30 s at most. */
    public static void until(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts (or hints of empty fields) a user sees in the view tree, in order, separated by " | ". */
    public static String visibleText(View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence shown = ((TextView) view).getText().length() > 0 ? ((TextView) view).getText() : ((TextView) view).getHint();
            if (shown != null && shown.length() > 0) {
                text.append(text.length() > 0 ? " | " : "").append(shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
