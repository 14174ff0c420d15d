/*
 * Positions and shows toasts, using separate offsets and gravity for portrait and landscape,
 * scaled from the screen's short side. Static helpers build a MessageToast view inside a Toast and
 * pass it to showToast. For MessageToast views, showToast keeps a weak list of live toasts: a new
 * toast whose content matches a live one is cancelled, and a live toast with the same nonzero
 * styleId is cancelled to make room. onConfigurationChanged moves live toasts after rotation, and
 * initShadow renders the toast background and a nine-patch shadow once and derives layout sizes
 * from them.
 */
package eu.almenex.core.util;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import unnamed.GameApplication;
import unnamed.MessageToast;
import unnamed.ShopInventory;
import unnamed.SoundResources;
import eu.dalnovel.R;
import unnamed.ThemeResources;
import unnamed.VectorRenderer;

public class ToastManager {

    /**
     * Null until init; while null, showCustomToast falls back to bottom-centre placement.
     */
    public static ToastManager instance;

    public Bitmap toastBackground;
    public NinePatch shadowPatch;
    public int shadowInset;
    public float cornerRadius;
    public float margin;
    public int paddingTop;
    public int totalHeight;
    public int contentTop;
    public int totalWidth;
    public boolean initialized;

    /**
     * WeakReferences to shown Toasts; every access synchronizes on this list.
     */
    protected ArrayList activeToasts;
    protected int portraitX;
    protected int portraitY;
    protected int portraitGravity;
    protected int landscapeX;
    protected int landscapeY;
    protected int landscapeGravity;

    /**
     * Positions are fractions of the short side; for example, a short side of 1080 and portraitY
     * 0.1 give 108 px.
     */
    private ToastManager(float portraitX, float portraitY, int portraitGravity, float landscapeX, float landscapeY, int landscapeGravity) {
        instance = this;

        activeToasts = new ArrayList();
        int shortSide = ThemeResources.instance.shortSide;
        this.portraitX = Math.round(shortSide * portraitX);
        this.portraitY = Math.round(shortSide * portraitY);
        this.portraitGravity = portraitGravity;

        this.landscapeX = Math.round(shortSide * landscapeX);
        this.landscapeY = Math.round(shortSide * landscapeY);
        this.landscapeGravity = landscapeGravity;
    }

    /**
     * Only the first call has any effect.
     */
    public static void init(float portraitX, float portraitY, int portraitGravity, float landscapeX, float landscapeY, int landscapeGravity) {
        if (instance == null) {
            new ToastManager(portraitX, portraitY, portraitGravity, landscapeX, landscapeY, landscapeGravity);
        }
    }

    public final void showToast(Toast toast) {
        // Orientation is read when the toast is shown.
        if (AppUtils.isPortrait()) {
            toast.setGravity(portraitGravity, portraitX, portraitY);
        } else {
            toast.setGravity(landscapeGravity, landscapeX, landscapeY);
        }
        // Views other than MessageToast are shown at once and are not tracked.
        if (!(toast.getView() instanceof MessageToast)) {
            toast.show();

            return;
        }

        MessageToast customToast = (MessageToast) toast.getView();
        WeakReference ref;
        Toast otherToast;
        MessageToast otherCustomToast;
        boolean duplicate = false;
        synchronized (activeToasts) {
            // Walks backwards so remove(i) skips no entries, and keeps going after a duplicate so
            // stale entries are still pruned.
            for (int i = activeToasts.size() - 1; i >= 0; i--) {
                boolean cleanup = false;
                ref = (WeakReference) activeToasts.get(i);
                otherToast = (Toast) ref.get();
                if (otherToast != null && (otherCustomToast = (MessageToast) otherToast.getView()) != null && !otherCustomToast.detached) {

                    if (otherCustomToast.isSameContent(customToast)) {
                        duplicate = true;
                    } else if (otherCustomToast.styleId == customToast.styleId && customToast.styleId != 0) {
                        otherToast.cancel();
                        cleanup = true;
                    }
                } else {
                    // The Toast was collected, its view is gone, or the view is detached.
                    cleanup = true;
                }
                if (cleanup) {
                    activeToasts.remove(i);
                }
            }
            if (!duplicate) {
                activeToasts.add(new WeakReference(toast));
                toast.show();
            } else {
                // A duplicate is dropped and the existing toast stays on screen.
                toast.cancel();
            }
        }
    }

