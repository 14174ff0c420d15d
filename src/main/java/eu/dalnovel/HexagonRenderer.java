/*
 * Draws hexagon tile shapes as Paths and renders level marks 0 to 9 into ALPHA_8 masks, optionally
 * stamped with a tinted drop shadow. renderHexLevel combines addHexPath and addHexBevel outlines
 * using stroke, fill and CLEAR cut-outs. renderShadowedHex then draws that mask several times into
 * an ARGB bitmap. Null canvas, path or paint arguments fall back to RenderContext's shared
 * objects, and the canvas is set back to RenderContext's canvasBitmap with an identity matrix
 * before returning.
 */
package eu.dalnovel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import eu.almenex.core.util.RenderContext;

public class HexagonRenderer {

	//ARGB
	public static final int[] colors = new int[]{
		 0xff803e22,
		 0xffa14214,
		 0xffde6a24,
		 0xff495663,
		 0xff8a8ea8,
		 0xffbecde9,
		 0xfff6a527,
		 0xfff7ba36,
		 0xfffdcf44
	};
	
	/**
	 * Appends, without resetting, a pointy-top hexagon filling a 2hw by 4hh box, with corners
	 * (hw,0), (2hw,hh), (2hw,3hh), (hw,4hh), (0,3hh) and (0,hh). Each corner is rounded by a
	 * quadratic curve starting delta of the way along the edge. With hw=10, hh=5 and delta=0.02,
	 * the path starts at (0.2, 4.9) and curves around (0,5) to (0,5.2).
	 */
	public static Path addHexPath(
			Path path, float hw, float hh, float delta ) {
		final float dx  = (float) ( hw * delta );
		final float dy  = (float) ( hh * delta );
		final float tdy = (float) ( 2 * hh * delta );
		path.moveTo( dx, ( 1 * hh ) - dy );
		path.quadTo( 0, 1 * hh, 0, 1 * hh + tdy );
		path.lineTo( 0, 3 * hh - tdy );
		path.quadTo( 0, 3 * hh, dx, 3 * hh + dy );
		path.lineTo( 1 * hw - dx, 4 * hh - dy );
		path.quadTo( 1 * hw, 4 * hh, 1 * hw + dx, 4 * hh - dy );
		path.lineTo( 2 * hw - dx, 3 * hh + dy );
		path.quadTo( 2 * hw, 3 * hh, 2 * hw, 3 * hh - tdy );
		path.lineTo( 2 * hw, 1 * hh + tdy );
		path.quadTo( 2 * hw, 1 * hh, 2 * hw - dx, 1 * hh - dy );
		path.lineTo( 1 * hw + dx, dy );
		path.quadTo( 1 * hw, 0, 1 * hw - dx, dy );
		path.close();
		return path;
	}
	
