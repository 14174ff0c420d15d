package unnamed;

import com.mopub.mobileads.CustomEventInterstitial;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Stand-in for MoPub's custom interstitial event factory: setInstance installs the factory MoPub
 * asks, and createInterstitial makes the named event class through its no-argument constructor.
 */
public class InterstitialFactoryBase {
	protected static InterstitialFactoryBase instance = new InterstitialFactoryBase();

	public static void setInstance(InterstitialFactoryBase factory) {
		instance = factory;
	}

	protected CustomEventInterstitial createInterstitial(String className)
		throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException,
			InvocationTargetException
	{
		Constructor constructor = Class.forName(className).asSubclass(CustomEventInterstitial.class).getDeclaredConstructor();
		constructor.setAccessible(true);
		return (CustomEventInterstitial)constructor.newInstance();
	}
}
