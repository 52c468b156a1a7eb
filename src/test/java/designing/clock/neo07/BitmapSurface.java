/*
 * Stands in for the window surface of a live wallpaper under Robolectric, so tests can read back
 * what the engine drew. start() builds the service and engine, sizes a bitmap to the display and
 * plants this holder in the engine. From then on every lockCanvas draws into that one bitmap and
 * every post increments frames. The checks read pixels back: colourOf samples a drawable's centre,
 * shows compares one pixel loosely, and bounds finds exact matches.
 */
package designing.clock.neo07;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.WindowManager;

import com.android.internal.view.BaseSurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * The host's part that Robolectric does not play: it starts the service, takes the engine from
 * onCreateEngine() and gives that engine a surface that draws into a display-sized bitmap.
 */
class BitmapSurface extends BaseSurfaceHolder {
    final Bitmap bitmap;
    Designing07.LiveWallpaperEngine engine;
    /**
     * Count of posted frames; tests compare it before and after an event to tell whether, and how
     * often, the engine redrew.
     */
    int frames;

    BitmapSurface(int width, int height) {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /** Starts the wallpaper as the system does and attaches a surface once the engine exists. */
    static BitmapSurface start() throws ReflectiveOperationException {
        Designing07 service = Robolectric.setupService(Designing07.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        Point size = new Point();
        service.getSystemService(WindowManager.class).getDefaultDisplay().getSize(size);
        BitmapSurface surface = new BitmapSurface(size.x, size.y);
        surface.engine = (Designing07.LiveWallpaperEngine) engine;
        // The framework field is private, so reflection swaps this surface in for the engine's own
        // holder.
        Field holder = WallpaperService.Engine.class.getDeclaredField("mSurfaceHolder");
        holder.setAccessible(true);
        holder.set(engine, surface);
        return surface;
    }

    /** The colour at the middle of a drawable, as the engine decodes it. */
    static int colourOf(int drawable) {
        Bitmap art = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable);
        return art.getPixel(art.getWidth() / 2, art.getHeight() / 2);
    }

    /** Whether the pixel at x, y is within a small margin of the colour. */
    boolean shows(int colour, int x, int y) {
        int pixel = bitmap.getPixel(x, y);
        // Alpha is ignored and each channel may differ by at most 23. Pixel (100, 200, 50) matches
        // colour (110, 190, 70) because the gaps are 10, 10 and 20.
        return Math.abs(Color.red(pixel) - Color.red(colour)) < 24
                && Math.abs(Color.green(pixel) - Color.green(colour)) < 24
                && Math.abs(Color.blue(pixel) - Color.blue(colour)) < 24;
    }

    /** The smallest rectangle that holds every pixel of the colour, empty when none shows. */
    Rect bounds(int colour) {
        int width = bitmap.getWidth();
        int[] pixels = new int[width * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, bitmap.getHeight());
        // Starts inverted, with left past the last column and right at -1, so any match pulls it
        // into shape and no match leaves an empty rectangle.
        Rect found = new Rect(width, pixels.length, -1, -1);
        for (int i = 0; i < pixels.length; i++) {
            // Exact equality, unlike shows. Edges are inclusive pixel indices, so matches spanning
            // x 10 to 19 give right 19 and width 9, one less than the span.
            if (pixels[i] == colour) {
                found.set(Math.min(found.left, i % width), Math.min(found.top, i / width),
                        Math.max(found.right, i % width), Math.max(found.bottom, i / width));
            }
        }
        return found;
    }

    @Override
    public Canvas lockCanvas() {
        // A fresh canvas over the same bitmap, so each frame paints over the previous one without
        // clearing it.
        return new Canvas(bitmap);
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
        frames++;
    }

    @Override
    public boolean onAllowLockCanvas() {
        return true;
    }

    @Override
    public void onUpdateSurface() {
    }

    @Override
    public void onRelayoutContainer() {
    }

    @Override
    public boolean isCreating() {
        return false;
    }

    @Override
    public void setKeepScreenOn(boolean screenOn) {
    }
}
