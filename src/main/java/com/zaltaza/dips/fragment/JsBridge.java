package com.zaltaza.dips.fragment;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import com.zaltaza.dips.CoordinateConverter;
import com.zaltaza.dips.GpsPoint;
import com.zaltaza.dips.R;
import com.zaltaza.dips.SymbolPaths;
import com.zaltaza.dips.logging.BaseRecord;
import com.zaltaza.dips.logging.DipDirectionStrikeRecord;
import com.zaltaza.dips.map.TileProviderRegistry;
import com.zaltaza.dips.map.TileProviderWrapper;

import java.util.List;
import java.util.Map;

/**
 * Java source for WebView javascript. Provides convenience methods to be called
 * from the JS.
 * 
 */
public final class JsBridge {
	/**
	 * Flag set while the page initializes and is valid to communicate.
	 */
	boolean ready;
	/**
	 * Fragment that hosts this bridge object and its web view.
	 */
	final WebMapFragment fragment;
	/**
	 * Context object.
	 */
	Context context;
	/**
	 * Symbols to display once the page is ready.
	 */
	List records;
	/**
	 * Pending tile layer - will be added to the page if it was requested before the page was ready.
	 */
	TileProviderWrapper pendingTileLayer;

	/**
	 * Construct an instance.
	 * 
	 * @param fragment
	 *            the fragment containing the web view instance
	 * @param context
	 *            context
	 * @param records
	 *            records to display
	 */
	JsBridge(final WebMapFragment fragment, final Context context, final List records) {
		this.fragment = fragment;
		this.ready = false;
		this.context = context;
		this.records = records;
	}

	/**
	 * Receives a result from the page. A getViewInfo result opens a dialog
	 * describing the camera position and the current layer, on the UI thread.
	 */
	@JavascriptInterface
	public final void deliverResult(final String messageType, final String message) {
		fragment.getActivity().runOnUiThread(new Runnable() { public void run() {
		// The message is split on commas. Fields 0 and 1 are parsed as the centre latitude and
		// longitude and field 2 is shown as the zoom level. A non-numeric centre throws
		// NumberFormatException.
		if ("getViewInfo".equals(messageType)) {
			String[] arr = message.split(",");
			AlertDialog.Builder viewInfoDialog = new AlertDialog.Builder(fragment.getActivity());
			Context dialogContext = viewInfoDialog.getContext();
			TextView infoView = new TextView(dialogContext);
			String text = "";
			text += "<b><u>Camera Position</u></b><br />";
			GpsPoint gp = new GpsPoint(Double.parseDouble(arr[0]), Double.parseDouble(arr[1]), 0, "?");
			String[] centreStr = gp.getCoordinates(BaseRecord.getDisplayMode());
			text += String.format("<b>Centre:</b> %s, %s<br />", centreStr[0], centreStr[1]);
			text += String.format("<b>Zoom level:</b> %s<br />", arr[2]);
			// Layer details, including any metadata pairs, appear only when a tile layer is set.
			if (fragment.tileLayer != null) {
				text += "<b><u>Layer</u></b><br />";
				text += String.format("<b>%s:</b> %s<br />", "Layer Name", fragment.tileLayer.getName());
				text += String.format("<b>%s:</b> %s<br />", "Layer Type", TileProviderRegistry.getProviderTitle(dialogContext, fragment.tileLayer.getClass()));
				// display layer invariant info
				Map<String, String> invariant = fragment.tileLayer.getMetadata();
				if (invariant != null) {
					for (Map.Entry<String, String> e : invariant.entrySet()) {
						text += String.format("<b>%s:</b> %s<br />", e.getKey(), e.getValue());
					}
				}
			}
			infoView.setText(Html.fromHtml(text));
			int padding = fragment.getResources().getDimensionPixelSize(R.dimen.small_padding);
			infoView.setPadding(padding, padding, padding, padding);
			viewInfoDialog.setView(infoView).setTitle(R.string.dm_view_info).setPositiveButton(R.string.ok, null).show();
		}
		}});
	}

	@JavascriptInterface
	public final String getHtmlDescription(final int index) {
		// index is a position in records, the located records sent to the page in the same order.
		BaseRecord rec = (BaseRecord) records.get(index);
		String ret;
		// In multi-select mode the popup shows only the record title, not its full description.
		if (((RecordListHost) fragment.getActivity()).isMultiSelect()) {
			ret = rec.getTitle(context);
		}
		else {
			ret = rec.getHtmlDescription(context, null);
		}
		return ret;
	}

	@JavascriptInterface
	public final float getRotation(int index) {
		// Plane records get their plane angle offset by -90 degrees and normalised; all other
		// records get 0.
		return (records.get(index) instanceof DipDirectionStrikeRecord)
			? CoordinateConverter.normalizeDegrees(((DipDirectionStrikeRecord)records.get(index)).getPlaneAngle(context) - 90f)
			: 0f;
	}

	@JavascriptInterface
	public final String getTileUrl(int column, int row, int zoom) {
		// Returns null while no tile layer is set.
		return fragment.tileLayer != null ? fragment.tileLayer.getTileUri(column, row, zoom) : null ;
	}

	/**
	 * Called by the web page to signal that all scripts and data have been
	 * loaded.
	 */
	@JavascriptInterface
	public final void ready() { // called from a non-ui thread
		// The page calls this off the UI thread, so both steps are posted to the web view.
		fragment.webView.post(new LoadMapRunnable(this)); // loads records and initializeMap
		// Runs 500 ms later, after the records array and initializeMap queued just above.
		fragment.webView.postDelayed(new TileLayerUpdater(this), 500);
	}

	@JavascriptInterface
	public final String resolveIcon(final int index) {
		BaseRecord record = (BaseRecord) records.get(index);
		String iconName = null;
		// Returns null, meaning no icon, for modes other than dip and magnetic, and for dip
		// symbols missing from this mapping.
		switch (record.getMode()) {
		case DIP_BOTH:
		case DIP_DIRECTION:
		case DIP_STRIKE:
			switch (SymbolPaths.iconResId(record.getPlaneName(), record.isAxialPlane(fragment.getActivity()), true)) {
			case R.drawable.l2_blue:
				iconName = "l2_blue";
				break;
			case R.drawable.plunge_blue:
				iconName = "plunge_blue";
				break;
			case R.drawable.s1_blue:
				iconName = "s1_blue";
				break;
			case R.drawable.s2_blue:
				iconName = "s2_blue";
				break;
			case R.drawable.strikedip_blue:
				iconName = "strikedip_blue";
				break;
			default:
				break;
			}
			break;
		case MAGNETIC:
			iconName = "magnet";
			break;
		default: // do not display
		}
		return iconName;
	}
}
