package com.zaltaza.dips;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zaltaza.dips.export.NfcHelper;
import com.zaltaza.dips.export.RecordProvider;
import com.zaltaza.dips.fragment.RecordListFragment;
import com.zaltaza.dips.fragment.RecordSource;
import com.zaltaza.dips.logging.DipFile;
import com.zaltaza.dips.logging.DipRecordFactory;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the records of one log in a RecordListFragment, which reads the intent extras as its
 * arguments. The log is also offered for NFC push.
 */
public class DipsRecordList extends AppCompatActivity implements RecordSource, RecordProvider {

	private ArrayList records;
	private RecordListFragment recordListFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		records = (ArrayList) getIntent().getSerializableExtra("com.rockgeco.dips.records");
		// The caller passes null when the log could not be read.
		if (records == null)
			records = new ArrayList();
		if (savedInstanceState == null) {
			recordListFragment = new RecordListFragment();
			recordListFragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, recordListFragment).commit();
		} else
			recordListFragment = (RecordListFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
		NfcHelper.enableNfcPush(this, this, getRecord());
	}

	@Override
	public ArrayList getRecords() {
		return records;
	}

	/** Reads the changed log again. */
	@Override
	public void setLogFile(File file) {
		records = DipRecordFactory.readRecords(file);
		if (records == null)
			records = new ArrayList();
		recordListFragment.reload();
	}

	@Override
	public DipFile getRecord() {
		return new DipFile(new File(getIntent().getStringExtra("com.zaltaza.dips.directory"),
				getIntent().getStringExtra("com.zaltaza.dips.filename")), records);
	}
}
