/*
 * Renders a hexagonal board, indexed through a 9×9 cells array, into a bitmap the size of the
 * view, plus asset layers and scattered effect pictures behind the cells. Callers set the view
 * size with setSize, then the board rectangle with setGeometry (setSize zeroes the geometry, so
 * this order matters), pick a level with setState, then call rebuild. rebuild resolves the
 * catalog's selected board into overrideState and binds the shared RenderContext canvas to
 * boardBitmap. It draws the layers through drawEffects, then the cells through drawBoard, drawCell
 * and drawBitmapAt. While the footer layer is drawn this object is the renderer's active target,
 * and clipPath maps a path's centre back to a board cell.
 */
package eu.dalnovel;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.view.Gravity;

import java.io.InputStream;

import eu.almenex.core.util.Rc4Random;
import eu.almenex.core.util.RenderContext;
import unnamed.BaseActivity;
import unnamed.BitmapCache;
import unnamed.GameApplication;
import unnamed.PathClipper;
import unnamed.VectorRenderer;
import unnamed.WebpDecoder;

/**
 * Draws the game board into a cached bitmap and clips vector drawings to the board cells.
 */
public class BoardDrawer implements PathClipper {
    /**
     * Drawing mode to use instead of the settings id; -1, set by setSize, means use the settings
     * id.
     */
    protected int styleOverride;
    /**
     * Pixels per grid unit; the board spans 28 units across and 18 down, so cell centres and
     * offsets are multiplied by these.
     */
    public float cellScaleY;
    public float cellScaleX;
    public float angle = 0f;
    public int cacheVersion = 0;
    /**
     * Level whose cells array drawBoard draws and drawEffects and clipPath test.
     */
    public Level state;
    public int originY;
    public int originX;
    /**
     * Set by rebuild to the catalog's selected board, or to state when none is selected;
     * getActiveState prefers it for colours and flags.
     */
    public Level overrideState;
    public int boardWidth;
    public int boardHeight;
    public int width;
    public int height;

    public Bitmap boardBitmap = null;
    /**
     * Inputs of the last completed rebuild, compared at its start to skip redrawing an unchanged
     * board.
     */
    private int lastBoardWidth;
    private int lastBoardHeight;

    private int lastOriginX;
    private int lastOriginY;
    private Level lastResolved;
    private int lastWidth;
    private int lastHeight;
    private Level lastRequested;

    public BoardDrawer() {
    }

    /**
     * Zeroes origin and board size, so setGeometry must follow before cells have a usable scale.
     */
    public final void setSize( int width, int height ) {
        this.width = width;
        this.height = height;

        originY = 0;
        originX = 0;
        boardHeight = 0;
        boardWidth = 0;

        cacheVersion = 0;

        styleOverride = -1;
    }

    public final void setGeometry( int originX, int originY, int boardWidth, int boardHeight ) {
        this.originX = originX;
        this.originY = originY;        
        this.boardWidth = boardWidth;
        this.boardHeight = boardHeight;

        // Example: a 560×360 board gives cellScaleX 560/28 = 20 and cellScaleY 360/18 = 20.
        cellScaleX = boardWidth / 28.0f;
        cellScaleY = boardHeight / 18.0f;

        cacheVersion = 0;
    }

    public final void setState( Level state ) {
        this.state = state;
    }

    // Uses the catalog's selected board when there is one
    public final Level findState( Level fallback ) {
        // -1 means the catalog has no selected board, so the fallback is returned.
        int index = BoardCatalog.getSelectedBoard();
        return index != -1 ? (Level)BoardCatalog.instance.boards.get( index ) : fallback;
    }

    // Returns current state
    public final Level getActiveState() {
        return overrideState != null ? overrideState : state;
    }

    /**
     * After this, boardBitmap is null, so the next rebuild cannot take its early return and
     * acquires a new bitmap.
     */
    public final void releaseBitmap() {
        // Evict from cache and recycle
        BitmapCache.instance.evict( -216172782113783808L );
        if ( boardBitmap != null ) {
            if ( !boardBitmap.isRecycled() ) {
                boardBitmap.recycle();
            }
            boardBitmap = null;
        }
    }

