package unnamed;

/**
 * Setup of the shared layer, run once by GameApp after ToastManager.init and before the app's style
 * packs are registered. GameApplication.onCreate has already built every core manager and
 * ThemeResources the base styles, so nothing is left to set here.
 */
public class CoreSetup {
	public static void init() {
	}
}
