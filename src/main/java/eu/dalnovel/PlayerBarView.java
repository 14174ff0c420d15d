/*
 * Draws a fixed-size bar of player slots centred over an optional background taken from the
 * selected board. computeLayout derives the size and spacing from theme sizes once in the
 * constructor, and onMeasure reports exactly that size whatever the parent asks. Each draw reads
 * the inventory slot grid and board catalog afresh and draws only bitmaps the cache already
 * returns.
 */
package eu.dalnovel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import unnamed.BitmapCache;
import unnamed.MultiplayerManager2;
import unnamed.Slot;
import unnamed.SlotGrid;
import unnamed.ThemeResources;

public class PlayerBarView extends View {
    public int labelOffset;
    public int spacing;
    public int firstOffset;
    public int top;

    public int width, height;

    public void computeLayout() {
        width = Math.round( ThemeResources.instance.shortSide * 0.84f );
        height = Math.round( ThemeResources.instance.shortSide * 0.22f );

        firstOffset = BoardCatalog.instance.tileSize;

        // Three whole distances
        spacing = ( width - firstOffset ) / 3;

        labelOffset = Math.round( spacing - MultiplayerManager2.instance.avatarSize * 1.25f );
    }

    public PlayerBarView( Context context ) {
        super( context );

        computeLayout();
    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
        setMeasuredDimension( width, height );
    }

    @Override
    public void draw( Canvas canvas ) {
        BitmapCache bitmapCache = BitmapCache.instance;
        SlotGrid slots = GameController.instance.inventory;
        Slot slot;

        // Centres the bar horizontally inside the view.
        final int left = ( getWidth() - width ) / 2;
        Bitmap backBitmap;

        final int slotId = slots.slotId & 0xffff;
        final BoardCatalog catalog = BoardCatalog.instance;
        final int depth;

        if ( slotId < catalog.boards.size() ) {
            final Level level = (Level)catalog.boards.get( slotId );
            // Slot count comes from the board's winner field; an id outside the catalog falls back
            // to 3 slots with no background.
            depth = level.winner;

            final long key = catalog.getBoardKey( slotId );
            backBitmap = bitmapCache.getOrQueue( key, null );
        } else {
            depth = 3;
            backBitmap = null;
        }

        // Ensure some background for cells
        if ( backBitmap != null ) {
            canvas.drawBitmap( backBitmap, left, top + ( height - backBitmap.getHeight() ) / 2, null );
        }

        // Shifts fewer slots right by half a spacing per missing slot, e.g. 2 slots at spacing 240
        // start 120 px further in.
        int sweep = (int)( left + ( 3 - depth ) * spacing * 0.5f );
        Bitmap bitmap;
        int x;

        final int hintLevel = ((GameBoard)GameController.instance.settings).hintLevel();
        final int size = ((GameController)GameController.instance).rWidth;

        for ( int i = 0; i < depth; ++i ) {
            x = firstOffset + sweep + spacing * i;

            slot = slots.slots[i];

            final long key = slot.encode( size, 1, hintLevel );
            bitmap = bitmapCache.getOrQueue( key, null );
            if ( bitmap != null ) {
                // Slot bitmap is centred within the slot's span; it is skipped while the cache
                // returns null.
                canvas.drawBitmap( bitmap,
                        x + spacing - ( bitmap.getWidth() + size ) / 2,
                        top + (size - bitmap.getHeight()) / 2,
                        slot.getPaint() );
            }

            // Label bitmap keyed by slot number counting from 1, placed at the bar's bottom edge.
            final long initialKey = 0x700000000000000L | ( i + 1 );
            bitmap = bitmapCache.getOrQueue( initialKey, null );
            if ( bitmap != null ) {
                canvas.drawBitmap( bitmap, x + labelOffset, top + height - bitmap.getHeight(), null );
            }
        }
    }
}
