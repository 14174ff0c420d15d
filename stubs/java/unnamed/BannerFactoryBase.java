package unnamed;

import com.mopub.mobileads.CustomEventBanner;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Stand-in for MoPub's custom banner event factory: setInstance installs the factory MoPub asks,
 * and createBanner makes the named event class through its no-argument constructor.
 */
public class BannerFactoryBase {
	protected static BannerFactoryBase instance = new BannerFactoryBase();

	public static void setInstance(BannerFactoryBase factory) {
		instance = factory;
	}

	protected CustomEventBanner createBanner(String className)
		throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException,
			InvocationTargetException
	{
		Constructor constructor = Class.forName(className).asSubclass(CustomEventBanner.class).getDeclaredConstructor();
		constructor.setAccessible(true);
		return (CustomEventBanner)constructor.newInstance();
	}
}