	// marks: bit 1 outer hexagon, bit 2 inner hexagon, bits 4 and 8 connecting strokes
	public static void addHexMarks( Path path, int col, int row,
			float hw, float hh, float delta, float ofx, float ofy, int marks ) {
		// Each row step moves the centre 3hw right and hh up, and each col step moves it 2hh down;
		// col=0, row=0 gives centre (2hw, 5hh) before the ofx, ofy shift. dx and dy here are
		// insets, while dx0 is the right vertex x.
		final int centerCol = 2 + row * 3;
		final int centerRow = 5 + ( 2 * col ) - row;
		final float dx = delta * hw;
		final float dy = delta * hh;
		float ax = hw * (centerCol - 2) + ofx;
		float bx = hw * (centerCol - 1) + ofx;
		float cx = hw * (centerCol + 1) + ofx;
		float dx0 = hw * (centerCol + 2) + ofx;
		float m0y = hh * centerRow + ofy; 
		float t0y = hh * (centerRow - 1) + ofy; 
		float b0y = hh * (centerRow + 1) + ofy; 
		float t1y = t0y + dy; 
		float b1y = b0y - dy; 
		// Inner hexagon: the side vertices move in by 2dx and the rest by dx and dy, which keeps
		// its edges parallel to the outer flat-top one.
		float ax0 = ax + 2 * dx; 
		float bx0 = bx + dx;
		float cx0 = cx - dx; 
		float dx1 = dx0 - dx * 2;  
		path.reset();

		if( ( marks & 1 ) != 0 ) {
			path.moveTo( ax, m0y );
			path.lineTo( bx, t0y );
			path.lineTo( cx, t0y );
			path.lineTo( dx0, m0y ); 
			path.lineTo( cx, b0y ); 
			path.lineTo( bx, b0y ); 
			path.close();
			// Clearing bit 1 lets a mask that asks only for the outline return early.
			marks &= ~1;//drawn
		}
		
		if( marks == 0 )
			return;
		
		if( ( marks & 2 ) != 0 ) {
			path.moveTo( bx0, b1y ); 
			path.lineTo( cx0, b1y ); 
			path.lineTo( dx1, m0y ); 
			path.lineTo( cx0, t1y ); 
			path.lineTo( bx0, t1y );
			path.lineTo( ax0, m0y ); 
			path.close();
		}
		
		// Bit 4 joins the left corner, both top corners and the bottom-left corner to the inner
		// hexagon. Bit 8 joins the right and bottom-right corners, so 12 links all six.
		if( ( marks & 4 ) != 0 ) {
			path.moveTo( ax, m0y );  
			path.lineTo( ax0, m0y );  
			path.moveTo( bx, t0y );  
			path.lineTo( bx0, t1y );  
			path.moveTo( cx, t0y ); 
			path.lineTo( cx0, t1y );  
			path.moveTo( bx, b0y ); 
			path.lineTo( bx0, b1y );
		}
		
		if( ( marks & 8 ) != 0 ) {
			path.moveTo( dx0, m0y ); 
			path.lineTo( dx1, m0y );  
			path.moveTo( cx, b0y );
			path.lineTo( cx0, b1y );  
		}
		
	}

	// one closed segment per layer, up to five extra layers
	public static void addHexRings( Path path, float hw, float hh, 
			float delta, int layers ) {
		// Resets the path and works on one flat-top hexagon, 4hw by 2hh at the origin, banded like
		// addHexMarks. Segment 0, around the left vertex, is always drawn. Each layer then adds
		// the next segment clockwise: to the top middle at x=2hw, to the upper-right edge
		// midpoint, round the right vertex, to the bottom middle, and back along the lower-left
		// edge to 0.65 of its length. Segment 0 covers the first 0.35 of that edge.
		final float dx = hw * delta;
		final float dy = hh * delta;
		final float ax = 0*hw, cx = 3*hw, ex = 4*hw;
		final float qx0 = 2*dx + ax, qx1 = hw + dx;
		final float cx0 = cx - dx, ex0 = ex - dx*2;
		final float ay = 0*hh, by = 2*hh, ty = ay + dy, ly = by - dy;

		path.reset();
		path.moveTo(ax, hh);
		path.lineTo((ax + hw)*0.5f, (hh + ay)*0.5f);
		path.lineTo((qx0 + qx1)*0.5f, (hh + ty)*0.5f);
		path.lineTo(qx0, hh);
		path.lineTo(0.7f*qx0 + 0.3f*qx1, 0.7f*hh + 0.3f*ly);
		path.lineTo(0.65f*ax + 0.35f*hw, 0.65f*hh + 0.35f*by); 
		path.close();
		if(layers < 1) return;
			
		path.moveTo((ax + hw)*0.5f, (hh + ay)*0.5f);
		path.lineTo((qx0 + qx1)*0.5f, (hh + ty)*0.5f);
		path.lineTo(qx1, ty);
		path.lineTo((cx + hw)*0.5f, ty);
		path.lineTo((cx + hw)*0.5f, ay);
		path.lineTo(hw, ay);
		path.close();
		if(layers < 2) return;

		path.moveTo((cx + hw)*0.5f, ty);
		path.lineTo((cx + hw)*0.5f, ay);
		path.lineTo(cx, ay);
		path.lineTo((cx + ex)*0.5f, (ay + hh)*0.5f);
		path.lineTo((cx0 + ex0)*0.5f, (ty + hh)*0.5f);
		path.lineTo(cx0, ty);
		path.close();
		if(layers < 3) return;

		path.moveTo((cx + ex)*0.5f, (ay + hh)*0.5f);
		path.lineTo((cx0 + ex0)*0.5f, (ty + hh)*0.5f);
		path.lineTo(ex0, hh);
		path.lineTo((cx0 + ex0)*0.5f, (ly + hh)*0.5f);
		path.lineTo((cx + ex)*0.5f, (by + hh)*0.5f);
		path.lineTo(ex, hh);
		path.close();

		if(layers < 4) return;

		path.moveTo((ex0 + cx0)*0.5f, (ly + hh)*0.5f);
		path.lineTo((cx + ex)*0.5f, (by + hh)*0.5f);
		path.lineTo(cx, by);
		path.lineTo((cx + hw)*0.5f, by);
		path.lineTo((cx + hw)*0.5f, ly);
		path.lineTo(cx0, ly);
		path.close();
		
		if(layers < 5) return;

		path.moveTo((cx + hw)*0.5f, by);
		path.lineTo((cx + hw)*0.5f, ly);
		path.lineTo(qx1, ly);
		path.lineTo(0.3f*qx0 + 0.7f*qx1, ly*0.7f + 0.3f*hh);
		path.lineTo(0.35f*ax + 0.65f*hw, 0.35f*hh + 0.65f*by); 
		path.lineTo(hw, by);
		path.close();
	}

