package com.mirotia.aermatic;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirotia.aermatic.activities.ScreenTestSupport;
import com.mirotia.aermatic.activities.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the program: the backend stand-in, then the launcher activity under Robolectric, and
 * shows the screen it reaches: its name and visible texts on stdout and a picture in
 * target/app-run.png. Not a test (surefire skips the name); run it with
 * mvn -q test -Dtest=AppRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRun {

    @Rule
    public final TestBackend backend = new TestBackend();

    @Test
    public void run() throws Exception {
        // Shows the screen SplashActivity opens rather than the splash itself; next fails if the
        // splash started nothing.
        Activity screen = ScreenTestSupport.next(Robolectric.buildActivity(SplashActivity.class).setup().get());
        System.out.println("Screen: " + screen.getClass().getName());
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        // The window is laid out at 360 x 640 dp at xhdpi (2x), so about 720 x 1280 px.
        // createBitmap throws on a zero side, so this needs the layout that setup did.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The picture has real pixels only because the class runs in NATIVE graphics mode.
        root.draw(new Canvas(picture));
        File file = new File("target/app-run.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is hidden, so a hidden view's whole
        // subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        // Buttons and EditTexts are TextViews too; empty ones print nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
