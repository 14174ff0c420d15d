/*
 * Implements FlagFilter by returning the value with one bit masked off; mode is ignored.
 */
package unnamed;

class ClearFlagFilter implements FlagFilter {
   // Clears bit 0x800000
   @Override
   public final int apply(int value, int mode) {
      return value & -8388609;
   }
}