    public final void rebuild() {
        // Resolved on every call so a change of catalog selection alone shows up through
        // lastResolved and forces a redraw.
        overrideState = findState( state );

        // Ensure caller and resolved board changes detected
        if ( lastRequested  == state && lastResolved == overrideState &&
             boardBitmap    != null  &&
             lastWidth      ==  width        && lastHeight     ==  height &&
             lastBoardWidth ==  boardWidth   && lastBoardHeight == boardHeight &&
             lastOriginX    == originX       && lastOriginY    == originY ) {
            // Every input matches the last rebuild and the bitmap still exists, so its content is
            // current.
            return;
        }

        lastRequested = state;
        lastResolved = overrideState;
        lastWidth = width;
        lastHeight = height;
        lastBoardWidth = boardWidth;
        lastBoardHeight = boardHeight;
        lastOriginX = originX;
        lastOriginY = originY;

        // Get reusable bitmap from the cache
        BitmapCache cache = BitmapCache.instance;

        BaseActivity host = GameApplication.instance.getCurrentGameHost();
        // Only a GameActivity host gets the keyed, reusable cache bitmap; otherwise a fresh bitmap
        // is created.
        if ( host instanceof GameActivity ) {
            boardBitmap = cache.getBitmap( -216172782113783808L,
                    width, height,
                    false,
                    host );
        } else {
            boardBitmap = cache.createBitmap( width, height, false, null );
        }
        // A reused bitmap may still hold an earlier board, so it is cleared before any layer is
        // drawn.
        boardBitmap.eraseColor( Color.BLACK );

        // Draw on the bitmap itself via drawer
        VectorRenderer drawer = RenderContext.instance.drawer;
        Canvas deviceCanvas = RenderContext.instance.canvas;
        // All drawing below lands in boardBitmap until restoreCanvas at the end undoes this
        // binding.
        deviceCanvas.setBitmap( boardBitmap );

        AssetManager assets = GameApplication.instance.getResources().getAssets();
        BitmapCache bitmapCache = BitmapCache.instance;
        
        int mode = styleOverride != -1 ? styleOverride : GameController.instance.settings.id;
        
        // Get blocks
        Bitmap blockBitmap = null;

        // Draw board blocks
        if (this.overrideState != null) {
            try {
                Level level =  this.overrideState;

                // Block bitmap is only loaded in AI mode; otherwise it stays null and drawBoard
                // skips the block overlay.
                if ( mode == GameBoard.MODE_AI ) {
                    // Key carries the bitmap size in pixels, 4 by 2 grid units, e.g. 80 and 40 for
                    // a scale of 20.
                    long key = BitmapCache.makeKey( 432345564227567616L, Math.round( cellScaleX * 4 ), Math.round( cellScaleY * 2 ), R.raw.cell_blocked );
                    blockBitmap = bitmapCache.decodeNow( key, null );
                }

                InputStream input = null;
                String resource = !level.title.isEmpty() ? level.title : "";

                try {
                    // Title layer is centred on the whole view; any failure here is swallowed, so
                    // a missing asset just leaves the layer out.
                    input = assets.open( "svg/" + resource + ".bvg" );
                    drawer.setCanvasTarget( deviceCanvas, level.startPieces );
                    drawer.drawStream( input, width * 0.5f, height * 0.5f, svgSize, svgSize == -2 ? -2.0f : -1.0f, 0, Gravity.CENTER );

                    input.close();
                } catch ( Throwable t ) {
                }

                if ( !level.subtitle.isEmpty() ) {
                    try {
                        // Subtitle layer is centred on the board, 1.1 times its width, e.g. 616 px
                        // for a 560 px board.
                        float x = (float)originX + boardWidth / 2;
                        float y = (float)originY + boardHeight / 2;
                        float w = boardWidth * 1.1f;

                        input = assets.open( "svg/" + level.subtitle + ".bvg" );
                        drawer.setCanvasTarget( deviceCanvas, level.endPieces );
                        drawer.drawStream( input, x, y, w, -1, 0, Gravity.CENTER );
                        input.close();

                    } catch ( Throwable t ) {
                    }
                }

                if ( !level.footer.isEmpty() ) {
                    try {
                        float x = (float)originX + boardWidth / 2;
                        float y = (float)originY + boardHeight / 2;
                        float w = boardWidth * 1.1f;

                        input = assets.open( "svg/" + level.footer + ".bvg" );
                        // Footer layer draws with this object as the renderer's active target, the
                        // only layer that sets it.
                        drawer.setCanvasTarget( deviceCanvas, level.blocks );
                        drawer.activeTarget = this;
                        drawer.drawStream( input, x, y, w, -1, 0, Gravity.CENTER );
                        input.close();

                    } catch ( Throwable t ) {
                    } finally {
                        // Cleared in finally so the target does not stay set after a failed draw.
                        drawer.activeTarget = null;
                    }
                }

                // Effects
                drawEffects( deviceCanvas, level.primaryStyle );
                drawEffects( deviceCanvas, level.secondaryStyle );

                drawer.reset();
            } catch (Throwable t) {
            }
        }

        // Draw the actual board
        drawBoard( deviceCanvas, blockBitmap );

        RenderContext.instance.restoreCanvas();
    }

