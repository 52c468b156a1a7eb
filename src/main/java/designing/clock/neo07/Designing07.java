/*
 * Runs an Android live wallpaper that draws an analog clock over a chosen background, with the
 * month, the day and the battery percentage shown as digit bitmaps. Each engine's constructor
 * measures the display and derives every size from it. It then registers a battery receiver and a
 * preference listener, and replays each preference key so the settings and bitmaps load at once.
 * The preference listener, the battery receiver, offset changes and a self-reposting Runnable all
 * end in drawFrame, which reads the shared fields and paints the whole scene. While the engine is
 * visible, drawFrame keeps one pending frame on the service-wide Handler.
 */
package designing.clock.neo07;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

/**
 * Wallpaper service whose only job is to hand out clock engines; all drawing state lives in each
 * engine.
 */
public class Designing07 extends WallpaperService {
    /**
     * Built with no Looper argument, so it posts to the thread that creates the service. Every
     * engine's frame Runnable runs there, on the same thread as the preference and broadcast
     * callbacks that also call drawFrame.
     */
    private final Handler mHandler = new Handler();

    @Override
    public Engine onCreateEngine() {
        // Each request builds a fresh engine, and each engine registers its own receiver and
        // listener in its constructor.
        return new LiveWallpaperEngine(getResources());
    }

