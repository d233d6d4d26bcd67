/*
 * Smoke test that finds the launch activity class through the package manager's launch intent, so
 * it checks whatever the manifest declares as launcher.
 */
package com.telsavan.batterysaver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.telsavan.batterysaver.App;
import com.telsavan.batterysaver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as the launcher does, checks the battery screen it shows and saves that screen as
 * target/start-screen.png. The picture has pixels only in Robolectric's NATIVE graphics mode, which
 * the README's start command chooses (-Dgraphics.mode=NATIVE).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherIntentShowsBatteryScreen() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // Identity comparison: App.get() must return the very instance Robolectric created as the
        // application.
        assertTrue(App.get() == app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Class.forName returns Class<?>, so the cast is unchecked; a non-Activity class fails
        // later in buildActivity.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        assertTrue(activity.getFragmentManager().findFragmentById(R.id.main_container) instanceof BatteryFragment);
        assertEquals(app.getString(R.string.navigation_item_title_battery),
                ((AppCompatActivity) activity).getSupportActionBar().getTitle().toString());
        ViewGroup drawerItems = (ViewGroup) activity.findViewById(R.id.navdrawer_items_list);
        // More than five drawer items are expected once the drawer is built.
        assertTrue(drawerItems.getChildCount() > 5);

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory; mkdirs creates target when it is missing,
        // and try-with-resources closes the stream even if compress throws.
        File png = new File("target", "start-screen.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
