/*
 * Draws a grid of item thumbnails from BitmapCache inside a GridFrame and turns touches into cell
 * indices. bind must run before measuring or drawing, because those read the cell size, grid size
 * and ids it stores. A press highlights a cell with the currentId bitmap. Releasing on that same
 * cell selects it and calls the owner's selectAndClose. As a bitmap listener, the view repaints
 * when a thumbnail it shows is loaded.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import eu.almenex.core.util.InvalidatorHolder;
import eu.almenex.core.util.SoundManager;

public class ItemGridView extends ClearableView implements BitmapListener {

   protected int columns, rows, cellWidth, cellHeight;
   /** ids of the item bitmaps shown in the grid */
   protected long[] itemIds;
   /** id of the bitmap drawn behind the highlighted cell */
   protected long currentId;
   /**
    * The cell under an active touch, or -1 when there is none.
    */
   protected int pressedIndex;
   public int selectedIndex;
   public GridFrame frame;

   protected ItemPickerFragment owner;

   public ItemGridView(Context context) {
      super(context);
      init();
   }

   public final void init() {
      setSoundEffectsEnabled(true);

      frame = new GridFrame();
      frame.setColors(0.02f, 0.20f, 0.20f, 1.0f);

      BitmapCache.instance.addListener(this);
   }

   /**
    * Stores the grid data and clears any pressed cell.
    */
   public final void bind(ItemPickerFragment parent, int bckid, int bckccol, int gx, int gy, int esx, int esy, long cur, long[] lst, int sel) {
      frame.setBackground(bckid, bckccol, 0.4f, 0.0f, 0.0f, getContext());

      this.owner = parent;
      this.columns = gx;
      this.rows = gy;
      this.cellWidth = esx;
      this.cellHeight = esy;
      this.currentId = cur;
      this.itemIds = lst;
      this.selectedIndex = sel;
      this.pressedIndex = -1;
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      int pad = frame.padding;
      // The specs are ignored and the size follows the grid. Example: 4 columns of 64 px with
      // padding 8 give 4 * 64 + 16 = 272.
      int width = cellWidth * columns + 2 * pad;
      int height = cellHeight * rows + 2 * pad;

      frame.setSize(width, height);
      setMeasuredDimension(width, height);
   }

   /**
    * Repaints only when the index changes. It always returns true, so the touch handler can return
    * its result directly.
    */
   public final boolean setPressed(int index) {
      if (pressedIndex != index) {
         pressedIndex = index;
         InvalidatorHolder.invalidator.postInvalidate(this);
      }

      return true;
   }

   @Override
   public boolean onTouchEvent(MotionEvent ev) {
      int N = itemIds != null
            ? itemIds.length
            : 0;

      if (N == 0)
         // nothing to click
         return true;

      int action = ev.getAction();

      if (action == MotionEvent.ACTION_CANCEL)
         return setPressed(-1);

      // catch various events..
      if (action == MotionEvent.ACTION_MOVE)
         // we handle it same as press
         action = MotionEvent.ACTION_DOWN;

      if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
         // see which index is clicked
         int x = (int) ev.getX() - frame.padding;
         int y = (int) ev.getY() - frame.padding;

         if (x < 0 || y < 0)
            return setPressed(-1);

         // Example: padding 8, 64 × 64 cells and 4 columns. A touch at (150, 80) gives ix 2 and iy
         // 1, so the index is 2 + 1 * 4 = 6. A touch right of the grid gets iy 0 and then -1.
         int ix = x / cellWidth;
         int iy = ix < columns ? y / cellHeight : 0;

         int pressed = (ix >= columns || iy >= rows)
               ? -1
               : (ix + iy * columns);

         // Cells in the last row past the item count cannot be pressed.
         if (pressed >= N)
            pressed = -1;

         // outside the grid or past the last item
         if (pressed == -1)
            return setPressed(-1);

         // now see how to handle it
         if (action == MotionEvent.ACTION_DOWN)
            return setPressed(pressed);
         else if (action == MotionEvent.ACTION_UP) {
            // A selection needs the release to land on the cell that the last down or move marked.
            // Dragging off and releasing elsewhere only clears the press.
            if (pressedIndex == pressed) {
               // select it
               selectedIndex = pressed;

               // close the thing
               SoundManager.instance.playSound(-1);
               owner.selectAndClose(pressed);
            }

            return setPressed(-1);
         }
      }

      return true;
   }

   @Override
   public final void onBitmapsLoaded(long tag, Bitmap sticky, Bitmap[] bitmaps) {
      int N = itemIds != null
            ? itemIds.length
            : 0;

      boolean affected = false;

      // The loop stops at the first id equal to tag. The view also repaints for the highlight
      // bitmap's id.
      if (itemIds != null) {
         for (int index = 0; index < N; index++)
            if (affected = itemIds[index] == tag)
               break;

         if (affected || tag == currentId)
            // repaint
            InvalidatorHolder.invalidator.postInvalidate(this);
      }
   }

   @Override
   public void draw(Canvas canv) {
      frame.draw(canv);

      BitmapCache cache = BitmapCache.instance;
      float x = (float) (frame.padding + 0.5f * cellWidth);
      float y = (float) (frame.padding + 0.5f * cellHeight);

      // The highlight follows an active press and falls back to the selection.
      int index = pressedIndex != -1
            ? pressedIndex
            : selectedIndex;

      cache.decodeNow(currentId, null);

      if (index != -1) {
         Bitmap thumb = cache.getOrQueue(currentId, null);

         if (thumb != null) {
            float dx = (index % columns) * cellWidth;
            float dy = (index / columns) * cellHeight;

            canv.drawBitmap(thumb, x + dx - 0.5f * thumb.getWidth(), y + dy - 0.5f * thumb.getHeight(), null);
         }
      }

      // Each thumbnail is centered in its cell. Drawing ends at the first cell past the id list,
      // so trailing cells stay empty, and a null thumbnail leaves its cell blank.
      for (int iy = 0; iy < rows; iy++) {
         for (int ix = 0; ix < columns; ix++) {
            int iindex = columns * iy + ix;

            if (itemIds == null || itemIds.length <= iindex)
               return;

            Bitmap thumb = cache.getOrQueue(itemIds[iindex], null);

            float dx = ix * cellWidth;
            float dy = iy * cellHeight;

            if (thumb != null) {
               canv.drawBitmap(thumb, x + dx - 0.5f * thumb.getWidth(), y + dy - 0.5f * thumb.getHeight(), null);
            }
         }
      }
   }

}
