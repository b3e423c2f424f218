/*
 * Lists the saved tile providers and sends the user on to create, edit or delete them. onCreate
 * builds the registry, and onResume reloads the list from it each time, so changes made on another
 * screen show up on return. A tap or the edit item opens ConfigureTileProviderActivity with the
 * provider's id and class name under request code 102; delete asks for confirmation first, and add
 * offers one entry for each registered provider class. A result of 2 from the configure screen is
 * passed on as this activity's own result.
 */
package com.zaltaza.dips.map;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zaltaza.dips.AppCompatListActivity;
import com.zaltaza.dips.R;

import java.util.ArrayList;
import java.util.List;

public class TileProviderListActivity extends AppCompatListActivity {

	TileProviderRegistry providerRegistry;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The registry is built from the application context.
		providerRegistry = new TileProviderRegistry(getApplicationContext());

		// A long press on an item opens the menu built in onCreateContextMenu.
		registerForContextMenu(getListView());

	}

	final void ensureListView() {
		// After the first call the existing adapter gets the freshly loaded list; the first call
		// creates the adapter.
		if (getListAdapter() instanceof TileProviderListAdapter) {
			((TileProviderListAdapter) getListAdapter()).setProviders(providerRegistry.loadProviders());
		} else {
			setListAdapter(new TileProviderListAdapter(TileProviderListActivity.this, providerRegistry.loadProviders()));
		}

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The cast holds because only the list view is registered for this menu.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.edit_delete_ctx, menu);
		menu.setHeaderTitle(
				((TileProviderWrapper) getListView().getItemAtPosition(info.position)).getName());
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getMenuInfo() instanceof AdapterView.AdapterContextMenuInfo) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			TileProviderWrapper tp = (TileProviderWrapper) getListView().getItemAtPosition(info.position);
			switch (item.getItemId()) {
				case R.id.menu_delete_ctx: {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(tp.getName());
					builder.setMessage(getString(R.string.delete_areyousure_format, tp.getName()));
					// The provider is deleted only when OK is pressed; cancel just closes the
					// dialog.
					builder.setPositiveButton(R.string.ok, new DeleteTileProviderClickListener(this, tp));
					builder.setNegativeButton(R.string.cancel, null);
					builder.show();
					return true;
				}
				case R.id.menu_edit_ctx: {
					Intent intent = new Intent(this, ConfigureTileProviderActivity.class);
					// The id and class name tell the configure screen which provider to load and
					// which type it is.
					intent.putExtra("ConfigureTileProviderActivity.TileProviderId", tp.getId());
					intent.putExtra("ConfigureTileProviderActivity.TileProviderClassName", tp.getClass().getName());
					startActivityForResult(intent, 102);
					return true;
				}
			}

		}
		// Items not handled here are passed to the superclass.
		return super.onContextItemSelected(item);
	}

	@Override
	public final void onListItemClick(ListView l, View v, int position) {
		TileProviderWrapper tp = (TileProviderWrapper) l.getItemAtPosition(position);
		Intent intent = new Intent(this, ConfigureTileProviderActivity.class);
		intent.putExtra("ConfigureTileProviderActivity.TileProviderId", tp.getId());
		intent.putExtra("ConfigureTileProviderActivity.TileProviderClassName", tp.getClass().getName());
		startActivityForResult(intent, 102);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.map_tp_list_options, menu);
		// The help item opens the URL from the string resources with ACTION_VIEW.
		menu.findItem(R.id.menu_help).setIntent(new Intent(Intent.ACTION_VIEW,
				Uri.parse(getString(R.string.help_custom_basemaps_url))));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_add:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// titles is built in the same order as clazzes, so the index of the chosen item
				// matches a class in clazzes.
				List<Class<? extends TileProviderWrapper>> clazzes = TileProviderRegistry.getProviderClasses();
				List<String> titles = new ArrayList<String>();
				for (Class<? extends TileProviderWrapper> clazz : clazzes) {
					titles.add(TileProviderRegistry.getProviderTitle(this, clazz));
				}
				String[] titlesArray = new String[titles.size()];
				titles.toArray(titlesArray);
				builder.setTitle(R.string.maps_new_layer_dialog_title);
				builder.setItems(titlesArray, new NewTileProviderClickListener(this, clazzes));
				builder.show();
				return true;
		}
		// Any other item is reported as not handled.
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		ensureListView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 102: configure tile provider request, 2: tile providers changed
		if (requestCode == 102) {
			if (resultCode == 2) {
				// Forwards the change so that the activity that started this list also learns that
				// providers changed.
				setResult(2);
			}
		}

	}
}
