/*
 * Creates MoPub custom event interstitials by name: a registered AdSlot wins, then a registered
 * class, then the superclass lookup.
 */
package unnamed;

import com.mopub.mobileads.CustomEventInterstitial;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

public class CustomEventInterstitialFactory extends InterstitialFactoryBase {
	protected HashMap classMap = new HashMap();
	protected HashMap slotMap = new HashMap();
	
	public final void registerClass ( String custom, Class cls){
		classMap.put(custom, cls);
	}
	
	/**
	 * Each request for a slot name builds a fresh SlotInterstitial, so many adapters can share one
	 * slot.
	 */
	public final void registerSlot(String custom, AdSlot slot) {
		slotMap.put(custom, slot);
	}
	
	@Override
	protected final CustomEventInterstitial createInterstitial(String custom)
		throws ClassNotFoundException,IllegalAccessException,InstantiationException,NoSuchMethodException,
		 		InvocationTargetException
	{
		CustomEventInterstitial adaptor;
		AdSlot slot = (AdSlot)slotMap.get(custom);
		if (slot != null) {
			adaptor = new SlotInterstitial(slot);
		} else {
			Class cls = (Class)classMap.get(custom);
			// The class is instantiated through newInstance, so it needs an accessible no-argument
			// constructor, which AdMobInterstitialAdapter declares.
			if (cls != null)
				adaptor = (CustomEventInterstitial)cls.newInstance();
			else
				adaptor = super.createInterstitial(custom);
		}
		return adaptor;
	}
}
