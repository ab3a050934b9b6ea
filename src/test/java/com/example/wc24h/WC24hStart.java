package com.example.wc24h;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric hosts the app as a device would. It puts stubs/Server.xml into the
 * device's WC24h folder, launches MainActivity, lets its sends reach the clock (start the stand-in
 * clock first, see README) and writes the screen to target/wc24h-screen.png.
 * Run it with: mvn test -Dtest=WC24hStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WC24hStart {
    @Test
    public void start() throws Exception {
        File folder = Environment.getExternalStoragePublicDirectory("WC24h");
        folder.mkdirs();
        // Replacing any existing file, so settings from earlier runs don't affect the launch.
        Files.copy(new File("stubs/Server.xml").toPath(), new File(folder, MainActivity.ServerXmlFile).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        WC24hServer settings = new WC24hServer();
        assertEquals(1, WC24hServer.loadServer(settings, folder, MainActivity.ServerXmlFile));
        // Confirms the copied settings send to 127.0.0.1.
        assertEquals("127.0.0.1", settings.ipaddress);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without this the queued launch sends might not have run when the test ends.
        MainActivityTest.settle();

        // After setup the decor view has been laid out, so its width and height are nonzero.
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // The native graphics mode set on the class lets the drawing produce real pixels.
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/wc24h-screen.png")) {
            // Quality 100 is ignored for lossless PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
