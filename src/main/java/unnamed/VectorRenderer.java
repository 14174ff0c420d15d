/*
 * Decodes a compact binary vector image and draws it onto one of three targets: a caller's Canvas,
 * a Bitmap or a recorded Picture. A caller first picks the target with one of the set...Target
 * methods, then draws from a raw resource, a stream or a buffer. drawBuffer reads the size header,
 * gradients, path table, path groups and top-level groups in that fixed order, because each reader
 * consumes its own section of the little-endian buffer in turn. Decoded shaders, paths and path
 * groups stay in lists on the renderer while VectorNode objects read and draw the groups.
 * restoreCanvas ends every draw by clearing the target, so a target must be set again before the
 * next draw.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.SparseIntArray;

import eu.almenex.core.util.AppUtils;
import eu.almenex.core.util.ByteReader;
import eu.almenex.core.util.RenderContext;
import eu.almenex.core.util.ToastManager;

import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class VectorRenderer {
	public static SparseIntArray defaultColorMap = null;
	
	/**
	 * Maps the low 24 RGB bits of a gradient color to a replacement, while the color keeps its own
	 * alpha byte; null leaves colors unchanged.
	 */
	public SparseIntArray colorReplacements;
	public PathClipper activeTarget;
	
	/**
	 * Where the current draw goes: the caller's canvas, bitmapCanvas, or the Picture's recording
	 * canvas.
	 */
	protected Canvas currentCanvas;
	/**
	 * Placement and size of the current draw; setupCanvas turns the -1 and -2 size markers into
	 * real sizes and shifts the offsets by gravity.
	 */
	protected float offsetX;
	protected float offsetY;
	protected float width;
	protected float height;
	protected float rotation;
	protected int gravity;
	/**
	 * Save count taken in setupCanvas, or -1 when no save was taken (picture mode), which tells
	 * restoreCanvas to skip the restore.
	 */
	protected int saveCount;
	
	/**
	 * -1 means no target, 0 a Canvas, 1 a Bitmap and 2 a Picture; drawBuffer does nothing at -1.
	 */
	public int renderMode;
	public Canvas targetCanvas;
	/**
	 * Reused for bitmap mode; after each bitmap draw it is rebound to
	 * RenderContext.instance.canvasBitmap.
	 */
	public Canvas bitmapCanvas = new Canvas();
	public Bitmap targetBitmap;
	public Picture targetPicture;
	
	public Matrix matrix = new Matrix();
	/**
	 * Scratch values for readMatrix and readGradients; each gradient overwrites both before using
	 * them.
	 */
	protected Matrix gradientMatrix = new Matrix();
	protected float[] matrixValues = new float[9];
	/**
	 * Rebuilt on each draw and emptied by reset().
	 */
	protected ArrayList shaders = new ArrayList();
	protected ArrayList paths = new ArrayList();
	protected ArrayList pathGroups = new ArrayList();
	/**
	 * A single node reused for every top-level group in readGroups.
	 */
	protected VectorNode pathState = new VectorNode();
	
	protected Paint fillPaint;
	protected Paint gradientPaint;
	protected Paint clipPaint;
	protected Paint strokePaint;
	protected Paint auxPaintOne;
	protected Paint auxPaintTwo;
	
	
	/**
	 * Each target setter overwrites all three target fields, so only the chosen one stays set, and
	 * stores the color map used while decoding.
	 */
	public final void setCanvasTarget(Canvas target, SparseIntArray colorMap) {
		renderMode = 0;
		targetCanvas = target;
		targetPicture = null;
		targetBitmap = null;
		colorReplacements = colorMap;
	}
	
	/**
	 * A null picture makes setupCanvas create one sized to the drawing; drawing then goes to its
	 * beginRecording canvas.
	 */
	public final void setPictureTarget(Picture target, SparseIntArray colorMap) {
		renderMode = 2;
		targetCanvas = null;
		targetPicture = target;
		targetBitmap = null;
		colorReplacements = colorMap;
	}
	
	/**
	 * A null bitmap makes setupCanvas create an ARGB_8888 bitmap sized to the drawing, which can
	 * be read from targetBitmap afterwards.
	 */
	public final void setBitmapTarget(Bitmap target, SparseIntArray colorMap) {
		renderMode = 1;
		targetCanvas = null;
		targetPicture = null;
		targetBitmap = target;
		colorReplacements = colorMap;
	}
	
	/**
	 * Drops the target and the decoded lists; after this drawBuffer draws nothing until a target
	 * is set again.
	 */
	public final void reset() {
		renderMode = -1;
		targetCanvas = null;
		targetPicture = null;
		targetBitmap = null;
		activeTarget = null;
		colorReplacements = null;
		shaders.clear();
		paths.clear();
		pathGroups.clear();
	}
	
	
	/**
	 * Only the fill and stroke paints get a style here, and the stroke width starts at 1.
	 */
	public VectorRenderer() {
		pathState.basePath = new Path();
		
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		clipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		auxPaintOne = new Paint(Paint.ANTI_ALIAS_FLAG);
		auxPaintTwo = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		fillPaint.setStyle(Paint.Style.FILL);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(1);
	}
	
	/**
	 * Reads only the first 8 bytes, the drawing's width and height floats, to report its size
	 * without decoding it. On any failure the size is set to 0x0, using the shared decodeOptions
	 * when none was passed. The stream is closed in every case, and close errors are ignored.
	 */
	public static BitmapFactory.Options readImageSize(BitmapFactory.Options options, InputStream stream) {
		try {
			ByteBuffer byteBuffer = ByteBuffer.allocate(8);
			// parseImageSize does not set the byte order itself, so it relies on this setting.
			byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
			AppUtils.readFully(stream, byteBuffer.array(), byteBuffer.arrayOffset(), byteBuffer.capacity());
			options = parseImageSize(options, byteBuffer);
		}
		catch (Throwable e) {
			if (options == null) {
				options = RenderContext.instance.decodeOptions;
			}
			
			options.outHeight = 0;
			options.outWidth = 0;
		}
		
		try {
			stream.close();
		}
		catch (Throwable e) {
			
		}
		
		return options;
	}
	
	/**
	 * Reads two floats from the buffer's current position and multiplies each by 100 with
	 * rounding, so a width of 1.5 gives outWidth 150. Null options fall back to the shared
	 * RenderContext decodeOptions, and any read failure reports 0x0.
	 */
	public static BitmapFactory.Options parseImageSize(BitmapFactory.Options options, ByteBuffer byteBuffer) {
		if (options == null) {
			options = RenderContext.instance.decodeOptions;
		}
		
		try {
			options.outWidth = Math.round(byteBuffer.getFloat() * 100);
			options.outHeight = Math.round(byteBuffer.getFloat() * 100);
		}
		catch (Throwable e) {
			options.outHeight = 0;
			options.outWidth = 0;
		}
		
		return options;
	}
	
	
	/**
	 * Any failure, including a missing resource, is swallowed and nothing is drawn.
	 */
	public final void drawRawResource(int resId, float x, float y, float width, float height, float rotation, int gravity) {
		try {
			InputStream ostrm = GameApplication.instance.getResources().openRawResource(resId);
			drawStream(ostrm, x, y, width, height, rotation, gravity);
		}
		catch (Throwable e) {
			
		}
	}
	
	public final void drawStream(InputStream stream, float x, float y, float width, float height, float rotation, int gravity) {
		try {
			// The buffer holds as many bytes as available() reports. Any decode error is
			// swallowed, and the stream is closed afterwards either way.
			ByteBuffer byteBuffer = ByteBuffer.allocate(stream.available());
			AppUtils.readFully(stream, byteBuffer.array(), byteBuffer.arrayOffset(), byteBuffer.capacity());
			drawBuffer(byteBuffer, x, y, width, height, rotation, gravity);
		}
		catch (Throwable e) {
			
		}
		
		try {
			stream.close();
		}
		catch (Throwable e) {
			
		}
	}
	
	/**
	 * x and y are the anchor before gravity is applied. width and height may be -1, meaning derive
	 * from the drawing's aspect ratio, or both -2, meaning size from the screen's short side.
	 */
	protected final void drawBuffer(ByteBuffer byteBuffer, float x, float y, float width, float height, float rotation, int gravity) {
		if (renderMode != -1) {
			// All section readers, and the getShort calls in readPath, depend on little-endian
			// order.
			byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
			this.offsetX = x;
			this.offsetY = y;
			this.width = width;
			this.height = height;
			this.rotation = rotation;
			this.gravity = gravity;
			// Reset here so restoreCanvas restores only when setupCanvas actually saved.
			saveCount = -1;
			// These five steps must run in this order, because each consumes its section of the
			// buffer and leaves the position at the start of the next.
			setupCanvas(byteBuffer);
			readGradients(byteBuffer);
			readPaths(byteBuffer);
			readPathGroups(byteBuffer);
			readGroups(byteBuffer);
			restoreCanvas();
		}
	}
	
	
	/**
	 * Each group is decoded into the shared pathState node and drawn at once, so the next group
	 * replaces that state.
	 */
	protected final void readGroups(ByteBuffer byteBuffer) {
		int groups = byteBuffer.getInt();
		for (int i = 0; i < groups; i++) {
			pathState.readNode(this, byteBuffer);
			pathState.draw(this, 0, 1);
		}
	}
	
	
	/**
	 * Modes 0 and 1 restore to the save taken in setupCanvas, while picture mode took none. In
	 * bitmap mode, bitmapCanvas is rebound from the drawn bitmap to the shared canvasBitmap and
	 * its matrix is reset. The renderMode check skips that rebinding when the caller passed
	 * bitmapCanvas itself as a Canvas target.
	 */
	protected final void restoreCanvas() {
		if (saveCount >= 0 && targetCanvas != null) {
			targetCanvas.restoreToCount(saveCount);
			if (targetCanvas == bitmapCanvas && renderMode != 0) {
				bitmapCanvas.setMatrix(null);
				bitmapCanvas.setBitmap(RenderContext.instance.canvasBitmap);
			}
		}
		
		// Every draw ends here, so a target must be set again before the next draw.
		renderMode = -1;
		activeTarget = null;
	}
	
	protected final void setupCanvas(ByteBuffer byteBuffer) {
		float originalWidth = byteBuffer.getFloat();
		float originalHeight = byteBuffer.getFloat();
		boolean autoRotation = false;
		
		// When both sizes are -2, a square drawing gets shortSide*16/9 rounded up, so shortSide
		// 720 gives 1280. Other shapes take the short side as width, derive the height from the
		// aspect ratio, and may be turned 90 degrees below.
		if (width == -2 && height == -2) {
			if (originalWidth == originalHeight) {
				width = height = (int)Math.ceil((float)(ThemeResources.instance.shortSide << 4) / 9.0F);
			}
			else {
				width = ThemeResources.instance.shortSide;
				height = -1;
				autoRotation = true;
			}
		}
		
		// A -1 size keeps the drawing's aspect ratio: a 200x100 drawing asked for width 50 gets
		// height 100*50/200 = 25. When both are -1, the drawing's own size is used.
		if (width == -1) {
			if (height == -1) {
				width = originalWidth;
				height = originalHeight;
			}
			else {
				width = originalWidth * height / originalHeight;
			}
		}
		
		if (height == -1) {
			height = originalHeight * width / originalWidth;
		}
		
		// The picture recording is sized to the width and height rounded up.
		if (renderMode == 2) {
			if (targetPicture == null) {
				targetPicture = new Picture();
			}
			
			currentCanvas = targetPicture.beginRecording((int)Math.ceil(width), (int)Math.ceil(height));
		}
		else if (renderMode == 0) {
			currentCanvas = targetCanvas;
			// The saved matrix is restored in restoreCanvas, so the transforms below do not stay
			// on the caller's canvas.
			saveCount = currentCanvas.save(Canvas.MATRIX_SAVE_FLAG);
		}
		else if (renderMode == 1) {
			targetCanvas = currentCanvas = bitmapCanvas;
			if (targetBitmap == null) {
				targetBitmap = Bitmap.createBitmap((int)Math.ceil(width), (int)Math.ceil(height), Bitmap.Config.ARGB_8888);
			}
			
			// A reused bitmap is cleared first so an earlier drawing does not show through.
			targetBitmap.eraseColor(Color.TRANSPARENT);
			currentCanvas.setBitmap(targetBitmap);
			saveCount = currentCanvas.save(Canvas.MATRIX_SAVE_FLAG);
		}
		
		// Gravity moves the offsets from the anchor to the top-left corner. The 5 test subtracts
		// the full width and the 1 test half the width; the 80 and 16 tests do the same for
		// height. Each test is checked on its own, so a value matching both tests of a pair
		// applies both shifts.
		if ((gravity & 5) == 5) {
			offsetX -= width;
		}
		
		if ((gravity & 1) == 1) {
			offsetX -= width * 0.5F;
		}
		
		if ((gravity & 80) == 80) {
			offsetY -= height;
		}
		
		if ((gravity & 16) == 16) {
			offsetY -= height * 0.5F;
		}
		
		// Auto rotation turns a non-square drawing by 90 degrees when the target canvas is wider
		// than it is tall.
		if (autoRotation && currentCanvas.getWidth() > currentCanvas.getHeight()) {
			rotation = 90;
		}
		
		// The order is translate, then scale from drawing units to the requested size, then rotate
		// about the center in drawing units. Canvas applies these to each point in reverse, so
		// rotation happens in drawing space before scaling.
		currentCanvas.translate(offsetX, offsetY);
		
		if (originalWidth != width || originalHeight != height) {
			currentCanvas.scale(width / originalWidth, height / originalHeight);
		}
		
		if (rotation != 0) {
			currentCanvas.rotate(rotation, originalWidth * 0.5F, originalHeight * 0.5F);
		}
	}
	
	
	/**
	 * Builds one shader per gradient entry. The settings byte packs the type in bits 0-1 (0
	 * linear, 1 radial, 2 sweep), the tile mode index in bits 2-3, a stop list flag in bit 4, and
	 * in bit 5 a one-byte rather than int stop count. Each entry holds its matrix, then an angle
	 * for linear gradients only, then the stops.
	 */
	protected final void readGradients(ByteBuffer byteBuffer) {
		Shader.TileMode[] tileModes = new Shader.TileMode[]{Shader.TileMode.CLAMP, Shader.TileMode.MIRROR, Shader.TileMode.REPEAT};
		Shader shader = null;
		int arrayCount = 0;
		float[] offsetArray = null;
		int[] colorArray = null;
		float angle = 0;
		int count = byteBuffer.getInt();
		
		shaders.clear();
		shaders.ensureCapacity(count);
		
		for (int i = 0; i < count; i++) {
			byte settings = byteBuffer.get();
			int shaderType = settings & 3;
			readMatrix(byteBuffer);
			gradientMatrix.setValues(matrixValues);
			
			if (shaderType == 0) {
				angle = byteBuffer.getFloat();
			}
			
			// Without bit 4, the stop arrays from the previous entry are used again.
			if ((settings & 16) != 0) {
				if ((settings & 32) != 0) {
					arrayCount = byteBuffer.get() & 255;
				}
				else {
					arrayCount = byteBuffer.getInt();
				}
				
				offsetArray = new float[arrayCount];
				colorArray = new int[arrayCount];
				
				for (int j = 0; j < arrayCount; j++) {
					offsetArray[j] = byteBuffer.getFloat();
					int color = byteBuffer.getInt();
					if (colorReplacements != null) {
						// Keeps the original alpha byte and looks up the 24-bit RGB, and an
						// unmapped color returns itself. For example, 0x80FF0000 with 0xFF0000
						// mapped to 0x00FF00 becomes 0x8000FF00.
						color = color & -16777216 | colorReplacements.get(color & 16777215, color);
					}
					
					colorArray[j] = color;
				}
			}
			
			shader = null;
			if (shaderType == 0) {
				// Gradients are built in a unit space: linear from the origin to (sin angle, cos
				// angle) with the angle in radians, radial with radius 1 at the origin, and sweep
				// about the origin. The local matrix then maps each one into place.
				shader = new LinearGradient(0.0F, 0.0F, (float)Math.sin(angle), (float)Math.cos(angle), colorArray, offsetArray, tileModes[settings >>> 2 & 3]);
			}
			else if (shaderType == 1) {
				shader = new RadialGradient(0.0F, 0.0F, 1.0F, colorArray, offsetArray, tileModes[settings >>> 2 & 3]);
			}
			else if (shaderType == 2) {
				shader = new SweepGradient(0.0F, 0.0F, colorArray, offsetArray);
			}
			
			shader.setLocalMatrix(gradientMatrix);
			shaders.add(shader);
		}
	}
	
	/**
	 * Paths are decoded in stream order into fresh Path objects.
	 */
	protected final void readPaths(ByteBuffer byteBuffer) {
		int count = byteBuffer.getInt();
		paths.clear();
		paths.ensureCapacity(count);
		for (int i = 0; i < count; i++) {
			Path path = new Path();
			readPath(byteBuffer, path);
			paths.add(path);
		}
	}
	
	/**
	 * Each group starts with a one-byte node count, where 255 means an int count follows: byte 5
	 * gives 5 nodes, while byte 255 followed by int 300 gives 300. The list is added before its
	 * nodes are read.
	 */
	protected final void readPathGroups(ByteBuffer byteBuffer) {
		int count = byteBuffer.getInt();
		pathGroups.clear();
		pathGroups.ensureCapacity(count);
		
		for (int i = 0; i < count; i++) {
			ArrayList arrayList = new ArrayList();
			pathGroups.add(arrayList);
			int size = byteBuffer.get() & 255;
			if (size == 255) {
				size = byteBuffer.getInt();
			}
			
			arrayList.ensureCapacity(size);
			
			for (int j = 0; j < size; j++) {
				VectorNode node = new VectorNode();
				arrayList.add(node);
				node.readNode(this, byteBuffer);
			}
		}
	}
	
	/**
	 * Decodes one path whose byte size comes first as an int. Each command starts with a short
	 * whose top 5 bits give the kind and whose low 11 bits give the number of 4-byte arguments.
	 * The odd kind of each pair takes coordinates relative to the cursor. The buffer position
	 * jumps past the whole path first and all reads use absolute indexes, so the next section
	 * starts in the right place whatever the commands contain.
	 */
	protected final void readPath(ByteBuffer byteBuffer, Path path) {
		int size = byteBuffer.getInt();
		int position = byteBuffer.position();
		int endPosition = position + size;
		// ByteReader reads the backing array, so buffer-relative positions need this offset added.
		int baseOffset = byteBuffer.arrayOffset();
		// true while the previous command was a curve whose control point may be reflected
		boolean drawCommand = false;
		float cursorX = 0.0F;
		float cursorY = 0.0F;
		float initialX = 0.0F;
		float initialY = 0.0F;
		float controlX = 0;
		float controlY = 0;
		int commandCount = 0;
		
		path.reset();
		// Reserves about one point per 4 bytes of command data.
		path.incReserve(size / 4);
		((Buffer)byteBuffer).position(endPosition);
		byte[] byteArray = byteBuffer.array();
		
		while (position < endPosition) {
			// After a non-curve command the last control point equals the cursor, so a following
			// smooth curve starts with no mirrored tangent.
			if (!drawCommand) {
				controlY = cursorY;
				controlX = cursorX;
			}
			
			// arguments the previous command left unread are skipped
			int commandStart = position + commandCount * 4;
			// For example, header 0x2003 is kind 4 with 3 arguments: one pair is drawn, and the
			// spare float is skipped when the next header is located.
			short type = byteBuffer.getShort(commandStart);
			int subType = type >>> 11 & 31;
			commandCount = type & 2047;
			position = commandStart + 2;
			
			// Kind 0 starts a subpath at the origin.
			if (subType == 0) {
				path.moveTo(0.0F, 0.0F);
				initialY = 0.0F;
				initialX = 0.0F;
				cursorY = 0.0F;
				cursorX = 0.0F;
				drawCommand = false;
				continue;
			}
			else if (subType == 1) {
				// Closing returns the cursor to the subpath start and moves there.
				path.close();
				path.moveTo(initialX, initialY);
				cursorY = initialY;
				cursorX = initialX;
				drawCommand = false;
				continue;
			}
			else if (subType == 2 || subType == 3) {
				// With fewer than 2 arguments, the subpath starts at the cursor without a moveTo.
				if (commandCount >= 2) {
					initialX = ByteReader.readFloatLE(byteArray, baseOffset + position);
					float moveY = ByteReader.readFloatLE(byteArray, baseOffset + position + 4);
					position += 8;
					commandCount -= 2;
					if (subType == 2) {
						path.moveTo(initialX, moveY);
						cursorY = moveY;
					}
					else {
						// initialX now holds the absolute x.
						initialX = cursorX + initialX;
						cursorY += moveY;
						path.moveTo(initialX, cursorY);
					}
				}
				else {
					initialX = cursorX;
				}
				
				initialY = cursorY;
				cursorX = initialX;
				if (commandCount < 2) {
					drawCommand = false;
					continue;
				}
				
				// further coordinate pairs are drawn as lines
				subType += 2;
			}
			
			// The cursor follows each end point, so relative pairs chain from one end point to the
			// next.
			if (subType == 4 || subType == 5) {
				while (commandCount >= 2) {
					float x = ByteReader.readFloatLE(byteArray, baseOffset + position);
					float y = ByteReader.readFloatLE(byteArray, baseOffset + position + 4);
					if (subType == 4) {
						path.lineTo(x, y);
					}
					else {
						x += cursorX;
						y += cursorY;
						path.lineTo(x, y);
					}
					
					position += 8;
					commandCount -= 2;
					cursorY = y;
					cursorX = x;
				}
				
				drawCommand = false;
			}
			else if (subType == 6 || subType == 7) {
				// The second control point stays in controlX/controlY for a following smooth
				// cubic. In the relative form, all three points are offsets from the segment's
				// start.
				while (commandCount >= 6) {
					float firstX = ByteReader.readFloatLE(byteArray, baseOffset + position);
					float firstY = ByteReader.readFloatLE(byteArray, baseOffset + position + 4);
					controlX = ByteReader.readFloatLE(byteArray, baseOffset + position + 8);
					controlY = ByteReader.readFloatLE(byteArray, baseOffset + position + 12);
					float x = ByteReader.readFloatLE(byteArray, baseOffset + position + 16);
					float y = ByteReader.readFloatLE(byteArray, baseOffset + position + 20);
					if (subType == 7) {
						firstX += cursorX;
						controlX += cursorX;
						x += cursorX;
						firstY += cursorY;
						controlY += cursorY;
						y += cursorY;
					}
					
					path.cubicTo(firstX, firstY, controlX, controlY, x, y);
					cursorY = y;
					cursorX = x;
					commandCount -= 6;
					position += 24;
				}
				
				drawCommand = true;
			}
			else if (subType == 8 || subType == 9) {
				drawCommand = true;
				
				// The control point stays in controlX/controlY for a following smooth quadratic.
				while (commandCount >= 4) {
					controlX = ByteReader.readFloatLE(byteArray, baseOffset + position);
					controlY = ByteReader.readFloatLE(byteArray, baseOffset + position + 4);
					float x = ByteReader.readFloatLE(byteArray, baseOffset + position + 8);
					float y = ByteReader.readFloatLE(byteArray, baseOffset + position + 12);
					if (subType == 9) {
						controlX += cursorX;
						x += cursorX;
						controlY += cursorY;
						y += cursorY;
					}
					
					path.quadTo(controlX, controlY, x, y);
					position += 16;
					commandCount -= 4;
					cursorY = y;
					cursorX = x;
				}
			}
			else if (subType == 10 || subType == 11) {
				// Each arc takes seven floats: the radii, the x-axis rotation in degrees, the
				// large-arc and sweep flags (stored as floats equal to 1 when set), and the end
				// point. In kind 11 only the end point is relative.
				while (commandCount >= 7) {
					float radiusX = ByteReader.readFloatLE(byteArray, baseOffset + position);
					float radiusY = ByteReader.readFloatLE(byteArray, baseOffset + position + 4);
					float angle = ByteReader.readFloatLE(byteArray, baseOffset + position + 8);
					float largeArc = ByteReader.readFloatLE(byteArray, baseOffset + position + 12);
					float sweep = ByteReader.readFloatLE(byteArray, baseOffset + position + 16);
					float x = ByteReader.readFloatLE(byteArray, baseOffset + position + 20);
					float y = ByteReader.readFloatLE(byteArray, baseOffset + position + 24);
					if (subType == 11) {
						y += cursorY;
						x += cursorX;
					}
					
					VectorRenderer.addSvgArc(path, cursorX, cursorY, x, y, radiusX, radiusY, angle, largeArc == 1.0F, sweep == 1.0F);
					cursorY = y;
					cursorX = x;
					commandCount -= 7;
					position += 28;
				}
				
				drawCommand = false;
			}
			else if (subType == 12 || subType == 13) {
				// horizontal lines
				while (commandCount > 0) {
					float x = ByteReader.readFloatLE(byteArray, baseOffset + position);
					if (subType == 13) {
						x += cursorX;
					}
					path.lineTo(x, cursorY);
					
					position += 4;
					commandCount--;
					cursorX = x;
				}
				
				drawCommand = false;
			}
			else if (subType == 14 || subType == 15) {
				// vertical lines
				while (commandCount > 0) {
					float y = ByteReader.readFloatLE(byteArray, baseOffset + position);
					if (subType == 15) {
						y += cursorY;
					}
					path.lineTo(cursorX, y);
					
					position += 4;
					commandCount--;
					cursorY = y;
				}
				
				drawCommand = false;
			}
			else if (subType == 16 || subType == 17) {
				// smooth cubic: the first control point mirrors the previous one
				while (commandCount >= 4) {
					float secondX = ByteReader.readFloatLE(byteArray, baseOffset + position);
					float secondY = ByteReader.readFloatLE(byteArray, baseOffset + position + 4);
					float x = ByteReader.readFloatLE(byteArray, baseOffset + position + 8);
					float y = ByteReader.readFloatLE(byteArray, baseOffset + position + 12);
					if (subType == 17) {
						secondX += cursorX;
						x += cursorX;
						secondY += cursorY;
						y += cursorY;
					}
					
					// For example, cursor (10,10) with last control (8,6) gives first control
					// (12,14).
					path.cubicTo(2.0F * cursorX - controlX, 2.0F * cursorY - controlY, secondX, secondY, x, y);
					controlY = secondY;
					controlX = secondX;
					cursorY = y;
					cursorX = x;
					commandCount -= 4;
					position += 16;
				}
				
				drawCommand = true;
			}
			else if (subType == 18 || subType == 19) {
				// smooth quadratic: the control point mirrors the previous one
				drawCommand = true;
				
				while (commandCount >= 2) {
					float x = ByteReader.readFloatLE(byteArray, baseOffset + position);
					float y = ByteReader.readFloatLE(byteArray, baseOffset + position + 4);
					ToastManager.showDebugMessage("quadTo");
					if (subType == 19) {
						x += cursorX;
						y += cursorY;
					}
					
					// The mirrored control is both drawn and kept, so a run of smooth quadratics
					// keeps mirroring; cursor (4,4) with last control (2,4) gives control (6,4).
					controlX = cursorX * 2.0F - controlX;
					controlY = cursorY * 2.0F - controlY;
					path.quadTo(controlX, controlY, x, y);
					commandCount -= 2;
					position += 8;
					cursorY = y;
					cursorX = x;
				}
			}
			else if (subType == 20 || subType == 21) {
				// Each rectangle is read as left, top, width and height, and the relative form
				// offsets only the corner. The cursor does not move, and each rectangle is added
				// as its own clockwise contour.
				while (commandCount >= 4) {
					float left = ByteReader.readFloatLE(byteArray, baseOffset + position);
					float top = ByteReader.readFloatLE(byteArray, baseOffset + position + 4);
					float rectWidth = ByteReader.readFloatLE(byteArray, baseOffset + position + 8);
					float rectHeight = ByteReader.readFloatLE(byteArray, baseOffset + position + 12);
					if (subType == 21) {
						left += cursorX;
						top += cursorY;
					}
					
					path.addRect(left, top, left + rectWidth, rectHeight + top, Path.Direction.CW);
					commandCount -= 4;
					position += 16;
				}
				
				drawCommand = false;
			}
			else {
				drawCommand = false;
			}
		}
	}
	
	
	/**
	 * Reads an affine matrix in which each flag bit says whether a value is present, and missing
	 * values take identity defaults. Values come in the order scale x, skew y, skew x, scale y,
	 * translate x, translate y, and the last row is fixed at 0, 0, 1. For example, flags 48 reads
	 * only the two translation floats.
	 */
	protected final void readMatrix(ByteBuffer byteBuffer) {
		byte matrixFlags = byteBuffer.get();
		matrixValues[0] = (matrixFlags & 1) != 0 ? byteBuffer.getFloat() : 1.0F;
		matrixValues[3] = (matrixFlags & 2) != 0 ? byteBuffer.getFloat() : 0.0F;
		matrixValues[1] = (matrixFlags & 4) != 0 ? byteBuffer.getFloat() : 0.0F;
		matrixValues[4] = (matrixFlags & 8) != 0 ? byteBuffer.getFloat() : 1.0F;
		matrixValues[2] = (matrixFlags & 16) != 0 ? byteBuffer.getFloat() : 0.0F;
		matrixValues[5] = (matrixFlags & 32) != 0 ? byteBuffer.getFloat() : 0.0F;
		matrixValues[7] = 0.0F;
		matrixValues[6] = 0.0F;
		matrixValues[8] = 1.0F;
	}
	
	
	/**
	 * Converts an SVG-style endpoint arc to center form and adds it with Path.addArc. The
	 * half-difference of the points is rotated into the ellipse's frame, and radii too small to
	 * span the points are scaled up by sqrt(lambda). The center lies on the side chosen by the two
	 * flags. Start angle and sweep come from the vectors from the center to each endpoint.
	 * Example: (0,0) to (2,0) with radii 1 and no rotation gives center (1,0), start 180 and sweep
	 * 180, or -180 when the sweep flag is clear.
	 */
	private static void addSvgArc(Path path, double originX, double originY, double destX, double destY, double normalX, double normalY, double s, boolean primitiveFlags, boolean clockFlags) {
		double x1p = (originX - destX) / 2.0;
		double y1p = (originY - destY) / 2.0;
		double currentAngle = Math.toRadians(s % 360.0);
		double cosAngle = Math.cos(currentAngle);
		double sinAngle = Math.sin(currentAngle);
		double xp = cosAngle * x1p + sinAngle * y1p;
		double yp = -sinAngle * x1p + cosAngle * y1p;
		double rX = Math.abs(normalX);
		double rY = Math.abs(normalY);
		double lambda = xp * xp / (rX * rX) + yp * yp / (rY * rY);
		if (lambda > 1.0) {
			rX *= Math.sqrt(lambda);
			rY *= Math.sqrt(lambda);
		}
		
		double sign = primitiveFlags == clockFlags ? -1 : 1;
		double elliptioalArcModifier = (rX * rX * rY * rY - rX * rX * yp * yp - rY * rY * xp * xp) / (rX * rX * yp * yp + rY * rY * xp * xp);
		// Rounding can push the numerator below zero once the radii were just scaled to fit.
		// Clamping avoids a NaN square root and puts the center at the midpoint.
		elliptioalArcModifier = Math.sqrt(elliptioalArcModifier < 0.0 ? 0.0 : elliptioalArcModifier);
		double cxp = sign * elliptioalArcModifier * (rX * yp / rY);
		double cyp = sign * elliptioalArcModifier * (-(rY * xp / rX));
		double cx = cosAngle * cxp - sinAngle * cyp + (originX + destX) / 2.0;
		double cy = sinAngle * cxp + cosAngle * cyp + (originY + destY) / 2.0;
		double startVectorX = (xp - cxp) / rX;
		double startVectorY = (yp - cyp) / rY;
		double endVectorX = (-xp - cxp) / rX;
		double endVectorY = (-yp - cyp) / rY;
		double theta1 = Math.toDegrees((startVectorY < 0.0 ? -1.0 : 1.0) * Math.acos(startVectorX / Math.sqrt(startVectorX * startVectorX + startVectorY * startVectorY)));
		double differenceAngles = Math.toDegrees((startVectorX * endVectorY - endVectorX * startVectorY < 0.0 ? -1.0 : 1.0)
				* Math.acos((startVectorY * endVectorY + startVectorX * endVectorX) / Math.sqrt((startVectorX * startVectorX + startVectorY * startVectorY) * (endVectorX * endVectorX + endVectorY * endVectorY))));
		if (!clockFlags && differenceAngles > 0.0) {
			differenceAngles -= 360.0;
		}
		else if (clockFlags && differenceAngles < 0.0) {
			differenceAngles += 360.0;
		}
		
		differenceAngles = differenceAngles % 360.0;
		theta1 = theta1 % 360.0;
		// The shared RectF from RenderContext is overwritten on each call.
		RectF dstRect = RenderContext.instance.dstRectF;
		dstRect.set((float)(cx - rX), (float)(cy - rY), (float)(cx + rX), (float)(cy + rY));
		path.addArc(dstRect, (float)theta1, (float)differenceAngles);
	}
}
