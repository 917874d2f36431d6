package in.melvatec.skynetcableprepaidapp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;

import in.melvatec.skynetcableprepaidapp.app.AppSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import lcoapi.LcoApiStub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs a screen of the app under Robolectric against the API stand-in in stubs/, which starts on
 * the port of lcoapi.url and gets its seed back before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

    @Before
    public void startApi() {
        LcoApiStub.start(LcoApiStub.portOf(System.getProperty("lcoapi.url")));
        LcoApiStub.reset();
    }

    @After
    public void stopImageLoads() {
        Glide.tearDown();
    }

    /** The session that LoginActivity stores for the seed's agent. */
    protected static void loggedIn() {
        new AppSettings(RuntimeEnvironment.getApplication()).setLoginSession("agent1", "agent@123", null, "LCO1001");
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Opens the screen with its requests held back, leaves it (as Back or a turn of the device
     * does), then lets the requests end: nothing may be shown for the screen that is gone, and
     * its wait dialogs must have closed with it.
     */
    protected static void leaveWhileLoading(Class<? extends Activity> type, Intent intent) {
        PausedExecutorService requests = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(requests);
        List<Dialog> before = new ArrayList<>(ShadowDialog.getShownDialogs());
        Robolectric.buildActivity(type, intent).setup().pause().stop().destroy();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!before.contains(dialog)) assertFalse(dialog.isShowing());
        }
        requests.runAll();
        idle();
    }

    protected static Intent extras(String... keysAndValues) {
        Intent intent = new Intent();
        for (int i = 0; i < keysAndValues.length; i += 2) intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        return intent;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the clock run on, for the screens that move on after showing a result. */
    protected static void wait(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Lets the background requests come back until the condition holds (at most 10 s). */
    protected static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        assertTrue("the screen did not get there", condition.getAsBoolean());
    }

    /** Waits until the screen shows the text somewhere. */
    protected static void waitForText(View root, String text) {
        waitUntil(() -> shown(root).contains(text));
    }

    /** The texts of the shown views under root, top to bottom, a line each. */
    protected static String shown(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).length() > 0) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    protected static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Answers YES in the confirming dialog, and returns the title of the result that follows. */
    protected static String answerYes() {
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        waitUntil(() -> dialogTitle() != null && !dialogTitle().isEmpty());
        return dialogTitle();
    }

    /** The title of the dialog on top, AppCompat or platform. */
    protected static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        if (title == null) title = dialog.findViewById(android.R.id.title);
        return title == null ? null : title.getText().toString();
    }
}
