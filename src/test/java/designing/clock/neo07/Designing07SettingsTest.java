/*
 * Drives the settings activity through its list view and dialogs while a BitmapSurface engine is
 * live. It then checks both the stored preference and the pixels the engine redraws. choose clicks
 * a list setting, picks the entry whose value matches and asserts the value was saved. The picture
 * test answers the picker's launch through the shadow activity, as the system would.
 */
package designing.clock.neo07;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** The settings screen, used as a person would while the wallpaper runs on a 1080x1920 display. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Designing07SettingsTest {
    private static Designing07Settings open() {
        Designing07Settings settings = Robolectric.setupActivity(Designing07Settings.class);
        // Runs whatever the activity posted to the main looper before the test starts clicking
        // rows.
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    private static void click(Designing07Settings settings, String key) {
        ListView list = settings.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are matched by preference key, so a key absent from the list is simply not
            // clicked.
            if (key.equals(((Preference) list.getItemAtPosition(i)).getKey())) {
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the setting's list and picks the entry with the value. */
    private static void choose(Designing07Settings settings, String key, String value) {
        click(settings, key);
        ListPreference preference = (ListPreference) settings.findPreference(key);
        ListView entries = ((AlertDialog) preference.getDialog()).getListView();
        // Clicks the row at the value's index in the entry values; the assertion below confirms
        // that this click saved the value.
        entries.performItemClick(null, preference.findIndexOfValue(value), 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(value, Designing07Test.preferences().getString(key, null));
    }

    @Test
    public void eachChoiceReachesTheRunningEngine() throws Exception {
        BitmapSurface surface = BitmapSurface.start();
        Designing07Settings settings = open();

        choose(settings, "key_range2", "4");
        // Background choice 4 shows the kabe04 drawable at a point clear of the dial, date and
        // battery areas.
        assertTrue(surface.shows(BitmapSurface.colourOf(R.drawable.kabe04), 1000, 1800));
        // Background 3 paints the colour chosen under key_range3 instead of a drawable, so the
        // green check below becomes possible.
        choose(settings, "key_range", "3");
        choose(settings, "key_range3", "#00FF00");
        assertTrue(surface.shows(Color.GREEN, 1000, 1800));

        choose(settings, "key_range4", "3");
        choose(settings, "key_range5", "1");
        choose(settings, "key_range6", "4");
        // Reads the count before the last choice to show that one preference change causes exactly
        // one redraw.
        int frames = surface.frames;
        choose(settings, "key_range7", "0");
        assertEquals(frames + 1, surface.frames);
        // Size 1 makes the dial 270 pixels across; the shift moves its centre 4 * 54 to the right.
        Rect dial = surface.bounds(BitmapSurface.colourOf(R.drawable.mojic));
        // Each check allows 8 pixels for the centre and 16 for the width. The vertical centre 135
        // is half the 270 dial, so the dial's top sits at row 0.
        assertEquals(351, dial.centerX(), 8);
        assertEquals(135, dial.centerY(), 8);
        assertEquals(259, dial.width(), 16);
    }

    @Test
    public void pickedPictureIsStoredAndBecomesTheBackground() throws Exception {
        BitmapSurface surface = BitmapSurface.start();
        Designing07Settings settings = open();
        // Background 1 makes the engine draw the stored picture, so the pick below shows up on the
        // surface.
        choose(settings, "key_range", "1");
        String key = settings.getString(R.string.key_image);
        ShadowActivity screen = shadowOf(settings);

        click(settings, key);
        Intent picker = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        // A cancelled result must not create the image preference at all.
        screen.receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertFalse(Designing07Test.preferences().contains(key));

        click(settings, key);
        Uri picture = Uri.parse(Designing07Test.picture(0xFF123456));
        // Answers the second picker launch with the URI of a freshly written one-colour PNG.
        screen.receiveResult(screen.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picture));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(picture.toString(), Designing07Test.preferences().getString(key, null));
        assertEquals(picture, RuntimeEnvironment.getApplication().getContentResolver()
                .getPersistedUriPermissions().get(0).getUri());
        assertTrue(surface.shows(0xFF123456, 1000, 1800));
    }
}
