/*
 * Registers an activity's NFC push callback and builds external-type NDEF records. enableNfcPush
 * acts only from Ice Cream Sandwich up, off BlackBerry, and when the device has an NFC adapter. It
 * scans the record's photos: if at least one photo file exists and the platform is Jelly Bean or
 * later, it installs BeamUrisProvider to send files, otherwise NdefMessageProvider to send the
 * file contents as a message. The dipFile argument only decides which callback is chosen; both
 * callbacks ask RecordProvider for the record at push time.
 */
package com.zaltaza.dips.export;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Build;

import com.zaltaza.dips.FileUtility;
import com.zaltaza.dips.licensing.Platform;
import com.zaltaza.dips.logging.BaseRecord;
import com.zaltaza.dips.logging.DipFile;
import com.zaltaza.dips.logging.PhotoRecord;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Locale;

@SuppressLint("NewApi")
public final class NfcHelper
{

    /**
     * Joins the trimmed, lower-cased domain and type as UTF-8 bytes around a colon and uses that
     * as the record's type, with no id. For example, domain app.pkg and type csv/a.csv give
     * app.pkg:csv/a.csv. Null arguments throw NullPointerException; arguments that are blank after
     * trimming throw IllegalArgumentException.
     */
    @TargetApi(9)
    public static NdefRecord createExternalRecord(String domain, String type, byte[] data)
    {
        if(domain == null)
        {
            throw new NullPointerException("domain is null");
        }
        if(type == null)
        {
            throw new NullPointerException("type is null");
        }
        domain = domain.trim().toLowerCase(Locale.US);
        type = type.trim().toLowerCase(Locale.US);
        if(domain.length() == 0)
        {
            throw new IllegalArgumentException("domain is empty");
        }
        if(type.length() == 0)
        {
            throw new IllegalArgumentException("type is empty");
        }
        byte domainBytes[] = null;
        byte typeBytes[] = null;
        try
        {
            domainBytes = domain.getBytes("UTF-8");
            typeBytes = type.getBytes("UTF-8");
        }
        catch(UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        byte id[] = new byte[domainBytes.length + 1 + typeBytes.length];
        System.arraycopy(domainBytes, 0, id, 0, domainBytes.length);
        // 58 is the ASCII colon separating domain from type.
        id[domainBytes.length] = 58;
        System.arraycopy(typeBytes, 0, id, domainBytes.length + 1, typeBytes.length);
        return new NdefRecord(android.nfc.NdefRecord.TNF_EXTERNAL_TYPE, id, null, data);
    }

    public static void enableNfcPush(Activity activity, RecordProvider recordProvider, DipFile dipFile)
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && !Platform.isBlackBerry())
        {
            Context context = activity.getApplicationContext();
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
            if(nfcAdapter != null)
            {
                boolean hasPhoto = false;
                if(dipFile != null && dipFile.getFile() != null)
                {
                    Iterator iterator = dipFile.getRecords().iterator();
                    // Stops at the first photo whose file exists, so one present photo is enough
                    // to choose Beam.
                    do
                    {
                        if(!iterator.hasNext())
                        {
                            break;
                        }
                        BaseRecord baseRecord = (BaseRecord)iterator.next();
                        if(baseRecord instanceof PhotoRecord && FileUtility.resolveSymbolFile((PhotoRecord)baseRecord, dipFile.getFile(), activity).exists())
                        {
                            hasPhoto = true;
                            break;
                        }
                    } while(true);
                }
                // Without an existing photo, or below Jelly Bean, the message callback is used
                // instead.
                if(hasPhoto && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    nfcAdapter.setBeamPushUrisCallback(new BeamUrisProvider(recordProvider, context), activity);
                } else
                {
                    nfcAdapter.setNdefPushMessageCallback(new NdefMessageProvider(recordProvider, context), activity);
                }
            }
        }
    }

}