    /**
     * Passed as drawStream's width for the title layer; the value -2 also selects -2 as its height
     * argument instead of -1.
     */
    public int svgSize = -2;

    public final void drawEffects( Canvas canvas, LevelPart effect ) {
        if ( effect == null ) {
            return;
        }

        // Effect pictures are drawn two grid units wide, e.g. 40 px at a scale of 20.
        float size = 2 * cellScaleX;
        int count = effect.labels.size();
        int i;

        // Placements come from this generator seeded with alphaB; each stamp draws five values in
        // a fixed order, so reordering the calls changes the layout.
        Rc4Random r = new Rc4Random( effect.alphaB );
        Picture[] pictures = new Picture[count];
        AssetManager assets = GameApplication.instance.getAssets();
        String resource;

        // Pre-draw all pictures
        for ( i = 0; i < count; ++i ) {
            try {
                resource = effect.labels.get( i );
                InputStream input = assets.open( "svg/" + resource + ".bvg" );

                VectorRenderer drawer = RenderContext.instance.drawer;
                // Renders into a picture instead of a canvas so each label is drawn once and
                // stamped many times.
                drawer.setPictureTarget( null, null );
                drawer.drawStream( input, 0, 0, size, -1, 0, Gravity.CENTER );
                // A label that fails to load leaves a null entry, which the stamp loop skips.
                pictures[i] = drawer.targetPicture;
            } catch ( Throwable t ) {
            }
        }

        // Effect goes either on used or on unused cells
        int match = ( effect.kind & 1 ) == 0 ? 1 : 0;

        // Draw
        for ( int step = 0; step < 9; ++step ) {
            // Walks the 61 cells of the hexagon: column 0 covers rows 0 to 4, column 4 rows 0 to
            // 8, column 6 rows 2 to 8, column 8 rows 4 to 8.
            int limit = step < 5 ? step + 5 : 9;

            for ( int j = step >= 5 ? step - 4 : 0; j < limit; ++j ) {
                if ( ( state.cells[ step * 9 + j ] >= 0 ? 1 : 0 ) == match ) {
                    // Cell centre, the same formula drawCell uses; column 4, row 3 at scale 20
                    // gives (280, 120) plus the origin.
                    float x = ( step * 3 + 2 ) * cellScaleX + originX;
                    float y = ( j * 2 - step + 5 ) * cellScaleY + originY;

                    float dashX, dashY, scale, rotation;
                    int pick;

                    // alphaA stamps per matching cell, each inside its own save/restore so
                    // transforms do not accumulate.
                    for ( i = 0; i < effect.alphaA; ++i ) {
                        canvas.save();

                        pick = r.nextBounded( count );
                        dashX = r.nextFloat( effect.endX, effect.endY ) * size + x;
                        // Offsets are fractions of the picture size drawn from the effect's
                        // ranges, then scale and rotation in degrees.
                        dashY = r.nextFloat( effect.startX, effect.startY ) * size + y;
                        scale = r.nextFloat( effect.scaleX, effect.scaleY );
                        rotation = r.nextFloat( effect.colorA, effect.colorB );

                        // Translate first, then scale and rotate, so each picture turns and grows
                        // about its own origin at the stamp point.
                        canvas.translate( dashX, dashY );
                        canvas.scale( scale, scale );
                        canvas.rotate( rotation );

                        if ( pictures[pick] != null ) {
                            canvas.drawPicture( pictures[pick] );
                        }

                        canvas.restore();
                    }
                }
            }
        }
    }

    /**
     * Filled by createShader and read by the gradient built in drawBoard, so createShader must run
     * first.
     */
    public int[] sweepColors = new int[6];
    /**
     * The repeated 1/3 stop gives a hard edge between the second and third colours; first and last
     * colours match, so the sweep joins seamlessly.
     */
    public static final float[] sweepPositions = new float[] { 0,
            1f / 3f, 1f / 3f,
            1f / 2f,
            5f / 6f, 1f };

