/*
 * Checks the wallpaper engine end to end on a BitmapSurface: what the first frame contains, how
 * battery broadcasts and preference edits trigger frames, when the frame loop runs, and the
 * logging helpers. Each test starts a fresh service and writes settings straight into the default
 * SharedPreferences with commit. It then reads the engine's output back as pixels at fixed display
 * coordinates taken from the layout in the class comment. Helpers write a test picture file and
 * sample points along a hand.
 */
package designing.clock.neo07;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

/**
 * The engine's jobs on a 1080x1920 display. With the default size 2 and shift (0, 2), the dial
 * is centred at (270, 462), the date digits are 216 pixels square from x 540 and y 192, and the
 * battery row is 108 pixels tall at y 624.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Designing07Test {
    /**
     * The same default preferences that the settings screen writes and the engine reads;
     * Designing07SettingsTest uses this too.
     */
    static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Whether the hand's colour shows 150 pixels from the dial centre near the given angle. */
    private static boolean handNear(BitmapSurface surface, int colour, double degrees) {
        // Tries 21 angles, 10 degrees either side, so a hand drawn slightly off the exact angle
        // still counts.
        for (int d = -10; d <= 10; d++) {
            double angle = Math.toRadians(degrees + d);
            // Angle 0 points straight up and grows clockwise. At 90 degrees the sample is (270 +
            // 150, 462 - 0) = (420, 462).
            if (surface.shows(colour, 270 + (int) (150 * Math.sin(angle)), 462 - (int) (150 * Math.cos(angle)))) {
                return true;
            }
        }
        return false;
    }

    /** Writes a picture of one colour as the user's image would be, and returns its URI. */
    static String picture(int colour) throws Exception {
        // A 9x16 bitmap filled with one colour, so any pixel the engine draws from it, scaled or
        // not, has that colour.
        Bitmap chosen = Bitmap.createBitmap(9, 16, Bitmap.Config.ARGB_8888);
        chosen.eraseColor(colour);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            chosen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returned as a string, the same form in which the settings screen stores a picked URI.
        return "file://" + file;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startLoadsEverySettingWithItsDefault() throws Exception {
        BitmapSurface surface = BitmapSurface.start();
        // The engine registers for battery changes as soon as start() returns, before any frame is
        // drawn.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.intentFilter.hasAction(Intent.ACTION_BATTERY_CHANGED)));
        // A direct draw is needed, since start() alone posts no frame; the battery test sees only
        // one frame after its broadcast.
        surface.engine.drawFrame();
        assertTrue(surface.shows(BitmapSurface.colourOf(R.drawable.kabe01), 1000, 1800));
        Rect dial = surface.bounds(BitmapSurface.colourOf(R.drawable.mojia));
        assertEquals(270, dial.centerX(), 8);
        assertEquals(462, dial.centerY(), 8);
        // The size-2 dial is about 518 pixels wide, twice the 259 measured for size 1 in the
        // settings test.
        assertEquals(518, dial.width(), 16);

        int frames = surface.frames;
        // commit writes synchronously and the engine's listener redraws without any looper idle,
        // so the count rises by exactly one.
        preferences().edit().putString("key_range", "3").commit();
        assertEquals(frames + 1, surface.frames);
        assertTrue(surface.shows(Color.BLACK, 1000, 1800));
    }

    @Test
    public void frameDrawsDialHandsDateAndBattery() throws Exception {
        BitmapSurface surface = BitmapSurface.start();
        // Showing and then hiding draws at least one frame and stops the loop, leaving a still
        // image to inspect.
        surface.engine.onVisibilityChanged(true);
        surface.engine.onVisibilityChanged(false);
        Calendar now = Calendar.getInstance();

        assertTrue(surface.shows(BitmapSurface.colourOf(R.drawable.marua), 270, 462));
        // The hour hand moves half a degree per minute past twelve: 3:40 gives (3 * 60 + 40) / 2 =
        // 110 degrees.
        int hour = (now.get(Calendar.HOUR) * 60 + now.get(Calendar.MINUTE)) / 2;
        assertTrue(handNear(surface, BitmapSurface.colourOf(R.drawable.tana), hour));
        // The opposite direction must be clear, which rules out a hand drawn pointing the other
        // way.
        assertFalse(handNear(surface, BitmapSurface.colourOf(R.drawable.tana), hour + 180));
        assertTrue(handNear(surface, BitmapSurface.colourOf(R.drawable.tyoua), now.get(Calendar.MINUTE) * 6));
        assertTrue(handNear(surface, BitmapSurface.colourOf(R.drawable.byoua), now.get(Calendar.SECOND) * 6));

        int[] digits = {R.drawable.suujia00, R.drawable.suujia01, R.drawable.suujia02, R.drawable.suujia03,
                R.drawable.suujia04, R.drawable.suujia05, R.drawable.suujia06, R.drawable.suujia07,
                R.drawable.suujia08, R.drawable.suujia09};
        int month = now.get(Calendar.MONTH) + 1, day = now.get(Calendar.DAY_OF_MONTH);
        // Digit centres are 540 + 216 / 2 = 648 and 648 + 216 = 864. Calendar.MONTH starts at 0,
        // so July is 6 + 1 = 7 and shows digits 0 and 7.
        assertTrue(surface.shows(BitmapSurface.colourOf(digits[month / 10]), 648, 300));
        assertTrue(surface.shows(BitmapSurface.colourOf(digits[month % 10]), 864, 300));
        assertTrue(surface.shows(BitmapSurface.colourOf(R.drawable.houra), 1026, 300));
        assertTrue(surface.shows(BitmapSurface.colourOf(digits[day / 10]), 648, 516));
        assertTrue(surface.shows(BitmapSurface.colourOf(digits[day % 10]), 864, 516));
        assertTrue(surface.shows(BitmapSurface.colourOf(R.drawable.mina), 1026, 516));

        // The battery row centre is 624 + 108 / 2 = 678. Three 108-wide digits at x 702, 810 and
        // 918 sit between the dena and paa images. With no broadcast yet, all three show the zero
        // digit suujia200.
        assertTrue(surface.shows(BitmapSurface.colourOf(R.drawable.dena), 594, 678));
        for (int x = 702; x <= 918; x += 108) {
            assertTrue(surface.shows(BitmapSurface.colourOf(R.drawable.suujia200), x, 678));
        }
        assertTrue(surface.shows(BitmapSurface.colourOf(R.drawable.paa), 1026, 678));
    }

    @Test
    public void batteryBroadcastShowsLevelTimesHundredOverScaleUntilDestroyed() throws Exception {
        BitmapSurface surface = BitmapSurface.start();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 90).putExtra("scale", 200));
        idle();
        assertEquals(1, surface.frames);
        // 90 * 100 / 200 = 45, drawn as three places 0, 4, 5 with the suujia200, suujia204 and
        // suujia205 images.
        assertTrue(surface.shows(BitmapSurface.colourOf(R.drawable.suujia200), 702, 678));
        assertTrue(surface.shows(BitmapSurface.colourOf(R.drawable.suujia204), 810, 678));
        assertTrue(surface.shows(BitmapSurface.colourOf(R.drawable.suujia205), 918, 678));

        // After onDestroy a further broadcast must not draw, so the frame count stays at 1.
        surface.engine.onDestroy();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 10).putExtra("scale", 100));
        idle();
        assertEquals(1, surface.frames);
    }

    @Test
    public void pictureBackgroundFallsBackToKabe000() throws Exception {
        // Set before start, so the engine already has the picture background when it first draws.
        preferences().edit().putString("key_range", "1").commit();
        BitmapSurface surface = BitmapSurface.start();
        surface.engine.drawFrame();
        // No image key is stored yet, so the kabe000 fallback drawable is shown.
        assertTrue(surface.shows(BitmapSurface.colourOf(R.drawable.kabe000), 1000, 1800));

        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        String key = RuntimeEnvironment.getApplication().getString(R.string.key_image);
        // A URI to a file that was never written keeps the fallback rather than breaking the draw.
        preferences().edit().putString(key, "file://" + new File(cache, "missing.png")).commit();
        assertTrue(surface.shows(BitmapSurface.colourOf(R.drawable.kabe000), 1000, 1800));

        preferences().edit().putString(key, picture(0xFF123456)).commit();
        assertTrue(surface.shows(0xFF123456, 1000, 1800));
    }

    @Test
    public void secondThemeSwapsDialAndDigits() throws Exception {
        // Theme 2 is set before start, so the first battery frame already uses the b images.
        preferences().edit().putString("key_range4", "2").commit();
        BitmapSurface surface = BitmapSurface.start();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 100).putExtra("scale", 100));
        idle();
        assertTrue(surface.bounds(BitmapSurface.colourOf(R.drawable.mojib)).width() > 500);
        assertTrue(surface.shows(BitmapSurface.colourOf(R.drawable.denb), 594, 678));
        // 100 * 100 / 100 = 100, so the hundreds place shows the digit 1 image of the second
        // theme.
        assertTrue(surface.shows(BitmapSurface.colourOf(R.drawable.suujib201), 702, 678));
        assertTrue(surface.shows(BitmapSurface.colourOf(R.drawable.suujibpaa), 1026, 678));
    }

    @Test
    public void frameLoopRunsOnlyWhileVisibleAndSurfaceLives() throws Exception {
        BitmapSurface surface = BitmapSurface.start();
        surface.engine.onVisibilityChanged(true);
        // More than 10 frames in 20 ms of looper time means frames are spaced under 2 ms apart
        // while visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertTrue(surface.frames > 10);

        surface.engine.onVisibilityChanged(false);
        int frames = surface.frames;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals(frames, surface.frames);

        surface.engine.onVisibilityChanged(true);
        surface.engine.onSurfaceDestroyed(surface);
        frames = surface.frames;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // Allows one frame that was already queued before the surface went away, but no continuing
        // loop.
        assertTrue(surface.frames <= frames + 1);
    }

    @Test
    public void scrollLogsOffsetsAndRedraws() throws Exception {
        BitmapSurface surface = BitmapSurface.start();
        // A single offset change redraws once and logs its values under that method's tag.
        surface.engine.onOffsetsChanged(0.5f, 0f, 0.25f, 0f, -270, 0);
        assertEquals(1, surface.frames);
        assertTrue(ShadowLog.getLogsForTag("WallpaperEngineonOffsetsChanged").get(0).msg
                .contains("xOffset: 0.5 yOffset: 0.0 xOffsetStep: 0.25"));
    }

    @Test
    public void utilsLogUnderOneTag() {
        Throwable cause = new IllegalStateException();
        Utils.log_debug("d");
        Utils.log_warn("w");
        Utils.log_error("e");
        Utils.log_error("t", cause);
        // All four helpers share one tag, and the last call keeps the throwable it was given.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LiveWallpaperClock");
        assertEquals(4, logs.size());
        assertEquals(Log.DEBUG, logs.get(0).type);
        assertEquals(Log.WARN, logs.get(1).type);
        assertEquals(Log.ERROR, logs.get(2).type);
        assertEquals(cause, logs.get(3).throwable);
    }
}
