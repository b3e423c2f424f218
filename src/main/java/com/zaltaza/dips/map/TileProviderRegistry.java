package com.zaltaza.dips.map;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Registry for TileProvider objects created by TileProviderWrapper implementations.
 * <p/>
 * Methods of this class interact with SharedPreferences to keep track of tile
 * providers.
 * For each TileProviderWrapper, a SharedPreferences entry named
 * <em>DipsTileProvider_ID</em> holds its settings.
 * 
 */
public final class TileProviderRegistry {

	private Context context;
	/**
	 * The registry file "DipsTileProviders" maps each provider id to its class name. Settings live
	 * in separate DipsTileProvider_<id> files.
	 */
	private SharedPreferences prefs;

	public TileProviderRegistry(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("DipsTileProviders", Context.MODE_PRIVATE);
	}

	/**
	 * Creates a new TileProviderWrapper from the specified class.
	 * Invokes the static method <code>fromSharedPreferences(Context, String)</code>
	 * of the class.
	 */
	private static TileProviderWrapper loadProviderByClass(Context context,
			Class clazz, String providerId) {
		// Any failure, such as no such method, a wrong return type or a thrown error, yields null
		// after printing the trace.
		TileProviderWrapper provider = null;
		try {
			Method m = clazz.getMethod("fromSharedPreferences", Context.class, String.class);
			provider = (TileProviderWrapper) m.invoke(null, context, providerId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return provider;
	}

	/**
	 * Creates and initializes a TileProviderWrapper whose states was previously
	 * saved via
	 * {@link com.zaltaza.dips.map.TileProviderWrapper#saveToPreferences(Context)}
	 * 
	 * @param context
	 *            - context with which to query preferences
	 * @param providerId
	 *            - persistent identifier
	 */
	@SuppressWarnings("rawtypes")
	public static TileProviderWrapper loadProviderById(Context context,
			String providerId) {
		Class clazz = null;
		TileProviderWrapper provider = null;
		try {
			SharedPreferences prefs = context.getSharedPreferences(String
					.format("DipsTileProvider_%s", providerId),
					Context.MODE_PRIVATE);
			// A missing "class" key ends in an exception caught below, returning null.
			String className = prefs.getString("class", null);
			clazz = Class.forName(className);
			provider = loadProviderByClass(context, clazz, providerId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return provider;
	}

	/**
	 * Gets the user-friendly name of a TileProviderWrapper class.
	 * @param clazz Class implementing TileProviderWrapper
	 * @return the class name or a user-friendly name from resources.
	 */
	public static String getProviderTitle(Context context, Class clazz) {
		// Looks up a string resource named after the simple class name; 0 means none exists.
		int resId = context.getResources().getIdentifier(clazz.getSimpleName(), "string", context.getPackageName());
		return resId != 0 ? context.getString(resId) : clazz.getSimpleName(); 
	}

	/**
	 * TileProvider wrapper classes.
	 * The classes are instantiated and persisted as implementations of
	 * TileProviderWrapper.
	 */
	public static List getProviderClasses() {
		// Callers picking a class by list position depend on this order.
		List providerWrapperClasses = new ArrayList();
		providerWrapperClasses.add(FileTileProviderWrapper.class);
		providerWrapperClasses.add(ZipFileTileProviderWrapper.class);
		providerWrapperClasses.add(UrlTileProviderWrapper.class);
		providerWrapperClasses.add(MapBoxTileProviderWrapper.class);
		return providerWrapperClasses;
	}

	/**
	 * Instantiates an implementation of {@link com.zaltaza.dips.map.TileProviderWrapper}
	 * <p/>
	 * The new object and its identifier (<code>getId()</code>) are added to the registry 
	 * and saved to persistent preferences.
	 * 
	 * @param providerClass
	 *            - must implement TileProviderWrapper
	 * 
	 * @return a new instance of the specified class, or null if it could not be registered
	 */
	public final TileProviderWrapper createProvider(Class providerClass) {
		try {
			// The class must have a public constructor taking only a Context.
			Constructor c = providerClass.getConstructor(Context.class);
			TileProviderWrapper provider = (TileProviderWrapper) c.newInstance(context);
			// A duplicate id makes register return false, so null is returned.
			if (register(provider)) {
				return provider;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Registers and saves provider details.
	 * 
	 * @param provider
	 *            - provider to register
	 * @return <code>true</code> if the provider was added successfully.
	 *         <code>false</code> if the provider already exists.
	 */
	public final boolean register(TileProviderWrapper provider) {
		boolean ret = false;
		String providerId = provider.getId();
		// check if provider is already registered (by id)
		if (prefs.contains(providerId)) {
			ret = false;
		} else {
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString(providerId, provider.getClass().getName());
			// The registry entry is committed before the provider writes its own settings file.
			edit.commit();
			provider.saveToPreferences(context);
			ret = true;
		}
		return ret;
	}

		public final boolean deleteProvider(String providerId) {
			boolean ret = false;
			String prefsName = String.format("DipsTileProvider_%s", providerId);
			// Only the preferences XML under the app data directory is checked. If it is absent,
			// nothing is removed and false is returned.
			File sharedPrefs = new File(context.getFilesDir().getParent()+"/shared_prefs/"+prefsName+".xml");
			if (sharedPrefs.exists()) {
				SharedPreferences providerPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
				// The settings are cleared, then the file is deleted. The registry entry is
				// removed only if both succeed.
				if (providerPrefs.edit().clear().commit()) {
					ret = sharedPrefs.delete();
				}
				// remove provider from registry
				if (ret) {
					SharedPreferences.Editor edit = prefs.edit();
					edit.remove(providerId);
					ret = edit.commit();
				}
			}
			return ret;
		}

		/**
		 * Creates TileProviderWrapper instances for all providers that were registered,
		 * sorted by id.
		 */
		public final List loadProviders() {
		// each registry key is a provider id, its value the provider's class name
		Class clazz = null;
		String className = null;
		List providerList = new ArrayList();
		List<String> providerIdList = new ArrayList<String>(prefs.getAll().keySet());
		// Ids are sorted as strings; equal-length timestamp ids therefore sort oldest first.
		Collections.sort(providerIdList);
		for (String providerId : providerIdList) {
			// Providers whose class is not found or whose factory returns null are skipped.
			try {
				className = prefs.getString(providerId, null);
				clazz = Class.forName(className);
				TileProviderWrapper provider = loadProviderByClass(context,
						clazz, providerId);
				if (provider != null) {
					providerList.add(provider);
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return providerList;
	}
	
}
