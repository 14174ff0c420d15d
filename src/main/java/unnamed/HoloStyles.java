/*
 * Registers a fixed set of named layout and text styles with ThemeResources in a single call.
 */
package unnamed;

public class HoloStyles extends LayoutItem {
	
	public static void registerHoloStyles() {
		// ThemeStyle entries refer to other entries by name: "menu_holo" uses "holo_back",
		// "holo_image_left", "holo_large_left" and "holo_small_right", and "iv_boximage" uses
		// "img_full" with null for its other parts. Renaming an element means updating these
		// lists.
		TextStyle3[] elements = {
			new BackgroundStyle ("holo_back",			1, 4, 4),
			new SizedElement	("holo_image_left",		1, 0x26, 0, 0x06,0,0,0, 0x108, 0x01),
			new TextStyle2		("holo_small_left",		android.R.style.TextAppearance_Holo_Small, 6, 6, 0,0, 1540, 1),
			new TextStyle2		("holo_small_right", 	android.R.style.TextAppearance_Holo_Small, 6, 6, 0,0, 1541, 1),
			new TextStyle2		("holo_large_left",		android.R.style.TextAppearance_Holo_Large, 6, 6, 0,0, 520, 2),
			new ThemeStyle		("menu_holo",			1, 0, 64,"holo_back",
															"holo_image_left","holo_large_left","holo_small_right"),
			new SizedElement	("img_full",			2, 1000, 0,0,0,0,0, 10, 0),
			new ThemeStyle		("iv_boximage",			2, 200, 
															200,
															null, "img_full",null,null),
			
			new TextStyle2		("toast_title",			1, 36, 0xFF202020, 0xFF202020,  3,0, 0,   0, 0, 1024, 1),
			new TextStyle2		("toast_message",		0, 36, 0xFF202020, 0xFF202020, 3,0, 0,   0, 0, 1024, 1),
		};
		ThemeResources.instance.registerElements(elements);
	}
}
