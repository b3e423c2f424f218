/*
 * Shows the host activity's located records as symbols on a map page loaded into a WebView.
 * onCreateView builds a fresh WebView. onViewCreated then calls loadRecords, which registers a
 * JsBridge as the page's "Android" object and loads the page; the page calls back into that bridge
 * to receive the records. Tile layers are opened here and kept in tileLayer, which the bridge
 * reads when the page requests tile URLs. A layer added before the bridge is ready is parked on
 * the bridge as pendingTileLayer. Actions such as centring and view info are sent to the page as
 * javascript: URLs.
 */
package com.zaltaza.dips.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.zaltaza.dips.R;
import com.zaltaza.dips.logging.BaseRecord;
import com.zaltaza.dips.map.TileProviderRegistry;
import com.zaltaza.dips.map.TileProviderWrapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Displays a map with symbols representing logged data. The map is
 * displayed in a {@link WebView} and behaviour is implemented by
 * assets/gmap_droid.html.
 */
public final class WebMapFragment extends Fragment implements PlotRecordHost {

	/**
	 * Indices of CSV columns that are passed to the page unquoted, as numbers.
	 */
	static final int[] NUMERIC_COLS = new int[] { 2, 3, 4, 6, 7 };

	/**
	 * Replaced in onCreateView and destroyed in onDestroy; JsBridge and LoadMapRunnable send
	 * script to the page through it.
	 */
	WebView webView;

	/** Backing bridge object. */
	private JsBridge bridge;

	/**
	 * Open tile layer read by JsBridge for tile URLs and the view-info dialog; addMapLayer closes
	 * it before switching layers.
	 */
	TileProviderWrapper tileLayer;

	/** Record file named by the fragment arguments. */
	private File file;

	/** Records to plot. */
	private List records;

	/** Set while the fragment's web view exists. */
	private boolean pageLoaded;

