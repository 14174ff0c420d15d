/*
 * Holds one AnimatedButtonGroup view with its group bits, per-orientation gravity and style, and
 * shown flag.
 */
package eu.dalnovel;

import android.view.View;

//ButtonEntry for buttonGroup
public class ButtonEntry {
    public View view;
    public int groupMask;
    public int portraitGravity;
    public int landscapeGravity;
    public String portraitStyle;
    public String landscapeStyle;
    public boolean visible;
}
