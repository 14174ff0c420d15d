package unnamed;

/**
 * One item of a ScrollingRowView: its bitmap key and size, its positions in the horizontal and
 * the vertical layout, and its optional text.
 */
public class ScrollItem
{
    public int bitmapIndex;
    public int width;
    public int height;
    public int horizontalX;
    public int horizontalY;
    public int verticalX;
    public int verticalY;
    public long key;
    public TextItem text;
}