	/**
	 * Resets the path and outlines the top cap of the addHexPath hexagon. It keeps the same
	 * rounded top corners, runs the sides down to 1.666hh, and has an inner edge rising to a
	 * rounded peak at (hw, 0.3hh).
	 */
	public static void addHexBevel( Path path, float hw, float hh, float delta ) {
		final float dx  = (float) ( hw * delta );
		final float dy  = (float) ( hh * delta );
		final float tdy = (float) ( 2 * hh * delta );
		path.reset();
		path.moveTo( dx, ( 1 * hh ) - dy );
		path.quadTo( 0, 1 * hh, 0, 1 * hh + tdy );
		path.lineTo( 0, 1.666f * hh );
		path.lineTo( 1 * hw - dx*0.5f, 0.3f * hh + dy*0.15f );
		path.quadTo( 1 * hw, 0.3f * hh, 1 * hw + dx*0.5f, 0.3f * hh + dy*0.15f);
		path.lineTo( 2 * hw, 1.666f * hh );
		path.lineTo( 2 * hw, 1 * hh + tdy );
		path.quadTo( 2 * hw, 1 * hh, 2 * hw - dx, 1 * hh - dy );
		path.lineTo( 1 * hw + dx, dy );
		path.quadTo( 1 * hw, 0, 1 * hw - dx, dy );
		path.close();
	}
	

	public static Bitmap renderShadowedHex( int type, int width, 
			Canvas canvas, Path path, Paint paint, boolean flat, Bitmap target ) {
		// Clamping keeps colors[level - 1] below within its nine entries. Drawing the mask at
		// width/1.05 leaves room for the shadow: width 105 gives a 100 by 98 mask, offsets of up
		// to 5 and 3.92 px, and a 105 by 102 buffer.
		int level = type > 9 ? 9 : (type < 0 ? 0 : type);
		Bitmap mark = HexagonRenderer.renderHexLevel( target, level,
				(int) Math.floor(width/1.05f), canvas, path, paint );
		
		if(!flat) {
			if(canvas == null) canvas = RenderContext.instance.canvas;
			if(paint == null) paint = RenderContext.instance.whitePaint;
			Bitmap buffer = Bitmap.createBitmap( width,
					(int) Math.ceil(mark.getHeight() * 1.04f), Bitmap.Config.ARGB_8888 );
			final float deltaX = mark.getWidth() * 0.025f;
			final float deltaY = mark.getHeight() * 0.02f;
			canvas.setBitmap(buffer);
			// An ALPHA_8 bitmap draws in the paint's colour, so three translucent black copies at
			// 2, 1.66 and 1.33 times the offset lie under the top copy. Level 0 keeps that
			// translucent black for the top copy too, over an empty mask.
			paint.setColor(0x50000000);
			canvas.drawBitmap(mark, deltaX * 2, deltaY * 2, paint);
			canvas.drawBitmap(mark, deltaX * 1.66f, deltaY * 1.66f, paint);
			canvas.drawBitmap(mark, deltaX * 1.33f, deltaY * 1.33f, paint);
			if(level > 0) paint.setColor(colors[level - 1]);
			canvas.drawBitmap(mark, deltaX, deltaY, paint);
			canvas.setBitmap(RenderContext.instance.canvasBitmap);
			canvas.setMatrix(null);
			paint.setColor(0xffffffff);
			return buffer;
		}
		return mark;
	}