    class LiveWallpaperEngine extends Engine implements
            SharedPreferences.OnSharedPreferenceChangeListener {
        private static final String TAG = "WallpaperEngine";
        /**
         * Frame tick: it takes a fresh time snapshot before drawing. drawFrame reposts this same
         * Runnable, so one call keeps the loop running until visibility is lost.
         */
        private final Runnable runLiveWallPaper = new Runnable() {
            public void run() {
                // A single Calendar snapshot per frame keeps the three hands and the date digits
                // in step with each other.
                currentTime = Calendar.getInstance();
                drawFrame();
            }
        };
        /**
         * Battery charge as an integer percentage, split into hundreds, tens and units digits in
         * drawFrame. It stays 0 until the first battery broadcast arrives.
         */
        private int battery;
        private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
            // Kept as receiver fields rather than locals, so an intent with another action would
            // reuse the last level and scale seen.
            int level, scale;
            public void onReceive(Context context, Intent intent) {

                if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                    level = intent.getIntExtra("level", 0); // バッテリーの残量を取得する
                    scale = intent.getIntExtra("scale", 0); // バッテリー残量の最大値を取得する
                }
                // Integer arithmetic truncates. For example, level 45 of scale 50 gives 4500 / 50
                // = 90, and level 2 of scale 3 gives 200 / 3 = 66.
                battery = level * 100 / scale;
                // Redraws at once, so a new percentage shows without waiting for the next tick.
                drawFrame();
            }
        };

        private float mXOffset;
        private float mXOffsetStep;

        /**
         * Dial, three hands and centre overlay, all taken from the set chosen by range4. drawFrame
         * sizes each one with setBounds on every frame.
         */
        private Drawable mmoji;
        private Drawable mHourHand;
        private Drawable mMinuteHand;
        private Drawable mSecondHand;
        private Drawable mmaru;

        /**
         * User-chosen background used when range is 1. drawFrame replaces it with its screen-sized
         * scaled copy.
         */
        private Bitmap image;
        /**
         * Decoded once when the engine is built, so a fallback exists before any preference is
         * read.
         */
        private Bitmap fallbackImage = BitmapFactory.decodeResource(getResources(),
                R.drawable.kabe000);
        /**
         * Built-in background chosen by range2, used when range is 2.
         */
        private Bitmap bundledImage;
        /**
         * Both arrays are indexed by digit value 0 to 9, and each slot is replaced by its scaled
         * copy after its first draw.
         */
        private Bitmap[] dateDigits = new Bitmap[10];
        private Bitmap[] batteryDigits = new Bitmap[10];
        /**
         * Extra glyphs from the same set as the digits. hour and min sit after the month row and
         * the day row, den before the battery digits and paa after them.
         */
        private Bitmap hour;
        private Bitmap min;
        private Bitmap den;
        private Bitmap paa;

        /**
         * Preference values. range picks the background mode (1 image, 2 bundled, 3 solid colour)
         * and range3 holds the colour string. range5 multiplies every layout size, and range6 and
         * range7 shift the clock in steps of drow_32w and drow_48h.
         */
        private int range, range2;
        private String range3;
        private int range4, range5, range6, range7;

        private int dp_w, dp_h;
        /**
         * Fractions of the screen width, plus one of the height. With a 1080 x 1920 display:
         * drow_32 = 54, drow_64 = 108, drow_128 = 216, drow_160 = 270, drow_320 = 540, drow_32w =
         * 54 and drow_48h = 96.
         */
        private int drow_32, drow_64, drow_128, drow_160, drow_320, drow_32w, drow_48h;
        /**
         * Delay in milliseconds between frames. At 1 the next frame is queued almost at once, so
         * the scene is redrawn continuously while visible.
         */
        private int delayTime;

        private Calendar currentTime;

        /**
         * Set by onVisibilityChanged and cleared by onSurfaceDestroyed. drawFrame reposts the next
         * frame only while this is true.
         */
        private boolean visible;

        public LiveWallpaperEngine(Resources resources) {
            super();
            // getSystemService and the receiver and listener calls below resolve to the enclosing
            // service, since this is an inner class.
            WindowManager wm = (WindowManager) getSystemService(
                    Context.WINDOW_SERVICE);
            Display dp = wm.getDefaultDisplay();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
                // Display.getSize is not available before API 13
                dp_w = dp.getWidth();
                dp_h = dp.getHeight();
            } else {
                Point size = new Point();
                dp.getSize(size);
                dp_w = size.x;
                dp_h = size.y;
            }
            // Every layout measure is taken from the width or height here. Rotating the screen
            // does not change them, because they are only computed once per engine.
            drow_32 = dp_w / 20;
            drow_64 = dp_w / 10;
            drow_128 = dp_w / 5;
            drow_160 = dp_w / 4;
            drow_320 = dp_w / 2;
            drow_32w = dp_w / 20;
            drow_48h = dp_h / 20;
            delayTime = 1;
            // Set before the preference replay below, because each replayed call ends in
            // drawFrame, which reads the time whenever a canvas is available.
            currentTime = Calendar.getInstance();

            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            // Battery changes are a sticky broadcast, so the receiver gets the current level soon
            // after registering rather than only at the next change.
            registerReceiver(mBroadcastReceiver, filter);

            SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(
                    getApplicationContext());
            setting.registerOnSharedPreferenceChangeListener(this);

            // The seven replayed calls load every setting in key order, and each one also reloads
            // backgrounds and the glyph set and draws. While range2 and range4 are still 0, the
            // first calls load nothing for them. The bundled background loads from the key_range2
            // call onward, and the glyph set from the key_range4 call onward.
            onSharedPreferenceChanged(setting, "key_range");
            onSharedPreferenceChanged(setting, "key_range2");
            onSharedPreferenceChanged(setting, "key_range3");
            onSharedPreferenceChanged(setting, "key_range4");
            onSharedPreferenceChanged(setting, "key_range5");
            onSharedPreferenceChanged(setting, "key_range6");
            onSharedPreferenceChanged(setting, "key_range7");
        }

        /**
         * Returns the stored image URI string, or null when none has been saved under that key.
         */
        private String getImageUriString() {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            return sharedPreferences.getString(getApplicationContext().getString(R.string.key_image), null);
        }

        /**
         * Throws FileNotFoundException when the resolver cannot open the URI. Returns null when
         * the data cannot be decoded as an image. The stream is closed once it is decoded.
         */
        private Bitmap createBitmap(Uri imageUri) throws IOException {
            try (InputStream is = getApplicationContext().getContentResolver().openInputStream(imageUri)) {
                return BitmapFactory.decodeStream(is);
            }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (key.equals("key_range")) {
                // Numeric settings are stored as strings. Integer.parseInt throws
                // NumberFormatException on a non-numeric value, and nothing in this method catches
                // it.
                range = Integer.parseInt(sharedPreferences.getString(key, "2"));
            }

            if (key.equals("key_range2")) {
                range2 = Integer.parseInt(sharedPreferences.getString(key, "1"));
            }

            if (key.equals("key_range3")) {
                // Kept as the raw string. It is parsed by Color.parseColor only when range 3 is
                // drawn, so a bad value shows up at draw time, not here.
                range3 = sharedPreferences.getString(key, "#000000");
            }

            if (key.equals("key_range4")) {
                range4 = Integer.parseInt(sharedPreferences.getString(key, "1"));
            }

            if (key.equals("key_range5")) {
                range5 = Integer.parseInt(sharedPreferences.getString(key, "2"));
            }

            if (key.equals("key_range6")) {
                range6 = Integer.parseInt(sharedPreferences.getString(key, "0"));
            }

            if (key.equals("key_range7")) {
                range7 = Integer.parseInt(sharedPreferences.getString(key, "2"));
            }

            // Chosen by range, not by the key that changed, so the user image is re-read from its
            // URI on every preference change while range is 1.
            if (range == 1) {
                try {
                    String uriString = getImageUriString();
                    Uri imageUri = Uri.parse(uriString);
                    image = createBitmap(imageUri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (range == 2) {
                // A range2 value outside 1..5 leaves bundledImage as it was.
                switch (range2) {
                    case 1:
                        bundledImage = BitmapFactory.decodeResource(getResources(),
                                R.drawable.kabe01);
                        break;
                    case 2:
                        bundledImage = BitmapFactory.decodeResource(getResources(),
                                R.drawable.kabe02);
                        break;
                    case 3:
                        bundledImage = BitmapFactory.decodeResource(getResources(),
                                R.drawable.kabe03);
                        break;
                    case 4:
                        bundledImage = BitmapFactory.decodeResource(getResources(),
                                R.drawable.kabe04);
                        break;
                    case 5:
                        bundledImage = BitmapFactory.decodeResource(getResources(),
                                R.drawable.kabe05);
                        break;
                }
            }
            // range4 picks one of five matching sets. Any other value leaves the previous
            // resources, which are null before the first valid value. dateDigits holds the ten
            // date digits and batteryDigits the ten battery digits, each indexed by the digit
            // value, so all ten slots must be filled.
            switch (range4) {
                // Set 1. Each case fills dateDigits and batteryDigits in full, then the four
                // glyphs, then the five drawables.
                case 1:
                    dateDigits[0] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujia00);
                    dateDigits[1] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujia01);
                    dateDigits[2] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujia02);
                    dateDigits[3] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujia03);
                    dateDigits[4] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujia04);
                    dateDigits[5] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujia05);
                    dateDigits[6] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujia06);
                    dateDigits[7] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujia07);
                    dateDigits[8] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujia08);
                    dateDigits[9] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujia09);

                    batteryDigits[0] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujia200);
                    batteryDigits[1] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujia201);
                    batteryDigits[2] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujia202);
                    batteryDigits[3] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujia203);
                    batteryDigits[4] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujia204);
                    batteryDigits[5] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujia205);
                    batteryDigits[6] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujia206);
                    batteryDigits[7] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujia207);
                    batteryDigits[8] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujia208);
                    batteryDigits[9] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujia209);

                    // The four extra glyphs are replaced along with the digits, so the whole set
                    // switches together.
                    paa = BitmapFactory.decodeResource(getResources(),
                            R.drawable.paa);
                    den = BitmapFactory.decodeResource(getResources(),
                            R.drawable.dena);
                    hour = BitmapFactory.decodeResource(getResources(),
                            R.drawable.houra);
                    min = BitmapFactory.decodeResource(getResources(),
                            R.drawable.mina);

                    // Drawables come from the same set as the bitmaps so that the dial and the
                    // hands change together with the digits.
                    mmoji = getResources().getDrawable(R.drawable.mojia);
                    mHourHand = getResources().getDrawable(R.drawable.tana);
                    mMinuteHand = getResources().getDrawable(R.drawable.tyoua);
                    mSecondHand = getResources().getDrawable(R.drawable.byoua);
                    mmaru = getResources().getDrawable(R.drawable.marua);
                    break;
                // Set 2, with the same layout and slot order as set 1.
                case 2:
                    dateDigits[0] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujib00);
                    dateDigits[1] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujib01);
                    dateDigits[2] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujib02);
                    dateDigits[3] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujib03);
                    dateDigits[4] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujib04);
                    dateDigits[5] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujib05);
                    dateDigits[6] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujib06);
                    dateDigits[7] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujib07);
                    dateDigits[8] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujib08);
                    dateDigits[9] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujib09);

                    batteryDigits[0] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujib200);
                    batteryDigits[1] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujib201);
                    batteryDigits[2] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujib202);
                    batteryDigits[3] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujib203);
                    batteryDigits[4] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujib204);
                    batteryDigits[5] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujib205);
                    batteryDigits[6] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujib206);
                    batteryDigits[7] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujib207);
                    batteryDigits[8] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujib208);
                    batteryDigits[9] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujib209);

                    paa = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujibpaa);
                    den = BitmapFactory.decodeResource(getResources(),
                            R.drawable.denb);
                    hour = BitmapFactory.decodeResource(getResources(),
                            R.drawable.hourb);
                    min = BitmapFactory.decodeResource(getResources(),
                            R.drawable.minb);

                    mmoji = getResources().getDrawable(R.drawable.mojib);
                    mHourHand = getResources().getDrawable(R.drawable.tanb);
                    mMinuteHand = getResources().getDrawable(R.drawable.tyoub);
                    mSecondHand = getResources().getDrawable(R.drawable.byoub);
                    mmaru = getResources().getDrawable(R.drawable.marub);
                    break;
                // Set 3, with the same layout and slot order as set 1.
                case 3:
                    dateDigits[0] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujic00);
                    dateDigits[1] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujic01);
                    dateDigits[2] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujic02);
                    dateDigits[3] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujic03);
                    dateDigits[4] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujic04);
                    dateDigits[5] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujic05);
                    dateDigits[6] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujic06);
                    dateDigits[7] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujic07);
                    dateDigits[8] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujic08);
                    dateDigits[9] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujic09);

                    batteryDigits[0] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujic200);
                    batteryDigits[1] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujic201);
                    batteryDigits[2] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujic202);
                    batteryDigits[3] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujic203);
                    batteryDigits[4] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujic204);
                    batteryDigits[5] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujic205);
                    batteryDigits[6] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujic206);
                    batteryDigits[7] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujic207);
                    batteryDigits[8] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujic208);
                    batteryDigits[9] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujic209);

                    paa = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujicpaa);
                    den = BitmapFactory.decodeResource(getResources(),
                            R.drawable.denc);
                    hour = BitmapFactory.decodeResource(getResources(),
                            R.drawable.hourc);
                    min = BitmapFactory.decodeResource(getResources(),
                            R.drawable.minc);

                    mmoji = getResources().getDrawable(R.drawable.mojic);
                    mHourHand = getResources().getDrawable(R.drawable.tanc);
                    mMinuteHand = getResources().getDrawable(R.drawable.tyouc);
                    mSecondHand = getResources().getDrawable(R.drawable.byouc);
                    mmaru = getResources().getDrawable(R.drawable.maruc);
                    break;
                // Set 4, with the same layout and slot order as set 1.
                case 4:
                    dateDigits[0] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujid00);
                    dateDigits[1] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujid01);
                    dateDigits[2] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujid02);
                    dateDigits[3] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujid03);
                    dateDigits[4] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujid04);
                    dateDigits[5] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujid05);
                    dateDigits[6] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujid06);
                    dateDigits[7] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujid07);
                    dateDigits[8] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujid08);
                    dateDigits[9] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujid09);

                    batteryDigits[0] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujid200);
                    batteryDigits[1] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujid201);
                    batteryDigits[2] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujid202);
                    batteryDigits[3] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujid203);
                    batteryDigits[4] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujid204);
                    batteryDigits[5] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujid205);
                    batteryDigits[6] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujid206);
                    batteryDigits[7] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujid207);
                    batteryDigits[8] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujid208);
                    batteryDigits[9] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujid209);

                    paa = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujidpaa);
                    den = BitmapFactory.decodeResource(getResources(),
                            R.drawable.dend);
                    hour = BitmapFactory.decodeResource(getResources(),
                            R.drawable.hourd);
                    min = BitmapFactory.decodeResource(getResources(),
                            R.drawable.mind);

                    mmoji = getResources().getDrawable(R.drawable.mojid);
                    mHourHand = getResources().getDrawable(R.drawable.tand);
                    mMinuteHand = getResources().getDrawable(R.drawable.tyoud);
                    mSecondHand = getResources().getDrawable(R.drawable.byoud);
                    mmaru = getResources().getDrawable(R.drawable.marud);
                    break;
                // Set 5, with the same layout and slot order as set 1.
                case 5:
                    dateDigits[0] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujie00);
                    dateDigits[1] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujie01);
                    dateDigits[2] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujie02);
                    dateDigits[3] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujie03);
                    dateDigits[4] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujie04);
                    dateDigits[5] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujie05);
                    dateDigits[6] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujie06);
                    dateDigits[7] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujie07);
                    dateDigits[8] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujie08);
                    dateDigits[9] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujie09);

                    batteryDigits[0] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujie200);
                    batteryDigits[1] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujie201);
                    batteryDigits[2] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujie202);
                    batteryDigits[3] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujie203);
                    batteryDigits[4] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujie204);
                    batteryDigits[5] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujie205);
                    batteryDigits[6] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujie206);
                    batteryDigits[7] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujie207);
                    batteryDigits[8] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujie208);
                    batteryDigits[9] = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujie209);

                    paa = BitmapFactory.decodeResource(getResources(),
                            R.drawable.suujiepaa);
                    den = BitmapFactory.decodeResource(getResources(),
                            R.drawable.dene);
                    hour = BitmapFactory.decodeResource(getResources(),
                            R.drawable.houre);
                    min = BitmapFactory.decodeResource(getResources(),
                            R.drawable.mine);

                    mmoji = getResources().getDrawable(R.drawable.mojie);
                    mHourHand = getResources().getDrawable(R.drawable.tane);
                    mMinuteHand = getResources().getDrawable(R.drawable.tyoue);
                    mSecondHand = getResources().getDrawable(R.drawable.byoue);
                    mmaru = getResources().getDrawable(R.drawable.marue);
                    break;
            }
            // Shows the change at once. During the constructor's replay there may be no surface
            // yet, and drawFrame then draws nothing.
            drawFrame();
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder surfaceHolder) {
            super.onSurfaceCreated(surfaceHolder);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Stops reposting. A frame already queued still runs once, but drawFrame then sees
            // visible as false and posts no further frame.
            visible = false;
        }

        /**
         * Releases what the constructor registered, so a destroyed engine gets no more battery
         * broadcasts or preference changes.
         */
        @Override
        public void onDestroy() {
            super.onDestroy();
            unregisterReceiver(mBroadcastReceiver);
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                    .unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
                                     float xOffsetStep, float yOffsetStep, int xPixelOffset,
                                     int yPixelOffset) {
            // Logs every offset event, which arrives repeatedly while the home screen scrolls.
            Log.i("WallpaperEngineonOffsetsChanged",
                    "xOffset: " + xOffset + " yOffset: " + yOffset
                            + " xOffsetStep: " + xOffsetStep + " yOffsetStep: "
                            + yOffsetStep + "xPixelOffset: " + xPixelOffset
                            + " yPixelOffset: " + yPixelOffset);
            // The offsets are stored, and the frame is redrawn right away after each offset event.
            mXOffset = xOffset;
            mXOffsetStep = xOffsetStep;
            drawFrame();
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep,
                    xPixelOffset, yPixelOffset);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // On becoming visible, the Runnable is run directly, so the time refreshes and a frame
            // draws at once, which restarts the repost loop. On hiding, the pending frame is
            // removed, so the loop ends.
            this.visible = visible;
            if (visible) {
                runLiveWallPaper.run();
            } else {
                mHandler.removeCallbacks(runLiveWallPaper);
            }
        }

        /**
         * Paints one full frame: background, dial, three rotated hands, centre overlay, then the
         * month and day rows and the battery row. Every position is a base coordinate times
         * range5, plus drow_32w * range6 across and drow_48h * range7 down. With width 1080,
         * height 1920, range5 2, range6 0 and range7 2, the clock centre is (2 * 135, 2 * 135 + 96
         * * 2) = (270, 462).
         */
        public void drawFrame() {
            final SurfaceHolder holder = getSurfaceHolder();
            // Half of drow_160, so at range5 = 1 the dial fills a drow_160 square at the top-left
            // before the offsets are added.
            int x01 = drow_160 / 2, y01 = drow_160 / 2;
            // Column and row bases for the date block. x02 holds tens digits, x03 units digits and
            // x04 the hour and min glyphs. y02 is the month row, y03 the day row and y04 the
            // battery row. At width 1080 these are x 270, 378, 486 and y 0, 108, 216 before
            // scaling.
            int x02 = drow_160, y02 = 0;
            int x03 = drow_160 + drow_64, y03 = drow_64;
            int x04 = drow_160 + drow_64 * 2, y04 = drow_128;
            // Battery row columns are one drow_32 apart. den sits at x05, the hundreds, tens and
            // units digits at x06 to x08, and paa at x09.
            int x05 = drow_160;
            int x06 = drow_160 + drow_32;
            int x07 = drow_160 + drow_32 * 2;
            int x08 = drow_160 + drow_32 * 3;
            int x09 = drow_160 + drow_32 * 4;
            Canvas c = null;
            try {
                // A null canvas means the surface can't be drawn on now. Every drawing step checks
                // for that and skips itself.
                c = holder.lockCanvas();
                // Removing before reposting keeps at most one frame queued, whichever of the
                // Runnable, the preference listener, the battery receiver or an offset change
                // called in. Posting before drawing keeps the loop going even if a later step
                // throws.
                mHandler.removeCallbacks(runLiveWallPaper);
                if (visible) {
                    mHandler.postDelayed(runLiveWallPaper, delayTime);
                }

                // Any range value other than 1, 2 or 3 draws no background.
                if (range == 1) {
                    if (c != null) {
                        try {
                            // The scaled copy is stored back, so later frames rescale a bitmap
                            // that is already screen sized. If image was never loaded, scaling
                            // throws and the catch below draws fallbackImage instead.
                            image = Bitmap.createScaledBitmap(image, dp_w, dp_h, true);
                            c.drawBitmap(image, 0, 0, null);
                        } catch (Exception e) {
                            // Fall back to the bundled wallpaper when the chosen image can't be drawn
                            fallbackImage = Bitmap.createScaledBitmap(fallbackImage, dp_w, dp_h, true);
                            c.drawBitmap(fallbackImage, 0, 0, null);
                        }
                    }
                } else if (range == 2) {
                    if (c != null) {
                        // Same store-back as the user image, so after the first frame this scales
                        // an already screen-sized bitmap.
                        bundledImage = Bitmap.createScaledBitmap(bundledImage, dp_w, dp_h, true);
                        c.drawBitmap(bundledImage, 0, 0, null);
                    }
                } else if (range == 3) {
                    if (c != null) {
                        // Color.parseColor accepts #RRGGBB, #AARRGGBB and a set of colour names,
                        // and throws IllegalArgumentException for anything else.
                        c.drawColor(Color.parseColor(range3));
                    }
                }

                if (c != null) {
                    // Each piece is drawn between save and restore, so one hand's rotation never
                    // carries over to the next piece.
                    c.save();
                    // The dial is a square of side drow_160 * range5 centred on the clock
                    // centre. With drow_160 = 270 and range5 = 2, it spans 540 pixels, from
                    // centre - 270 to centre + 270.
                    mmoji.setBounds(range5 * x01 - drow_160 * range5 / 2 + drow_32w * range6, range5 * y01
                                    - drow_160 * range5 / 2 + drow_48h * range7,
                            range5 * x01 + drow_160 * range5 / 2 + drow_32w * range6, range5 * y01
                                    + drow_160 * range5 / 2 + drow_48h * range7);
                    mmoji.draw(c);
                    c.restore();
                }

                if (c != null) {
                    c.save();
                    // Half a degree per minute over twelve hours, since Calendar.HOUR runs 0 to
                    // 11. At 3:30 this gives (180 + 30) * 360 / 720 = 105 degrees, turning about
                    // the clock centre.
                    c.rotate(
                            (currentTime.get(Calendar.HOUR) * 60.0f + currentTime
                                    .get(Calendar.MINUTE)) * 360.0f / 720.0f,
                            range5 * x01 + drow_32w * range6, range5 * y01 + drow_48h * range7);
                    // Each hand is drow_32 * range5 wide and as tall as the dial, centred on the
                    // pivot, so the hand image spans the whole dial. At width 1080 and range5 2
                    // that is 108 by 540 pixels.
                    mHourHand.setBounds(range5 * x01 - drow_32 * range5 / 2 + drow_32w * range6, range5 * y01
                                    - drow_160 * range5 / 2 + drow_48h * range7,
                            range5 * x01 + drow_32 * range5 / 2 + drow_32w * range6, range5 * y01
                                    + drow_160 * range5 / 2 + drow_48h * range7);
                    mHourHand.draw(c);
                    c.restore();
                }

                if (c != null) {
                    c.save();
                    // Six degrees per whole minute, so the minute hand steps once a minute. At 45
                    // minutes it points to 270 degrees.
                    c.rotate(
                            (currentTime.get(Calendar.MINUTE) / 60.0f) * 360.0f,
                            range5 * x01 + drow_32w * range6, range5 * y01 + drow_48h * range7);
                    mMinuteHand.setBounds(range5 * x01 - drow_32 * range5 / 2 + drow_32w * range6, range5 * y01
                                    - drow_160 * range5 / 2 + drow_48h * range7,
                            range5 * x01 + drow_32 * range5 / 2 + drow_32w * range6, range5 * y01
                                    + drow_160 * range5 / 2 + drow_48h * range7);
                    mMinuteHand.draw(c);
                    c.restore();
                }

                if (c != null) {
                    c.save();
                    // Calendar.SECOND is a whole number, so even with a frame every millisecond
                    // the second hand moves in one 6-degree step per second.
                    c.rotate(
                            (currentTime.get(Calendar.SECOND) / 60.0f) * 360.0f,
                            range5 * x01 + drow_32w * range6, range5 * y01 + drow_48h * range7);
                    mSecondHand.setBounds(range5 * x01 - drow_32 * range5 / 2 + drow_32w * range6, range5 * y01
                                    - drow_160 * range5 / 2 + drow_48h * range7,
                            range5 * x01 + drow_32 * range5 / 2 + drow_32w * range6, range5 * y01
                                    + drow_160 * range5 / 2 + drow_48h * range7);
                    mSecondHand.draw(c);
                    c.restore();
                }

                if (c != null) {
                    c.save();
                    // Drawn last with the hands' bounds and no rotation, so it covers their common
                    // centre.
                    mmaru.setBounds(range5 * x01 - drow_32 * range5 / 2 + drow_32w * range6, range5 * y01
                                    - drow_160 * range5 / 2 + drow_48h * range7,
                            range5 * x01 + drow_32 * range5 / 2 + drow_32w * range6, range5 * y01
                                    + drow_160 * range5 / 2 + drow_48h * range7);
                    mmaru.draw(c);
                    c.restore();
                }

                if (c != null) {
                    // Calendar.MONTH counts from 0, hence the + 1, giving months 1 to 12. November
                    // is MONTH 10, so month 11, tens digit 1 and units digit 1. Each digit is
                    // scaled to a drow_128 / 2 * range5 square, 216 pixels at width 1080 and
                    // range5 2, and the scaled copy is stored back in its slot.
                    dateDigits[(currentTime.get(Calendar.MONTH) + 1) / 10] = Bitmap
                            .createScaledBitmap(
                                    dateDigits[(currentTime.get(Calendar.MONTH) + 1) / 10],
                                    drow_128 / 2 * range5, drow_128 / 2 * range5, true);
                    c.drawBitmap(
                            dateDigits[(currentTime.get(Calendar.MONTH) + 1) / 10],
                            range5 * x02 + drow_32w * range6, range5 * y02 + drow_48h * range7, null);
                }
                if (c != null) {
                    // When both digits are equal, as in month 11, the same slot is scaled and
                    // drawn twice in one frame.
                    dateDigits[(currentTime.get(Calendar.MONTH) + 1) % 10] = Bitmap
                            .createScaledBitmap(
                                    dateDigits[(currentTime.get(Calendar.MONTH) + 1) % 10],
                                    drow_128 / 2 * range5, drow_128 / 2 * range5, true);
                    c.drawBitmap(
                            dateDigits[(currentTime.get(Calendar.MONTH) + 1) % 10],
                            range5 * x03 + drow_32w * range6, range5 * y02 + drow_48h * range7, null);
                }
                if (c != null) {
                    // The hour glyph is half the width of a date digit and the same height, drawn
                    // at the end of the month row.
                    hour = Bitmap.createScaledBitmap(hour, drow_64 / 2 * range5, drow_128 / 2 * range5, true);
                    c.drawBitmap(hour, range5 * x04 + drow_32w * range6, range5 * y02 + drow_48h * range7, null);
                }

                if (c != null) {
                    // Day of month runs 1 to 31, so a single-digit day such as 7 draws a leading 0
                    // and then 7.
                    dateDigits[currentTime.get(Calendar.DAY_OF_MONTH) / 10] = Bitmap
                            .createScaledBitmap(
                                    dateDigits[currentTime.get(Calendar.DAY_OF_MONTH) / 10],
                                    drow_128 / 2 * range5, drow_128 / 2 * range5, true);
                    c.drawBitmap(
                            dateDigits[currentTime.get(Calendar.DAY_OF_MONTH) / 10],
                            range5 * x02 + drow_32w * range6, range5 * y03 + drow_48h * range7, null);
                }
                if (c != null) {
                    dateDigits[currentTime.get(Calendar.DAY_OF_MONTH) % 10] = Bitmap
                            .createScaledBitmap(
                                    dateDigits[currentTime.get(Calendar.DAY_OF_MONTH) % 10],
                                    drow_128 / 2 * range5, drow_128 / 2 * range5, true);
                    c.drawBitmap(
                            dateDigits[currentTime.get(Calendar.DAY_OF_MONTH) % 10],
                            range5 * x03 + drow_32w * range6, range5 * y03 + drow_48h * range7, null);
                }
                if (c != null) {
                    // The min glyph uses the same size as hour and sits at the end of the day row.
                    min = Bitmap.createScaledBitmap(min, drow_64 / 2 * range5, drow_128 / 2 * range5, true);
                    c.drawBitmap(min, range5 * x04 + drow_32w * range6, range5 * y03 + drow_48h * range7, null);
                }

                if (c != null) {
                    // Battery-row glyphs are drow_64 / 2 * range5 squares, half the side of the
                    // date digits.
                    den = Bitmap.createScaledBitmap(den, drow_64 / 2 * range5, drow_64 / 2 * range5, true);
                    c.drawBitmap(den, range5 * x05 + drow_32w * range6, range5 * y04 + drow_48h * range7, null);
                }
                if (c != null) {
                    // Three digits are always drawn. A 100 percent charge gives 1, 0, 0, and 57
                    // percent gives 0, 5, 7, with the leading zero shown as batteryDigits[0].
                    batteryDigits[battery % 1000 / 100] = Bitmap.createScaledBitmap(
                            batteryDigits[battery % 1000 / 100], drow_64 / 2 * range5, drow_64 / 2 * range5, true);
                    c.drawBitmap(
                            batteryDigits[battery % 1000 / 100],
                            range5 * x06 + drow_32w * range6, range5 * y04 + drow_48h * range7, null);
                }
                if (c != null) {
                    batteryDigits[battery % 100 / 10] = Bitmap.createScaledBitmap(
                            batteryDigits[battery % 100 / 10], drow_64 / 2 * range5, drow_64 / 2 * range5, true);
                    c.drawBitmap(batteryDigits[battery % 100 / 10], range5 * x07 + drow_32w * range6,
                            range5 * y04 + drow_48h * range7, null);
                }
                if (c != null) {
                    batteryDigits[battery % 10] = Bitmap.createScaledBitmap(batteryDigits[battery % 10],
                            drow_64 / 2 * range5, drow_64 / 2 * range5, true);
                    c.drawBitmap(batteryDigits[battery % 10],
                            range5 * x08 + drow_32w * range6, range5 * y04 + drow_48h * range7, null);
                }
                if (c != null) {
                    // paa closes the battery row, after the units digit.
                    paa = Bitmap.createScaledBitmap(paa, drow_64 / 2 * range5, drow_64 / 2 * range5, true);
                    c.drawBitmap(paa,
                            range5 * x09 + drow_32w * range6, range5 * y04 + drow_48h * range7, null);
                }
            } finally {
                if (c != null) {
                    // Unlocking in finally posts the frame and releases the surface even when a
                    // drawing step throws, because a canvas left locked can't be locked again for
                    // the next frame.
                    holder.unlockCanvasAndPost(c);
                }
            }
        }
    }
}
