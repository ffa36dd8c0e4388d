// The README's start runner (not a test of the app): starts the web stand-in (WebStub) on the pages
// already in its folder, opens the launcher activity as Android does, then moves the simulated clock
// for START_SECONDS (system property start.seconds, default 30; at most 3 minutes of real time),
// printing each activity started, the texts of each dialog shown and each toast.
// Run: mvn -q test -Dtest=StartApp
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        WebStub.start();
        Robolectric.setupContentProvider(PicassoProvider.class);
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<? extends Activity> screen = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        long simulatedEnd = Long.getLong("start.seconds", 30) * 1000;
        long realEnd = System.currentTimeMillis() + 180_000;
        int toasts = 0;
        String dialogText = "";
        for (long t = 0; t < simulatedEnd && System.currentTimeMillis() < realEnd; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(2);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                    ActivityController<? extends Activity> previous = screen;
                    previous.pause();
                    screen = open(next);
                    previous.stop();
                    if (previous.get().isFinishing()) previous.destroy();
                } else {
                    System.out.println("[intent] " + next.getAction() + " " + next.getData());
                }
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            String text = dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : "";
            if (!text.equals(dialogText) && !text.isEmpty()) System.out.println("[dialog]" + text);
            dialogText = text;
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> open(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("[activity] " + type.getSimpleName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return view.isShown() ? " | " + ((TextView) view).getText() : "";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
