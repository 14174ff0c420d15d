/*
 * Holds one style block of a level. load reads a kind byte, six floats, four ints and a list of
 * length-prefixed labels, then returns the offset just past them. matches compares every field
 * except kind, with labels compared by content in order.
 */
package eu.dalnovel;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class LevelPart {

    public float startX;
    public float startY;
    public float endX;
    public float endY;
    public float scaleX;
    public float scaleY;
    public int colorA;
    public int colorB;
    public int kind;
    public int alphaA;
    public int alphaB;
    /**
     * load only appends, so each read uses a new instance, as Level.load does.
     */
    public ArrayList<String> labels = new ArrayList<>();

    public final boolean matches(LevelPart part) {
        // A null argument never matches, which Level.matchesDetail relies on.
        if (part == null) {
            return false;
        }
        if(startX != part.startX ||
            startY != part.startY ||
            endX != part.endX ||
            endY != part.endY ||
            scaleX != part.scaleX ||
            scaleY != part.scaleY ||
            colorA != part.colorA ||
            colorB != part.colorB ||
            alphaA != part.alphaA ||
            alphaB != part.alphaB ||
            labels.size() != part.labels.size()
        ) {
            return false;
        }
        int count = labels.size();
        int offset = 0;
        while (offset < count) {
            if (!labels.get(offset).contentEquals(part.labels.get(offset))) {
                return false;
            }
            offset++;
        }
        return true;
    }

    final int load(ByteBuffer buffer, int offset) {
        // Layout from offset: kind at +0, floats at +1 to +21, ints at +25 to +37, label count at
        // +41, labels from +42.
        int offset2 = offset + 1;
        kind = buffer.get(offset) & 0xFF;
        int offset4 = offset2 + 4;
        startX = buffer.getFloat(offset2);
        int offset5 = offset4 + 4;
        startY = buffer.getFloat(offset4);
        int offset7 = offset5 + 4;
        endX = buffer.getFloat(offset5);
        int offset8 = offset7 + 4;
        endY = buffer.getFloat(offset7);
        int offset10 = offset8 + 4;
        scaleX = buffer.getFloat(offset8);
        int offset11 = offset10 + 4;
        scaleY = buffer.getFloat(offset10);
        int offset13 = offset11 + 4;
        colorA = buffer.getInt(offset11);
        int offset14 = offset13 + 4;
        colorB = buffer.getInt(offset13);
        int offset16 = offset14 + 4;
        alphaA = buffer.getInt(offset14);
        int offset17 = offset16 + 4;
        alphaB = buffer.getInt(offset16);
        // The label count is read signed, so a negative value reads no labels.
        int labelCount = buffer.get(offset17);
        int arrayOffset = buffer.arrayOffset();
        int offset21 = offset17 + 1;
        byte[] bytes = buffer.array();
        int index = 0;
        while (index < labelCount) {
            // Each label is a length byte then its bytes; labels "ab" and "xyz" take 7 bytes, so
            // the method returns offset plus 49.
            int length = bytes[arrayOffset + offset21] & 0xFF;
            labels.add(new String(bytes, arrayOffset + offset21 + 1, length));
            index++;
            offset21 += length + 1;
        }
        return offset21;
    }
}
