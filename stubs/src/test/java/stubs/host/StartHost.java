// Stands in for the phone's launcher (run by stubs/start, not by the test run): starts the stand-in
// server, launches the manifest's launcher activity under Robolectric the way Android does, prints
// each screen reached (activity, visible texts, dialogs, toasts) and writes its PNG to target/screens/.
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.norrenia.fs.FantasySuiteConfig;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartHost {

    private static final int WIDTH = 480, HEIGHT = 800;
    private static final long LIMIT_MS = 20000, QUIET_MS = 5000, STEP_MS = 100;

    // Runs when Robolectric's class loader initialises this class, before the app's classes load.
    private static final StandInServer SERVER = AppHost.startServer();

    private ActivityController<? extends Activity> mCurrent;
    private int mScreens;
    private int mToasts;
    private String mShown;

    @AfterClass
    public static void stopServer() {
        SERVER.stop();
    }

    @Test
    public void start() throws Exception {
        String base = SERVER.getBaseUrl();
        if (!base.equals(System.getProperty("fs.root.url")) || !base.equals(FantasySuiteConfig.ROOT_WS_URL)) {
            throw new AssertionError("the app does not see the stand-in server " + base
                    + ": fs.root.url=" + System.getProperty("fs.root.url") + ", ROOT_WS_URL=" + FantasySuiteConfig.ROOT_WS_URL);
        }
        System.out.println("Stand-in server at " + base);
        Application app = RuntimeEnvironment.getApplication();
        AppHost.bindServices(app);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        launch(launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long quiet = 0;
        for (long t = 0; t < LIMIT_MS && quiet < QUIET_MS; t += STEP_MS) {
            Thread.sleep(STEP_MS);
            looper.idleFor(Duration.ofMillis(STEP_MS));
            // Only newly started activities are followed here. On Android, when the front activity
            // finishes, the one beneath it is resumed and gets any result in onActivityResult.
            // Here neither happens, and the finished activity stays current.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                launch(next);
                quiet = 0;
            } else {
                quiet += STEP_MS;
            }
        }
        show(); // the last screen again if a dialog, toast or text came since it was printed
        System.out.println("Ended on " + mCurrent.get().getClass().getName());
    }

    /** Starts the activity the intent names (or resolves to), in front of the current one. */
    private void launch(Intent aIntent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String name;
        if (aIntent.getComponent() != null) {
            name = aIntent.getComponent().getClassName();
        } else {
            ResolveInfo info = app.getPackageManager().resolveActivity(aIntent, 0);
            if (info == null) {
                throw new AssertionError("no activity for " + aIntent);
            }
            name = info.activityInfo.name;
            aIntent.setClassName(info.activityInfo.packageName, name);
        }
        ActivityController<? extends Activity> previous = mCurrent;
        if (previous != null) {
            previous.pause();
        }
        // Each intent gets a new instance put in front, and its flags are never read. Android
        // honours flags such as FLAG_ACTIVITY_CLEAR_TOP or FLAG_ACTIVITY_SINGLE_TOP and the launch
        // mode, which can reuse an existing instance or clear the activities above it.
        mCurrent = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), aIntent).setup();
        if (previous != null) {
            previous.stop();
            if (previous.get().isFinishing()) {
                previous.destroy();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        mShown = null;
        show();
    }

    /** Prints the current screen and writes its PNG, unless it is unchanged since last printed. */
    private void show() throws IOException {
        Activity activity = mCurrent.get();
        StringBuilder sb = new StringBuilder();
        texts(activity.getWindow().getDecorView(), sb);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Dialog alert = ShadowAlertDialog.getLatestAlertDialog();
        for (Dialog d : new Dialog[] {dialog, alert == dialog ? null : alert}) {
            if (d != null && d.isShowing()) {
                sb.append("  [dialog ").append(d.getClass().getSimpleName()).append("]\n");
                texts(d.getWindow().getDecorView(), sb);
            }
        }
        if (ShadowToast.shownToastCount() > mToasts) {
            mToasts = ShadowToast.shownToastCount();
            Toast toast = ShadowToast.getLatestToast();
            sb.append("  [toast]\n");
            if (ShadowToast.getTextOfLatestToast() != null) {
                sb.append("    ").append(ShadowToast.getTextOfLatestToast()).append('\n');
            } else if (toast != null && toast.getView() != null) {
                texts(toast.getView(), sb);
            }
        }
        String screen = activity.getClass().getName() + "\n" + sb;
        if (screen.equals(mShown)) {
            return;
        }
        mShown = screen;
        mScreens++;
        File png = new File(System.getProperty("user.dir"),
                String.format("target/screens/%02d-%s.png", mScreens, activity.getClass().getSimpleName()));
        writePng(activity.getWindow().getDecorView(), png);
        System.out.println("=== Screen " + mScreens + ": " + screen + "  (" + png + ")");
    }

    private static void texts(View aView, StringBuilder aOut) {
        if (aView.getVisibility() != View.VISIBLE) {
            return;
        }
        if (aView instanceof TextView) {
            TextView tv = (TextView) aView;
            String text = tv.getText().toString();
            if (text.isEmpty() && tv.getHint() != null && tv.getHint().length() > 0) {
                text = "(" + tv.getHint() + ")";
            }
            if (!text.trim().isEmpty()) {
                aOut.append("    ").append(text.replace('\n', ' ')).append('\n');
            }
        }
        if (aView instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) aView;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), aOut);
            }
        }
    }

    private static void writePng(View aRoot, File aFile) throws IOException {
        aRoot.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        aRoot.layout(0, 0, WIDTH, HEIGHT);
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        aRoot.draw(new Canvas(bitmap));
        aFile.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(aFile)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
