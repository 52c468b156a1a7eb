/*
 * Shows the wallpaper's preference screen from R.xml.settings and handles the one entry that is
 * not a plain value, the background picture. Clicking that entry opens the system document picker
 * for images. The chosen URI comes back through onActivityResult, which keeps a persistable read
 * grant and saves the URI string under the same key the entry uses.
 */
package designing.clock.neo07;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * The screen that the wallpaper picker opens. Every choice is stored in the default
 * SharedPreferences, where the running engine's listener picks it up.
 */
public class Designing07Settings extends PreferenceActivity {
    /**
     * Request code that ties the picker's result back to onActivityResult; results with any other
     * code are ignored there.
     */
    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        findPreference(getString(R.string.key_image)).setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("image/*");
                        startActivityForResult(intent, PICK_IMAGE);
                        // Returning true tells the preference framework the click has been handled
                        // here.
                        return true;
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request or an empty result leaves the stored picture as it
        // was.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null) {
            return;
        }
        Uri imageUri = data.getData();
        // The service reopens the picture later, so the read grant must outlive this activity.
        getContentResolver().takePersistableUriPermission(imageUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION);
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString(getString(R.string.key_image), imageUri.toString()).apply();
    }
}
