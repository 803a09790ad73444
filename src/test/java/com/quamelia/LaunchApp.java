/*
 * Prints the home menu after launch: for each row its title, the badge text or none, and a
 * description of the icon. Before describing a row it waits until the icon is hidden or its
 * drawable is no longer exactly BitmapDrawable, the placeholder class. If the wait times out, the
 * placeholder is described as it is.
 */
package com.quamelia;

import static com.quamelia.HomeActivityTest.launch;
import static com.quamelia.HomeActivityTest.list;
import static com.quamelia.HomeActivityTest.row;
import static com.quamelia.HomeActivityTest.text;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command under Robolectric, the host here (see README): starts the launcher activity that the
 * manifest names, waits until the menu has loaded, and prints each row as the list shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void start() throws Exception {
        Activity home = launch(new Intent());
        System.out.println("== " + ((HomeActivity) home).getSupportActionBar().getTitle());
        for (int i = 0; i < list(home).getAdapter().getCount(); i++) {
            View row = row(home, i);
            ImageView icon = row.findViewById(R.id.ivItem);
            try {
                TestPortal.idleUntil(() -> icon.getVisibility() != View.VISIBLE || icon.getDrawable().getClass() != BitmapDrawable.class);
            } catch (AssertionError stillLoading) {
                // the placeholder stays
            }
            View badge = row.findViewById(R.id.tvCount);
            System.out.println(text(row, R.id.tvTitle) + " | badge: " + (badge.getVisibility() == View.VISIBLE ? text(row, R.id.tvCount) : "none")
                    + " | icon: " + describe(icon));
        }
    }

    /**
     * A hidden icon prints none. A visible one prints its bitmap size and the ARGB of pixel (1,1)
     * in hex, such as 48x48 #ffff0000 for opaque red, with a placeholder prefix when the drawable
     * is exactly BitmapDrawable. The cast needs a BitmapDrawable or a subclass of it.
     */
    private static String describe(ImageView icon) {
        if (icon.getVisibility() != View.VISIBLE) {
            return "none";
        }
        Bitmap bitmap = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        String shown = icon.getDrawable().getClass() == BitmapDrawable.class ? "placeholder " : "";
        return shown + bitmap.getWidth() + "x" + bitmap.getHeight() + " #" + Integer.toHexString(bitmap.getPixel(1, 1));
    }
}
