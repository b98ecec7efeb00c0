package com.velmebex.dentalassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.velmebex.dentalassistant.model.User;
import com.velmebex.dentalassistant.model.UserLocalStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** What the tests share: the state a passed licence check leaves, touches, and waiting. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /** Activated, registered as user 7, last used just now: the state that Welcome leaves. */
    public static void seedActivatedUser(Context context) {
        UserLocalStore store = new UserLocalStore(context);
        store.activateApp();
        User user = new User(context, "Dr Lane", "lane@clinic.example", "5550100", "1 Main St");
        user.setUserId(7);
        store.registerUser(user);
        store.updateAppLastUsed(System.currentTimeMillis());
    }

    /** Points the app's ServerConfig at a server on this machine. */
    public static void pointAt(HttpServer server) {
        System.setProperty("dentalassistant.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/asnan/");
    }

    /** A server of the test's own that answers every page with the given reply, counting requests. */
    public static HttpServer serve(String reply, AtomicInteger hits) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, reply.length());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.getBytes());
            }
        });
        server.start();
        return server;
    }

    /** A press and release, for the buttons that act in their touch listener. */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Runs the main looper until the condition holds, for work that a background thread posts. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Runs the action while AsyncTask's serial queue is held, so that what the action queues can
     * only finish after it; then lets the queue run and posts the results.
     */
    public static void whileTasksWait(Runnable action) throws InterruptedException {
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        action.run();
        held.countDown();
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue("timed out", done.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void assertToast(int text) {
        assertEquals(RuntimeEnvironment.getApplication().getString(text), ShadowToast.getTextOfLatestToast());
    }

    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Picks 2031/03/{day} in the date picker that the button opens. */
    public static void pickDate(View button, int day) {
        button.performClick();
        DatePickerDialog p = (DatePickerDialog) ShadowDialog.getLatestDialog();
        p.updateDate(2031, 2, day);
        p.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void pickTime(View button, int h, int min) {
        button.performClick();
        TimePickerDialog p = (TimePickerDialog) ShadowDialog.getLatestDialog();
        p.updateTime(h, min);
        p.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
