/*
 * Holds one level record read from a ByteBuffer. load reads 61 cells of a hexagonal board into a
 * 9x9 grid with -1 padding, then flags, layout bytes, colors, three length-prefixed strings, three
 * sparse int maps, spacing and up to two LevelPart styles. It returns the offset just past the
 * record, so records can be read back to back. matches rejects quickly on a bit signature of the
 * occupied cells before comparing the detail fields.
 */
package eu.dalnovel;

import android.util.SparseIntArray;

import eu.almenex.core.util.AppUtils;

import java.nio.ByteBuffer;

public class Level {

    public float spacingX;
    public float spacingY;
    /**
     * One bit per read cell, set when the cell is not -1, with the first cell in the highest of 61
     * bits.
     */
    public long signature;

    /**
     * Bit 0 of flags; matchesDetail ignores this bit.
     */
    public boolean flagged;
    public int lineColor;
    public int shadowColor;
    public int highlightColor;

    public int width;
    public int flags;
    public int fillColor;
    public int lightColor;
    public int midColor;
    public int darkColor;
    public int offsetX;
    public int offsetY;
    public float scale;

    public byte[] cells;
    public int index;
    public int startIndex;
    public int currentIndex;

    public int background;
    /**
     * Largest cell value no higher than 3, never below 0; cells 1, 3 and 2 give 3.
     */
    public int winner;

    public SparseIntArray blocks;

    public int pieceCount;
    public String title;
    public String subtitle;
    public String footer;

    public SparseIntArray startPieces;
    public SparseIntArray endPieces;

    public LevelPart primaryStyle;
    public LevelPart secondaryStyle;

    /**
     * The three index fields start equal. The strings start empty so matchesDetail can call
     * contentEquals before load sets them.
     */
    public Level(int index) {
        this.index = index;
        startIndex = index;
        currentIndex = index;
        cells = new byte[81];
        title = subtitle = footer = "";
    }

    /**
     * Compares stored fields but not the cell contents, winner, the index fields or the colors
     * derived from flags. A null style matches only a null style; otherwise LevelPart.matches
     * decides.
     */
    public final boolean matchesDetail(Level level) {
        if(
            width != level.width ||
            ((flags & ~1) != (level.flags & ~1)) ||
            offsetX != level.offsetX ||
            offsetY != level.offsetY ||
            fillColor != level.fillColor ||
            lightColor != level.lightColor ||
            midColor != level.midColor ||
            darkColor != level.darkColor ||
            pieceCount != level.pieceCount ||
            background != level.background ||
            scale != level.scale ||
            !title.contentEquals(level.title) ||
            !subtitle.contentEquals(level.subtitle) ||
            !footer.contentEquals(level.footer) ||
            !AppUtils.sparseArraysEqual(startPieces, level.startPieces) ||
            !AppUtils.sparseArraysEqual(endPieces, level.endPieces) ||
            !AppUtils.sparseArraysEqual(blocks, level.blocks) ||
            spacingX != level.spacingX ||
            spacingY != level.spacingY ||
            (primaryStyle == null ? level.primaryStyle != null : !primaryStyle.matches(level.primaryStyle)) ||
            (secondaryStyle == null ? level.secondaryStyle != null : !secondaryStyle.matches(level.secondaryStyle))
        ) {
            return false;
        }
        return true;
    }

    public final boolean matches(Level level) {
        // Levels with different cell occupancy are rejected before the field-by-field comparison.
        return signature != level.signature ? false : matchesDetail(level);
    }

