package in.melvatec.skynetcableprepaidapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lcoapi.LcoApiStub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app the way Android does, under Robolectric: App as the application, the manifest's
 * launcher activity, with the permissions the manifest asks for granted, against the API stand-in
 * in stubs/ on the port of lcoapi.url. It prints what the screen shows: the texts and hints of its
 * visible views, top to bottom, then any dialog or toast. The optional -Dsteps act as a user:
 * "type <view id> <text>" and "click <view id>", separated by ";"; after a click the screen, or
 * the screen that it started, is printed again. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        LcoApiStub.start(LcoApiStub.portOf(System.getProperty("lcoapi.url")));
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        Activity activity = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        for (String step : System.getProperty("steps", "").split(";")) {
            String[] words = step.trim().split(" ", 3);
            if (words.length < 2) continue;
            View view = activity.findViewById(activity.getResources().getIdentifier(words[1], "id", app.getPackageName()));
            if (words[0].equals("type")) {
                ((TextView) view).setText(words.length > 2 ? words[2] : "");
            } else {
                view.performClick();
                settle();
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next != null) activity = open(next);
                else print(activity);
            }
        }
    }

    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        print(activity);
        return activity;
    }

    /** Lets the requests that the screen started come back and their results be drawn. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getTitle() + " (" + activity.getClass().getSimpleName() + ")");
        printViews(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog:");
            printViews(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** The visible texts, and the hints of empty fields, in the order of their place on the screen. */
    private static void printViews(View root) {
        List<TextView> texts = new ArrayList<>();
        collect(root, texts);
        texts.sort(Comparator.comparingInt((TextView view) -> place(view)[1]).thenComparingInt(view -> place(view)[0]));
        for (TextView text : texts) {
            System.out.println(text.length() > 0 ? text.getText() : "[" + text.getHint() + "]");
        }
    }

    private static void collect(View view, List<TextView> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && (((TextView) view).length() > 0 || ((TextView) view).getHint() != null)) {
            texts.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static int[] place(View view) {
        int[] xy = new int[2];
        view.getLocationOnScreen(xy);
        return xy;
    }
}
