/*
 * Creates MoPub custom event banners, preferring classes registered by name over the superclass
 * lookup.
 */
package unnamed;

import com.mopub.mobileads.CustomEventBanner;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

public class CustomEventBannerFactory extends BannerFactoryBase {
	protected HashMap classMap = new HashMap();

	/**
	 * A later registration under the same name replaces the earlier one.
	 */
	public final void registerClass ( String custom, Class cls){
		classMap.put(custom, cls);
	}
	
	@Override
	protected final CustomEventBanner createBanner(String custom)
		throws ClassNotFoundException,IllegalAccessException,InstantiationException,NoSuchMethodException,
		 		InvocationTargetException
	{
		// newInstance needs an accessible no-argument constructor. Unregistered names go to
		// super.createBanner.
		Class cls = (Class)classMap.get(custom);
		if (cls != null)
			return (CustomEventBanner)cls.newInstance();
		return super.createBanner(custom);
	}
}