    final int load(ByteBuffer buffer, int offset) {
        // Top rows have 5, 6, 7 and 8 cells, padded on the right with 4, 3, 2 and 1 empty cells to
        // fill nine columns.
        int count = 5;
        int index = 0;
        byte color, winnerColor = 0;
        byte[] cells = this.cells;
        byte[] bytes = buffer.array();
        int arrayOffset = buffer.arrayOffset();

        // The hexagonal board rows are stored in a 9x9 grid, unused cells padded with -1
        signature = 0L;
        for(int lines = 0; lines < 4; lines++) {
            for(int length = count + lines; length > 0; length--) {
                color = bytes[arrayOffset + offset++];
                if(winnerColor <= color && color <= 3) {
                    winnerColor = color;
                }
                cells[index++] = color;
                signature = (signature << 1) | (color != -1 ? 1L : 0L);
            }
            for(int length = 4 - lines; length > 0; length--) {
                cells[index++] = -1;
            }
        }
        // Bottom rows are padded on the left with 0 to 4 empty cells, then read 9 down to 5 cells:
        // 26 plus 35 gives 61 stored cells in 81 slots.
        for(int row = 0; row < 5; row++) {
            for(int length = row; length > 0; length--) {
                cells[index++] = -1;
            }
            for(int length = 9 - row; length > 0; length--) {
                color = bytes[arrayOffset + offset++];
                if(winnerColor <= color && color <= 3) {
                    winnerColor = color;
                }
                cells[index++] = color;
                signature = (signature << 1) | (color != -1 ? 1L : 0L);
            }
        }
        winner = winnerColor;

        // Bytes are masked to read as 0 to 255.
        flags = bytes[arrayOffset + offset++] & 0xFF;
        flagged = (flags & 1) != 0;

        // Bit 0x10 of flags picks between two fixed color sets.
        lineColor = (flags & 0x10) == 0 ? 0x2DE5D4 : 0x25AA1;
        shadowColor = (flags & 0x10) == 0 ? 0x32E900 : 0x77955;
        highlightColor = (flags & 0x10) == 0 ? 0xFFD400 : 0xDE4E00;

        width = bytes[arrayOffset + offset++] & 0xFF;
        offsetX = (bytes[arrayOffset + offset++] & 0xFF) << 24;
        offsetY = (bytes[arrayOffset + offset++] & 0xFF) << 24;
        // Scale is stored as a percentage, so 150 gives 1.5.
        scale = (bytes[arrayOffset + offset++] & 0xFF) * 0.01f;

        // A 12-byte block: base color, tint, then a background that is kept only when its top byte
        // is nonzero. Absolute getInt and the arrayOffset-adjusted byte reads address the same
        // positions.
        int end = offset + 12;
        background = 0 != (buffer.getInt(end - 4) & 0xFF000000) ? buffer.getInt(end - 4) : 0;
        int baseColor = buffer.getInt(offset) & 0x0FFFFFFF;
        int tintColor = buffer.getInt(offset + 4) & 0x0FFFFFFF;
        offset = end;

        fillColor = AppUtils.blendColors(0xFFFFFF, baseColor, tintColor);
        lightColor = AppUtils.blendColors(0xEFEFEF, baseColor, tintColor);
        midColor = AppUtils.blendColors(0x808080, baseColor, tintColor);
        darkColor = AppUtils.blendColors(0x202020, baseColor, tintColor);
        pieceCount = tintColor;

        // Each string is one length byte followed by up to 255 bytes, decoded with the platform
        // default charset.
        count = bytes[arrayOffset + offset++] & 0xFF;
        title = new String(bytes, arrayOffset + offset, count);
        offset += count;

        // A map is a count byte then count pairs of 4-byte ints, key and value each masked to 24
        // bits; a zero count leaves the map unset.
        index = bytes[arrayOffset + offset++] & 0xFF;
        if (index > 0) {
            startPieces = new SparseIntArray(index * 2);
            while (index-- > 0) {
                startPieces.put(buffer.getInt(offset) & 0xFFFFFF, buffer.getInt(offset + 4) & 0xFFFFFF);
                offset += 8;
            }
        }

        index = bytes[arrayOffset + offset++] & 0xFF;
        subtitle = new String(bytes, arrayOffset + offset, index);
        offset += index;

        index = bytes[arrayOffset + offset++] & 0xFF;
        if (index > 0) {
            endPieces = new SparseIntArray(index * 2);
            while (index-- > 0) {
                endPieces.put(buffer.getInt(offset) & 0xFFFFFF, buffer.getInt(offset + 4) & 0xFFFFFF);
                offset += 8;
            }
        }

        index = bytes[arrayOffset + offset++] & 0xFF;
        footer = new String(bytes, arrayOffset + offset, index);
        offset += index;

        index = bytes[arrayOffset + offset++] & 0xFF;
        if(index > 0) {
            blocks = new SparseIntArray(index * 2);
            while (index-- > 0) {
                blocks.put(buffer.getInt(offset) & 0xFFFFFF, buffer.getInt(offset + 4) & 0xFFFFFF);
                offset += 8;
            }
        }

        spacingX = buffer.getFloat(offset);
        spacingY = buffer.getFloat(offset + 4);
        offset += 8;

        // The style count byte is read signed: 1 loads the primary style, 2 or more also loads the
        // secondary, and 0 or negative loads none.
        index = buffer.get(offset++);
        if(index > 0) {
            primaryStyle = new LevelPart();
            offset = primaryStyle.load(buffer, offset);
        }
        if(index > 1) {
            secondaryStyle = new LevelPart();
            offset = secondaryStyle.load(buffer, offset);
        }
        return offset;
    }
}
