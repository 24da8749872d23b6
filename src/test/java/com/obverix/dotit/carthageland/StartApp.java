/*
 * Runs the app's first screens for a look at them. It launches the home activity through
 * HomeActivityTest.launch(), prints every visible non-empty text and saves a PNG of the window
 * under target/. It then taps the Tunis park, waits until that park's text and slider pages have
 * loaded, and does the same again. Native graphics mode is what makes drawing on the Canvas
 * produce real pixels in the saved pictures.
 */
package com.obverix.dotit.carthageland;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, as the README runs it (mvn test -Dtest=StartApp): the stub server, then the
 * launcher activity. Prints the texts of the first screen and saves a picture of it, then does the
 * same for the Tunis park's home screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        AppCompatActivity activity = HomeActivityTest.launch();
        show(activity, "target/start.png");

        activity.findViewById(R.id.choice_tunis).performClick();
        // The Tunis views and data arrive after the tap, so the test waits for a non-empty first
        // text and at least one slider page before it prints anything.
        waitUntil(() -> activity.findViewById(R.id.first_text) != null
                && ((TextView) activity.findViewById(R.id.first_text)).getText().length() > 0
                && ((ViewPager) activity.findViewById(R.id.viewPageAndroid)).getAdapter().getCount() > 0);
        System.out.println("slider pictures: " + ((ViewPager) activity.findViewById(R.id.viewPageAndroid)).getAdapter().getCount());
        show(activity, "target/start-tunis.png");
    }

    private static void show(AppCompatActivity activity, String picture) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("---- " + activity.getClass().getSimpleName() + " ----");
        printTexts(root);
        // createBitmap throws IllegalArgumentException when the width or height is 0, so the decor
        // view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates target/ when it does not exist yet, so the FileOutputStream can open the file.
        new File(picture).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless, so Android ignores the quality argument of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + picture);
    }

    private static void printTexts(View view) {
        // A hidden or gone view skips its whole subtree, so texts inside invisible containers are
        // not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts extend TextView, so their texts are printed too; empty texts are
        // left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
