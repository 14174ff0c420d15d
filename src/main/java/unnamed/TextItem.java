/*
 * Resolves a string from a resource id and an optional argument, measures it, wraps it into lines
 * within the item's bounds and draws it. setBaseline computes the item size, either one line or
 * wrapped at the parent width. layout turns the lines into a flat segment table, spreading spaces
 * when the text is justified. draw then renders either the raw text or each segment. The shared
 * fields text, textSize, baseline, startY, lineHeight and segments are filled in that order, so
 * prepare and setBaseline must run before layout, and layout must run before draw.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Shader;

import eu.almenex.core.util.AppUtils;
import eu.almenex.core.util.RenderContext;

public class TextItem extends LayoutItem
{	
	/**
	 * Argument formatted into the resource string, or the whole text when stringResId is 0.
	 */
	protected String textArg;
	/**
	 * Pixel text size, baseline × style.outlineWidth; set by setBaseline and used for every paint.
	 */
	protected float textSize;
	protected int stringResId;

	public String text;
	public float lineHeight; // computed by setBaseline
	public float startY; // computed by setBaseline
	/**
	 * Five floats per segment: start index, end index, alignment sign (0 center, 1 left, -1
	 * right), x offset and baseline y including this.top; null when the text is drawn as one run.
	 */
	public float[] segments;	

	/**
	 * itemWidth and itemHeight serve as the parent size, and itemHeight is also passed as the
	 * scale; the style must be set before prepare, and sizes must be computed before layout.
	 */
	public final void bind(int resource, TextStyle3 textStyle, float x, float y, float itemWidth, float itemHeight)
	{
		this.style = textStyle;
		this.setTextIfChanged(resource, null);
		this.prepare();
		this.setBaseline(itemWidth, itemHeight, itemWidth, itemHeight);
		this.layout(x, y, x + itemWidth, y + itemHeight, itemWidth, itemHeight);
	}

	public final void setText(int resId, String arg)
	{
		// prepare text only if it changed
		if (this.setTextIfChanged(resId, arg))
			this.prepare();
	}

	public final boolean setTextIfChanged(int resId, String arg)
	{
		// Unchanged only when both the id and the argument match; otherwise both are stored and
		// the caller must re-prepare.
		if (resId == this.stringResId  && AppUtils.stringEquals(arg, this.textArg))
			return false;
		this.stringResId = resId;
		this.textArg = arg;
		return true;
	}

	public final boolean isSameAs(TextItem other)
	{
		// Styles are compared by identity, not by content.
		return style == other.style 
			&& stringResId == other.stringResId 
			&& AppUtils.stringEquals(textArg, other.textArg);
	}

	@Override
	public final void prepare()
	{
		// prepare string
		if (stringResId == 0)
		{
			text = textArg;
		}
		else
		{
			// With an argument, the resource string is a format pattern, so "Level %s" with "3"
			// gives "Level 3"; a null resource string falls back to the bare argument.
			text = GameApplication.instance.getString(stringResId);
			if (textArg != null)
				text = (text == null ? textArg : String.format(text, textArg));
		}
		if (text == null)
			text = "";
	}

	@Override
	public final void setBaseline(float parentWidth, float parentHeight, float maxTextWidth, float scale)
	{		
		// Rebuilds the text first so measuring never uses stale text.
		this.prepare();
		TextStyle2 style = getStyle();
		// An empty text whose style has alignment bit 0x400 set collapses to zero size.
		if (style == null || (text.isEmpty() && (style.alignment & 0x400) != 0))
			width = height = 0.0f;
		else
		{
			baseline = style.toPixels(scale);
			textSize = baseline * style.outlineWidth;
			lineHeight = style.fontSet.getLineHeight(textSize, 0);
			startY = (style.marginY * baseline) + style.fontSet.getBaseline(textSize, 0);
			// A positive maxWidth fixes the line height at baseline × maxWidth and moves startY by
			// half the difference, centering the glyphs; a font line of 20 fixed to 30 moves
			// startY down by 5.
			if (style.maxWidth > 0.0f)
			{
				float max = baseline * style.maxWidth;
				startY += 0.5f * (max - lineHeight);
				lineHeight = max;
			}

			// compute single-line metrics
			height = lineHeight;
			height += (style.marginY + style.height) * baseline;
			width = style.fontSet.getTextWidth(textSize, 0, text);
			width += (style.marginX + style.width) * baseline;			

			left = 0;
			right = width;

			if (width <= parentWidth && height <= parentHeight)
				return;

			// find necessary sizes
			height = 0;
			width = parentWidth;
			right = parentWidth;
			float curY = startY;
			Paint paint = style.fontSet.preparePaint(textSize);
			int start = 0, l = text.length(), end, max;
			float longest = 0, line;
			while (true)
			{
				// find min interval
				float l2 = leftBound(curY);
				float r2 = rightBound(curY);

				// find line width
				max = end = findBreak(start, r2 - l2, paint);
				while (max > start)
				{
					char el = text.charAt(max - 1);
					if (el != ' ' && el != '\n')
						break;

					max -= 1;
				}
				line = style.fontSet.getTextWidthRange(textSize, 0, text, start, max, paint);
				if (line > longest)
					longest = line;
				curY += lineHeight;
				
				if (end == l)
					break;
				start = end;
			}

			// max-fitted values
			float fitWidth = (style.marginX + style.width) * baseline;
			// The widest line plus 1% slack plus horizontal padding; the width only shrinks to
			// this value, never grows.
			longest = 1.01f * longest + fitWidth;
			if (width > longest) // shrink to the longest line
			{
				width = longest;
				right = width;
			}
			// Gives the line count × lineHeight plus vertical padding; 3 lines of 20 with padding
			// 5 give 65.
			height = curY + (style.height + style.marginY) * baseline - startY;
		}
	}

	@Override
	public final void layout(float left, float top, float right, float bottom, float maxTextWidth, float maxTextHeight)
	{
		super.layout(left, top, right, bottom, maxTextWidth, maxTextHeight);
		TextStyle2 style = getStyle();
		if (text.isEmpty() || style == null)
			return;
	
		// check justification
		boolean justified = alignOverride != -1 
			? (alignOverride & 3) == 3
			: (style.alignment & 3) == 3;
		float curY = this.top + startY;
		Paint paint = style.fontSet.preparePaint(textSize);
		int start = 0, count = 0, l = text.length(), end;
		float l2, r2;
		// The first pass passes null arrays, so storeSegment and layoutWords only count 5 floats
		// per segment, sizing the table exactly.
		while (true)
		{
			// find min interval
			l2 = leftBound(curY);
			r2 = rightBound(curY);

			// find line segments
			end = findBreak(start, r2 - l2, paint);
			int max = end;
			while (max > start)
			{
				char el = text.charAt(max - 1);
				if (el != ' ' && el != '\n')
					break;

				max -= 1;
			}
			
			// calculate and store justifications
			if (justified)
				count = layoutWords(start, max, l2, r2, curY, paint, null, count);
			else
				count += this.storeSegment(null, count, start, max, null, 0, curY, l2, r2);
			curY += lineHeight;

			// next line
			if (end == l)
				break;
			start = end;
		}

		// a single unjustified segment needs no segment table
		if (!justified && count <= 5)
		{
			segments = null; 
			return;
		}

		// Reuses the existing array when its length already matches.
		segments = segments == null || segments.length != count ? new float[count] : segments;

		// second pass stores the segments
		start = count = 0;
		curY = this.top + startY;
		while (true)
		{
			// find min interval
			l2 = leftBound(curY);
			r2 = rightBound(curY);

			// find line segments
			end = findBreak(start, r2 - l2, paint);
			int max = end;
			while (max > start)
			{
				char el = text.charAt(max - 1);
				if (el != ' ' && el != '\n')
					break;

				max -= 1;
			}
			
			// calculate and store justifications
			if (justified)
				count = layoutWords(start, max, l2, r2, curY, paint, segments, count);
			else
				count += this.storeSegment(segments, count, start, max, null, 0, curY, l2, r2);
			curY += lineHeight;

			// next line
			if (end == l)
				break;
			start = end;
		}
	}

	@Override
	public final void draw(Canvas canvas, int flags, float left, float top)
	{
		TextStyle2 style = this.getStyle();
		if (text == null || text.isEmpty() || style == null)
			return;
		Paint paint = style.fontSet.preparePaint(textSize);
		
		// The paint is configured before drawing and reset afterwards, so the font set's shared
		// paint is restored.
		style.applyPaint(this, paint, flags, baseline, true);
		this.drawLines(canvas, left, top, paint);
		style.resetPaint(paint);
	}
	
	// ** TEXT OBJECT
	// ===============

	public final TextStyle2 getStyle()
	{
		return (TextStyle2)style;
	}	
	
	public final void drawLines(Canvas canvas, float left, float top, Paint paint)
	{
		Shader shader = paint.getShader();

		if (segments == null) // run the raw text
		{
			this.drawRun(canvas, 0, text.length(), left, this.top + startY + top, paint);
		}
		else // run segments
		{
			Rect clip = RenderContext.instance.clipRect;
			Matrix matrix = RenderContext.instance.tempMatrix;
			canvas.getClipBounds(clip);
			// Segments whose baseline lies more than one item height outside the clip are skipped.
			float dx, x, y, minY = clip.top - height, maxY = clip.bottom + height;
			int l = segments.length;
			Align align = null, align2;
			for (int i = 0; i < l; i += 5)
			{
				// skip segments that aren't visible
				y = segments[i+4] + top;
				if (y < minY || y > maxY)
					continue;

				// The sign in slot 2 picks the paint alignment, which is set only when it differs
				// from the previous segment's.
				align2 = (dx = segments[i+2]) == 0 ? Align.CENTER : dx > 0 ? Align.LEFT : Align.RIGHT;
				if (align2 != align)
					paint.setTextAlign(align2);

				// fix shader
				if (shader != null)
				{
					// The shader is translated to each line's y so its pattern follows the line.
					matrix.setTranslate(0, segments[i+4] + top);
					shader.setLocalMatrix(matrix);
					paint.setShader(shader);
				}

				x = left + segments[i+3];
				// A negative start draws the literal "- " instead of a text range.
				if (segments[i] >= 0)
					canvas.drawText(text, (int)segments[i], (int)segments[i+1], x, y, paint);
				else
					canvas.drawText("- ", x, y, paint);

				// next segment
				align = align2;
			}
		}
	}

	public final void drawRun(Canvas canvas, int start, int end, float left, float top, Paint paint)
	{
		// The x position depends on the alignment: the left bound, the right bound or their
		// midpoint.
		Align align = this.getStyle().toPaintAlign(alignOverride);
		paint.setTextAlign(align);

		switch (align)
		{
		case LEFT:
			canvas.drawText(text, start, end, left + leftBound(top), top, paint);
			break;
		case RIGHT:
			canvas.drawText(text, start, end, left + rightBound(top), top, paint);
			break;
		case CENTER:
			canvas.drawText(text, start, end, left + (leftBound(top) + rightBound(top)) / 2, top, paint);
			break;
		}
	}

	/**
	 * Both bounds inset the item edges by margins scaled by baseline, so every line gets the same
	 * width.
	 */
	private final float leftBound(float y) { return left + (baseline * getStyle().marginX); }
	private final float rightBound(float y) { return right - (baseline * getStyle().width); }

	private final int findBreak(int start, float parentWidth, Paint paint)
	{
		int max, end;
		// Returns where the next line starts, always past start while text remains.
		if (paint.measureText(text, start, text.length()) <= parentWidth)
			end = text.length();
		else
		{
			// The count from breakText is checked by measuring: the line shrinks while too wide,
			// keeping at least one char, or grows while the next char still fits.
			end = start + paint.breakText(text, start, text.length(), true, parentWidth, null);
			if (paint.measureText(text, start, end) > parentWidth)
			{
				if (end > start + 1)
					for (; end > start + 1 && paint.measureText(text, start, end) > parentWidth; end--);
			}
			else
			{
				int l = text.length();
				for (; end + 1 < l && paint.measureText(text, start, end + 1) <= parentWidth; end++);
			}
		}

		// a newline ends the line right after it, else break after the last space
		if (end == start && start < text.length()) // warning, prevent infinite loop
			end += 1;
		// For "ab cd ef" where "ab cd e" fits, end is 7, and the last space before it is at 5, so
		// 6 is returned; the caller trims the space, giving "ab cd".
		end = (max = text.indexOf('\n', start)) != -1 && max <= end ? max + 1 : 
			end == text.length() ? end : (max = text.lastIndexOf(' ', end)) < start ? end : max + 1;
		return end;
	}

	private final int layoutWords(int start, int max, float l, float r, float curY, Paint paint,
		float[] segments, int count)
	{
		// Skips the spaces after the line to see what follows it; the end of the text or a newline
		// keeps normal alignment.
		int l2 = text.length(), next = max;
		while (next < l2 && text.charAt(next) == ' ')
			next++;

		// no justification on the last line or on a line ended by a newline
		if (next == l2 || text.charAt(next) == '\n')
			count += this.storeSegment(segments, count, start, max, null, 0, curY, l, r);
		else
		{
			// count spaces, leading and trailing ones apart
			int j, spaces = 0, spacesAtStart = 0, endSpaces = 0;
			boolean inFirstWord = true;
			for (j = start; j < max; j++)
			{
				if (text.charAt(j) == ' ')
				{
					spacesAtStart += inFirstWord ? 1 : 0;
					endSpaces++;
					spaces++;
				}
				else
				{
					inFirstWord = false;
					endSpaces = 0;
				}
			}

			if (inFirstWord) // line made of spaces only: nothing to store
				return count;
			else
			{
				// Only inner spaces are stretched; a single word keeps normal alignment.
				spaces -= spacesAtStart + endSpaces;
				if (spaces == 0)
					count += this.storeSegment(segments, count, start, max, null, 0, curY, l, r);
				else
				{
					// spread the free width over the inner spaces
					float increase = (r - l - paint.measureText(text, start, max)) / spaces;
					float curX = l;

					// last word is right-aligned to the right bound
					int lastWord = text.lastIndexOf(' ', max - endSpaces - 1);
					// The last word's segment starts at its preceding space and is right-aligned
					// at r, so the line ends flush.
					count += this.storeSegment(segments, count, lastWord, max, Align.RIGHT, r, curY, l, r);

					// for each word, write segment at x and then increase x 
					// by word width (with trailing space) + increase
					int word;
					// Each earlier word is left-aligned at curX, which then advances by the word's
					// width with its trailing space plus the increase.
					do
					{
						word = text.indexOf(' ', start + spacesAtStart);
						count += this.storeSegment(segments, count, start, word, Align.LEFT, curX, curY, l, r);

						curX += paint.measureText(text, start, word + 1) + increase;
						start = word + 1;
						spacesAtStart = 0;
					} while (start < lastWord);
				}
			}
		}
		return count;
	}

	private final int storeSegment(float[] segments, int count, int start, int included, Align align, float offset,
		float curY, float l, float r)
	{
		// Writes only when an array is given, but always returns 5, so the counting pass and the
		// filling pass agree.
		if (segments != null)
		{
			if (align == null)
			{
				// A null align means the style's alignment, with its offset taken from the line
				// bounds.
				align = this.getStyle().toPaintAlign(alignOverride);
				offset = align == Align.CENTER ? 0.5f * (l + r) : align == Align.LEFT ? l : r;
			}

			segments[count] = start;
			segments[count + 1] = included;
			segments[count + 2] = align == Align.CENTER ? 0 : align == Align.LEFT ? 1 : -1;
			segments[count + 3] = offset;
			segments[count + 4] = curY;
		}
		return 5;
	}
}
