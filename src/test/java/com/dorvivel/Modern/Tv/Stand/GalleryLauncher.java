/*
 * Builds the launcher intent for the screen class named by the screen system property (default
 * Gallery114741_Content) in this package, adds index_position when the index property is set, and
 * runs it through Robolectric's setup. After letting the main looper and Glide's threads work, it
 * prints the toolbar title, the page position and count, the current page's photo title, its
 * caption or (hidden), and the options menu titles. Finally it draws the decor view into a bitmap
 * and writes it as a PNG under target, named after the screen.
 */
package com.dorvivel.Modern.Tv.Stand;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts one gallery screen as the launcher does, with Robolectric as the host, and shows what it
 * displays: the README's start command. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GalleryLauncher {
    @Test
    public void launch() throws Exception {
        String screen = System.getProperty("screen", "Gallery114741_Content");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), getClass().getPackage().getName() + "." + screen);
        if (System.getProperty("index") != null) {
            // Integer.parseInt throws NumberFormatException when the index property is not a whole
            // number, so the run fails before the screen starts.
            intent.putExtra("index_position", Integer.parseInt(System.getProperty("index")));
        }
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();

        // Glide decodes on its own threads.
        for (int i = 0; i < 100; i++) {
            // 100 rounds of idling with 20 ms sleeps give about two seconds of waiting for decoded
            // photos to be posted back to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        PhotoViewPager pager = activity.findViewById(R.id.pager);
        // instantiateItem for the current position returns the fragment the adapter already holds
        // there, so the live page's view is read and no new page is built.
        View page = ((Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, pager.getCurrentItem())).getView();
        TextView caption = page.findViewById(R.id.caption);
        System.out.println("Title:   " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        // Adds one to the zero-based item: item 0 of a two-photo gallery prints 1 of 2.
        System.out.println("Page:    " + (pager.getCurrentItem() + 1) + " of " + pager.getAdapter().getCount());
        System.out.println("Photo:   " + ((TextView) page.findViewById(R.id.title)).getText());
        System.out.println("Caption: " + (caption.getVisibility() == View.VISIBLE ? caption.getText() : "(hidden)"));
        Menu menu = shadowOf(activity).getOptionsMenu();
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            items.append(i == 0 ? "" : ", ").append(menu.getItem(i).getTitle());
        }
        System.out.println("Menu:    " + items);

        View root = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File png = new File("target", screen + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
