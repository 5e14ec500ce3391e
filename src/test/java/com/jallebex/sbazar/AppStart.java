/*
 * Renders the first screen the app reaches from the splash into target/start.png. NATIVE graphics
 * and the fixed 360 by 640 dp screen make the drawing real pixels at a known size. The test waits
 * for the splash's start intent, builds that activity with it, and draws its window into a bitmap.
 */
package com.jallebex.sbazar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

// The start: launches the app as Android's launcher would, lets the splash route and saves the screen it reaches
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        start(SplashActivity.class);
        Intent[] started = new Intent[1];
        // started skips permission requests, so this holds the first real screen the splash routes
        // to.
        waitFor(() -> (started[0] = started()) != null);
        Intent intent = started[0];
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        View view = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + screen.getClass().getSimpleName() + ", its screen is in target/start.png");
    }
}
