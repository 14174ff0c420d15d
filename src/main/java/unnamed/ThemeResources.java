/*
 * Singleton that gathers display metrics, default typefaces, colour themes and named layout styles
 * at construction, and supplies bitmap decode options and theme-resolved attribute values. The
 * constructor publishes itself in instance before initialize runs, and initialize needs
 * GameApplication.instance to be set already. decodeOptions chooses an image size reader by loader
 * type; ImageElement calls it for bounds only. ThemeColors are kept by id in a SparseArray and
 * TextStyle3 elements by styleName in a Hashtable, and in both a later entry replaces an earlier
 * one.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import java.io.InputStream;
import java.util.Hashtable;

public class ThemeResources {

    public static ThemeResources instance = null;

	public static int baseWidth = 2160;
	public static int baseHeight = 2160;

    public Resources.Theme theme;
    /**
     * True when the long side is at most 4/3 of the short side.
     */
    public boolean isSquareish;

    public int baseDpi;
    public int shortSide;
    public int shortSideLimit;

    public float density;
    public float scaledDensity;
    /**
     * Reciprocal of the dpi, not of density; for example 1/480 at 480 dpi.
     */
    public float densityInverse;

    /**
     * Stays 0 until initialize derives a class from 1 to 4 by comparing the display size with the
     * dpi.
     */
    public int screenSizeClass;

    /**
     * Only its decodeOptions is used here, as the shared options object when a caller passes null.
     */
    public eu.almenex.core.util.RenderContext optionsPool;

    protected SparseArray typefaces;

    public ThemeResources() {

        instance = this;
        initialize();
    }

    /**
     * Unknown indices fall back to the plain default face at index 0.
     */
    public final TextStyle getTypefaceStyle(int faceIndex) {

        TextStyle style = (TextStyle)typefaces.get(faceIndex);

        return (style != null || faceIndex == 0 ? style : (TextStyle)typefaces.get(0));
    }

    protected TypedValue typedValue;
    protected Hashtable elements;
    protected ThemeColors defaultStyle;
    protected SparseArray styles;

    @SuppressLint("NewApi")
    public final void initialize() {

        baseDpi = 240;

        // Placeholders until the real metrics below overwrite them.
        shortSide = (shortSideLimit = 240);

        density = (scaledDensity = 1.0f);
        densityInverse = 0.00833333333f;

        screenSizeClass = 0;

        // Reusable options pool and typeface list

        optionsPool = new eu.almenex.core.util.RenderContext();

        theme = GameApplication.instance.getTheme();
        typedValue = new TypedValue();

        typefaces = new SparseArray();

        // Every face has size 1, so the pixel size equals the factor passed to TextStyle's
        // methods.
        typefaces.append(0, new TextStyle(Typeface.DEFAULT, 1.0f));
        typefaces.append(1, new TextStyle(Typeface.DEFAULT_BOLD, 1.0f));
        typefaces.append(2, new TextStyle(Typeface.MONOSPACE, 1.0f));
        typefaces.append(3, new TextStyle(Typeface.SANS_SERIF, 1.0f));
        typefaces.append(4, new TextStyle(Typeface.SERIF, 1.0f));

        // Read density, width and height information

        WindowManager windowManager = (WindowManager)GameApplication.instance.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

        // Long and short side of the display

        int displayWidth;
        int displayHeight;

        // Pairing max and min makes displayWidth the long side whatever the rotation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

            display.getRealMetrics(metrics);

            displayWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
            displayHeight = Math.min(metrics.widthPixels, metrics.heightPixels);

        } else {
            displayWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
            displayHeight = Math.min(metrics.widthPixels, metrics.heightPixels);

            // Reflection check for real size

            try {
                // Older platforms reach the raw size getters through reflection; any Throwable
                // leaves the metrics values in place.
                int rawWidth = (Integer)Display.class.getMethod("getRawWidth").invoke(display);
                int rawHeight = (Integer)Display.class.getMethod("getRawHeight").invoke(display);

                displayWidth = Math.max(rawWidth, rawHeight);
                displayHeight = Math.min(rawWidth, rawHeight);

            } catch (Throwable ex) { }
        }

        // Density metrics

        int pixelDpi = metrics.densityDpi;

        density = metrics.density;
        scaledDensity = metrics.scaledDensity;
        densityInverse = 1.0f / (float)pixelDpi;

        shortSide = displayHeight;
        shortSideLimit = displayHeight;

        // Calculate screen size class

        if (2 * pixelDpi < displayHeight) {
            // When the short side exceeds 2 × dpi pixels, the class is 4 once it reaches 3.5 × dpi
            // and 3 otherwise. For example, 480 dpi with a 1080 px short side: 1080 > 960, but
            // 3360 > 2160, so the class is 3.
            screenSizeClass = (7 * pixelDpi) <= (2 * displayHeight) ? 4 : 3;
        } else {
            // On smaller screens the class is 2 when the long side is at least 5/3 of the short
            // side, else 1; 1280x720 gives 3840 ≥ 3600, so 2.
            screenSizeClass = (3 * displayWidth) < (5 * displayHeight) ? 1 : 2;
        }

        // Determine if device is square-ish

        isSquareish = ((3 * displayWidth) <= (4 * displayHeight));

        // Prepare styles

        elements = new Hashtable();

        // Default colours stored under id 0; registerStyles replaces them when a pack contains id
        // 0.
        defaultStyle = new ThemeColors(0,
                                       -986896,-986896,-14671840,
                                       -12566288,-12566288,-14671840);

        styles = new SparseArray();
        styles.put(0, defaultStyle);

        HoloStyles.registerHoloStyles();
    }

    public final void registerStyles(ThemeColors[] pack) {

        ThemeColors style;

        // Null entries are skipped, and for a duplicate id the last entry wins.
        for (int i = 0; i < pack.length; ++i) {

            if ((style = pack[i]) != null) {

                styles.put(style.id, style);

                if (style.id == 0) {
                    defaultStyle = style;
                }
            }
        }
    }

    public final void registerElements(TextStyle3[] pack) {

        TextStyle3 node;

        // A null styleName throws NullPointerException, because Hashtable rejects null keys.
        for (int i = 0; i < pack.length; ++i) {

            if ((node = pack[i]) != null) {

                elements.put(node.styleName, node);
            }
        }
    }

    /**
     * A null name returns null instead of letting Hashtable throw.
     */
    public final TextStyle3 findElement(String name) {

        return (name != null ? (TextStyle3)elements.get(name) : null);
    }

    public final void clearElements() {

        for (Object element : elements.values()) {
        }
    }

    /**
     * With null, the pooled options object is reset and returned, so every such caller shares it.
     * Each field a previous decode may have changed, such as inJustDecodeBounds or inSampleSize,
     * is put back to a plain unscaled ARGB_8888 decode.
     */
    public final BitmapFactory.Options defaultOptions(BitmapFactory.Options options) {

        if (options == null) {
            options = optionsPool.decodeOptions;
        }

        options.inBitmap = null;
        options.inJustDecodeBounds = false;
        options.inMutable = false;
        options.inSampleSize = 1;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inDither = false;
        options.inScaled = false;
        options.inDensity = 0;
        options.inTargetDensity = 0;

        return options;
    }

    /**
     * Returns options whose outWidth and outHeight come from the chosen size reader; an unknown
     * type yields 0x0. A null argument means a pooled object is used.
     */
    public final BitmapFactory.Options decodeOptions(BitmapFactory.Options options, InputStream input,
                                                     int loaderType) {

        switch (loaderType) {

            case 0:

                options = decodeBounds(options, input);
                break;

            case 1:

                options = WebpDecoder.decodeBounds(options, input);
                break;

            case 2:

                options = VectorRenderer.readImageSize(options, input);
                break;

            default:

                if (options == null) {
                    options = eu.almenex.core.util.RenderContext.instance.decodeOptions;
                }

                options.outHeight = (options.outWidth = 0);
        }

        return options;
    }

    public final BitmapFactory.Options decodeBounds(BitmapFactory.Options options, InputStream input) {

        options = defaultOptions(options);

        try {

            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, decodeStream only fills outWidth and outHeight; any
            // exception reports 0x0.
            BitmapFactory.decodeStream(input, null, options);

        } catch (Throwable t) {

            options.outHeight = (options.outWidth = 0);
        }

        // Cleared so the returned options, possibly the pooled ones, can serve a full decode next.
        options.inJustDecodeBounds = false;

        return options;
    }

    public final float getDimension(TypedArray attribs, int index, float defaultValue) {

        // Attribute references are first resolved through the theme; an unset value or an
        // unresolvable reference gives defaultValue.
        return (attribs.getValue(index, typedValue) && (typedValue.type != TypedValue.TYPE_ATTRIBUTE ||
                theme.resolveAttribute(typedValue.data, typedValue, true)) ?
                typedValue.getDimension(attribs.getResources().getDisplayMetrics()) : defaultValue);
    }

    public final int getColor(TypedArray attribs, int index, int defaultValue) {
        //
        // Returns plain color, with alpha embedded
        //
        int result = defaultValue;

        if (attribs.getValue(index, typedValue) && (typedValue.type != TypedValue.TYPE_ATTRIBUTE ||
                theme.resolveAttribute(typedValue.data, typedValue, true))) {

            // A string value names a resource file, which is read as a colour state list and
            // reduced to its default colour.
            if (typedValue.type == TypedValue.TYPE_STRING) {

                result = attribs.getColorStateList(index).getDefaultColor();

            } else if (typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT
                    && typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {

                // Colour ints already carry alpha; any other type, such as a dimension, leaves
                // defaultValue.
                result = typedValue.data;
            }
        }

        return result;
    }

    public final void drawCentered(Bitmap image, int areaWidth, int areaHeight, Canvas canvas) {

        if (image != null) {

            // The offsets centre the image; for example, a 100x60 area and a 40x20 image give (30,
            // 20).
            float searchWidth = (areaWidth - image.getWidth()) * 0.5f;
            float searchHeight = (areaHeight - image.getHeight()) * 0.5f;

            // Rotate when the area is wider than tall

            if (areaWidth > areaHeight) {

                canvas.save();
                // Rotating about the area's centre keeps the centred offsets valid; the save and
                // restore undo the rotation after this draw.
                canvas.rotate(90.0f, areaWidth * 0.5f, areaHeight * 0.5f);
            }

            canvas.drawBitmap(image, searchWidth, searchHeight, null);

            if (areaWidth > areaHeight) {
                canvas.restore();
            }
        }
    }
}
