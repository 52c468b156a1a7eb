/*
 * Produces two screenshots rather than checking anything: a wallpaper frame showing 87 percent
 * battery, and the settings screen. The engine is started through BitmapSurface, and the broadcast
 * is delivered by idling the main looper. Turning visibility on then draws into the surface
 * bitmap, which is saved. The settings activity's decor view is drawn into a bitmap of its own and
 * saved the same way.
 */
package designing.clock.neo07;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the wallpaper as the system would, on a 1080x1920 display, and saves what it shows:
 * target/wallpaper.png and target/settings.png. Run it with: mvn -q test -Dtest=StartWallpaper
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartWallpaper {
    @Test
    public void start() throws Exception {
        BitmapSurface surface = BitmapSurface.start();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 87).putExtra("scale", 100));
        shadowOf(Looper.getMainLooper()).idle();
        // Making the engine visible draws a frame into the surface bitmap before it is saved.
        surface.engine.onVisibilityChanged(true);
        save(surface.bitmap, "target/wallpaper.png");

        Designing07Settings settings = Robolectric.setupActivity(Designing07Settings.class);
        shadowOf(Looper.getMainLooper()).idle();
        View screen = settings.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        save(shot, "target/settings.png");
        // Hidden again so the engine's frame loop stops at the end of the run.
        surface.engine.onVisibilityChanged(false);
    }

    private static void save(Bitmap bitmap, String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Paths are relative to the working directory, which under Maven is the project root.
        System.out.println("wrote " + path);
    }
}
