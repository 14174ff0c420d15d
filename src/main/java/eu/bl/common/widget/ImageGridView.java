/*
 * Shows a grid of images fetched from ImageCache by id and reports the cell the user taps. bind
 * must run before measuring or handling touches, since it supplies the grid shape, cell sizes and
 * ids those steps use. Touches highlight the cell under the finger and select it when the finger
 * lifts on that same cell. draw renders the selector, then a marker image under the highlighted or
 * selected cell, then the cell images. onImageLoaded triggers a redraw when a shown image arrives.
 */
package eu.bl.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import eu.bl.common.graphics.ImageCache;
import eu.bl.common.graphics.Recyclable;
import eu.bl.common.util.Dispatcher;
import eu.bl.common.util.SoundPlayer;

public class ImageGridView extends BaseView implements Recyclable {
    public ImageGridView(Context context) {
        super(context);

        setup();
    }

    public ImageGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setup();
    }

    public void setup() {
        setSoundEffectsEnabled(true);

        // The selector is rendered behind the grid and supplies the padding around it.
        selector = new AppState();
        selector.setBackground(0.02f, 0.2f, 0.2f, 1);

        // Registered with ImageCache at once, before any ids are bound.
        ImageCache.instance.register(this);
    }

    public void bind(Listener listener, int width, int height, int cols, int rows, int cellWidth, int cellHeight, long id, long ids[], int highlightedIndex) {
        // highlightedIndex becomes the selected cell (-1 shows no marker), and any pressed
        // highlight is cleared.
        selector.load(width, height, 0.4f, 0.0f, 0.0f, getContext());

        this.listener = listener;
        this.columns = cols;
        this.rows = rows;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        selectedId = id;
        imageIds = ids;
        selectedIndex = highlightedIndex;

        pressedIndex = -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int padding = selector.padding;
        // The grid plus selector padding on both sides: 4 columns of 64 px with padding 8 give a
        // width of 4 * 64 + 16 = 272.
        int width = columns * cellWidth + padding * 2;
        int height = rows * cellHeight + padding * 2;

        selector.setSize(width, height);

        setMeasuredDimension(width, height);
    }

    public boolean setHighlight(int index) {
        // Dispatches only on a change, and always returns true so that onTouchEvent consumes the
        // event.
        if (pressedIndex != index) {
            pressedIndex = index;
            Dispatcher.instance.dispatch(this);
        }

        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before ids are bound, touches are swallowed with no effect.
        if (imageIds == null) {
            return true;
        }

        int x, y;
        int action = event.getAction();

        if (action == MotionEvent.ACTION_CANCEL) {
            return setHighlight(-1);
        }
        // A move is handled like a press, so the highlight follows the finger.
        if (action == MotionEvent.ACTION_MOVE) {
            action = MotionEvent.ACTION_DOWN;
        }

        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
            x = (int) event.getX() - selector.padding;
            y = (int) event.getY() - selector.padding;

            // The sign test comes before dividing because integer division rounds toward zero, so
            // -10 / 64 would land in column 0. Example: with padding 8, 64 px cells and 4 columns,
            // a touch at (150, 80) gives (142, 72), which is column 2, row 1, index 2 + 1 * 4 = 6.
            if (x < 0 || y < 0 || (x /= cellWidth) >= columns || (y /= cellHeight) >= rows) {
                return setHighlight(-1);
            }
            x += y * columns;

            // Cells in the last row that lie past the end of the id array cannot be selected.
            if (x >= imageIds.length) {
                return setHighlight(-1);
            }

            if (action == MotionEvent.ACTION_DOWN) {
                return setHighlight(x);
            } else if (action == MotionEvent.ACTION_UP) {
                // Selection needs the finger to lift on the pressed cell; lifting anywhere else
                // only clears the highlight.
                if (pressedIndex == x) {
                    selectedIndex = x;
                    SoundPlayer.instance.play(-1);
                    listener.onSelect(x);
                }

                return setHighlight(-1);
            }
        }

        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        selector.render(canvas);

        ImageCache cache = ImageCache.instance;
        float left = selector.padding + cellWidth * 0.5f;
        float top = selector.padding + cellHeight * 0.5f;

        // While the finger is down, the pressed cell takes the marker instead of the stored
        // selection.
        int index = pressedIndex != -1 ? pressedIndex : selectedIndex;

        // the selection marker is drawn under the cell images
        cache.prefetch(selectedId, null);
        if (index != -1) {
            Bitmap image = cache.get(selectedId, null);
            if (image != null) {
                canvas.drawBitmap(image, left + index % columns * cellWidth - image.getWidth() * 0.5f,
                        top + index / columns * cellHeight - image.getHeight() * 0.5f, null);
            }
        }
        // Cells are filled row by row, left to right, so the first index past the id array ends
        // drawing for all later cells.
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < columns; x++) {
                index = x + y * columns;
                if (imageIds == null || imageIds.length <= index) {
                    return;
                }

                Bitmap image = cache.get(imageIds[index], null);
                if (image != null) {
                    canvas.drawBitmap(image, left + x * cellWidth - image.getWidth() * 0.5f,
                            top - image.getHeight() * 0.5f, null);
                }
            }

            top += cellHeight;
        }
    }

    @Override
    public void onImageLoaded(long id, Bitmap image, Bitmap[] partialImages) {
        if (imageIds == null) {
            return;
        }

        boolean handled = false;
        for (long imageId : imageIds) {
            if (imageId == id) {
                handled = true;
                break;
            }
        }

        // The marker image also triggers a redraw, but when no ids are bound, no image does.
        if (id == selectedId) {
            handled = true;
        }

        if (handled) {
            Dispatcher.instance.dispatch(this);
        }
    }

    protected Listener listener;
    protected long[] imageIds;
    protected long selectedId;
    protected int cellWidth;
    protected int cellHeight;
    protected int columns;
    protected int rows;
    protected int pressedIndex;
    public int selectedIndex;
    public AppState selector;
}