    public final Shader createShader() {
        Bitmap shine = null;
        BitmapShader shader = null;
        Level state = getActiveState();

        // Stop colours each have offsetX ORed in; the outer stops share pieceCount and fillColor
        // sits at the half-turn.
        sweepColors[0] = state.offsetX | state.pieceCount;
        sweepColors[1] = state.offsetX | state.darkColor;
        sweepColors[2] = state.offsetX | state.midColor;
        sweepColors[3] = state.offsetX | state.fillColor;
        sweepColors[4] = state.offsetX | state.midColor;
        sweepColors[5] = state.offsetX | state.pieceCount;

        // width 1 selects the repeating shine image, width 2 the mirrored one; other widths leave
        // no bitmap shader.
        if ( state.width == 1 ) {
            shine = WebpDecoder.decodeResource( R.drawable.shine1, 1 );
        }
        if ( state.width == 2 ) {
            shine = WebpDecoder.decodeResource( R.drawable.shine2, 1 );
        }

        if ( shine != null ) {
            // Manually turn white shine into specified color
            Canvas canvas = new Canvas();
            canvas.setBitmap( shine );
            // Multiplying turns the white shine into lightColor while keeping its shading.
            canvas.drawColor( state.offsetX | state.lightColor, PorterDuff.Mode.MULTIPLY );
            canvas.setBitmap( RenderContext.instance.canvasBitmap );

            if ( state.width == 1 ) {
                shader = new BitmapShader( shine,
                        Shader.TileMode.REPEAT,
                        Shader.TileMode.REPEAT );
            }
            if ( state.width == 2 ) {
                shader = new BitmapShader( shine,
                        Shader.TileMode.MIRROR,
                        Shader.TileMode.MIRROR );
            }
        }

        // Null when width is neither 1 nor 2; drawBoard then uses the sweep gradient alone and
        // drawCell fills with a solid colour.
        return shader;
    }

    public final void drawBoard( Canvas canvas, Bitmap blockBitmap ) {
        Level state = this.state;

        if ( state == null ) {
            return;
        }

        int x, y, move;

        canvas.save( Canvas.MATRIX_SAVE_FLAG );
        // Cell coordinates below are relative to the board origin.
        canvas.translate( originX, originY );

        Path path = new Path();
        Paint paint = new Paint( Paint.ANTI_ALIAS_FLAG );
        Matrix matrix = new Matrix();
        // One shine shader and one gradient serve every cell; drawCell moves the gradient per cell
        // through its local matrix.
        Shader gradient, shader = createShader();
        Shader shaderCache;

        // Shared among paths
        gradient = new SweepGradient( 0, 0,
                sweepColors,
                sweepPositions );

        if ( shader != null ) {
            // Both shaders combined through SRC_OVER for the main cell fill.
            shaderCache = new ComposeShader( shader, (SweepGradient)gradient, PorterDuff.Mode.SRC_OVER );
        } else {
            shaderCache = gradient;
        }

        for ( y = 0; y < 9; ++y ) {
            for ( x = 0; x < 9; ++x ) {
                move = state.cells[ y * 9 + x ];

                // Negative entries are not cells of the board and are not drawn.
                if ( move >= 0 ) {
                    drawCell( canvas, x, y, path, paint, matrix, shader, gradient, shaderCache, 0, 0 );

                    // Bit value 4 marks a blocked cell, overlaid only when a block bitmap was
                    // loaded.
                    if ( ( move & 4 ) != 0 && blockBitmap != null ) {
                        drawBitmapAt( blockBitmap, canvas, x, y, paint );
                    }
                }
            }
        }

        canvas.restore();
    }

    public final void drawBitmapAt( Bitmap bitmap, Canvas canvas, int x, int y, Paint paint ) {
        // Restores full alpha, since drawCell may leave the paint with a translucent colour.
        paint.setAlpha( 0xff );
        // Top-left lies 2 units left and 1 unit up from the cell centre, centring the 4 by 2 unit
        // size packed into the block key in rebuild.
        canvas.drawBitmap( bitmap,
                y * 3 * cellScaleX,
                ( x * 2 - y + 4 ) * cellScaleY,
                paint );
    }

