/*
 * Launches the app as the launcher would, once the shared content server is running, and prints
 * what ends up on screen. The test resolves the launcher intent to a class, then advances the main
 * looper a second at a time until the splash records a start. It sets up the started activity the
 * same way. The helpers walk the view tree: find searches depth first by type, and visibleList
 * takes the largest ViewPager and its page at the current scroll. texts joins an item's visible
 * text.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import localserver.TestServer;
import testsupport.Wait;

/**
 * The start command (not part of the normal test run; run it by name):
 *
 *   mvn -B -q test -Dtest=StartApp [-Dserver.port=8080]
 *
 * Starts the local content server, then the program the way Android does: the manifest's
 * application, then the launcher activity from its launcher intent. It runs the main looper past
 * the splash countdown, follows the activity the splash starts, lets the start-up sync and the
 * first list calls finish, reports the screen (activity, toolbar title, tab titles, items in the
 * visible list) and writes a PNG of it to target/start-app.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * ensureStarted reuses a server already started in this JVM; the printed URL shows which
     * server the app talks to.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        System.out.println("content server: " + TestServer.ensureStarted().baseUrl());
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns the manifest's main launcher intent, or null when none
        // is declared, which would fail on the following lines.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        System.out.println("launcher intent: " + launcher);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcherClass = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(launcherClass, launcher).setup().get();
        System.out.println("started: " + splash.getClass().getName());

        // The splash counts down (10 s on a first run) on the main looper, then posts the start.
        Intent next = null;
        // At most 15 one-second steps, a margin over the countdown, ending as soon as a started
        // intent is seen.
        for (int i = 0; i < 15 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // getNextStartedActivity removes the intent it returns, so each check sees only new
            // starts.
            next = shadowOf(splash).getNextStartedActivity();
        }
        if (next == null) {
            throw new AssertionError("the splash started no activity");
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> nextClass = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        // Robolectric only records the start, so the activity is built here from the same intent.
        Activity main = Robolectric.buildActivity(nextClass, next).setup().get();

        // Network replies (the sync and the first list pages) arrive on Volley's threads.
        RecyclerView[] list = new RecyclerView[1];
        try {
            Wait.until(() -> {
                list[0] = visibleList(main);
                return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() > 1;
            }, 15000);
        } catch (AssertionError e) {
            System.out.println("(the visible list did not fill in 15 s)");
        }
        // Two more seconds of looper time let posted work and animations settle before reporting
        // and drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // list[0] may be null here; report then skips the list section.
        report(main, list[0]);
        File png = new File("target/start-app.png");
        writePng(main, png);
        System.out.println("screen written to " + png.getAbsolutePath());
    }

    /**
     * The title comes from the app's txtAppTitle view, falling back to the first Toolbar's title
     * and then to "(none)".
     */
    private static void report(Activity activity, RecyclerView list) {
        System.out.println("activity: " + activity.getClass().getName());
        Toolbar toolbar = find(activity.getWindow().getDecorView(), Toolbar.class);
        TextView title = activity.findViewById(com.digitalvideobusinesscardmakes.R.id.txtAppTitle);
        System.out.println("toolbar title: " + (title != null ? title.getText() : toolbar != null ? toolbar.getTitle() : "(none)"));
        TabLayout tabs = find(activity.getWindow().getDecorView(), TabLayout.class);
        // Tab names are joined with commas and the selected one is marked; without a tab layout no
        // tab line is printed.
        if (tabs != null) {
            StringBuilder names = new StringBuilder();
            for (int i = 0; i < tabs.getTabCount(); i++) {
                names.append(i == 0 ? "" : ", ").append(tabs.getTabAt(i).getText());
                if (tabs.getSelectedTabPosition() == i) {
                    names.append(" (selected)");
                }
            }
            System.out.println("tabs: " + names);
        }
        if (list != null && list.getAdapter() != null) {
            System.out.println("visible list: " + list.getAdapter().getItemCount() + " items, "
                    + list.getChildCount() + " laid out");
            // Only laid-out children are listed, so fewer items can be printed than the adapter
            // counts.
            for (int i = 0; i < list.getChildCount(); i++) {
                String text = texts(list.getChildAt(i));
                // An item with no visible text, such as a bare image, prints as "(image)".
                System.out.println("  item " + i + ": " + (text.isEmpty() ? "(image)" : text));
            }
        }
    }

    /** The RecyclerView of the current page of the main ViewPager. */
    private static RecyclerView visibleList(Activity activity) {
        // With largest set, a smaller pager found earlier in the tree does not win over the main
        // one.
        ViewPager pager = find(activity.getWindow().getDecorView(), ViewPager.class, true);
        if (pager == null) {
            return null;
        }
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // A page is current when its left edge minus the pager's scroll is 0. For example, at
            // 720 px per page with page 1 selected, both left and scrollX are 720.
            if (page.getLeft() - pager.getScrollX() == 0) {
                RecyclerView list = find(page, RecyclerView.class);
                // isShown also requires every ancestor to be visible, so lists hidden on that page
                // are skipped.
                if (list != null && list.isShown()) {
                    return list;
                }
            }
        }
        return null;
    }

    /**
     * Collects trimmed text depth first and joins non-empty parts with " | ". A TextView that is
     * not shown counts as empty, and a view that is neither a TextView nor a group gives "".
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return view.isShown() ? ((TextView) view).getText().toString().trim() : "";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String t = texts(group.getChildAt(i));
                if (!t.isEmpty()) {
                    out.append(out.length() == 0 ? "" : " | ").append(t);
                }
            }
        }
        return out.toString();
    }

    private static <T extends View> T find(View root, Class<T> type) {
        return find(root, type, false);
    }

    /** First view of the type, depth first; with largest, the one with the biggest area. */
    private static <T extends View> T find(View root, Class<T> type, boolean largest) {
        T best = null;
        if (type.isInstance(root)) {
            best = type.cast(root);
            if (!largest) {
                return best;
            }
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type, largest);
                // With largest false, the first match returns at once. With largest true, a child
                // replaces best only when its width times height is strictly greater, so ties keep
                // the earlier view. A 720x1000 root pager therefore beats a nested 720x300 one.
                if (found != null && (best == null || !largest
                        || found.getWidth() * found.getHeight() > best.getWidth() * best.getHeight())) {
                    best = found;
                    if (!largest) {
                        return best;
                    }
                }
            }
        }
        return best;
    }

    private static void writePng(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Taken from the display metrics; the configured 360dp by 640dp at xhdpi, a scale of 2,
        // gives 720x1280 pixels.
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // The view is measured and laid out at exactly the bitmap's size, so every part of it is
        // drawn into the image.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates target if needed; the PNG is overwritten on each run.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
