/*
 * Orders LayoutItems by ascending style flags, so StyledLayout measures, lays out and draws its
 * slots in that order.
 */
package unnamed;

import java.util.Comparator;

class OrderComparator implements Comparator {

   final StyledLayout owner;

   OrderComparator(StyledLayout owner) {
      this.owner = owner;
   }

   @Override
   public int compare(Object a, Object b) {
      return compareByOrder((LayoutItem) a, (LayoutItem) b);
   }

   public final int compareByOrder(LayoutItem a, LayoutItem b) {
      return a.style.flags - b.style.flags;
   }
}
