/*
 * Builds the NDEF message pushed over NFC: the raw bytes of the record's file in an external-type
 * record, followed by an Android application record naming this package. When there is no file or
 * reading it fails, it returns null, so nothing is pushed.
 */
package com.zaltaza.dips.export;

import android.content.Context;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcEvent;

import com.zaltaza.dips.FileUtility;
import com.zaltaza.dips.logging.DipFile;

import java.io.IOException;
import java.util.Locale;

final class NdefMessageProvider implements android.nfc.NfcAdapter.CreateNdefMessageCallback {

	RecordProvider
	provider;
	Context
	context;
	NdefMessageProvider(RecordProvider p, Context c){
		provider = p;
		context = c;
	}

	@Override
	public final NdefMessage createNdefMessage(NfcEvent event) {
		DipFile dipFile = provider.getRecord();
		if (dipFile != null && dipFile.getFile() != null){
			try {
			// A file named Site1.CSV gives the type csv/site1.csv.
			NdefRecord externalDataRecord = NfcHelper.createExternalRecord(
					context.getPackageName(),
					"csv/"+ dipFile.getFile().getName().toLowerCase(Locale.US),
						FileUtility.readFileBytes(dipFile.getFile()));
			NdefRecord appPkg = NdefRecord.createApplicationRecord(context.getPackageName());
				return new NdefMessage(new android.nfc.NdefRecord [] {externalDataRecord, appPkg});

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