    public static void onConfigurationChanged(Configuration configuration) {
        if (instance != null) {
            int x = instance.landscapeX;
            int y = instance.landscapeY;
            int gravity = instance.landscapeGravity;
            // Only portrait is tested; any other orientation uses the landscape placement.
            if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                x = instance.portraitX;
                y = instance.portraitY;
                gravity = instance.portraitGravity;
            }
            synchronized (instance.activeToasts) {
                for (int i = instance.activeToasts.size() - 1; i >= 0; i--) {
                    boolean cleanup = false;
                    WeakReference ref = (WeakReference) instance.activeToasts.get(i);
                    Toast toast = (Toast) ref.get();
                    MessageToast customToast;
                    if (toast == null || (customToast = (MessageToast) toast.getView()) == null || customToast.detached) {
                        cleanup = true;
                    } else {
                        toast.setGravity(gravity, x, y);
                    }
                    if (cleanup) {
                        instance.activeToasts.remove(i);
                    }
                }
            }
        }
    }

    public static void showSocialMessage(int state) {
        showSocialMessageWithDetail(state, -1);
    }

    /**
     * A positive delay is used as the body string resource in place of the default one.
     */
    public static void showSocialMessageWithDetail(int state, int delay) {
        switch (state) {
            case 1:
                showMessage(R.string.social_offline, (delay > 0) ? delay : R.string.social_need_internet, false);
                break;
            case 2:
                showMessage(R.string.social_google_signin_needed, (delay > 0) ? delay : R.string.social_google_signin_needed_desc, false);
                break;
            case 3:
                showMessage(0, R.string.multiplayer_nomoney, false);
                break;
            case 4:
                // The secondary balance is shown as the body text.
                showCustomToast(0, null, R.string.multiplayer_balance, ShopInventory.getInstance().secondaryBalance + "", 0, false);
                break;
        }
    }

    public static void showMessage(int title, int body, boolean longMessage) {
        showCustomToast(title, null, body, null, 0, longMessage);
    }

    public static void showTwoLineMessage(String line1, String line2, boolean longMessage) {
        showCustomToast(0, line1, 0, line2, 0, longMessage);
    }

    public static void showCustomToast(int title, String titleText, int body, String bodyText, int styleId, boolean longMessage) {
        MessageToast view = new MessageToast();
        view.setTitle(title, titleText, null);
        view.setMessage(body, bodyText, null);
        view.styleId = styleId;
        Toast toast = new Toast(GameApplication.instance);
        toast.setDuration(longMessage ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setView(view);

        if (instance == null) {
            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
            toast.show();
        } else {
            instance.showToast(toast);
        }
    }

    public static void showDebugMessage(String text) {
        // Shown only in debug builds.
        if (GameApplication.instance.debugBuild) {
            showCustomToast(0, null, 0, text, 0, true);
        }
    }

    /**
     * Synchronized, and the initialized flag makes it run once.
     */
    public final synchronized void initShadow() {
        if (!initialized) {
            initialized = true;
            float shortSide = ThemeResources.instance.shortSide;

            VectorRenderer drawer = new VectorRenderer();
            drawer.setBitmapTarget((Bitmap) null, (SparseIntArray) null);
            drawer.drawRawResource(SoundResources.toast, 0, 0, (float) Math.ceil(shortSide * 0.12), -1, 0, 0);
            // The rendered background is taken from the renderer's target bitmap before reset.
            toastBackground = drawer.targetBitmap;
            drawer.reset();

            final float margin = 0.02f * shortSide;
            final float blurRadius = 0.015f * shortSide;
            // Example with short side 1000: margin 20, blur 15, inset ceil(22.5) = 23, corner
            // radius 5; the image is 92×92 and the rect spans 23 to 69.
            int shadowInset = (int) Math.ceil(blurRadius * 1.5);
            cornerRadius = 0.005f * shortSide;
            this.margin = margin;
            this.shadowInset = shadowInset;
            Bitmap image = Bitmap.createBitmap(shadowInset * 4, shadowInset * 4, Bitmap.Config.ARGB_8888);
            image.eraseColor(0);
            Canvas canvas = new Canvas(image);
            RectF rect = new RectF(shadowInset, shadowInset, shadowInset * 3, shadowInset * 3);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
            paint.setColor(0xffffff);
            // Two shadow passes, the full blur and then half of it, both offset down by 0.3 ×
            // blur.
            paint.setShadowLayer(blurRadius, 0, blurRadius * 0.3f, 0x70000000);
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
            paint.setShadowLayer(blurRadius * 0.5f, 0, blurRadius * 0.3f, 0x70000000);
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
            paint.setShadowLayer(0, 0, 0, 0);
            paint.setColor(0xf0ffffff);
            // SRC replaces the pixels inside the rect instead of blending, so this fill overwrites
            // the shadow drawn beneath it.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            // Integer division: an inset of 23 moves the left edge 11 px to the right.
            rect.left += shadowInset / 2;
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
            paint.setColor(0xffffffff);
            paint.setXfermode(null);
            // The four arguments sit around the image centre; for inset 23 they are 45, 45, 47 and
            // 47.
            ByteBuffer buffer = AppUtils.createHeader(shadowInset * 2 - 1, shadowInset * 2 - 1, shadowInset * 2 + 1, shadowInset * 2 + 1);
            shadowPatch = new NinePatch(image, buffer.array(), "toast_shadow");

            // Example with a 130 px high background and inset 23: totalHeight 174, paddingTop
            // (int)(46.8 + 46) = 92, contentTop 46.
            totalHeight = toastBackground.getHeight() + (shadowInset * 2) - 2;
            paddingTop = (int) ((float) toastBackground.getHeight() * 0.36f + shadowInset * 2);
            contentTop = (int) ((float) toastBackground.getHeight() * 0.36f);
            totalWidth = (int) Math.ceil(2 * (margin + shadowInset + toastBackground.getWidth()));
        }
    }

}
