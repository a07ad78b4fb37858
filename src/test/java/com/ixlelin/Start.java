package com.ixlelin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): runs the app in its host, Robolectric. Loads stubs/start-data.json into the
 * Firestore stand-in, starts SplashScreen, follows it to the screen it opens and saves that screen
 * as target/start.png. Left out of the test run by its name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Map<String, Map<String, Object>> docs = new Gson().fromJson(new FileReader("stubs/start-data.json"),
                new TypeToken<Map<String, Map<String, Object>>>(){}.getType());
        for (Map.Entry<String, Map<String, Object>> d : docs.entrySet()) {
            for (Map.Entry<String, Object> f : d.getValue().entrySet()) {
                // JSON numbers arrive as doubles; whole ones are stored as Firestore stores them.
                if (f.getValue() instanceof Double && (Double) f.getValue() % 1 == 0) f.setValue(((Double) f.getValue()).longValue());
            }
            TestSupport.doc(d.getKey()).set(d.getValue());
        }
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        TestSupport.idle();
        View root = screen.getWindow().getDecorView().getRootView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + screen.getClass().getSimpleName() + ": target/start.png");
    }
}
