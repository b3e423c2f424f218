package com.zaltaza.dips;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Map;

/**
 * The plane list: each plane with its type, colour and icon (and record count, when given).
 * With selection enabled, planes are checked and OK returns their names; otherwise it is the
 * colour key of a plot.
 */
public class DipsSymbolPlaneCheckableList extends AppCompatListActivity {

	boolean selectionEnabled;
	boolean[] selections;
	Map<String, Boolean> axialPlanes;
	Bundle planeCounts;
	private SymbolPlaneAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list made by AppCompatListActivity goes above the buttons.
		ListView list = getListView();
		((ViewGroup) list.getParent()).removeView(list);
		setContentView(R.layout.symbol_plane_checkable_list);
		((ViewGroup) findViewById(R.id.cs_list_container)).addView(list);

		Intent intent = getIntent();
		selectionEnabled = intent.getBooleanExtra("com.zaltaza.dips.DipsSymbolPlaneCheckableList.selectionEnabled", false);
		planeCounts = intent.getBundleExtra("com.zaltaza.dips.DipsSymbolPlaneCheckableList.planeCounts");
		axialPlanes = (Map<String, Boolean>) getSharedPreferences("DipsAxialPlaneFile", MODE_PRIVATE).getAll();

		// The plane names as the logger keeps them: keys "0".."n-1", else the default planes.
		ArrayList<String> planes = new ArrayList<String>();
		SharedPreferences planePreferences = getSharedPreferences("DipsPlaneFile", MODE_PRIVATE);
		if (planePreferences.contains("0")) {
			Map savedPlanes = planePreferences.getAll();
			for (int i = 0; i < savedPlanes.size(); i++)
				planes.add(savedPlanes.get(String.valueOf(i)).toString());
		} else
			for (String planeName : getResources().getStringArray(R.array.spinner_default_planes))
				planes.add(planeName);
		if (planeCounts != null) {
			for (String plane : planeCounts.keySet())
				if (!planes.contains(plane))
					planes.add(plane);
			if (intent.getBooleanExtra("com.zaltaza.dips.DipsSymbolPlaneCheckableList.showPlanesWithCountsOnly", false))
				planes.retainAll(planeCounts.keySet());
		}
		selections = new boolean[planes.size()];
		adapter = new SymbolPlaneAdapter(this, this, planes);
		setListAdapter(adapter);
		setTitle(selectionEnabled ? R.string.spcl_title : R.string.spcl_title_colourkey);

		View.OnClickListener listener = new SymbolPlaneClickListener(this);
		for (int id : new int[] {R.id.cs_cancel, R.id.cs_ok, R.id.cs_axial, R.id.cs_normal}) {
			View button = findViewById(id);
			button.setOnClickListener(listener);
			if (!selectionEnabled && id != R.id.cs_ok)
				button.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position) {
		if (selectionEnabled) {
			selections[position] = !selections[position];
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Checks exactly the axial planes (axial true) or the normal ones.
	 */
	static void selectAxialPlanes(DipsSymbolPlaneCheckableList list, boolean axial) {
		for (int i = 0; i < list.selections.length; i++)
			list.selections[i] = SymbolPaths.isLineType(list.adapter.getPlaneName(i), list.axialPlanes) == axial;
		list.adapter.notifyDataSetChanged();
	}
}
