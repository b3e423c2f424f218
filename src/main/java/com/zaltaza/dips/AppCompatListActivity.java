package com.zaltaza.dips;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/** An AppCompatActivity holding one ListView (id android.R.id.list) as its content. */
public class AppCompatListActivity extends AppCompatActivity {

	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listView = new ListView(this);
		listView.setId(android.R.id.list);
		listView.setOnItemClickListener(new ListItemClickListener(this));
		setContentView(listView);
	}

	public ListView getListView() {
		return listView;
	}

	public void setListAdapter(ListAdapter adapter) {
		listView.setAdapter(adapter);
	}

	public ListAdapter getListAdapter() {
		return listView.getAdapter();
	}

	protected void onListItemClick(ListView l, View v, int position) {
	}
}
