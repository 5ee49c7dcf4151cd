package tmc.taxiid.partner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;
import tmc.taxiid.partner.activities.LoginActivity_;
import tmc.taxiid.partner.activities.SplashScreenActivity_;

/**
 * The start command (README, "Start"): Robolectric hosts the app as Android would. It starts the
 * backend replacement on 127.0.0.1 with its seed, points the app's base-URL setting at it, runs
 * AppService as Android does when the app binds it, launches SplashScreenActivity_ and then starts,
 * stops and finishes the activities the app asks for, until the screen settles. With
 * -Dtoken=... it types the token into the login screen and taps its button, and with -Dcar=...
 * (a licence plate) it picks that car when the app asks for one. It prints the activity on screen
 * with its visible texts and writes a PNG of the window to target/screen.png. Not a test: its name
 * is outside surefire's default includes, so only -Dtest=StartApp runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /** How long the screen must stay unchanged to count as settled, and the bound on waiting. */
    private static final long QUIET_MS = 2000;
    /**
     * Each settle stops after a minute, even if the screen keeps changing.
     */
    private static final long BOUND_MS = 60000;

    /** An activity on the back stack and the request code it was started for (-1: none). */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    /**
     * The back stack, top first: push and peek both work on the head.
     */
    private final Deque<Screen> screens = new ArrayDeque<Screen>();

    @Test
    public void start() throws Exception {
        BackendServer server = AppHarness.startBackend(null); // no token stored: a first start
        AppHarness.startAppService();
        launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity_.class), -1);
        settle();
        String token = System.getProperty("token", "");
        // A token is typed only into a login screen; otherwise the property is ignored.
        if (!token.isEmpty() && top() instanceof LoginActivity_) {
            ((EditText) top().findViewById(R.id.inloggen_input)).setText(token);
            top().findViewById(R.id.inloggen_button).performClick();
            settle();
        }
        String car = System.getProperty("car", "");
        // A car is picked only from an AlertDialog list over the top activity. The match ignores
        // case and compares each item's string form. The break leaves that dialog, and the other
        // dialogs in the list read before the click are still searched.
        for (Dialog dialog : dialogs()) {
            ListView list = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView() : null;
            for (int i = 0; list != null && !car.isEmpty() && i < list.getCount(); i++) {
                if (car.equalsIgnoreCase(String.valueOf(list.getItemAtPosition(i)))) {
                    shadowOf(list).performItemClick(i);
                    settle();
                    break;
                }
            }
        }
        System.out.println("screen: " + top().getClass().getName());
        print(top().getWindow().getDecorView());
        for (Dialog dialog : dialogs()) {
            System.out.println("dialog:");
            print(dialog.getWindow().getDecorView());
        }
        System.out.println("png: " + draw());
        AppHarness.stopBackend(server);
    }

    /**
     * Peek is null before the first launch, so call this only after launch.
     */
    private Activity top() {
        return screens.peek().controller.get();
    }

    /** Android's part: creates the activity the intent names on top of the current one. */
    private void launch(Intent intent, int requestCode) throws ClassNotFoundException {
        // The intent must name its component explicitly; the class is loaded by its name.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Screen below = screens.peek();
        if (below != null) {
            // The order follows Android: the one below pauses, the new one is created, started and
            // resumed, and then the one below stops.
            below.controller.pause();
        }
        screens.push(new Screen(Robolectric.buildActivity(type, intent).setup(), requestCode));
        if (below != null) {
            below.controller.stop();
        }
    }

    /** Android's part: ends a finished activity and hands its result to the one it uncovers. */
    private void end(Screen screen) {
        // Only the top activity is paused and stopped. One that finishes below the top is just
        // destroyed, and nothing is restarted for it.
        boolean wasTop = screen == screens.peek();
        screens.remove(screen);
        if (wasTop) {
            screen.controller.pause().stop();
        }
        screen.controller.destroy();
        Screen below = screens.peek();
        if (wasTop && below != null) {
            below.controller.restart();
            // A request code of -1 means no result is wanted. A code of 0 or more hands over the
            // result code and intent before the uncovered activity resumes.
            if (screen.requestCode >= 0) {
                ShadowActivity done = shadowOf(screen.controller.get());
                shadowOf(below.controller.get()).callOnActivityResult(screen.requestCode, done.getResultCode(), done.getResultIntent());
            }
            below.controller.resume();
        }
    }

    /** Runs the main looper and background work, starting and ending activities, until nothing changes. */
    private void settle() throws Exception {
        long end = System.currentTimeMillis() + BOUND_MS;
        long quietSince = System.currentTimeMillis();
        String seen = "";
        // Returns after QUIET_MS without change, or when BOUND_MS runs out, whichever comes first.
        // Reaching the bound is not an error.
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < QUIET_MS) {
            // Moves the looper clock 10 ms and sleeps 10 ms of real time, so background threads
            // can post back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
            // A host step gives null, which always counts as a change. Because seen is then null,
            // the next description counts as a change as well.
            String now = hostStep() ? null : describe();
            if (now == null || !now.equals(seen)) {
                seen = now;
                quietSince = System.currentTimeMillis();
            }
        }
    }

    /** Starts the next activity asked for, or ends a finished one; false when there was none. */
    private boolean hostStep() throws ClassNotFoundException {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null) {
            // The same start can also sit in the top activity's for-result queue. When
            // filterEquals matches, it is taken from there too, and its request code is kept.
            ShadowActivity.IntentForResult forResult = shadowOf(top()).peekNextStartedActivityForResult();
            boolean wantsResult = forResult != null && forResult.intent.filterEquals(next);
            if (wantsResult) {
                shadowOf(top()).getNextStartedActivityForResult();
            }
            launch(next, wantsResult ? forResult.requestCode : -1);
            return true;
        }
        // One change per step: the first finishing screen from the top is ended.
        for (Screen screen : screens) {
            if (screen.controller.get().isFinishing()) {
                end(screen);
                return true;
            }
        }
        return false;
    }

    /** The dialogs showing over the top activity. */
    private List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<Dialog>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            // Unwraps wrapper contexts to reach the owning activity. Dialogs of any other activity
            // are left out.
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (dialog.isShowing() && context == top()) {
                shown.add(dialog);
            }
        }
        return shown;
    }

    /** What is on screen: the activity, and each shown view with its text. */
    private String describe() {
        // A fingerprint compared between loops. Any change in the top activity, the view kinds or
        // the texts restarts the quiet time.
        StringBuilder out = new StringBuilder(top().getClass().getName());
        List<View> views = new ArrayList<View>();
        shown(top().getWindow().getDecorView(), views);
        for (Dialog dialog : dialogs()) {
            shown(dialog.getWindow().getDecorView(), views);
        }
        for (View view : views) {
            out.append('|').append(view.getClass().getSimpleName());
            if (view instanceof TextView) {
                out.append(':').append(((TextView) view).getText());
            }
        }
        return out.toString();
    }

    private static void shown(View view, List<View> into) {
        // A hidden or zero-sized view is skipped along with its whole subtree. Children follow
        // their parent in index order.
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        into.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    /**
     * Prints the texts shown in the window, each with its kind of view; an empty field shows its
     * hint. A text that a view drawn after it hides under an opaque background is left out.
     */
    private static void print(View root) {
        List<View> views = new ArrayList<View>();
        shown(root, views);
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            // Only views later in the list can cover this one; the list order is taken as drawing
            // order.
            if (view instanceof TextView && !covered(view, views.subList(i + 1, views.size()))) {
                TextView text = (TextView) view;
                // An empty field with a hint prints the hint in parentheses. An empty field
                // without one prints nothing.
                boolean hint = text.getText().length() == 0 && text.getHint() != null;
                CharSequence shown = hint ? "(" + text.getHint() + ")" : text.getText();
                if (shown.length() > 0) {
                    System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
                }
            }
        }
    }

    private static boolean covered(View view, List<View> drawnAfter) {
        Rect area = new Rect();
        // A view with no visible area counts as covered and is not printed.
        if (!view.getGlobalVisibleRect(area)) {
            return true;
        }
        Rect cover = new Rect();
        for (View other : drawnAfter) {
            // To cover a view, another view needs an opaque background whose visible rectangle
            // holds all of this view's area. Partial overlap does not count.
            if (other.getBackground() != null && other.getBackground().getOpacity() == PixelFormat.OPAQUE
                    && other.getGlobalVisibleRect(cover) && cover.contains(area)) {
                return true;
            }
        }
        return false;
    }

    /** Draws the window, and each dialog over a dimmed window, into target/screen.png. */
    private File draw() throws Exception {
        View window = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        window.draw(canvas);
        for (Dialog dialog : dialogs()) {
            View view = dialog.getWindow().getDecorView();
            // Translucent black dims everything drawn so far, earlier dialogs included.
            canvas.drawColor(0x99000000);
            canvas.save();
            // Centres the dialog in the window. A dialog larger than the window gets a negative
            // offset and is clipped.
            canvas.translate((window.getWidth() - view.getWidth()) / 2f, (window.getHeight() - view.getHeight()) / 2f);
            view.draw(canvas);
            canvas.restore();
        }
        // The path is relative to the working directory. The folder is created if missing, and an
        // earlier image is overwritten.
        File png = new File("target/screen.png").getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}