    public final void drawCell( Canvas canvas, int x, int y, Path path, Paint paint, Matrix matrix,
                                Shader shader, Shader gradient, Shader shaderCache, int xOffset, int yOffset ) {
        // Cell centre in grid units
        int centerX = y * 3 + 2;
        int centerY = x * 2 - y + 5;

        paint.setStrokeJoin( Paint.Join.ROUND );
        paint.setStrokeWidth( 0 );
        paint.setStyle( Paint.Style.FILL ); // Main shape

        // Opaque white keeps the shader colours at full strength, because paint alpha modulates
        // shader output.
        paint.setColor( 0xffffffff );

        Level s = getActiveState();

        // Level width 3 skips the shaded fill and the edge strokes, leaving only the optional
        // outline.
        if ( s.width != 3 ) {
            HexagonRenderer.addHexMarks( path, x, y, cellScaleX, cellScaleY, 0.2f, xOffset, yOffset, 3 );

            if ( gradient != null ) {
                // Moves the sweep centre onto this cell so every cell shows the same gradient
                // around its own centre.
                matrix.setTranslate( centerX * cellScaleX + xOffset, centerY * cellScaleY + yOffset );
                gradient.setLocalMatrix( matrix );
            }

            paint.setShader( shaderCache );
            canvas.drawPath( path, paint );

            // Second fill layer uses the shine alone, or the light colour when there is no shine.
            HexagonRenderer.addHexMarks( path, x, y, cellScaleX, cellScaleY, 0.2f, xOffset, yOffset, 2 );

            paint.setShader( shader );

            if ( shader == null ) {
                paint.setColor( s.offsetX | s.lightColor );
            }
            canvas.drawPath( path, paint );
        }

        paint.setShader( null );
        paint.setStyle( Paint.Style.STROKE );

        // Outline drawn only when background is non-zero, its width scaled by the level's scale,
        // e.g. 20 × 0.5 = 10 px.
        if ( s.background != 0 ) {
            HexagonRenderer.addHexMarks( path, x, y, cellScaleX, cellScaleY, 0.2f, xOffset, yOffset, 1 );

            paint.setColor( s.background );
            paint.setStrokeWidth( cellScaleX * s.scale );

            canvas.drawPath( path, paint );
        }

        if ( s.width != 3 ) {
            // Two thin edges, 0.1 unit wide, in the light colour and the pieceCount colour, both
            // ORed with offsetY.
            paint.setStrokeWidth( cellScaleX * 0.1f );
            paint.setColor( s.offsetY | s.lightColor );
            HexagonRenderer.addHexMarks( path, x, y, cellScaleX, cellScaleY, 0.2f, xOffset, yOffset, 6 );

            canvas.drawPath( path, paint );
            paint.setColor( s.offsetY | s.pieceCount );
            HexagonRenderer.addHexMarks( path, x, y, cellScaleX, cellScaleY, 0.2f, xOffset, yOffset, 8 );

            canvas.drawPath( path, paint );
        }
    }

    @Override
    public final boolean clipPath( Path path, Matrix matrix ) {
        if ( state != null ) {
            // Shared scratch objects from RenderContext, reused instead of allocating per path.
            float[] point = RenderContext.instance.point1;
            RectF rect = RenderContext.instance.srcRectF;

            path.computeBounds( rect, false );

            point[0] = (  rect.left + rect.right  ) * 0.5f;
            point[1] = (  rect.top  + rect.bottom ) * 0.5f;

            // Back to board bitmap pixel coordinates
            matrix.mapPoints( point );

            float dx = point[0] - this.originX;
            float dy = point[1] - this.originY;

            // Compute hexagon
            float qx = ( dx / ( 6 * cellScaleX )) + dy / ( 2 * cellScaleY ) - 17.0f / 6.0f;
            float rx = ( dx / ( 3 * cellScaleX ) ) - 2.0f / 3.0f;

            int x = Math.round( qx );
            int y = Math.round( rx );

            // Centres outside the 9×9 array return true.
            if ( x < 0 || y < 0 || x > 8 || y > 8 ) {
                return true;
            }

            boolean value0 = state.cells[ x + y * 9  ] < 0;
            // Returns true when the cell's emptiness differs from bit 1 of the active level's
            // flags, false when they agree.
            if ( value0 != (( getActiveState().flags & 2 ) != 0) ) {
                return true;
            }

            return false;
        }

        // With no level set, every path returns true.
        return true;
    }
}
