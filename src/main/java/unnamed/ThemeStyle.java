/*
 * A layout style that holds resource keys for a background and six slots, plus a reverse-layout
 * flag. The resolve methods look each key up in ThemeResources and cast the result to the element
 * type that StyledLayout expects. scaledWidth and scaledHeight turn the inherited size into pixels
 * using ThemeResources' shortSide.
 */
package unnamed;

/**
 * Layout style that names the background and slot elements of a
 * StyledLayout by their resource keys.
 */
public class ThemeStyle extends TextStyle3 {

   public String backgroundKey;

   public String leftKey, rightKey;
   public String topKey, bottomKey;
   public String centerKey, edgeKey;

   /**
    * Makes StyledLayout grow its measured height when its content overflows vertically. Both
    * constructors set it false.
    */
   public boolean reverseLayout;

   /**
    * Leaves the right, center and edge keys null.
    */
   public ThemeStyle(String name, int unit, int width, int height,
         String backgroundKey, String leftKey, String topKey,
         String bottomKey) {

      super(name, unit, 0, width, 0, height, 0, 0);
      setAssetNames(backgroundKey, leftKey, null, topKey, bottomKey, null, null, false);
   }

   public ThemeStyle(String name, int unit, int width, int height,
         String background, String left, String right,
         String top, String bottom, String center, String edge) {
      super(name, unit, 0, width, 0, height, 0, 0);
      setAssetNames(background, left, right, top, bottom, center, edge, false);
   }

   public final void setAssetNames(String background, String left, String right,
         String top, String bottom, String center, String edge,
         boolean reverse) {

      this.backgroundKey = background;
      this.leftKey = left;
      this.rightKey = right;
      this.topKey = top;
      this.bottomKey = bottom;
      this.centerKey = center;
      this.edgeKey = edge;

      this.reverseLayout = reverse;
   }

   /**
    * Returns this so the call can be chained onto construction.
    */
   public final ThemeStyle enableReverse() {
      reverseLayout = true;
      return this;
   }

   /**
    * Multiplies the inherited size by toPixels of ThemeResources' shortSide, and scaledHeight does
    * the same for height.
    */
   public final float scaledWidth() {
      return width * toPixels((float) ThemeResources.instance.shortSide);
   }

   public final float scaledHeight() {
      return height * toPixels((float) ThemeResources.instance.shortSide);
   }

   /**
    * Each resolver looks up its key and casts the result. A key that names an element of another
    * type throws ClassCastException.
    */
   public final BackgroundStyle resolveBackground() {
      return (BackgroundStyle) ThemeResources.instance.findElement(backgroundKey);
   }

   public final SizedElement resolveLeftSlot() {
      return (SizedElement) ThemeResources.instance.findElement(leftKey);
   }

   public final SizedElement resolveRightSlot() {
      return (SizedElement) ThemeResources.instance.findElement(rightKey);
   }

   public final TextStyle2 resolveTopSlot() {
      return (TextStyle2) ThemeResources.instance.findElement(topKey);
   }

   public final TextStyle2 resolveBottomSlot() {
      return (TextStyle2) ThemeResources.instance.findElement(bottomKey);
   }

   public final TextStyle2 resolveCenterSlot() {
      return (TextStyle2) ThemeResources.instance.findElement(centerKey);
   }

   public final TextStyle2 resolveEdgeSlot() {
      return (TextStyle2) ThemeResources.instance.findElement(edgeKey);
   }

}
