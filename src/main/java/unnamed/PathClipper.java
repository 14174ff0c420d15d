/*
 * Clips a path under a matrix; a true result makes VectorNode stop drawing.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Path;

public interface PathClipper {

    boolean clipPath(Path path, Matrix matrix);
}
