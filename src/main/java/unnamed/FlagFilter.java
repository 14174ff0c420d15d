package unnamed;

/**
 * Maps a flag word to another, in the given mode.
 */
interface FlagFilter {
   int apply(int value, int mode);
}
