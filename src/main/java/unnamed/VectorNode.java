/*
 * One node of a vector image read from a ByteBuffer: a path with its own paint, a group of child
 * nodes, or a text node. readNode reads the kind, the matrix and the payload, taking indexed
 * paths, groups and shaders from the VectorRenderer. readPaint decodes into stateFlags which fill
 * and stroke settings this node overrides. draw walks the tree on the renderer's canvas. Along the
 * way, applyPaint layers each node's overrides onto the paint inherited for its depth and returns
 * which of fill and stroke to draw.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class VectorNode {

    // Bits 0-2: fill, bits 3-5: stroke, 0x100: width, 0x200: cap, 0x400: join,
    // 0x800: miter limit, bits 14-15: cap/join style

    public int stateFlags;

    /**
     * Alpha and RGB for a plain fill; for a shader fill or the alpha-only form the RGB bits are
     * all ones, so only the alpha byte counts.
     */
    public int fillColor;
    public Path path;
    public Shader fillShader;
    /**
     * Encoded like fillColor, for the stroke.
     */
    public int strokeColor;
    public Shader strokeShader;

    public float strokeWidth;
    public Paint.Cap strokeCap;
    public Paint.Join strokeJoin;
    public float strokeMiterLimit;

    /**
     * Local transform, concatenated onto the canvas only while this node draws.
     */
    public Matrix matrix = new Matrix();
    /**
     * When non-null, inline paths are read into it; otherwise each inline read creates a new Path.
     */
    public Path basePath;
    /**
     * Looked up by index in renderer.pathGroups; null unless the node is a group.
     */
    public ArrayList children;
    public float originX;
    public float originY;
    /**
     * Set only for text nodes, and draw skips any node that has it.
     */
    public String name;

    /**
     * Returns false only when activeTarget accepts this path as a clip. That false passes up
     * through each first child and stops the remaining siblings from drawing.
     */
    final boolean draw(VectorRenderer renderer, int depth, int paintFlags) {

        boolean result = true;

        if (name != null) {

            // Text nodes are not drawn here

        } else if (path != null) {

            // Apply paint settings and get paint list flags

            paintFlags = applyPaint(renderer, depth, paintFlags);

            // Begin drawing path

            Canvas canvas = renderer.currentCanvas;
            canvas.save(Canvas.MATRIX_SAVE_FLAG);

            canvas.concat(matrix);

            // Clip path, stop drawing on success

            if (renderer.activeTarget != null && (paintFlags & 0x2000) == 0) {

                // Only the path reached by following first children lacks flag 0x2000, so at most
                // one path is offered to activeTarget. It receives the full canvas matrix,
                // including the parents' transforms.
                canvas.getMatrix(renderer.matrix);

                if (renderer.activeTarget.clipPath(path, renderer.matrix)) {

                    // Restores before the early return so the canvas save stack stays balanced.
                    canvas.restore();
                    return false;
                }
            }

            // Draw with fill and stroke paints

            if ((paintFlags & 1) != 0) {

                // paintFlags bit 0 draws the fill with clipPaint and bit 1 draws the stroke with
                // auxPaintTwo, both prepared by applyPaint.
                canvas.drawPath(path, renderer.clipPaint);
            }

            if ((paintFlags & 2) != 0) {

                canvas.drawPath(path, renderer.auxPaintTwo);
            }

            canvas.restore();

        } else {

            // A group with no children draws nothing and leaves all paint state untouched.
            int childCount = (children == null ? 0 : children.size());

            if (childCount > 0) {

                int childDepth = depth + 1;

                // Apply paint settings and get paint list flags

                paintFlags = applyPaint(renderer, depth, paintFlags);

                // Begin drawing group

                Canvas canvas = renderer.currentCanvas;
                canvas.save(Canvas.MATRIX_SAVE_FLAG);

                canvas.concat(matrix);

                // Draw first child normally

                result = ((VectorNode)children.get(0)).draw(renderer, childDepth, paintFlags);

                // Remaining children are drawn with the auxiliary flag set

                if (result) {

                    // Skipped entirely when the first child was clipped; flag 0x2000 keeps these
                    // subtrees out of the clip check.
                    for (int i = 1; i < childCount; ++i) {

                        ((VectorNode)children.get(i)).draw(renderer, childDepth, paintFlags | 0x2000);
                    }
                }

                canvas.restore();
            }
        }

        return result;
    }

    /**
     * Groups prepare gradientPaint and auxPaintOne, and paths prepare clipPaint and auxPaintTwo.
     * At depth 0 they start from fillPaint and strokePaint; deeper, they start from the group
     * paints as the most recently applied group left them. The returned flags gain bit 0 or 1 for
     * each of fill and stroke to draw.
     */
    final int applyPaint(VectorRenderer renderer, int depth, int paintFlags) {

        // Base paint selection

        Paint region = (children != null ? renderer.gradientPaint : renderer.clipPaint);
        Paint stroke = (children != null ? renderer.auxPaintOne : renderer.auxPaintTwo);

        region.set(depth == 0 ? renderer.fillPaint : renderer.gradientPaint);
        stroke.set(depth == 0 ? renderer.strokePaint : renderer.auxPaintOne);

        // Fill paint settings

        if ((stateFlags & 7) != 0) {

            // Modes 0-2 set a colour. With bit 4, fillColor is taken whole; without it, the
            // inherited alpha byte is kept and ORed with fillColor, so inherited 0x80FF0000 and
            // fillColor 0x0000FF00 give 0x8000FF00. For plain colours the shader is null, which
            // clears any inherited shader.
            if ((stateFlags & 3) != 3) {

                region.setColor((stateFlags & 4)
                        != 0 ? fillColor : region.getColor() & 0xff000000 | fillColor);
                region.setShader(fillShader);

                paintFlags |= 1;

            } else if ((stateFlags & 4) != 0) {

                // Mode 3 with bit 4 only changes the alpha and keeps the inherited colour and
                // shader.
                region.setAlpha(fillColor >>> 24);
            }

            if ((stateFlags & 3) == 3) {

                // Mode 3 turns the fill off for this node, and through the returned flags also for
                // children that don't set their own fill.
                paintFlags &= ~1;
            }
        }

        // Stroke paint settings

        if ((stateFlags & 0x38) != 0) {

            // Stroke uses bits 3-5 the same way fill uses bits 0-2, and sets paintFlags bit 1.
            if ((stateFlags & 0x18) != 0x18) {

                stroke.setColor((stateFlags & 0x20)
                        != 0 ? strokeColor : stroke.getColor() & 0xff000000 | strokeColor);
                stroke.setShader(strokeShader);

                paintFlags |= 2;

            } else if ((stateFlags & 0x20) != 0) {

                stroke.setAlpha(strokeColor >>> 24);
            }

            if ((stateFlags & 0x18) == 0x18) {

                paintFlags &= ~2;
            }
        }

        // Width, cap, join and miter limit change only when their flag bits are set; otherwise the
        // inherited stroke values stay.
        if ((stateFlags & 0x100) != 0) {

            stroke.setStrokeWidth(strokeWidth);
        }

        if ((stateFlags & 0x200) != 0) {

            stroke.setStrokeCap(strokeCap);
        }

        if ((stateFlags & 0x400) != 0) {

            stroke.setStrokeJoin(strokeJoin);
        }

        if ((stateFlags & 0x800) != 0) {

            stroke.setStrokeMiter(strokeMiterLimit);
        }

        return paintFlags;
    }

    /**
     * The layout starts with a type byte, whose low three bits give the kind and whose 0x80 bit
     * selects one-byte indices instead of four-byte ints, followed by the matrix. Kind 1 then has
     * a paint and a path index, kind 2 a paint and an inline path, kind 3 a group index followed
     * by a paint, and kind 4 an origin, one length byte and the text bytes. Any other kind reads
     * nothing more and draws nothing.
     */
    final void readNode(VectorRenderer renderer, ByteBuffer buffer) {

        // Read object type and matrix

        int objectType = (int)buffer.get() & 0xff;

        // Cleared first so that kinds without paint data carry no overrides.
        stateFlags = 0;
        int type = objectType & 7;

        renderer.readMatrix(buffer);
        matrix.setValues(renderer.matrixValues);

        // Read path, group or text information

        path = null;
        children = null;
        name = null;

        if (type == 1 || type == 2) {

            // Paint and path

            readPaint(renderer, buffer);

            if (type == 1) {

                path = (Path)renderer.paths.get(((objectType & 0x80) != 0
                        ? (int)buffer.get() & 0xff : buffer.getInt()));

            } else {

                path = (basePath != null ? basePath : new Path());

                renderer.readPath(buffer, path);
            }

        } else if (type == 3) {

            // Paint and subtree

            children = (ArrayList)renderer.pathGroups.get(((objectType & 0x80) != 0
                    ? (int)buffer.get() & 0xff : buffer.getInt()));

            readPaint(renderer, buffer);

        } else if (type == 4) {

            // Origin and text

            originX = buffer.getFloat();
            originY = buffer.getFloat();

            int length = (int)buffer.get() & 0xff;

            // Reads from the backing array with the platform default charset, so the buffer must
            // be array-backed; the position is then advanced by hand past the text.
            name = new String(buffer.array(), buffer.arrayOffset() + buffer.position(), length);

            ((Buffer)buffer).position(buffer.position() + length);
        }
    }

    /**
     * Reads one flag byte, plus a second one shifted into bits 8-15 when 0x80 is set. Then, each
     * only when its flags ask for it, come a fill int or alpha byte, a stroke int or alpha byte,
     * the stroke width float and the miter limit float.
     */
    final void readPaint(VectorRenderer renderer, ByteBuffer buffer) {

        // Read paint flags

        int paintFlags = ((int)buffer.get() & 0xff);
        stateFlags = (((paintFlags & 0x80) != 0
                ? (int)buffer.get() & 0xff : 0) << 8) | paintFlags;

        // Read paint settings

        if ((stateFlags & 7) != 0) {

            if ((stateFlags & 3) != 3) {

                int fill = buffer.getInt();

                // Apply color replacement to plain colors

                if ((stateFlags & 3) == 1
                        && renderer.colorReplacements != null) {

                    // In mode 1 the RGB is looked up in colorReplacements while the original alpha
                    // is kept; a missing entry leaves the colour unchanged.
                    fill = (fill & 0xff000000) | renderer.colorReplacements.get(fill & 0xffffff, fill);
                }

                fillColor = ((stateFlags & 3) == 2 ? fill | 0xffffff : fill);
                // Mode 2 uses the low 24 bits as an index into renderer.shaders and keeps only the
                // alpha from the int.
                fillShader = ((stateFlags & 3) == 2 ? (Shader)renderer.shaders.get(fill & 0xffffff) : null);

            } else if ((stateFlags & 4) != 0) {

                // In the alpha-only form, a single byte becomes the alpha over all-ones RGB; the
                // byte's sign extension is shifted out.
                fillColor = ((int) buffer.get() << 24) | 0xffffff;
            }
        }

        if ((stateFlags & 0x38) != 0) {

            if ((stateFlags & 0x18) != 0x18) {

                int stroke = buffer.getInt();

                if ((stateFlags & 0x18) == 8
                        && renderer.colorReplacements != null) {

                    stroke = (stroke & 0xff000000) | renderer.colorReplacements.get(stroke & 0xffffff, stroke);
                }

                strokeColor = ((stateFlags & 0x18) == 16 ? stroke | 0xffffff : stroke);
                strokeShader = ((stateFlags & 0x18) == 16 ? (Shader)renderer.shaders.get(stroke & 0xffffff) : null);

            } else if ((stateFlags & 0x20) != 0) {

                strokeColor = ((int) buffer.get() << 24) | 0xffffff;
            }
        }

        if ((stateFlags & 0x200) != 0) {

            // Cap and join both read bits 14-15, so a node that sets both gets matching styles: 0
            // gives butt and miter, 1 round and round, and 2 or 3 square and bevel.
            int cap = (stateFlags >> 14) & 3;

            strokeCap = (cap == 0 ? Paint.Cap.BUTT :
                    (cap == 1 ? Paint.Cap.ROUND : Paint.Cap.SQUARE));
        }

        if ((stateFlags & 0x400) != 0) {

            int join = (stateFlags >> 14) & 3;

            strokeJoin = (join == 0 ? Paint.Join.MITER :
                    (join == 1 ? Paint.Join.ROUND : Paint.Join.BEVEL));
        }

        if ((stateFlags & 0x100) != 0) {

            // The width is read before the miter limit, so the stream must hold the floats in that
            // order.
            strokeWidth = buffer.getFloat();
        }

        if ((stateFlags & 0x800) != 0) {

            strokeMiterLimit = buffer.getFloat();
        }
    }
}