	/*
	 * (non-Javadoc)
	 * @see com.zaltaza.dips.fragment.PlotRecordHost#addMapLayer(com.zaltaza.dips.map.TileProviderWrapper)
	 */
	@Override
	public final void addMapLayer(final TileProviderWrapper layer) {
		// Acts only when the layer changes: no current layer, a null argument, or a different id.
		// Passing a layer with the current id does nothing, so clearSelection removes the layer
		// first to force a reload.
		if (tileLayer == null || layer == null || !tileLayer.getId().equals(layer.getId())) {
			if (tileLayer != null) tileLayer.close();
			if (layer != null) {
				try {
					// If open throws, the exception message is shown in a toast and nothing is
					// sent to the page.
					layer.open();
					tileLayer = layer;
					// Once the page is ready the tile size is sent straight away; otherwise the
					// layer waits on the bridge, whose ready() posts a TileLayerUpdater 500 ms
					// later.
					if (bridge != null && bridge.ready) {
						webView.loadUrl(String.format("javascript:addTileLayer(%d, %d)", tileLayer.getTileWidth(), tileLayer.getTileHeight()));
					}
					else {
						bridge.pendingTileLayer = layer;
					}
				}
				catch (IOException e) {
					Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
			else {
				tileLayer = null;
				if (bridge != null) {
				// A tile size of 0 by 0 tells the page to drop the layer; clearing
				// pendingTileLayer keeps it from being re-added later.
				webView.loadUrl(String.format("javascript:addTileLayer(%d, %d)", 0, 0));
				bridge.pendingTileLayer = null;
				}
			}
		}
	}

	@Override
	public final boolean showRecord(final BaseRecord record) {
		// A record without a location returns false and leaves the map where it is.
		if (record.hasLocation()) {
			centreTo(record.getLocation().getLatitude(), record.getLocation().getLongitude(), true);
			return true;
		}
		return false;
	}

	/*
	 * @see com.zaltaza.dips.fragment.PlotRecordHost#showPage(int)
	 */
	@Override
	public final void showPage(final int pageNumber) {
	}

	/**
	 * @param latitude
	 * @param longitude
	 * @param animate
	 */
	private void centreTo(double latitude, double longitude, boolean animate) {
		// Locale.US keeps '.' as the decimal mark so the script arguments stay valid. Example:
		// 51.5 and -0.12 give "centreTo(51.500000, -0.120000, -1, true)".
		webView.loadUrl(String.format(Locale.US, "javascript:centreTo(%f, %f, %d, %b)", latitude, longitude, -1, animate));
	}

	/**
	 * Centres the map on a point without animation.
	 */
	final void centreTo(double latitude, double longitude) {
		centreTo(latitude, longitude, false);
	}

	/*
	 * (non-Javadoc)
	 * @see com.zaltaza.dips.fragment.PlotRecordHost#refreshView()
	 */
	@Override
	public final void refreshView() {
		loadRecords();
	}

	/**
	 * Collects the located records from the host activity, creates the bridge
	 * and loads the map page.
	 */
	private void loadRecords() {
		// When the host returns null, no bridge is created and the page is not loaded.
		List list = ((RecordListHost) getActivity()).getRecords();
		if (list != null) {
			final List records = new ArrayList(list.size());
			// Only located records are kept; the page's record indices refer to this filtered
			// list, which JsBridge reads by index.
			for (BaseRecord rec : (List<BaseRecord>) list) {
				if (rec.hasLocation()) {
					records.add(rec);
				}
			}
			// The page still loads after this toast, with an empty array.
			if (records.size() == 0) {
				Toast.makeText(getActivity(), getString(R.string.dm_no_records_loaded_toast), Toast.LENGTH_LONG).show();
			}
			this.records = records;
			// Each call makes a new bridge with ready false. The bridge is registered before the
			// page load, because a WebView exposes added objects to pages loaded afterwards.
			bridge = new JsBridge(this, getActivity(), records);
			webView.addJavascriptInterface(bridge, "Android");
			webView.loadUrl("file:///android_asset/gmap_droid.html");
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.zaltaza.dips.fragment.PlotRecordHost#clearSelection()
	 */
	@Override
	public final void clearSelection() {
		// Reloads the current layer by id: the layer is removed, then a fresh instance from the
		// registry is added. If the registry returns null, the map stays without a layer.
		final TileProviderWrapper curr = tileLayer;
		if (curr != null) {
			addMapLayer(null);
			final TileProviderWrapper newProvider = TileProviderRegistry.loadProviderById(getActivity(), curr.getId());
			if (newProvider != null) {
				addMapLayer(newProvider);
			}
		}
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		final Bundle arg = getArguments();
		// Without arguments there is no file to show, so the activity is finished.
		if (arg == null) {
			Log.e("WebMapFragment", "No bundle for onCreate");
			String error = getString(R.string.file_error_read_dir);
			Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
			getActivity().finish();
			return;
		}
		final String dirname = arg.getString("com.zaltaza.dips.directory");
		final String filename = arg.getString("com.zaltaza.dips.filename");
		// Joins the directory and file name arguments with "/".
		file = new File(dirname + "/" + filename);
	}

	@Override
	public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		inflater.inflate(R.menu.map_options_webview, menu);
		// Hides and disables the record list item in multi-select mode.
		boolean visible = !(((RecordListHost) getActivity()).isMultiSelect());
		menu.findItem(R.id.dm_record_list_menu).setVisible(visible).setEnabled(visible);
	}

	@SuppressLint("NewApi")
	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		getActivity().setProgressBarIndeterminate(false);
		getActivity().setProgressBarVisibility(true);
		// The fragment can outlive its view, so an earlier WebView is destroyed before a new one
		// is made.
		if (webView != null) {
			webView.destroy();
		}
		webView = new WebView(getActivity());
		pageLoaded = true;
		webView.setWebChromeClient(new WebViewProgressClient(this));
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// The page is loaded from a file URL; this setting, available from API 16, lets its
			// scripts reach other origins.
			settings.setAllowUniversalAccessFromFileURLs(true);
		}
		settings.setDomStorageEnabled(true);
		return webView;
	}

	@Override
	public final void onDestroy() {
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}

	@Override
	public final void onDestroyView() {
		pageLoaded = false;
		super.onDestroyView();
		getActivity().setProgressBarVisibility(false);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.support.v4.app.Fragment#onOptionsItemSelected(android.view.MenuItem
	 * )
	 */
	@Override
	public final boolean onOptionsItemSelected(final MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		case R.id.dm_viewinfo_menu:
			// The argument is the message type that JsBridge.deliverResult checks before showing
			// the view-info dialog.
			webView.loadUrl(String.format("javascript:getViewInfo('%s')", "getViewInfo"));
			break;
		default:break;
		}
		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public final void onPause() {
		super.onPause();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// WebView.onPause and onResume exist only from API 11, hence the version check.
			webView.onPause();
		}
	}

	@Override
	public final void onPrepareOptionsMenu(final Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public final void onResume() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.onResume();
		}
		super.onResume();
	}

	@Override
	public final void onViewCreated(final View v, final Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		// Runs here because loadRecords needs the WebView created in onCreateView.
		loadRecords();
	}

	/**
	 * @return the last known GPS location, else the last known network
	 *         location, or null
	 */
	final Location getLastLocation() {
		Location location = null;
		try {
			LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
			// Tries GPS first, then the network provider; a SecurityException leaves the result
			// null.
			location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		}
		catch (SecurityException e) {
			// may not have permission
		}
		return location;
	}

}
