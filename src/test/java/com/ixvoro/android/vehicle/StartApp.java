/*
 * Launches the app, follows to the first screen it opens, and waits until layout gives the decor
 * view a width. It then prints that screen's class and the texts it shows, and draws the decor
 * view into an ARGB bitmap saved as target/screen.png. NATIVE graphics mode makes Robolectric draw
 * real pixels.
 */
package com.ixvoro.android.vehicle;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start: the app's launcher under Robolectric against the stand-in server. Prints the
 * texts on the screen it reaches (the SDK login for a new user) and saves a picture of it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("stand-in server: " + server.url());
        Activity screen = follow(launch());
        View root = screen.getWindow().getDecorView();
        // createBitmap needs a width and height above zero, so the drawing waits for layout.
        waitUntil("layout", () -> root.getWidth() > 0);
        System.out.println("screen: " + screen.getClass().getSimpleName());
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }

    /**
     * Hidden views are skipped together with their children. Each shown TextView, EditText
     * included, prints its text, or its hint in parentheses when the text is empty; groups are
     * walked child by child in order.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
            System.out.println("  " + shown);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
