package com.zaltaza.dips;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.android.gms.maps.GoogleMap;
import com.zaltaza.dips.fragment.GMapFragment;
import com.zaltaza.dips.fragment.PlotRecordHost;
import com.zaltaza.dips.fragment.RecordListFragment;
import com.zaltaza.dips.fragment.RecordListHost;
import com.zaltaza.dips.fragment.WebMapFragment;
import com.zaltaza.dips.licensing.Platform;
import com.zaltaza.dips.logging.BaseRecord;
import com.zaltaza.dips.logging.DipRecordFactory;
import com.zaltaza.dips.map.TileProviderListActivity;
import com.zaltaza.dips.map.TileProviderRegistry;
import com.zaltaza.dips.map.TileProviderWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The map of one log, named by the directory and file name extras. The records are shown by
 * GMapFragment where Google Play services are available, else by WebMapFragment; the action bar
 * and a dialog pick the map's tile layer, and a record list picks a record to locate.
 */
public class DipsMapNew extends AppCompatActivity implements RecordListHost, AdapterView.OnItemSelectedListener {

	/** The layer on the map; null for none. */
	TileProviderWrapper tileProvider;
	private List records;
	/** Rows handed to a subset list while it is created; the map always gets all records. */
	private List listRecords;
	private PlotRecordHost plotHost;
	/** Set while the list of all records is shown to pick the record to locate. */
	private boolean multiSelect;
	private LayerDropDownAdapter layerAdapter;

	static boolean onMenuItemSelected(DipsMapNew map, int position) {
		map.onItemSelected(null, null, position, position);
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_layout);
		records = DipRecordFactory.readRecords(new File(getIntent().getStringExtra("com.zaltaza.dips.directory"),
				getIntent().getStringExtra("com.zaltaza.dips.filename")));
		if (records == null)
			records = new ArrayList();
		Fragment map = getSupportFragmentManager().findFragmentById(R.id.map_container);
		if (map == null) {
			Bundle args = getIntent().getExtras();
			if (Platform.isGooglePlayAvailable(this)) {
				map = new GMapFragment();
				args.putInt("GMapFragment.MapMode", GoogleMap.MAP_TYPE_NORMAL);
			} else
				map = new WebMapFragment();
			map.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(R.id.map_container, map).commit();
		}
		plotHost = (PlotRecordHost) map;
		loadLayers();
	}

	/** Lists the registered layers in the action bar, the current one selected. */
	private void loadLayers() {
		layerAdapter = new LayerDropDownAdapter(this, new TileProviderRegistry(this).loadProviders());
		ActionBar bar = getSupportActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		bar.setListNavigationCallbacks(layerAdapter, new MapMenuListener(this));
		bar.setSelectedNavigationItem(Math.max(0, layerAdapter.selectedIndex));
	}

	/** Puts the picked layer on the map; row 0, "no layer", clears it. */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		TileProviderWrapper picked = (TileProviderWrapper) (parent != null ? parent.getItemAtPosition(position) : layerAdapter.getItem(position));
		tileProvider = "0".equals(picked.getId()) ? null : picked;
		plotHost.addMapLayer(tileProvider);
		if (parent != null)
			loadLayers();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.dm_ms_map_menu:
			plotHost.showPage(0);
			return true;
		case R.id.dm_ms_satellite_menu:
			plotHost.showPage(1);
			return true;
		case R.id.maps_select_layer:
			new AlertDialog.Builder(this).setTitle(R.string.maps_select_layer)
					.setAdapter(new LayerListAdapter(this, new TileProviderRegistry(this).loadProviders()), new SelectionClickListener(this)).show();
			return true;
		case R.id.maps_new_layer:
			List classes = TileProviderRegistry.getProviderClasses();
			String[] titles = new String[classes.size()];
			for (int i = 0; i < titles.length; i++)
				titles[i] = TileProviderRegistry.getProviderTitle(this, (Class) classes.get(i));
			new AlertDialog.Builder(this).setTitle(R.string.maps_new_layer_dialog_title)
					.setItems(titles, new TileProviderDialogListener(this, classes)).show();
			return true;
		case R.id.maps_configure_layer:
			startActivityForResult(new Intent(this, TileProviderListActivity.class), 101);
			return true;
		case R.id.dm_record_list_menu:
			showRecordList(null);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/** Result 2 from a layer's configuration or the layer list: layers changed. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode == 100 || requestCode == 101) && resultCode == 2) {
			loadLayers();
			plotHost.clearSelection();
		}
	}

	/**
	 * Shows the given records over the map, or, for null, all of them to pick the one to locate.
	 */
	private void showRecordList(List subset) {
		RecordListFragment list = new RecordListFragment();
		Bundle args = getIntent().getExtras();
		args.putBoolean("com.rockgeco.dips.DipsRecordList.issubset", subset != null);
		args.putString("com.rockgeco.dips.DipsRecordList.source", "DipsMapNew");
		list.setArguments(args);
		multiSelect = subset == null;
		listRecords = subset;
		getSupportFragmentManager().beginTransaction().hide((Fragment) plotHost).add(R.id.map_list_container, list)
				.addToBackStack(null).commit();
		getSupportFragmentManager().executePendingTransactions();
		listRecords = null;
		supportInvalidateOptionsMenu();
	}

	@Override
	public void onBackPressed() {
		multiSelect = false;
		super.onBackPressed();
		supportInvalidateOptionsMenu();
	}

	@Override
	public List getRecords() {
		return listRecords != null ? listRecords : records;
	}

	@Override
	public void setLogFile(File file) {
		records = DipRecordFactory.readRecords(file);
		if (records == null)
			records = new ArrayList();
		plotHost.refreshView();
		Fragment list = getSupportFragmentManager().findFragmentById(R.id.map_list_container);
		if (multiSelect && list instanceof RecordListFragment)
			((RecordListFragment) list).reload();
	}

	/** The record picked from the list of all records is located on the map. */
	@Override
	public void selectRecord(Fragment fragment, BaseRecord br) {
		multiSelect = false;
		getSupportFragmentManager().popBackStackImmediate();
		plotHost.showRecord(br);
		supportInvalidateOptionsMenu();
	}

	@Override
	public void setSelectedRecords(ArrayList<BaseRecord> records, boolean doPlot) {
		showRecordList(records);
	}

	@Override
	public ViewGroup getContainer() {
		return (ViewGroup) findViewById(R.id.map_frame);
	}

	@Override
	public boolean isMultiSelect() {
		return multiSelect;
	}
}