	public static Bitmap renderHexLevel(Bitmap target, int type,
			int width, Canvas canvas, Path path, Paint paint) {
		PorterDuffXfermode clear;
		int level = type > 9 ? 9 : (type < 0 ? 0 : type);
		// w0 / sqrt(0.75) is the height of a pointy-top hexagon w0 wide. Width 100 gives w0 = 80,
		// h0 ≈ 92.38 and tH = 98, with hw0 = 40 and hh0 ≈ 23.09 as the units for addHexPath.
		float w0 = 0.8f*width;
		float h0 = w0 / (float) Math.sqrt(0.75);
		int tH = (int) Math.ceil(h0/0.95f);

		float hw0 = w0*0.5f, hh0 = h0*0.25f;
		Bitmap buffer;
		
		// A target is reused, after erasing, only when its width, its height tH and its ALPHA_8
		// config all match.
		if(target == null || target.getWidth() != width || 
				target.getHeight() != tH ||
				target.getConfig() != Bitmap.Config.ALPHA_8)
			buffer = Bitmap.createBitmap( width, tH,
					Bitmap.Config.ALPHA_8);
		else {
			target.eraseColor(0);
			buffer = target;
		}
		if(level == 0) return buffer;

		if(canvas == null) canvas = RenderContext.instance.canvas;
		if(path == null) path = RenderContext.instance.path;
		path.reset();
		if(paint == null) paint = RenderContext.instance.whitePaint;
		clear = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

		canvas.setBitmap(buffer);
		paint.setStyle(Paint.Style.STROKE);
		canvas.translate((width-w0)*0.5f, (tH-h0)*0.5f);
		paint.setStrokeWidth(hw0*0.0625f);

		// Levels 7 to 9 each add two half-size outlines: level 7 at y 2hh0, level 8 at the top,
		// and level 9 at mid height with x -hw0/6 and 7hw0/6. The CLEAR fill of the full hexagon
		// then erases whatever they drew inside it, leaving only the parts beyond its edge.
		if(level >= 7) {
			addHexPath(path, hw0*0.5f, hh0*0.5f, 0.02f);
			canvas.save(Canvas.MATRIX_SAVE_FLAG);
			canvas.translate(hw0*0.16666667f, hh0*2.f);
			canvas.drawPath(path, paint);
			canvas.translate(hw0*0.6666666f, 0);
			canvas.drawPath(path, paint);
			canvas.restore();
			
			if(level >= 8) {
				canvas.save(Canvas.MATRIX_SAVE_FLAG);
				canvas.translate(hw0*0.16666667f, 0);
				canvas.drawPath(path, paint);
				canvas.translate(hw0*0.6666666f, 0);
				canvas.drawPath(path, paint);
				canvas.restore();
			}

			if(level >= 9) {
				canvas.save(Canvas.MATRIX_SAVE_FLAG);
				canvas.translate(hw0*-0.16666667f, hh0);
				canvas.drawPath(path, paint);
				canvas.translate(hw0*1.3333334f, 0);
				canvas.drawPath(path, paint);
				canvas.restore();
			}
			
			path.reset();
			addHexPath(path, hw0, hh0, 0.04f);
			paint.setStyle(Paint.Style.FILL);
			paint.setXfermode(clear);
			canvas.drawPath(path, paint);
			paint.setXfermode(null);
			paint.setStyle(Paint.Style.STROKE);
		}
		else {
			addHexPath(path, hw0, hh0, 0.02f);
		}
		canvas.drawPath(path, paint);

		// Always true here, since level 0 returned early. Up to three bevel bands are filled, each
		// 0.666hh0 below the last, and FILL stays on for every later shape.
		if(level >= 1) {
			addHexBevel(path, hw0, hh0, 0.02f);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawPath(path, paint);
		} 
		if(level >= 2) {
			canvas.save(Canvas.MATRIX_SAVE_FLAG);
			canvas.translate(0, hh0*0.666f);
			canvas.drawPath(path, paint);
		} 
		if(level >= 3) {
			canvas.translate(0, hh0*0.666f);
			canvas.drawPath(path, paint);
			canvas.restore();
		} 
		// Level 5 and up draws a 0.52 hexagon with a 0.40 hole, both centred at (hw0, 2.96hh0),
		// since 1.92 + 0.52*2 = 2.96. Running this before the level-4 block puts the 0.34 hexagon
		// inside that hole.
		if(level >= 5) {
			path.reset();
			addHexPath(path, hw0*0.52f, hh0*0.52f, 0.02f);
			canvas.translate(hw0*0.48f, hh0*1.92f);
			canvas.drawPath(path, paint);
			canvas.translate(-hw0*0.48f, -hh0*1.92f);
			path.reset();
			addHexPath(path, hw0*0.40f, hh0*0.40f, 0.02f);
			canvas.translate(hw0*0.60f, hh0*2.16f);
			paint.setXfermode(clear);//cut out
			canvas.drawPath(path, paint);
			paint.setXfermode(null);
			canvas.translate(-hw0*0.60f, -hh0*2.16f);
		}
		// Draws a 0.34 hexagon centred at (hw0, 3.32hh0). Levels 4 and 5 cut a 0.22 hole in it;
		// from level 6 on it stays solid.
		if(level >= 4) {
			path.reset();
			addHexPath(path, hw0*0.34f, hh0*0.34f, 0.02f);
			canvas.translate(hw0*0.66f, hh0*2.64f);
			canvas.drawPath(path, paint);
			canvas.translate(-hw0*0.66f, -hh0*2.64f);
			if(level < 6) {
				path.reset();
				addHexPath(path, hw0*0.22f, hh0*0.22f, 0.02f);
				canvas.translate(hw0*0.78f, hh0*2.88f);
				paint.setXfermode(clear);//cut out
				canvas.drawPath(path, paint);
				paint.setXfermode(null);
				canvas.translate(-hw0*0.78f, -hh0*2.88f);
			}
		}
		// Cuts an upward and a downward triangle from that solid hexagon; the shift centres their
		// 0.5hw0 by hh0 box on (hw0, 3.32hh0).
		if(level >= 9)
		{
			path.reset();
			path.moveTo(hw0*0.25f,hh0*0.00f);
			path.lineTo(hw0*0.50f,hh0*0.75f);
			path.lineTo(hw0*0.00f,hh0*0.75f);
			path.close();
			path.moveTo(hw0*0.00f,hh0*0.25f);
			path.lineTo(hw0*0.50f,hh0*0.25f);
			path.lineTo(hw0*0.25f,hh0*1.00f);
			path.close();
			paint.setXfermode(clear);//cut out
			canvas.translate(hw0*0.75f,hh0*2.82f);
			canvas.drawPath(path, paint);
			paint.setXfermode(null);
		}
		
		// revert state
		canvas.setBitmap(RenderContext.instance.canvasBitmap);
		canvas.setMatrix(null);
		paint.setStyle(Paint.Style.FILL);
		path.reset();
		return buffer;
	}

}
