/*
 * Builds MainActivity from a launcher intent and makes it visible, so its window gets a measured
 * size. It draws the window's decor view into an ARGB bitmap and writes that as a PNG file. It
 * then walks the view tree and prints every shown TextView's text. Native graphics mode makes the
 * drawing produce real pixels.
 */
package com.eldezo.testiq;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.UnpaidBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app as its launcher does, under Robolectric: MainActivity, with the store's billing
 * stand-in bound. Saves the home screen as target/home-screen.png and prints its texts. Not a
 * test: run it with mvn -B test -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Store.serveBilling(new UnpaidBillingService());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // visible() attaches the window so the decor view has a width and height; createBitmap
        // throws on a zero size.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().visible().get();
        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // FileOutputStream throws if the target directory does not exist. The try block closes the
        // stream even if compress fails.
        try (OutputStream out = new FileOutputStream("target/home-screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen saved as target/home-screen.png; it shows:");
        printTexts(screen);
    }

    private static void printTexts(View view) {
        // A shown TextView, including subclasses such as Button, is printed and not descended
        // into. A hidden TextView is skipped. Only ViewGroups are recursed.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
