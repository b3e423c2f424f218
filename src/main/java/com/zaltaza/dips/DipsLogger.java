/*
 * Runs a field-logging screen that shows live orientation, magnetic and location readings and
 * appends dip, strike, magnetic, photo or location-only records to a text file whose first lines
 * are a header. A save request from a button, the headset key or the menu goes through saveRecord,
 * which applies the remote mode and the unlicensed rate limit, then createRecord reads the
 * orientation sensor, custom fields, rock type and comment, builds a record, appends it through
 * openRecordWriter and hands it to announceRecord for a toast, a vibration and the record list.
 * Settings, plane names and rock types come from SharedPreferences in loadSettings and are written
 * back in onStop and savePlanes. The Wearable connection opens in onStart, registers listeners in
 * onConnected and closes in onStop, and data items, messages and the remote mode decide which
 * device does the sensing. onResume computes declination and starts the sensor and GPS, and onStop
 * and onDestroy stop them again.
 */
package com.zaltaza.dips;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.GeomagneticField;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.text.InputType;
import android.text.format.Time;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.zaltaza.dips.export.ShortcutFactory;
import com.zaltaza.dips.export.StringUtils;
import com.zaltaza.dips.export.UiUtils;
import com.zaltaza.dips.fragment.RecordListAdapter;
import com.zaltaza.dips.licensing.LicenseProvider;
import com.zaltaza.dips.licensing.Platform;
import com.zaltaza.dips.logging.BaseRecord;
import com.zaltaza.dips.logging.DipDirectionStrikeRecord;
import com.zaltaza.dips.logging.DipFile;
import com.zaltaza.dips.logging.DipRecordFactory;
import com.zaltaza.dips.logging.DropdownField;
import com.zaltaza.dips.logging.GpsOnlyRecord;
import com.zaltaza.dips.logging.LoggingMode;
import com.zaltaza.dips.logging.MagneticRecord;
import com.zaltaza.dips.logging.ParameterDefinition;
import com.zaltaza.dips.logging.PhotoRecord;
import com.zaltaza.dips.logging.PlotMode;
import com.zaltaza.dips.logging.SensorSharing;
import com.zaltaza.dips.logging.SliderSettings;
import com.zaltaza.dips.settings.DipsRecordType;
import com.zaltaza.dips.settings.DipsSettings;
import com.zaltaza.dips.stereonet.StereonetView;
import com.zaltaza.dips.views.DipsSpinner;
import com.zaltaza.dips.views.HorizontalListView;
import com.zaltaza.dips.views.StrikeDipView;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class DipsLogger extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, DataApi.DataListener, MessageApi.MessageListener,
        NodeApi.NodeListener {

    // Salt bytes (placeholder values)
    public static final byte[] keyBytes = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    // Vibration patterns in ms: wait , vibrate, wait, vibrate, ...
    private static final long[] errorVibratePattern = new long[]   {00, 100, 50, 100, 50, 100};
    /**
     * Each pattern begins with a zero wait, so the vibration starts at once, and every caller
     * passes -1 as the repeat index, so it plays once; this one is two 500 ms pulses with 250 ms
     * between them.
     */
    static final long[] alertVibratePattern = new long[]   {00, 500, 250, 500};
    /**
     * Used for low compass accuracy in announceRecord, for write errors in logWriteError and for a
     * failed camera capture in onActivityResult.
     */
    private static final long[] badCompassVibratePattern = new long[]   {00, 100, 500, 100, 50, 100, 50, 100};

    // Remote logging modes offered in the chooser dialog
    static final List remoteModes = Arrays.asList(SensorSharing.THIS_ONLY, SensorSharing.WATCH_SENSORS_SHARED,
                    SensorSharing.PHONE_SENSORS_SHARED);
    /**
     * Each request code is distinct, so the switch in onActivityResult can route every result to
     * its own branch.
     */
    private static final int REQUEST_RECORD_TYPE = 5;
    private static final int REQUEST_CALIBRATE_ORIENTATION = 2;
    private static final int REQUEST_SETTINGS = 3;
    private static final int REQUEST_TAKE_PHOTO = 7;
    /**
     * Passed to startResolutionForResult in onConnectionFailed; the branch for it in
     * onActivityResult clears resolvingConnection and may reconnect.
     */
    private static final int REQUEST_RESOLVE_ERROR = 1000;

    /**
     * Identifies the fine-location permission request made from handleClick and from onResume.
     */
    private static final int location_permission_request_code = 102;
    /**
     * Read from the launch extras in onCreate; empty values fall back to a Rocklogger folder on
     * external storage and a file name built from the current time.
     */
    private String directoryPath;
    private String fileName;
    /**
     * Header read from an existing record file in onCreate, and null when the file does not exist
     * yet; its field list drives both buildCustomFields and the custom values written by
     * createRecord.
     */
    private DipFile recordTemplate;
    /**
     * Cleaned in onCreate, with newlines turned into two spaces and commas into semicolons,
     * because openRecordWriter writes it as the first line of a new file.
     */
    private String traverseName;
    private String description;

    private TextView traverseText;
    private TextView angleText;
    TextView directionText;
    StrikeDipView strikeDipView;
    TextView gpsText1;
    TextView gpsText2;
    TextView gpsText3;
    private ImageView remoteModeIcon;
    EditText commentText;
    /**
     * Created lazily by updateStereonetVisibility the first time it is needed, so every other use
     * checks it for null first.
     */
    StereonetView stereonetView;
    AutoCompleteTextView rockTypeEdit;
    private Button savePointButton;
    private Button saveNoDipButton;
    private Button resetButton;
    private Button zeroButton;
    DipsSpinner planeSpinner;
    /**
     * May be null when the layout has no such view, which is why every use of it is guarded.
     */
    HorizontalListView recordList;
    private LinearLayout customFieldsContainer;

    /**
     * The last non-empty rock type that was saved; a value equal to it is never added to the
     * dropdown again.
     */
    private String lastRockType = "";
    private ArrayAdapter rockTypeAdapter;
    /**
     * Maps string indices "0", "1" and so on to rock type names, the same key scheme used in the
     * DipsRockTypeFile preferences.
     */
    private Map rockTypeMap;
    /**
     * Next free index in rockTypeMap, raised by one for each new rock type that createRecord adds.
     */
    private int rockTypeCount;
    /**
     * How many entries of rockTypeMap are already in the preferences, so onStop writes only the
     * indices from here up to rockTypeCount.
     */
    private int savedRockTypeCount;
    /**
     * Persisted between sessions, it caps the no-magnetometer prompt for dip modes at two showings
     * in all; the prompt for magnetic mode has no cap.
     */
    private int noMagSensorPromptCount = 0;

    /**
     * Indexed by LoggingMode code; onStop adds the entries, in order, to the stored dip, strike,
     * magnetic, photo and no-sensor totals and then zeroes them.
     */
    private int[] modeCounts = {0, 0, 0, 0, 0};
    /**
     * Raised once per mode change in setRecordType according to the plane type at that time, and
     * folded into the stored totals in onStop.
     */
    private int axialRecordCount = 0;
    private int nonAxialRecordCount= 0;

    Vibrator vibrator;
    /**
     * The angle text's default colour, read in onCreate and used to restore text drawn in a
     * warning colour.
     */
    int defaultTextColor;
    /**
     * License flags set by loadLicenseFlags in onCreate and again on every onStart; loadSettings
     * reads them, so they must be loaded before it runs.
     */
    private boolean loggingUnlimited = false;
    boolean wearableUnlimited = false;
    private boolean stereonetUnlocked = false;
    private boolean customFieldsEnabled = false;
    boolean saveLongClick;

    /**
     * Built in onCreate with the Wearable API, connected in onStart and disconnected in onStop
     * when a connection is up.
     */
    GoogleApiClient apiClient;
    int altitudeMetres;
    int accuracyMetres;
    private boolean resolvingConnection;
    /**
     * Cache of wear node ids; null or empty makes getConnectedNodeIds query again, and it is
     * dropped in onStart, onStop and on any peer change.
     */
    HashSet connectedNodeIds;
    /**
     * Last shared view model taken from the watch; it starts empty, so its missing timeModified
     * reads as 0 in applySharedViewModel.
     */
    DataMap wearDataMap = new DataMap();

    SensorUpdateListener orientationSensor;
    /**
     * Orientation calibration offsets, loaded from settings or from the calibration activity and
     * passed into every orientationSensor.start call.
     */
    float xCalibration;
    float yCalibration;
    /**
     * Magnetic declination in degrees, set in onResume from the last GPS fix or to 0; it goes to
     * the sensor and into each dip record.
     */
    float declination;
    double latitude;
    double longitude;
    private LocationManager locationManager;
    private LocationUpdater locationListener;
    boolean gpsEnabled = false;
    /**
     * Only ever true when loggingUnlimited is also true, because loadSettings ANDs the saved
     * setting with that flag.
     */
    private boolean interceptHeadset = false;
    boolean locationPermissionRequested;
    boolean recordDeclination = true;
    int locationDisplayMode = 0;
    boolean useQuadrant = false;

    /**
     * Timestamp text of the last record written, used by undo to find its line; set to null after
     * a failed write or a successful undo.
     */
    String lastSavedRecord;

    LoggingMode recordType = null;
    PlotMode viewMode = PlotMode.SYMBOL;
    boolean isAxial;
    /**
     * While true, getCurrentLocation returns cachedLocation without asking the LocationManager;
     * stopGps and onResume clear it.
     */
    boolean usingCachedLocation = false;
    GpsPoint cachedLocation;
    int wrongPressCount = 100;

    /**
     * Built in onCreate as directoryPath plus "/" plus fileName; openRecordWriter appends to it,
     * and undoRecord and the record list read it.
     */
    File recordFile;

    /**
     * Plane names shown in planeSpinner, sorted case-insensitively by refreshPlaneSpinner and
     * saved under contiguous index keys by savePlanes.
     */
    List planeNames = new ArrayList();
    /**
     * Maps a plane name to a Boolean axial flag; it is replaced by the DipsAxialPlaneFile
     * preferences in loadSettings and written back by savePlanes.
     */
    Map axialPlanes = new HashMap();

    /**
     * Rate-limit window for unlicensed logging: the time the current three-minute window ends and
     * the number of saves attempted in it, kept across sessions in onStop.
     */
    private long saveWaitUntil;
    private int saveWaitCount;
    /**
     * One reusable Time that is set to now before each format, so header and record timestamps are
     * taken at write time.
     */
    Time currentTime = new Time();

    private boolean hasPermanentMenuKey;
    /**
     * State of the photo being taken, captured when the camera is launched and carried across
     * recreation through the instance state, so the camera result can still write a PHOTO record.
     */
    private Time photoTime;
    private GpsPoint photoLocation;
    private File photoFile;
    HashMap customFieldValues = new HashMap(); // field label -> supplier object
    private View.OnLongClickListener longClickListener = new LongClickListener(this);
    private View.OnClickListener clickListener = new ClickCountListener(this);
    private View.OnClickListener planeMenuClickListener = new PlaneMenuOpener(this);
    /**
     * Main-thread handler created in onCreate; onStop and onConnectionSuspended remove both
     * runnables from it.
     */
    Handler handler;
    Runnable reconnectRunnable = new HeartbeatTask(this);
    Runnable pollNodesRunnable = new RefreshTask(this);
    boolean wearConnected;
    boolean hasStartedWatch;
    boolean startedFromWatch;
    /**
     * Chosen in onCreate from the launch extras, the saved state or the license, and changed later
     * by changeRemoteMode or onNewIntent.
     */
    SensorSharing remoteMode;

    /**
     * Reference time for the remote icon tint in updateRemoteIcon: orange once 3 s have passed
     * since it, red after 6 s.
     */
    long blinkStartMillis = System.currentTimeMillis();
    AtomicBoolean busyFlag = new AtomicBoolean();
    /**
     * Averaging size handed to the orientation sensor; loadSettings replaces this default with a
     * value from R.array.averaging_setting_values.
     */
    int averagingSize = 5;

    // Show a toast for the new record and add it to the record list.
    void announceRecord(BaseRecord record) {
        // Dip and strike records get a mode-specific toast; a sample number from 0 to 2 adds a
        // low-compass-accuracy line and the long warning pattern, so 1 warns while -1 or 5 give
        // one 100 ms pulse.
        String toastText;
        if (record instanceof DipDirectionStrikeRecord) {
            toastText = ((DipDirectionStrikeRecord) record).getToastTextForMode(recordType, getBaseContext());
            int sampleNumber = ((DipDirectionStrikeRecord) record).getSampleNumber();
            // The sample number is read from the record, so this test must stay within the range
            // the record reports.
            if (sampleNumber >= 0 && sampleNumber < 3) {
                toastText += "\n" + getString(R.string.l_bad_compass_acc_toast);
                vibrator.vibrate(badCompassVibratePattern, -1);
            }
            else {
                vibrator.vibrate(100);
            }
        } else {
            toastText = record.getToastText(getBaseContext());
            vibrator.vibrate(100);
        }

        Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
        if (recordList != null) {
            RecordListAdapter adapter = (RecordListAdapter) recordList.getRecordAdapter();
            // Inserting at the current count appends the record at the end, after the records
            // already loaded from the file.
            adapter.insertRecord(adapter.getCount(), record);
            adapter.notifyDataSetChanged();
            // The scroll to the end is posted 500 ms later and only when more than three entries
            // exist, so short lists do not scroll.
            if (adapter.getCount() > 3) {
                recordList.postDelayed(new ScrollToEndRunnable(this), 500);
            }
        }
    }

    //If undo... is pressed for a record, this function will look for the original line and delete it.
    final boolean undoRecord(String lineToRemove) {
        // Nothing can be undone without a line to match or without the record file, and the method
        // reports false in both cases.
        if (lineToRemove == null
                || !recordFile.exists())
            return false;

        try {
            // Callers pass the saved timestamp followed by a comma, so only the line holding that
            // exact stamp as a field is removed.
            if (FileUtility.removeLineContaining(recordFile, lineToRemove)) {
                Toast.makeText(getApplicationContext(), getString(R.string.l_undo_msg), Toast.LENGTH_SHORT).show();
                if (recordList != null) {
                    RecordListAdapter recordListAdapter = (RecordListAdapter) recordList.getRecordAdapter();
                    // The list is reloaded from the file instead of dropping one entry, so it
                    // matches the file after the line is removed.
                    recordListAdapter.loadRecords();
                }
                return true;
            }
        }
        catch(Exception e){
            logWriteError(e, recordFile);
            return false;
        }
        return false;
    }

    // Show or hide the stereonet and the strike/dip symbol for the current view and record mode
    final void updateStereonetVisibility() {

        // The stereonet needs three things at once: a view mode that uses it, the stereonet
        // license and a dip logging mode; otherwise an existing stereonet is hidden.
        if (viewMode.usesStereonet() && stereonetUnlocked && LoggingMode.dipModes.contains(recordType)) {

            if (stereonetView == null) {
                // Sizes are in dp converted to pixels and rounded by adding 0.5 and truncating; at
                // density 1.5 the 200 dp view is 300 px and the 2 dp stroke is 3 px.
                float scale=getResources().getDisplayMetrics().density;
                stereonetView = new StereonetView(this, (int) (200 * scale + 0.5f));

                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeWidth((int) (2 * scale + 0.5f));

                int textHighlightColor = 0xff23cf34;
                // A green copy of the base stroke paint is used for both data paints, so planes
                // and poles are drawn alike.
                Paint dataPaint = new Paint(paint);
                dataPaint.setColor(textHighlightColor);

                stereonetView.setBasePaint(paint);
                stereonetView.setPaints(dataPaint, dataPaint);
                stereonetView.reset();
                stereonetView.setShowData(true);
                stereonetView.disableTouch();

                LinearLayout.LayoutParams layoutParams;
                LinearLayout symbolContainer = (LinearLayout) findViewById(R.id.symbol_container);
                layoutParams = new LinearLayout.LayoutParams(symbolContainer.getLayoutParams());
                layoutParams.gravity = Gravity.CENTER;
                // Index 0 puts the stereonet before the other children of the symbol container,
                // with a centred copy of the container's own layout parameters.
                symbolContainer.addView(stereonetView, 0, layoutParams);
            }
            if (isAxial) {
                stereonetView.setDisplayMode(com.zaltaza.dips.stereonet.PlotMode.TREND_POLE);
            }
            else {
                stereonetView.setDisplayMode(com.zaltaza.dips.stereonet.PlotMode.PLANE);
            }
            stereonetView.setVisibility(View.VISIBLE);
        }
        else if (stereonetView != null) {
            stereonetView.setVisibility(View.GONE);
        }
        // The strike and dip symbol is controlled apart from the stereonet, so both, either or
        // neither can show.
        if (viewMode.showsSymbol() && LoggingMode.dipModes.contains(recordType)) {
            strikeDipView.setVisibility(View.VISIBLE);
        }
        else {
            strikeDipView.setVisibility(View.GONE);
        }
    }


    //Create & save a new record to the open file.
    private BaseRecord createRecord(LoggingMode mode, GpsPoint loc) {
        // All sensor values are read once here, so each record's numbers come from the same
        // moment.
        float[] gravVector = orientationSensor.getGravity();
        float rawDip = orientationSensor.getDip();
        float azimuthHeading = orientationSensor.getHeading();

        int compassAccuracy = orientationSensor.getAccuracy();
        double magneticFieldStrength = orientationSensor.getFieldStrength();
        BaseRecord record= null;
        String rockType;
        String planeSpec;
        // Custom fields
        String[] customValues = null;

        // customValues follows the template's field order; without the custom fields license every
        // entry is an empty string, and with no template or no fields it stays null.
        if(recordTemplate != null && recordTemplate.getFields().size() > 0) {
            customValues = new String[recordTemplate.getFields().size()];

            for (int i = 0; i < recordTemplate.getFields().size(); i++) {
                ParameterDefinition fieldDef = (ParameterDefinition) recordTemplate.getFields().get(i);
                if(customFieldsEnabled) {
                    // Suppliers are stored under the field label by buildCustomFields, so this
                    // lookup depends on the views having been built for the same template.
                    Supplier valueSupplier = (Supplier)customFieldValues.get(fieldDef.getLabel());
                    customValues[i] = (String) valueSupplier.get();
                }
                else {
                    customValues[i] = "";
                }
            }
        }

        // This timestamp is written into the record and becomes lastSavedRecord, which the undo
        // menu later searches for.
        currentTime.setToNow();
        String timeStr = currentTime.format("%Y/%m/%d %H:%M:%S");

        // Build the plane name from the plane type (axial or planar) and spinner value
        if (isAxial) {
            // The plane type prefix plus the selected name, so a planar plane named Bedding gives
            // "planar:Bedding".
            planeSpec = "axial:" + planeSpinner.getSelectedItem().toString();
        }
        else {
            planeSpec = "planar:" + planeSpinner.getSelectedItem().toString();
        }
        rockType = rockTypeEdit.getText().toString();

        String comment;
        // Indicate if the dip angle is overturned.
        if (LoggingMode.dipModes.contains(mode) && gravVector[2] < 0) {
            // Only dip modes with a negative gravity z component get the overturned label put in
            // front of the typed comment.
            comment = getString(R.string.l_overturned) + " " + commentText.getText();
        } else {
            comment = commentText.getText().toString();
        }

        // Axial planes use the raw dip and heading, planar ones the full gravity vector; a mode
        // not listed leaves record null so nothing is written.
        switch(mode) {
            case DIP_DIRECTION:
                float dipCalc;
                float directionCalc;

                // DIP_DIRECTION stores the dip and its direction as two numbers taken from the
                // converter's pair.
                if (isAxial) {
                    float[] dipPair = CoordinateConverter.computeDipPair(rawDip, azimuthHeading);
                    dipCalc = dipPair[0];
                    directionCalc = dipPair[1];
                }
                else {
                    float[] dipDipDirPair = CoordinateConverter.computeDipAndDirection(
                            gravVector[0], gravVector[1], gravVector[2], azimuthHeading);
                    dipCalc = dipDipDirPair[0];
                    directionCalc = dipDipDirPair[1];
                }
                record = new DipDirectionStrikeRecord(timeStr, planeSpec, rockType, comment, dipCalc, directionCalc,
                        declination, compassAccuracy, loc);
                break;
            case DIP_STRIKE:
                // DIP_STRIKE stores the converter's text form together with its degrees, so
                // quadrant or numeric notation comes from the converter.
                DirectionResult dirResult;
                if (isAxial) {
                    dirResult = CoordinateConverter.toDipDirectionResult(rawDip, azimuthHeading);
                }
                else {
                    dirResult = CoordinateConverter.computeDipStrikeResult(gravVector[0], gravVector[1], gravVector[2], azimuthHeading);
                }
                record = new DipDirectionStrikeRecord(timeStr, planeSpec, rockType, comment, dirResult.text, dirResult.degrees,
                        declination, compassAccuracy, loc);
                break;
            case MAGNETIC:
                record = new MagneticRecord(timeStr, planeSpec, rockType, comment,
                                (float) magneticFieldStrength, loc);
                break;
            case PHOTO:
                // A photo record needs the file set by saveRecord; its comment starts with the
                // image file name and its timestamp is the capture time, not the current time.
                if (photoFile != null) {
                    comment = photoFile.getName() + " " + comment;
                    timeStr = photoTime.format("%Y/%m/%d %H:%M:%S");
                    record = new PhotoRecord(timeStr, planeSpec, rockType, comment, loc);
                }
                break;
            case GPS_ONLY:
                record = new GpsOnlyRecord(timeStr, planeSpec, rockType, comment, loc);
                break;
            case DIP_BOTH:
                // DIP_BOTH holds dip, direction, strike text and degrees and the magnetic field
                // strength; saveRecord picks it for licensed users in any dip mode.
                float[] dipPair;
                if (isAxial) {
                    dipPair = CoordinateConverter.computeDipPair(rawDip, azimuthHeading);
                    dirResult = CoordinateConverter.toDipDirectionResult(rawDip, azimuthHeading);
                }
                else {
                    dipPair = CoordinateConverter.computeDipAndDirection(gravVector[0], gravVector[1], gravVector[2], azimuthHeading);
                    dirResult = CoordinateConverter.computeDipStrikeResult(
                            gravVector[0], gravVector[1], gravVector[2], azimuthHeading);
                }
                record = new DipDirectionStrikeRecord(timeStr, planeSpec, rockType, comment, dipPair[0], dipPair[1],
                        dirResult.text, dirResult.degrees, declination, compassAccuracy, (float) magneticFieldStrength, loc);
                break;
            default:
                record = null;
                break;
        }

        // A null record from the switch skips the rock type update, the file write and the
        // announcement, and null is returned.
        if (record != null) {
            record.setHeaderValues(customValues);
            // Add a new rock type to the dropdown
            if (record.getRockType().length() > 0) {
                // A non-empty rock type is added to the dropdown only when the adapter lacks it
                // and it differs from lastRockType; for example typing "Granite" twice adds it
                // once.
                String newRockType = record.getRockType();
                // If new value, add it to the rock type list
                if (rockTypeAdapter.getPosition(newRockType) == -1 && newRockType.compareTo(lastRockType) != 0 && newRockType.length() > 0) {
                    rockTypeMap.put(rockTypeCount + "", newRockType); // For persisting
                    rockTypeAdapter.add(newRockType.toString());      // For displaying
                    rockTypeCount++;
                }
                lastRockType = record.getRockType();
            }

            // Append the new record to the file
            boolean ok = false;
            // openRecordWriter returns null when storage is missing or opening fails; the append
            // then throws and the catch reports the error.
            FileWriter writer = null;
            try {
                writer = openRecordWriter();
                writer.append(record.toCsv());
                writer.append("\n");
                writer.close();
                lastSavedRecord = timeStr;
                ok = true;
            } catch (Exception e) {
                lastSavedRecord = null;
                // The writer is closed quietly after a failure and lastSavedRecord stays null, so
                // undo cannot target a line that may not have been written.
                if (writer != null) try {writer.close();} catch (Exception ignored) {}
                logWriteError(e, recordFile);
            }
            // The toast, vibration and list entry appear only after the line has been written and
            // closed.
            if (ok) {
                announceRecord(record);
            }
        }
        return record;
    }

    // After the hint for a press of the wrong kind, the wrong presses are counted afresh.
    void resetWrongPressCount() {
        wrongPressCount = 0;
    }

    // Handle clicks on the save, zero and reset buttons, the mode area and the GPS area.
    void handleClick(View view) {
        // Views are told apart by id, so the same handler serves several buttons.
        switch (view.getId()) {
            case R.id.ButtonReset:
                // Reset makes the sensor use the raw field and Zero calibrates it; each confirms
                // with a 100 ms pulse.
                orientationSensor.useRawField();
                vibrator.vibrate(100);
                break;
            case R.id.ButtonZero:
                orientationSensor.calibrate();
                vibrator.vibrate(100);
                break;
            case R.id.angle_direction_container: {
                // The record type chooser returns its choice through onActivityResult under
                // REQUEST_RECORD_TYPE.
                Intent intent = new Intent(this, DipsRecordType.class);
                intent.putExtra("dips.theme", R.style.ThemeRockloggerDialogCompatLight);
                startActivityForResult(intent, REQUEST_RECORD_TYPE);
                break;
            }
            case R.id.gps_container: {
                // On API 23 and later the first tap without permission asks for it once; later
                // taps without permission open the app's settings, and with permission but GPS off
                // they open location settings.
                boolean permissionGranted = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                if (BuildFlags.isSdkAtLeast23 && !locationPermissionRequested && !permissionGranted) {
                    ActivityCompat.requestPermissions(this,
                            new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                            location_permission_request_code);
                    locationPermissionRequested = true;
                    break;
                }
                // When GPS is already running the tap does nothing further.
                if (!gpsEnabled) {
                    if (BuildFlags.isSdkAtLeast23 && !permissionGranted) {
                        Toast.makeText(this, R.string.location_disabled_toast_no_permission, Toast.LENGTH_SHORT).show();
                        startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                                Uri.parse("package:" + getPackageName())));
                        break;
                    }
                    startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                }
                break;
            }
            case R.id.save_no_dip:
                // save_no_dip writes a location-only record, while save_pt goes through the full
                // rate-limited save.
                saveRecord(false, true);
                break;
            case R.id.save_pt:
                saveRecord(true, true);
                break;
            default:
                break;
        }
    }

    // Apply rock type and comment shared from the watch, ignoring updates older than 20 minutes.
    void applySharedViewModel(DataMap dataMap) {
        // 1200000 ms is 20 minutes, so an update stamped 25 minutes ago is ignored, as is one no
        // newer than the map applied last.
        long timeModified = dataMap.getLong("timeModified");
        // The initial empty wearDataMap has no stamp, so the comparison is made against 0.
        if (timeModified > System.currentTimeMillis() - 1200000L && timeModified > wearDataMap.getLong("timeModified")) {
            wearDataMap = dataMap;
            String sharedRockType = dataMap.getString("recordRockType", "");
            // A field is rewritten only when it differs from its trimmed current text, since
            // setText fires the field's text watcher.
            if (!sharedRockType.equals(rockTypeEdit.getText().toString().trim())) {
                rockTypeEdit.setText(sharedRockType);
            }
            String sharedComment = dataMap.getString("recordComment", "");
            if (!sharedComment.equals(commentText.getText().toString().trim())) {
                commentText.setText(sharedComment);
            }
        }
    }

    // Switch the remote logging mode, starting or notifying the watch and the local sensors as needed.
    void changeRemoteMode(SensorSharing newMode) {
        // The old mode is kept so that the watch and the sensor are told only on a real change.
        SensorSharing oldMode = remoteMode;
        remoteMode = newMode;
        if (newMode != oldMode && wearConnected) {
            // The first switch to a shared mode starts the watch activity with the full state when
            // neither side launched the other; later switches send only the new mode code.
            if (!hasStartedWatch && !startedFromWatch && newMode != SensorSharing.THIS_ONLY) {
                Toast.makeText(this, R.string.p_starting_on_watch, Toast.LENGTH_SHORT).show();
                startWearActivity();
                hasStartedWatch = true;
            } else {
                // The mode travels as its integer code in a DataMap serialized to bytes on the
                // remote mode path.
                DataMap dataMap = new DataMap();
                dataMap.putInt("remoteMode", newMode.getCode());
                new MessageSendTask(this).execute(new OutgoingMessage[]{
                        new OutgoingMessage(this, "/StrikeDipRemoteMode", dataMap.toByteArray())});
            }
        }
        // The local sensor is started when the new mode allows sensing here, it is not already
        // running and the mode is not GPS or photo.
        if (newMode != oldMode && remoteMode.isAllowedOnDevice() && !orientationSensor.isRunning()
                && !LoggingMode.gpsAndPhotoModes.contains(recordType)) {
            orientationSensor.start(recordType, viewMode, isAxial, useQuadrant, averagingSize,
                    xCalibration, yCalibration, declination);
        }
        updateRemoteIcon();
    }

    // Send a message to a wear node; display updates use a shorter timeout.
    void sendWearMessage(String nodeId, String path, byte[] data, long sendTime) {
        // Display updates time out after 1 s and every other path after 5 s; the callback receives
        // the send time and the path.
        long timeoutSeconds = "/StrikeDipUpdate".equals(path) ? 1L : 5L;
        Wearable.MessageApi.sendMessage(apiClient, nodeId, path, data)
                .setResultCallback(new SendMessageCallback(this, sendTime, path), timeoutSeconds, TimeUnit.SECONDS);
    }

    // Change the recording mode and update the display, the watch and the sensors.
    private void setRecordType(LoggingMode newMode) {
        // Counting and UI changes happen only for a real change to a mode in loggingModes; the
        // later steps run every time.
        if (newMode != recordType && LoggingMode.loggingModes.contains(newMode)) {
            // Negative codes are skipped because they cannot index modeCounts.
            if (newMode.getCode() >= 0) {
                modeCounts[newMode.getCode()]++;
            }
            if (isAxial) {
                axialRecordCount++;
            } else {
                nonAxialRecordCount++;
            }
            // Each mode change drops back to the raw field, so a zero set in magnetic mode does
            // not carry over.
            orientationSensor.useRawField();
            angleText.setText(newMode.getDisplayName(this));
            switch (newMode) {
                case MAGNETIC:
                    directionText.setText("0.0 uT");
                    zeroButton.setVisibility(View.VISIBLE);
                    resetButton.setVisibility(View.VISIBLE);
                    strikeDipView.setVisibility(View.GONE);
                    if (stereonetView != null) {
                        stereonetView.setVisibility(View.GONE);
                    }
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;
                case PHOTO:
                    angleText.setText(R.string.record_type_photo);
                    directionText.setText("\n" + getString(R.string.l_photo_text));
                    directionText.setTextColor(defaultTextColor);
                    zeroButton.setVisibility(View.GONE);
                    resetButton.setVisibility(View.GONE);
                    strikeDipView.setVisibility(View.GONE);
                    if (stereonetView != null) {
                        stereonetView.setVisibility(View.GONE);
                    }
                    // Photo and GPS-only modes keep the screen on only while GPS runs, while
                    // magnetic and dip modes always keep it on.
                    if (!gpsEnabled) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        break;
                    }
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;
                case GPS_ONLY:
                    angleText.setText(R.string.l_no_sensor1);
                    directionText.setText(R.string.l_no_sensor2);
                    directionText.setTextColor(0xffff7f00);
                    zeroButton.setVisibility(View.GONE);
                    resetButton.setVisibility(View.GONE);
                    strikeDipView.setVisibility(View.GONE);
                    if (stereonetView != null) {
                        stereonetView.setVisibility(View.GONE);
                    }
                    if (!gpsEnabled) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        break;
                    }
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;
                // Dip modes clear the direction text, hide the zero and reset buttons and show the
                // symbol only when the view mode shows it.
                default:
                    directionText.setText("");
                    zeroButton.setVisibility(View.GONE);
                    resetButton.setVisibility(View.GONE);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    if (viewMode.showsSymbol()) {
                        strikeDipView.setVisibility(View.VISIBLE);
                        break;
                    }
                    strikeDipView.setVisibility(View.GONE);
                    break;
            }
        }
        // recordType is assigned after the UI branch, so the visibility, wear and sensor updates
        // below see the new mode.
        recordType = newMode;
        updateStereonetVisibility();
        sendViewModelToWear();
        updateRemoteIcon();
        // When this device is the sensing one, the watch gets a blank update: no angle, empty
        // direction and the default colour.
        if (wearConnected && remoteMode.isCurrentDeviceMode()) {
            DataMap dataMap = new DataMap();
            dataMap.putString("textAngle", null);
            dataMap.putString("textDirection", "");
            dataMap.putInt("textDirectionColor", defaultTextColor);
            new MessageSendTask(this).execute(new OutgoingMessage[]{
                    new OutgoingMessage(this, "/StrikeDipUpdate", dataMap.toByteArray())});
        }
        restartSensors();
        // Without a magnetometer, magnetic mode always explains that it cannot work, and dip modes
        // show the prompt only while fewer than two have been shown.
        if (!orientationSensor.hasMagnetometer()) {
            if (newMode == LoggingMode.MAGNETIC) {
                showAboutDialog(getString(R.string.l_no_magnetic_sensor_dialog_title),
                        Html.fromHtml(getString(R.string.l_no_magnetic_sensor_magnetic_field_mode_format,
                        getString(R.string.l_no_magnetic_sensor_sorry))));
            } else if (LoggingMode.dipModes.contains(newMode) && noMagSensorPromptCount < 2) {
                noMagSensorPromptCount++;
                showAboutDialog(getString(R.string.l_no_magnetic_sensor_dialog_title),
                        Html.fromHtml(getString(R.string.l_no_magnetic_sensor_logging_mode_format,
                        getString(R.string.l_no_magnetic_sensor_sorry))));
            }
        }
    }

    // Show a message dialog using the about layout
    void showAboutDialog(java.lang.CharSequence title, java.lang.CharSequence message) {
        // The about layout is reused as a plain message dialog by hiding its image, link and
        // change list.
        Context context = getThemedContext();
        View viewAbout = View.inflate(context, R.layout.about, null);
        ImageView img = (ImageView) viewAbout.findViewById(R.id.about_image);
        TextView txt = (TextView) viewAbout.findViewById(R.id.about_message);
        TextView linkText = (TextView) viewAbout.findViewById(R.id.about_message_link);
        TextView changes = (TextView) viewAbout.findViewById(R.id.about_changes);
        linkText.setVisibility(View.GONE);
        changes.setVisibility(View.GONE);
        img.setVisibility(View.GONE);
        txt.setText(message);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setView(viewAbout)
                        .setPositiveButton(android.R.string.ok, null)
                        .setIcon(Platform.getAppIcon());
        builder.show();
    }

    /**
     * Each call wraps this activity in a new light-theme context for dialogs and popups.
     */
    final Context getThemedContext() {
        return new ContextThemeWrapper(this, R.style.loggerLightTheme);
    }

    // Send the current view settings to the watch.
    final void sendViewModelToWear() {
        // The view model carries the mode codes, the notation, the averaging size, the selected
        // plane and the axial flag, so the watch can mirror the phone.
        DataMap dataMap = new DataMap();
        dataMap.putInt("dipMode", recordType.getCode());
        dataMap.putInt("viewMode", viewMode.getCode());
        dataMap.putBoolean("useQuadrant", useQuadrant);
        dataMap.putInt("circularBufferSize", averagingSize);
        // The plane is sent as null when the spinner has no selection.
        dataMap.putString("recordPlaneType", planeSpinner.getSelectedItem()==null? null: planeSpinner.getSelectedItem().toString());
        dataMap.putBoolean("isAxial", isAxial);

        sendDataItem("/LoggerViewModelToWear", dataMap);
    }

    /**
     * Puts a data item only while the client is connected; otherwise the update is dropped. The
     * caller's map gets a timeModified stamp added.
     */
    void sendDataItem(String itemPath, DataMap dataMap) {
        if(apiClient.isConnected()) {
            // The stamp gives the item a send time, the same key that applySharedViewModel
            // compares for shared updates.
            dataMap.putLong("timeModified", System.currentTimeMillis());
            PutDataMapRequest putDataReq = PutDataMapRequest.create(itemPath);
            putDataReq.getDataMap().putAll(dataMap);
            PutDataRequest request = putDataReq.asPutDataRequest();
            logGmsDebug("DipsLogger");
            PendingResult<DataApi.DataItemResult> pendingResult = Wearable.DataApi
                    .putDataItem(apiClient, request);

            pendingResult.setResultCallback(new PutDataItemCallback(this));
        }
    }

    // Save a record: request one from the watch, a location-only record, a photo or a sensor record.
    void saveRecord(boolean requirePressure, boolean useQueue) {
        // When this device may not sense, a full save asks the watch for a record if licensed,
        // shows an upgrade dialog if unlicensed and useQueue is set, and otherwise does nothing.
        if (!remoteMode.isAllowedOnDevice() && requirePressure) {
            if (wearableUnlimited) {
                new MessageSendTask(this).execute(new OutgoingMessage[]{
                        new OutgoingMessage(this, "/request/DipRecordMsg", null)});
            }
            else if (useQueue) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(getThemedContext());
                dialog.setTitle("Upgrade").setIcon(R.drawable.ic_unlocker);
                dialog.setMessage(R.string.wear_premium_feature_dialog_msg);
                dialog.setPositiveButton(R.string.ok, null);
                dialog.setNegativeButton(R.string.upgrade_button, new LicenseDialogListener(this));
                dialog.show();
            }
        }
        else if (!requirePressure) {
            // A location-only save skips both the remote mode check and the rate limit.
            LoggingMode loggingMode = LoggingMode.GPS_ONLY;
            GpsPoint gpsPoint = getCurrentLocation();
            createRecord(loggingMode, gpsPoint);
        }
        else {
            // Unlicensed full saves, photos included, are limited to three in a three-minute
            // window; a save after the window ends opens a new one with count 1.
            if (!loggingUnlimited) {
                long timeFromNow = System.currentTimeMillis();
                // saveWaitUntil loads as 1 when never saved, so the first save always opens a
                // fresh window.
                if (timeFromNow > saveWaitUntil) {
                    // Time window expired
                    saveWaitUntil = timeFromNow + 1000 * 60 * 3; // 3 min
                    saveWaitCount = 1;
                }
                else {
                    saveWaitCount++;
                }
                // Limit rate of detailed logging to 3 records within 3 min.
                if (timeFromNow < saveWaitUntil && saveWaitCount > 3) {
                    // Attempts keep counting after the limit; for example 130 s left gives minTens
                    // "2" and secTens "10".
                    long secLeft = (saveWaitUntil - timeFromNow) / 1000;
                    String secTens = "" + secLeft % 60;
                    String minTens = "" + ((secLeft % 3600) / 60);
                    String wait_message;
                    // Two or more minutes use the plural word, exactly one uses the singular, and
                    // under a minute shows seconds only, such as "45 seconds".
                    if ((secLeft % 3600) / 60 > 1) {
                        wait_message = getString(R.string.l_save_wait_toast1)
                                + " " + minTens + " " + getString(R.string.minutes) + " "
                                + secTens + " " + getString(R.string.seconds) + " "
                                + getString(R.string.l_save_wait_toast2);
                    } else if (minTens.compareTo("1") == 0) {
                        wait_message = getString(R.string.l_save_wait_toast1)
                                + " " + minTens + " " + getString(R.string.minute) + " "
                                + secTens + " " + getString(R.string.seconds) + " "
                                + getString(R.string.l_save_wait_toast2);
                    } else {
                        wait_message = getString(R.string.l_save_wait_toast1)
                                + " " + secTens + " " + getString(R.string.seconds) + " "
                                + getString(R.string.l_save_wait_toast2);
                    }
                    Toast.makeText(getApplicationContext(), wait_message, Toast.LENGTH_SHORT).show();
                    vibrator.vibrate(errorVibratePattern, -1);
                    return;
                }
            }
            // Photo mode launches the camera and writes nothing now; the record is made in
            // onActivityResult once the image file exists.
            if(recordType == LoggingMode.PHOTO) {
                // Initiate taking a photo.
                vibrator.vibrate(100);
                Intent intentCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File picturesFolder = FileUtility.getImageDirectoryPath(directoryPath, fileName, this);
                picturesFolder.mkdirs();
                photoTime = new Time();
                photoTime.setToNow();
                String photoName = photoTime.format("%Y-%m-%d %H.%M.%S") + getString(R.string.img_extension);
                photoFile = new File(picturesFolder, photoName);
                // The location is taken when the camera opens, so the photo record carries the
                // place of the shot and not the place where the camera returned.
                photoLocation = getCurrentLocation();
                intentCapture.putExtra(MediaStore.EXTRA_OUTPUT, FileUtility.getFileUri(this, photoFile));
                // Read and write grants let the camera app use the file URI given as EXTRA_OUTPUT.
                intentCapture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intentCapture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intentCapture, REQUEST_TAKE_PHOTO);
            }
            else {
                LoggingMode mode = recordType;
                // Licensed users in any dip mode always save DIP_BOTH, so a record has every dip
                // form no matter which one is shown.
                if(loggingUnlimited && LoggingMode.dipModes.contains(recordType)) {
                    mode = LoggingMode.DIP_BOTH;
                }
                GpsPoint gpsPoint = getCurrentLocation();
                createRecord(mode, gpsPoint);
            }
        }
    }

    // Query the connected wear nodes, reusing the cached ids when available.
    Collection<String> getConnectedNodeIds() {
        HashSet<String> nodeIds;
        // A non-empty cache is returned as is; an empty result is not reused, so the next call
        // queries again.
        if (connectedNodeIds != null && connectedNodeIds.size() > 0) {
            nodeIds = connectedNodeIds;
        } else {
            nodeIds = new HashSet<String>();
            // await blocks for up to five seconds, and PendingResult.await must not run on the
            // main thread, so this belongs on a worker thread.
            NodeApi.GetConnectedNodesResult result = Wearable.NodeApi.getConnectedNodes(apiClient)
                    .await(5L, TimeUnit.SECONDS);
            if (result != null && result.getNodes() != null) {
                for (Node node : result.getNodes()) {
                    nodeIds.add(node.getId());
                }
            }
            connectedNodeIds = nodeIds;
        }
        return nodeIds;
    }

    // Create the spinner for selecting the type of planar feature being recorded:
    // bedding, foliation, vein etc.
    void refreshPlaneSpinner(String selectedValue) {
        // Sorting changes planeNames itself, which also sets the order savePlanes writes.
        Collections.sort(planeNames, String.CASE_INSENSITIVE_ORDER);
        ArrayAdapter adapter = new PlaneSpinnerAdapter(this, this, planeNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        planeSpinner.setAdapter(adapter);
        // A saved plane that is no longer in the list (planes cleared in Settings) is not selected
        if (selectedValue != null && adapter.getPosition(selectedValue) >= 0){
            planeSpinner.setSelection(adapter.getPosition(selectedValue));
        }
        adapter.notifyDataSetChanged();
        // isAxial follows the selection: the saved plane when it is still listed, else whatever
        // the new adapter selects first.
        isAxial = SymbolPaths.isLineType(planeSpinner.getSelectedItem().toString(), axialPlanes);
    }

    // Query the connected wear nodes and handle the result asynchronously.
    private void requestConnectedNodes(boolean forceUpdateInitialization) {

        // The query runs asynchronously with a five-second timeout, and the flag is passed on to
        // the result callback.
        PendingResult<NodeApi.GetConnectedNodesResult> nodeResults
                = Wearable.NodeApi.getConnectedNodes(apiClient);
        nodeResults.setResultCallback(new NodeCountResultCallback(
                this, forceUpdateInitialization), 5, TimeUnit.SECONDS);
    }

    static void logGmsDebug(String debugTag) {
        if (BuildFlags.isDebugBuild) {
            new StringBuilder().append(debugTag).append("_GMS");
        }
    }

    /**
     * Reads the four license flags that gate wear requests, unlimited logging, the stereonet and
     * custom fields.
     */
    private void loadLicenseFlags() {
        LicenseProvider license = Platform.createLicenseChecker(this);
        wearableUnlimited = license.isLicensed("wearableUnlimited");
        loggingUnlimited = license.isLicensed("loggingUnlimited");
        stereonetUnlocked = license.isLicensed("stereonet");
        customFieldsEnabled = license.isLicensed("customFields");
    }

    // Load settings, plane names and rock types from the preferences.
    private void loadSettings() {
        SharedPreferences settings = getSharedPreferences("DipsSettingsFile", MODE_PRIVATE);
        LoggingMode savedRecordType = LoggingMode.fromCode(settings.getInt("loggerRecordType",
                LoggingMode.DIP_DIRECTION.getCode()));
        PlotMode savedViewMode = PlotMode.fromCode(settings.getInt("loggerViewMode",
                PlotMode.SYMBOL_AND_STEREONET.getCode()));
        noMagSensorPromptCount = settings.getInt("loggerModeCountDipOrStrikeForNoMagSensor", 0);
        // Without the stereonet license the view mode is forced to the symbol alone, whatever mode
        // was saved.
        viewMode = !stereonetUnlocked ? PlotMode.SYMBOL : savedViewMode;
        xCalibration = settings.getFloat("loggerXCalibration", 0.0f);
        yCalibration = settings.getFloat("loggerYCalibration", 0.0f);
        saveLongClick = settings.getBoolean("loggerSaveLongClick", true);
        recordDeclination = settings.getBoolean("loggerRecordDeclination", false);
        // Headset capture needs both the saved setting and the unlimited logging license.
        interceptHeadset = settings.getBoolean("loggerInterceptHeadset", true) && loggingUnlimited;
        locationDisplayMode = settings.getInt("loggerLocationDisplayMode", 0);
        useQuadrant = settings.getBoolean("loggerRecordQuadrant", false);
        // Quadrant notation and location display format are set on BaseRecord itself, so they hold
        // for every record made afterwards.
        BaseRecord.configure(useQuadrant, locationDisplayMode);
        // These restore the rate-limit window, so quitting and reopening does not reset the
        // unlicensed limit.
        saveWaitUntil = settings.getLong("LoggerTimeFromNow", 1L);
        saveWaitCount = settings.getInt("LoggerWaitCount", 0);
        int averagingIndex = settings.getInt("AveragingCircularBufferSize", 1);
        // The saved value is an index into the averaging resource array; the default of 1 selects
        // the array's second entry.
        averagingSize = getResources().getIntArray(R.array.averaging_setting_values)[averagingIndex];
        String selectedPlane = settings.getString("com.zaltaza.dips.selectedPlane", null);
        planeNames.clear();
        SharedPreferences planePreferences = getSharedPreferences("DipsPlaneFile", MODE_PRIVATE);
        // Plane names are kept under "0" to "n-1", so the key "0" marks a saved list; savePlanes
        // always writes the keys contiguously.
        if (planePreferences.contains("0")) {
            Map savedPlanes = planePreferences.getAll();
            for (int i = 0; i < savedPlanes.size(); i++) {
                planeNames.add(savedPlanes.get(String.valueOf(i)).toString());
            }
        } else {
            for (String planeName : getResources().getStringArray(R.array.spinner_default_planes)) {
                planeNames.add(planeName);
            }
        }
        // The axial map is replaced wholesale by the stored name-to-Boolean pairs.
        axialPlanes = getSharedPreferences("DipsAxialPlaneFile", MODE_PRIVATE).getAll();
        // The spinner is rebuilt before setRecordType so that isAxial is current when the mode is
        // applied.
        refreshPlaneSpinner(selectedPlane);
        rockTypeAdapter.clear();
        SharedPreferences rtPreferences = getSharedPreferences("DipsRockTypeFile", MODE_PRIVATE);
        // Rock types use the same index scheme, and both counters start equal, so onStop writes
        // only entries added in this session.
        if (rtPreferences.contains("0")) {
            rockTypeMap = rtPreferences.getAll();
            rockTypeCount = rockTypeMap.size();
            savedRockTypeCount = rockTypeMap.size();
            for (int i = 0; i < rockTypeCount; i++) {
                rockTypeAdapter.add(rockTypeMap.get(String.valueOf(i)));
            }
        } else {
            rockTypeCount = 0;
            savedRockTypeCount = 0;
            rockTypeMap = new HashMap();
        }
        // The mode is applied last because setRecordType updates the display, the watch and the
        // sensors with the settings loaded above.
        setRecordType(savedRecordType);
        // The adapter is attached after it has been refilled.
        rockTypeEdit.setAdapter(rockTypeAdapter);
    }

    // Build the input views for the custom fields defined in the file header.
    private void buildCustomFields() {
        // Both the views and the suppliers are cleared, so a rebuild never leaves a stale supplier
        // under an old label.
        customFieldsContainer.removeAllViews();
        customFieldValues.clear();
        if (customFieldsEnabled) {
            ContextThemeWrapper themeWrapper = new ContextThemeWrapper(this, R.style.loggerLightTheme);
            if (recordTemplate != null && recordTemplate.getFields().size() > 0) {
                // Each template field gets a cell by its unit type, and its supplier is stored
                // under the field label that createRecord looks up.
                for (ParameterDefinition fieldDef : (ArrayList<ParameterDefinition>) recordTemplate.getFields()) {
                    View cell;
                    switch (fieldDef.getUnit()) {
                        case "dropdown": {
                            DropdownField dropdown = (DropdownField) fieldDef;
                            cell = getLayoutInflater().inflate(R.layout.cell_logger_dropdown, customFieldsContainer, false);
                            DipsSpinner spinner = (DipsSpinner) cell.findViewById(R.id.cell_spinner);
                            spinner.setBackgroundDrawable(UiUtils.tintWhite(spinner.getBackground()));
                            spinner.setListener(new VibrateAction(this));
                            ArrayAdapter adapter = new DropDownAdapter(this, themeWrapper, dropdown.loadOptions(this));
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner.setAdapter(adapter);
                            spinner.setPrompt(fieldDef.getBaseLabel());
                            // The dropdown's menu button gets the field, the adapter and the
                            // spinner, so options can be added or removed in place.
                            customFieldValues.put(fieldDef.getLabel(), new SpinnerValueSupplier(this, spinner));
                            cell.findViewById(R.id.cell_spinner_menu)
                                    .setOnClickListener(new AddRemoveMenuOpener(this, fieldDef, dropdown, adapter, spinner));
                            ((TextView) cell.findViewById(R.id.text1)).setText(fieldDef.getBaseLabel());
                            break;
                        }
                        case "text":
                        case "number": {
                            cell = getLayoutInflater().inflate(R.layout.cell_logger_text, customFieldsContainer, false);
                            EditText editText = (EditText) cell.findViewById(R.id.cell_edittext);
                            // Number fields accept decimals, while text fields keep the layout's
                            // input type.
                            if (fieldDef.getUnit().equals("number")) {
                                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                            }
                            customFieldValues.put(fieldDef.getLabel(), new TextValueSupplier(this, editText));
                            ((TextView) cell.findViewById(R.id.text1)).setText(fieldDef.getBaseLabel());
                            break;
                        }
                        case "slider": {
                            SliderSettings slider = (SliderSettings) fieldDef;
                            cell = getLayoutInflater().inflate(R.layout.cell_logger_slider, customFieldsContainer, false);
                            SeekBar seekBar = (SeekBar) cell.findViewById(R.id.cell_seekbar);
                            int[] range = slider.loadRange(this);
                            // The seek bar runs from 0 to the width of the range, so progress 0
                            // stands for range[0]; a range of 10 to 50 gives a maximum of 40 and a
                            // starting label of 10.
                            seekBar.setMax(range[1] - range[0]);
                            TextView label = (TextView) cell.findViewById(R.id.text1);
                            seekBar.setOnSeekBarChangeListener(new SeekBarLabelListener(this, range, label, fieldDef));
                            label.setText(String.format("%s: %d", fieldDef.getBaseLabel(), Integer.valueOf(range[0])));
                            seekBar.setProgress(0);
                            customFieldValues.put(fieldDef.getLabel(), new SeekBarValueSupplier(this, seekBar, range));
                            break;
                        }
                        default:
                            // An unknown unit type stops the build with a RuntimeException that
                            // names it.
                            throw new RuntimeException("Unknown custom field type " + fieldDef.getUnit());
                    }
                    customFieldsContainer.addView(cell);
                }
            }
        }
    }

    // Show the remote mode icon, tinted orange or red when the watch has not responded for a while.
    final void updateRemoteIcon() {
        int iconResource = 0;
        int fillColor = 0;
        BitmapDrawable iconDrawable;

        // An icon appears only while the watch is connected and the mode shares sensors; otherwise
        // the image is cleared.
        if (wearConnected && remoteMode != SensorSharing.THIS_ONLY) {
            iconResource = remoteMode.getLabelRes();
        }
        long blinkTimeInMillisec = System.currentTimeMillis() - blinkStartMillis;

        // The tint grows with time since blinkStartMillis: none under 3 s, orange from 3 s and red
        // from 6 s, so 4500 ms gives orange.
        if (wearConnected && iconResource != 0 && blinkTimeInMillisec >= 6000) {
            fillColor = 0xffff0000;
        } else if (wearConnected && iconResource != 0 && blinkTimeInMillisec >= 3000) {
            fillColor = 0xffff7f00;
        }
        if (iconResource != 0) {
            iconDrawable = (BitmapDrawable) getResources().getDrawable(iconResource);
        } else {
            iconDrawable = null;
        }
        if (iconDrawable != null) {
            if (fillColor != 0) {
                // SRC_IN paints the tint over the icon's opaque pixels, so its shape stays and its
                // colour changes.
                iconDrawable.setColorFilter(fillColor, PorterDuff.Mode.SRC_IN);
            }
            else {
                iconDrawable.clearColorFilter();
            }
        }
        // A null drawable removes the icon.
        remoteModeIcon.setImageDrawable(iconDrawable);
    }

    // Show the options menu as a popup anchored to the overflow button.
    void showOverflowMenu() {
        PopupMenu popupMenu = new PopupMenu(getThemedContext(), findViewById(R.id.overflow_button));
        popupMenu.getMenuInflater().inflate(R.menu.logger_options, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new OptionsMenuListener(this));
        // onPrepareOptionsMenu enables and hides the popup items the same way as for the action
        // bar menu.
        if (onPrepareOptionsMenu(popupMenu.getMenu())) {
            popupMenu.show();
        }
    }

    /**
     * A stopped sensor stays stopped; a running one is restarted so it picks up the current mode,
     * plane type and settings.
     */
    final void restartSensors() {
        if (orientationSensor.isRunning()) {
            orientationSensor.stop();
            orientationSensor.start(recordType, viewMode, isAxial, useQuadrant, averagingSize,
                    xCalibration, yCalibration, declination);
        }
    }

    // Stop updating current location
    private void stopGps() {
        // The flags are reset only when the updates are removed; a revoked permission is ignored.
        try {
            locationManager.removeUpdates(locationListener);
            usingCachedLocation = false;
            gpsEnabled = false;

        } catch (SecurityException e) {
            // Location permission revoked
        } catch (Exception e) {
            Log.e("DipsLogger", "Error stopping GPS", e);
        }
    }

    /**
     * Gives the location stored in a new record, or null when there is none.
     */
    final GpsPoint getCurrentLocation() {
        GpsPoint currentLocation = null;

        // Stopped GPS gives null without asking for a fix, and a cached location is returned as it
        // is.
        if (!gpsEnabled) {
            return null;
        } else if (usingCachedLocation) {
            return cachedLocation;
        }
        try {
            try {
                Location vLoc = locationManager.getLastKnownLocation("gps");
                long now = System.currentTimeMillis();
                long minGpsTime = now - 1000 * 60 * 60;// 1 hr
                long minNetworkTime = now - 1000 * 60 * 15;// 15 min

                // A GPS fix up to one hour old is accepted; failing that, a network fix up to 15
                // minutes old. Both are labelled as old. Altitude is rounded by adding 0.5 before
                // rounding down, so 12.6 m gives 13 and -12.6 m gives -13.
                if (vLoc != null && vLoc.getTime() > minGpsTime) {
                    currentLocation = new GpsPoint(
                            vLoc.getLatitude(),
                            vLoc.getLongitude(),
                            (int) Math.floor(vLoc.getAltitude() + 0.5),
                            getString(R.string.location_old));
                } else {
                    vLoc = locationManager.getLastKnownLocation("network");
                    if (vLoc != null && vLoc.getTime() > minNetworkTime) {
                        currentLocation = new GpsPoint(
                                vLoc.getLatitude(),
                                vLoc.getLongitude(),
                                (int) Math.floor(vLoc.getAltitude() + 0.5),
                                getString(R.string.location_old));
                    } else {
                        currentLocation = null;
                    }
                }
            } catch (SecurityException e) {
                // Location permission revoked
            }
        } catch (Exception e2) {
        }
        return currentLocation;
    }

    /**
     * Launches the watch activity with the full mode and view state, so it opens in the phone's
     * current configuration.
     */
    final void startWearActivity() {
        DataMap dataMap = new DataMap();
        dataMap.putInt("dipMode", recordType.getCode());
        dataMap.putInt("viewMode", viewMode.getCode());
        dataMap.putInt("remoteMode", remoteMode.getCode());
        dataMap.putBoolean("isAxial", isAxial);
        dataMap.putBoolean("useQuadrant", useQuadrant);
        dataMap.putInt("circularBufferSize", averagingSize);
        String path = "/start-activity/WearLoggerActivity";
        new MessageSendTask(this).execute(new OutgoingMessage[]{
                new OutgoingMessage(this, path, dataMap.toByteArray())});
    }

    // Ask for a new plane name and type.
    void showAddPlaneDialog() {
        Context context = getThemedContext();
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(getString(R.string.l_plane));
        View addPlaneView = View.inflate(context, R.layout.add_plane, null);
        EditText planeNameText = (EditText) addPlaneView.findViewById(R.id.new_plane_text);
        RadioGroup planeTypeGroup = (RadioGroup) addPlaneView.findViewById(R.id.new_plane_radioGroup);
        dialog.setView(addPlaneView);
        // The add listener receives the name field and the type radio group to read when the
        // button is pressed.
        dialog.setPositiveButton(getString(R.string.add), new AddPlaneDialogListener(this, planeNameText, planeTypeGroup));
        dialog.setNeutralButton(getString(R.string.help), new HelpDialogListener(this));
        dialog.setNegativeButton(getString(R.string.cancel), null);
        dialog.show();
    }

    // Persist the plane names and which of them are axial.
    void savePlanes() {
        SharedPreferences.Editor planeEditor = getSharedPreferences("DipsPlaneFile", MODE_PRIVATE).edit();
        // Clearing first and rewriting keys "0" to "n-1" keeps them contiguous, which is what
        // loadSettings' loop expects.
        planeEditor.clear();
        for (int i = 0; i < planeNames.size(); i++) {
            planeEditor.putString(Integer.toString(i), (String) planeNames.get(i));
        }
        planeEditor.commit();
        SharedPreferences.Editor axialEditor = getSharedPreferences("DipsAxialPlaneFile", MODE_PRIVATE).edit();
        axialEditor.clear();
        // Axial flags are rewritten in full from axialPlanes, so removed names drop out too.
        for (Map.Entry entry : (Set<Map.Entry>) axialPlanes.entrySet()) {
            axialEditor.putBoolean((String) entry.getKey(), (Boolean) entry.getValue());
        }
        axialEditor.commit();
    }

    /**
     * Logs the error, shows it as a long toast and vibrates with the warning pattern.
     */
    public final void logWriteError(Exception e, File f) {
        Context context = getApplicationContext();
        // A NullPointerException ends the message with a plain period; any other exception adds
        // its message after a colon.
        String message = (e.getClass() != NullPointerException.class? ": " + e.getMessage() : ".");
        if (f != null) {
            message = "Error writing to file " + f.getAbsolutePath() + message;
        }
        else {
            message = "Error writing to SD card" + message;
        }
        Log.e("DipsLogger", message, e);
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.show();
        vibrator.vibrate(badCompassVibratePattern, -1);
    }

    /**
     * Returns a writer that appends, or null when storage is not mounted or opening fails; the
     * caller must close it.
     */
    public final FileWriter openRecordWriter() {
        FileWriter writer = null;

        // Without mounted external storage there is nowhere to write, so a toast is shown and the
        // activity finishes.
        if (!android.os.Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Context context = getApplicationContext();
            CharSequence text = getString(R.string.file_error_sd);
            int duration = Toast.LENGTH_LONG;

            Toast toast = Toast.makeText(context, text, duration);
            toast.show();
            finish();
        }
        else {
            try {
                // An existing file is appended as it is, keeping the header it already has.
                if (recordFile.exists()) {
                    writer = new FileWriter(recordFile, true);
                }
                else {
                    // A new file first gets four header lines: traverse name, timestamp with
                    // header text and record type, description and the format line.
                    writer = new FileWriter(recordFile, true);
                    writer.append(traverseName);
                    writer.append("\n");
                    writer.append(currentTime.format("%Y/%m/%d %H:%M:%S") + getString(R.string.header_msg)
                    + recordType.getRecordTypeName(this));
                    writer.append("\n");
                    writer.append(description);
                    writer.append("\n");
                    writer.append(getString(R.string.format));
                    writer.append("\n");
                }
            }
            catch (Exception e){
                // A failure is reported and the writer closed, so the caller gets null instead of
                // a half-opened writer.
                logWriteError(e, recordFile);
                if (writer != null) try {writer.close();} catch (Exception ignored) {}
                writer = null;
            }
        }
        return writer;
    }

    /**
     * The name and position are taken when the dialog opens, so the removal acts on the plane
     * shown in the prompt.
     */
    public final void confirmDeletePlane() {
        final String planeName = planeSpinner.getSelectedItem().toString();
        final int pos = planeSpinner.getSelectedItemPosition();

        AlertDialog.Builder dialog = new AlertDialog.Builder(getThemedContext());
        dialog.setTitle(getString(R.string.l_plane));
        dialog.setMessage(String.format(getString(R.string.l_plane_delete_prompt), planeName));
        dialog.setPositiveButton(getString(R.string.ok), new RemovePlaneDialogListener(this, pos, planeName));
        dialog.setNegativeButton(getString(R.string.cancel), null);
        dialog.show();
    }

    // Handle results from the record type, settings, calibration and camera activities, and from
    // the connection resolution
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        switch (requestCode) {
            case REQUEST_RECORD_TYPE:
                if (resultCode == RESULT_OK) {
                    // A missing extra falls back to the current mode code.
                    int rt = resultIntent.getIntExtra("com.zaltaza.dips.recordingMode", recordType.getCode());
                    LoggingMode returnedLoggingMode = LoggingMode.fromCode(rt);
                    setRecordType(returnedLoggingMode);
                }
                break;
            case REQUEST_SETTINGS:
                // Settings are reloaded whatever the result code is.
                loadSettings();
                break;
            case REQUEST_CALIBRATE_ORIENTATION:
                if (resultCode == RESULT_OK) {
                    Bundle calibBundle = resultIntent.getExtras();
                    xCalibration = calibBundle.getFloat("com.zaltaza.dips.xCalibration");
                    yCalibration = calibBundle.getFloat("com.zaltaza.dips.yCalibration");
                    Toast.makeText(getApplicationContext(), getString(R.string.l_calibrate_orientation_done), Toast.LENGTH_LONG).show();
                    // Make current calibration the saved defaults
                    SharedPreferences settings = getSharedPreferences("DipsSettingsFile", MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putFloat("loggerXCalibration", xCalibration);
                    editor.putFloat("loggerYCalibration", yCalibration);
                    // The z offset is only saved to the preferences, since this activity keeps
                    // only x and y in fields.
                    editor.putFloat("loggerZCalibration", calibBundle.getFloat("com.zaltaza.dips.zCalibration"));
                    editor.commit();
                } else if (resultCode == RESULT_CANCELED) {
                    Context context = getApplicationContext();
                    CharSequence text = getString(R.string.l_calibrate_orientation_cancel);
                    int duration = Toast.LENGTH_LONG;
                    Toast toast = Toast.makeText(context, text, duration);
                    toast.show();
                }
                break;
            case REQUEST_TAKE_PHOTO:
                // A record is written only when the image file exists, using the location and time
                // captured when the camera opened.
                if (photoFile != null && photoFile.exists()) {
                    createRecord(LoggingMode.PHOTO, photoLocation);
                    vibrator.vibrate(100);
                }
                else {
                    Toast.makeText(getApplicationContext(), getString(R.string.l_photo_cancelled), Toast.LENGTH_LONG).show();
                    // A user cancel shows only the toast; any other result without a file also
                    // vibrates the warning pattern.
                    if (resultCode != RESULT_CANCELED) {
                        vibrator.vibrate(badCompassVibratePattern, -1);
                    }
                }
                break;
            case REQUEST_RESOLVE_ERROR:
                // onStart skipped the connect while the resolution ran, so a completed one connects
                // here; after a cancel the next start tries again.
                resolvingConnection = false;
                if (resultCode == RESULT_OK && !apiClient.isConnected() && !apiClient.isConnecting()) {
                    apiClient.connect();
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(com.zaltaza.dips.R.menu.logger_options, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Leaving the logger asks first, and the exit listener acts only on OK.
        AlertDialog.Builder dialog = new AlertDialog.Builder(getThemedContext());
        dialog.setTitle(getString(R.string.l_back_prompt));
        dialog.setIcon(R.drawable.exit);
        dialog.setPositiveButton(getString(R.string.ok), new ExitDialogListener(this));
        dialog.setNegativeButton(getString(R.string.cancel), null);
        dialog.show();
    }

    @Override
    public void onConnected(Bundle bundle) {
        logGmsDebug("DipsLogger");
        resolvingConnection = false;
        // The listeners are added only once connected and removed again in onConnectionFailed or
        // onStop.
        Wearable.DataApi.addListener(apiClient, this);
        Wearable.MessageApi.addListener(apiClient, this);
        Wearable.NodeApi.addListener(apiClient, this);
        // The forced node query sets up the watch state for this connection.
        requestConnectedNodes(true);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Any failure marks the watch as not connected before a resolution is tried.
        wearConnected = false;
        // Only one resolution runs at a time. The flag is set before launching the resolution and
        // cleared in onConnected or when the resolution returns. While it is set, onStart does not
        // reconnect and onStop does not disconnect.
        if(!resolvingConnection) {
            if (result.hasResolution()) {
                try {
                    resolvingConnection = true;
                    result.startResolutionForResult(this, REQUEST_RESOLVE_ERROR);
                } catch (IntentSender.SendIntentException e) {
                    // There was an error with the resolution intent. Try again.
                    apiClient.connect();
                }
            } else {
                // With no resolution available the listeners are dropped, and the next onStart
                // tries again.
                Log.e("DipsLogger", "Connection to Google API client has failed");
                resolvingConnection = false;
                Wearable.DataApi.removeListener(apiClient, this);
                Wearable.MessageApi.removeListener(apiClient, this);
                Wearable.NodeApi.removeListener(apiClient, this);
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        logGmsDebug("DipsLogger");
        wearConnected = false;
        // A suspended connection cancels the node poll and the reconnect tasks, so neither runs on
        // a dead client.
        handler.removeCallbacks(pollNodesRunnable);
        handler.removeCallbacks(reconnectRunnable);
    }

    @SuppressLint("NewApi")   // call Build.VERSION.SDK_INT for newer API checks
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logger);
        // The client is only built here; onStart is what connects it.
        apiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        handler = new Handler();
        traverseText = (TextView) findViewById(R.id.tv_traverse);
        angleText = (TextView) findViewById(R.id.tv_angle);
        directionText = (TextView) findViewById(R.id.tv_dir);
        strikeDipView = (StrikeDipView) findViewById(R.id.img_strikedip);
        gpsText1 = (TextView) findViewById(R.id.tv_gps1);
        gpsText2 = (TextView) findViewById(R.id.tv_gps2);
        gpsText3 = (TextView) findViewById(R.id.tv_gps3);
        remoteModeIcon = (ImageView) findViewById(R.id.iv_remotemode);
        rockTypeEdit = (AutoCompleteTextView) findViewById(R.id.AutoCompleteRock);
        commentText = (EditText) findViewById(R.id.EditTextComment);
        savePointButton = (Button) findViewById(R.id.save_pt);
        saveNoDipButton = (Button) findViewById(R.id.save_no_dip);
        zeroButton = (Button) findViewById(R.id.ButtonZero);
        resetButton = (Button) findViewById(R.id.ButtonReset);
        planeSpinner = (DipsSpinner) findViewById(R.id.sp_plane);
        View planePopupMenuButton = findViewById(R.id.sp_plane_menu);
        recordList = (HorizontalListView) findViewById(R.id.horizontal_list);
        customFieldsContainer = (LinearLayout) findViewById(R.id.custom_fields_container);

        ContextThemeWrapper loggerDialogTheme = new ContextThemeWrapper(this, R.style.loggerLightTheme);
        // Created before loadSettings runs, because loadSettings refills it.
        rockTypeAdapter = new ArrayAdapter(loggerDialogTheme, R.layout.autocomplete_list);

        // License flags are loaded before loadSettings and buildCustomFields because both depend
        // on them.
        loadLicenseFlags();
        defaultTextColor = angleText.getTextColors().getDefaultColor();
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // The sensor is created before loadSettings, since setRecordType inside it uses the
        // sensor.
        orientationSensor = new SensorUpdateListener(this, this, defaultTextColor);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        locationListener = new LocationUpdater(this);
        rockTypeEdit.setDropDownBackgroundDrawable(getApplicationContext().getResources().
            getDrawable(R.drawable.abc_popup_background_mtrl_mult));
        rockTypeEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        rockTypeEdit.setOnEditorActionListener(new ImeDoneListener(this));
        rockTypeEdit.addTextChangedListener(new RockTypeWatcher(this));
        commentText.addTextChangedListener(new CommentWatcher(this));

        Bundle extras = getIntent().getExtras();
        // Without extras there is no file to log to; finish only schedules the close, so the
        // return stops the setup.
        if (extras == null) {
            Log.e("DipsLogger", "No bundle for onCreate");
            Context context = getApplicationContext();
            CharSequence text = getString(R.string.file_error_read_dir);
            int duration = Toast.LENGTH_LONG;
            Toast toast = Toast.makeText(context, text, duration);
            toast.show();
            finish();
            vibrator.vibrate(errorVibratePattern, -1);
            return;
        }
        currentTime.setToNow();
        lastSavedRecord = null;
        directoryPath = extras.getString("com.zaltaza.dips.directory");
        fileName = extras.getString("com.zaltaza.dips.filename");
        traverseName = extras.getString("com.zaltaza.dips.traverse");
        description = extras.getString("com.zaltaza.dips.description");

        startedFromWatch = extras.getBoolean("phoneStartedFromWatch", false);
        // Remote mode comes from the watch's launch extras on a fresh start from the watch, else
        // from saved state, else from the license.
        if (savedInstanceState == null && startedFromWatch) {
            remoteMode = SensorSharing.fromCode(extras.getInt("remoteMode"));
        }
        else if (savedInstanceState != null) {
            remoteMode = SensorSharing.fromCode(savedInstanceState.getInt("remoteMode"));
        }
        else if (wearableUnlimited) {
            remoteMode = SensorSharing.PHONE_SENSORS_SHARED;
        }
        else {
            remoteMode = SensorSharing.THIS_ONLY;
        }
        // An empty directory or file name falls back to defaults, so recordFile is always set.
        if (StringUtils.isEmpty(directoryPath)) {
            directoryPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Rocklogger";
        }
        // The default file name is built from the current time plus the resource suffix and
        // extension.
        if (StringUtils.isEmpty(fileName)) {
            fileName = currentTime.format("%Y-%m-%d %H.%M.%S") + getString(R.string.file_name_suffix)
                    + getString(R.string.file_extension);
        }
        recordFile = new File(directoryPath + "/" + fileName);
        // The header is read only for an existing file; a new file leaves recordTemplate null and
        // no custom fields appear.
        if (recordFile.exists()) {
            recordTemplate = DipRecordFactory.readHeader(recordFile);
        }
        // The default traverse name differs for a watch launch, and the result is cleaned like the
        // description below.
        traverseName = StringUtils.defaultIfEmpty(traverseName, extras.getBoolean("phoneStartedFromWatch")?
                getString(R.string.default_traverse_name_wear):
                getString(R.string.default_traverse_name)).replace("\n", "  ").replace(",", ";").trim();
        description = StringUtils.defaultIfEmpty(description, "").replace("\n", "  ").replace(",", ";").trim();
        traverseText.setText(traverseName);
        // Settings load after the views, the adapter, the sensor and the file are in place.
        loadSettings();

        // Setup the overflow menu
        View overflowButton = findViewById(R.id.overflow_button);

        // On API 14+ check for a hardware menu key; assume none on API 11-13 and one before that.
        if (Build.VERSION.SDK_INT >= 14) {
            hasPermanentMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
        }
        else if (Build.VERSION.SDK_INT >= 11){
            hasPermanentMenuKey = false;
        }
        else {
            hasPermanentMenuKey = true;
        }

        overflowButton.setOnClickListener(new OverflowButtonListener(this));
        // Custom field views are built once recordTemplate and customFieldsEnabled are known.
        buildCustomFields();
        if (recordList != null) {
            RecordListAdapter adapter = new RecordListAdapter(recordFile);
            recordList.setRecordAdapter(adapter);
        }

        // The save, zero, reset and mode views share one click listener and one long-click
        // listener; built-in haptic feedback is off on the buttons.
        savePointButton.setOnClickListener(clickListener);
        savePointButton.setOnLongClickListener(longClickListener);
        savePointButton.setHapticFeedbackEnabled(false);
        saveNoDipButton.setOnClickListener(clickListener);
        saveNoDipButton.setOnLongClickListener(longClickListener);
        saveNoDipButton.setHapticFeedbackEnabled(false);
        zeroButton.setOnClickListener(clickListener);
        zeroButton.setOnLongClickListener(longClickListener);
        zeroButton.setHapticFeedbackEnabled(false);
        resetButton.setOnClickListener(clickListener);
        resetButton.setOnLongClickListener(longClickListener);
        resetButton.setHapticFeedbackEnabled(false);
        View angleDirView = findViewById(R.id.angle_direction_container);
        angleDirView.setOnClickListener(clickListener);
        angleDirView.setOnLongClickListener(longClickListener);
        View gpsView = findViewById(R.id.gps_container);
        // The GPS area has its own listener.
        gpsView.setOnClickListener(new ClickListener(this));

        planePopupMenuButton.setOnClickListener(planeMenuClickListener);
        planeSpinner.setBackgroundDrawable(UiUtils.tintWhite(planeSpinner.getBackground()));
        planeSpinner.setListener(new VibrationFeedbackListener(this));
        planeSpinner.setOnItemSelectedListener(new PlaneSelectionListener(this));

    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        logGmsDebug("DipsLogger");

        // The events are frozen into a list before the buffer is closed, since entries of a closed
        // buffer can no longer be read.
        final List<DataEvent> events = FreezableUtils
                .freezeIterable(dataEvents);
        dataEvents.close();
            for (DataEvent event : events) {
                if (event.getType() == DataEvent.TYPE_CHANGED) {
                    String dataPath = event.getDataItem().getUri().getPath();
                    // Only changed items on the shared view model path are applied, and they are
                    // posted to the UI thread.
                    if ("/LoggerViewModelShared".equals(dataPath)) {
                        DataMap dataMap = DataMapItem.fromDataItem(event.getDataItem()).getDataMap();
                        runOnUiThread(new DataMapRunnable(this, dataMap));
                    }
                }
            }
    }

    @Override
    public void onDestroy() {
        // The sensor may be null when onCreate stopped early, so it is checked; GPS updates are
        // removed as well.
        if (orientationSensor != null) {
            orientationSensor.stop();
        }
        stopGps();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = true;
        // With interception on, the headset hook and play-pause keys make a full save and are
        // consumed; other keys go to the default handling.
        if (interceptHeadset) {
            if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                saveRecord(true, true);
            } else {
                consumed = super.onKeyDown(keyCode, event);
            }
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    @Override
    public void onMessageReceived(MessageEvent event) {
        final String path = event.getPath();
        final byte[] data = event.getData();
        // A message without data is treated as an empty DataMap, so handlers can always read from
        // it.
        DataMap dataMap = (data != null? DataMap.fromByteArray(data): new DataMap());

        // Messages with no path are dropped; the rest are handled on the UI thread.
        if (path != null) {
            runOnUiThread(new WearMessageTask(this, path, dataMap, event));
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

        // A watch relaunch carries its own remote mode; a change starts the local sensor when that
        // mode allows sensing here.
        if (intent.hasExtra("phoneStartedFromWatch")) {
            startedFromWatch = intent.getBooleanExtra("phoneStartedFromWatch", false);
            SensorSharing receivedRemoteMode = SensorSharing.fromCode(intent.getIntExtra("remoteMode", 0));
            // Start the compass on the phone if logging mode requires it
            if (receivedRemoteMode != remoteMode) {
                remoteMode = receivedRemoteMode;
                if (remoteMode.isAllowedOnDevice()
                        && !orientationSensor.isRunning()
                        && !LoggingMode.gpsAndPhotoModes.contains(recordType)) {
                    orientationSensor.start(recordType, viewMode, isAxial, useQuadrant, averagingSize,
                            xCalibration, yCalibration, declination);
                }
                updateRemoteIcon();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        boolean handled = true;

        // Handle item selection
        switch (item.getItemId()) {

            case R.id.l_recording_mode:
                intent = new Intent(this, DipsRecordType.class);
                intent.putExtra("dips.theme", R.style.ThemeRockloggerDialogCompatLight);
                startActivityForResult(intent, REQUEST_RECORD_TYPE);
                break;
            case R.id.l_save_pt:
                saveRecord(true, true);
                break;
            case R.id.l_undo:
                // The comma after the timestamp limits the match to a whole field, and a
                // successful undo clears lastSavedRecord so the same record cannot be undone
                // twice.
                if (lastSavedRecord != null) {
                    if (undoRecord(lastSavedRecord + ",")) {
                        lastSavedRecord = null;
                    }
                }
                break;
            case R.id.l_edit:
                File f = recordFile;
                if (f.isFile() && f.exists()) {
                    // The records are read here and passed in the intent along with the file
                    // location.
                    ArrayList list = DipRecordFactory.readRecords(f);
                    intent = new Intent(this, DipsRecordList.class);
                    intent.putExtra("com.zaltaza.dips.directory", f.getParent());
                    intent.putExtra("com.zaltaza.dips.filename", f.getName());
                    intent.putExtra("com.rockgeco.dips.DipsRecordList.issubset", false);
                    intent.putExtra("com.rockgeco.dips.records", list);
                    startActivity(intent);
                }
                break;
            case R.id.l_plot_map:
                f = recordFile;
                if (f.isFile() && f.exists()) {
                    try {
                        intent = new Intent(this, DipsMapNew.class);
                        intent.putExtra("com.zaltaza.dips.directory", f.getParent());
                        intent.putExtra("com.zaltaza.dips.filename", f.getName());
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.e("DipsLogger", "couldn't read " + f.getName(), e);
                    }
                } else {
                    Log.e("DipsLogger", f + " is not a file");
                }
                break;
            case R.id.l_settings:
                // The settings screen's result reloads everything through loadSettings.
                intent = new Intent(this, DipsSettings.class);
                startActivityForResult(intent, REQUEST_SETTINGS); //reload data after settings are changed
                break;
            case R.id.l_remote_logging_mode:
                // The remote mode chooser opens only while a watch is connected.
                if(wearConnected) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this.getThemedContext());
                    dialog.setTitle(R.string.wl_remote_logging_mode);
                    dialog.setAdapter(new SensorSharingAdapter(this, this, remoteModes), new ChoiceDialogListener(this));
                    dialog.show();
                }
                break;
            case R.id.l_help:

                String title;
                String msg;

                LoggingMode m = recordType;
                // Help text depends on the mode and, for dip modes, on whether the plane is axial.
                switch (m) {
                    case DIP_DIRECTION:
                        if (isAxial) {
                            title = getString(R.string.record_type_dip_dir) + " - " + getString(R.string.l_plane_axial);
                            msg = getString(R.string.help_dip_dir_axial);
                        } else {
                            title = getString(R.string.record_type_dip_dir) + " - " + getString(R.string.l_plane_normal);
                            msg = getString(R.string.help_dip_dir);
                        }
                        break;
                    case DIP_STRIKE:
                        if (isAxial) {
                            title = getString(R.string.record_type_dip_strike) + " - " + getString(R.string.l_plane_axial);
                            msg = getString(R.string.help_dip_strike_axial);
                        } else {
                            title = getString(R.string.record_type_dip_strike) + " - " + getString(R.string.l_plane_normal);
                            msg = getString(R.string.help_dip_strike);
                        }
                        break;
                    case MAGNETIC:
                        title = getString(R.string.record_type_magnetic);
                        msg = getString(R.string.help_magnetic);
                        break;
                    case PHOTO:
                        title = getString(R.string.record_type_photo);
                        msg = getString(R.string.help_photo);
                        break;
                    case GPS_ONLY:
                        title = getString(R.string.record_type_no_sensor);
                        msg = getString(R.string.help_no_sensor);
                        break;
                    default:
                        title = m.toString();
                        msg = "Unknown mode";
                        break;
                }
                // Prefix prompt for no magnetic sensor for modes that don't include photo or gps-only submodes
                if (!orientationSensor.hasMagnetometer() && !LoggingMode.gpsAndPhotoModes.contains(m)) {
                    // Without a magnetometer, modes other than GPS and photo get a note placed
                    // before the help text.
                    String noMagNote = getString(
                            m == LoggingMode.MAGNETIC? R.string.l_no_magnetic_sensor_magnetic_field_mode_format
                                    : R.string.l_no_magnetic_sensor_logging_mode_format,
                            getString(R.string.l_no_magnetic_sensor_note));
                    msg = noMagNote + "<br /><br />" + msg;
                }
                // The help ends with the file path in small text.
                String message = getString(R.string.create_path) + directoryPath + "/" + fileName;
                showAboutDialog(title, Html.fromHtml(msg + "<br /><br /><small>" + message + "</small>"));
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onPeerConnected(Node node) {
        logGmsDebug("DipsLogger");
        // Any peer change drops the cache and queries again without forcing setup.
        connectedNodeIds = null;
        requestConnectedNodes(false);
    }

    @Override
    public void onPeerDisconnected(Node node) {
        logGmsDebug("DipsLogger");
        connectedNodeIds = null;
        requestConnectedNodes(false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.l_undo);
        // Undo needs the file, a saved record and a mode other than photo.
        item.setEnabled(recordFile.exists() && lastSavedRecord != null
                && recordType != LoggingMode.PHOTO);
        item = menu.findItem(R.id.l_plot_map);
        item.setEnabled(recordFile.exists());
        item = menu.findItem(R.id.l_edit);
        item.setEnabled(recordFile.exists());
        item = menu.findItem(R.id.l_remote_logging_mode);
        // The remote mode item appears only while connected, with the current mode's icon.
        item.setEnabled(wearConnected).setVisible(wearConnected).setIcon(remoteMode.getLabelRes());
        return true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restoring the photo state lets a camera result that arrives after recreation still write
        // its record.
        String lastImageFname = savedInstanceState.getString("com.zaltaza.dips.lastImageFname");
        if (lastImageFname != null) {
            photoFile = new File(lastImageFname);
        }

        String photoLocStr[] = savedInstanceState.getStringArray("com.zaltaza.dips.lastImageLocation");
        if(photoLocStr != null) {
            photoLocation = DipRecordFactory.parseMeasurement(photoLocStr);
        }
        Long l = savedInstanceState.getLong("com.zaltaza.dips.lastImageTime");

        if(l != null) {
            photoTime = new Time();
            photoTime.set(l);
        }
        hasStartedWatch = savedInstanceState.getBoolean("hasStartedWatch");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Without mounted storage the logger shows a toast, vibrates and finishes.
        if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            Context context = getApplicationContext();
            CharSequence text = getString(R.string.file_error_sd);
            int duration = Toast.LENGTH_LONG;

            Toast toast = Toast.makeText(context, text, duration);
            toast.show();
            vibrator.vibrate(errorVibratePattern, -1);
            finish();
        }
        else {
            // Get the declination if it was set on
            if (recordDeclination) {
                try {
                    // Declination comes from the last GPS fix; with no fix the call throws and
                    // declination falls back to 0.
                    Location lastFix = locationManager.getLastKnownLocation("gps");
                    GeomagneticField geomagneticField = new GeomagneticField((float) lastFix.getLatitude(),
                            (float) lastFix.getLongitude(), (float) lastFix.getAltitude(), System
                            .currentTimeMillis());
                    declination = geomagneticField.getDeclination();
                } catch (SecurityException e) {
                    declination = 0.0f;
                    // Location permission revoked
                } catch (Exception eNoLocation) {
                    // With declination off or unavailable, 0 is used.
                    declination = 0.0f;
                }
            }
            else {
                declination = 0.0f;
            }

            // Start the orientation sensor unless in GPS/photo mode or not sensing on this device.
            if(!LoggingMode.gpsAndPhotoModes.contains(recordType)
                &&
                remoteMode.isAllowedOnDevice()) {
                orientationSensor.start(recordType, viewMode, isAxial, useQuadrant, averagingSize,
                        xCalibration, yCalibration, declination);
            }

            // Start listening for GPS updates
            if (!gpsEnabled || !usingCachedLocation) {
                // A waiting message is shown until a fix arrives, unless a cached location is in
                // use.
                gpsText1.setText(getString(R.string.location_wait));
                gpsText1.setTextColor(0xffff0000);
                gpsText2.setText("");
                gpsText3.setText(getString(R.string.location_wait_hint));
                gpsText3.setVisibility(View.VISIBLE);
                usingCachedLocation = false;
                if (!gpsEnabled) {
                    boolean permissionGranted = true;
                    try {
                        // A zero minimum time and distance ask for every GPS update.
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
                        gpsEnabled = true;
                    } catch (Exception e) { // IllegalArgument or Security
                        // Error code if no GPS, or disabled in Settings
                        Log.e("DipsLogger", "Error starting GPS", e);
                        gpsText1.setText(getString(R.string.location_disabled));
                        gpsText1.setTextColor(0xffff0000);
                        gpsText2.setText("");
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED
                                ) {

                            permissionGranted = false;
                            gpsText3.setText(getString(R.string.location_disabled_hint_no_permission));
                        }
                        else {
                            gpsText3.setText(getString(R.string.location_disabled_hint));
                        }
                        gpsText3.setVisibility(View.VISIBLE);
                        gpsEnabled = false;
                        usingCachedLocation = false;
                        // The permission is asked for at most once per activity instance, shared
                        // with the GPS area tap in handleClick.
                        if (!permissionGranted && !locationPermissionRequested) {
                            ActivityCompat.requestPermissions(this,
                                    new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                                    location_permission_request_code);
                            locationPermissionRequested = true;
                        }
                    } // end catch
                }
            }

            if (recordList != null){
                // The task is posted so that it runs once the list has been laid out.
                recordList.post(new RecordListInactiveTask(this));
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if(photoFile != null) {
            savedInstanceState.putString("com.zaltaza.dips.lastImageFname", photoFile.getAbsolutePath());
        }
        if(photoLocation != null) {
            // Splitting with limit -1 keeps trailing empty fields, so the array keeps every field
            // of the CSV.
            savedInstanceState.putStringArray("com.zaltaza.dips.lastImageLocation", photoLocation.toCsv().split(",", -1));
        }
        if(photoTime != null){
            savedInstanceState.putLong("com.zaltaza.dips.lastImageTime", photoTime.toMillis(true));
        }
        // Saved so that recreation keeps the remote mode instead of choosing it again from the
        // license.
        savedInstanceState.putInt("remoteMode", remoteMode.getCode());
        savedInstanceState.putBoolean("hasStartedWatch", hasStartedWatch);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Node ids may have changed while stopped, so they are fetched again.
        connectedNodeIds = null;    // Clear cached wear node ids
        // Flags are refreshed in case the license changed while the activity was stopped.
        loadLicenseFlags();

        // No connect while a resolution is running or a connection is already up or pending.
        if (!resolvingConnection && apiClient!=null
                &&
                !apiClient.isConnected() && !apiClient.isConnecting()) {
            apiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        connectedNodeIds = null;
        // Pending wear tasks are cancelled and the sensor and GPS stopped before the state is
        // saved.
        handler.removeCallbacks(pollNodesRunnable);
        handler.removeCallbacks(reconnectRunnable);
        if (orientationSensor != null) {
            orientationSensor.stop();
        }
        stopGps();

        SharedPreferences settings = getSharedPreferences("DipsSettingsFile", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Save the counts and wait prompt
        if(!loggingUnlimited) {
            // Only unlicensed logging keeps the rate-limit window.
            editor.putLong("LoggerTimeFromNow", saveWaitUntil);
            editor.putInt("LoggerWaitCount", saveWaitCount);
        }
        editor.putString("com.zaltaza.dips.selectedPlane", planeSpinner.getSelectedItem().toString());
        editor.putInt("loggerModeCountDipOrStrikeForNoMagSensor", noMagSensorPromptCount);
        // Session counts are added to the stored totals and then zeroed, so the next stop does not
        // count them twice.
        editor.putInt("loggerModeCountDip", modeCounts[0] + settings.getInt("loggerModeCountDip", 0));
        editor.putInt("loggerModeCountStrike", modeCounts[1] + settings.getInt("loggerModeCountStrike", 0));
        editor.putInt("loggerModeCountMagnetic", modeCounts[2] + settings.getInt("loggerModeCountMagnetic", 0));
        editor.putInt("loggerModeCountPhoto", modeCounts[3] + settings.getInt("loggerModeCountPhoto", 0));
        editor.putInt("loggerModeCountNoSensor", modeCounts[4] + settings.getInt("loggerModeCountNoSensor", 0));
        editor.putInt("loggerModeCountIsAxial", axialRecordCount + settings.getInt("loggerModeCountIsAxial", 0));
        editor.putInt("loggerModeCountIsNotAxial", nonAxialRecordCount + settings.getInt("loggerModeCountIsNotAxial", 0));
        editor.commit();
        for (int i = 0; i < modeCounts.length; i++) {
            modeCounts[i] = 0;
        }
        axialRecordCount = 0;
        nonAxialRecordCount = 0;
        //Save custom rock type names
        if (rockTypeCount > savedRockTypeCount) {
            SharedPreferences rtPreferences = getSharedPreferences("DipsRockTypeFile", MODE_PRIVATE);
            SharedPreferences.Editor rtEditor = rtPreferences.edit();
            String rt;
            // Only indices from savedRockTypeCount up to rockTypeCount are new, so only those are
            // written.
            for (int i = savedRockTypeCount; i < rockTypeCount; ++i) {
                rt = (String) rockTypeMap.get(i + "");
                rtEditor.putString(i + "", rt);
            }
            savedRockTypeCount = rockTypeCount;
            rtEditor.commit();
        }
        // Report use of this log file
        if(BuildFlags.isSdkAtLeast25
                &&
                recordFile.exists()) {
            // On API 25 and later an existing log file is reported as used and the shortcuts
            // refreshed.
            ShortcutFactory shortcutFactory = new ShortcutFactory(this, loggingUnlimited);
            shortcutFactory.reportLogUsed(recordFile);
            shortcutFactory.refreshShortcuts();
        }
        // The client is left connected while a resolution is running; otherwise the listeners are
        // removed and it disconnects.
        if(!resolvingConnection && wearConnected){
            Wearable.DataApi.removeListener(apiClient, this);
            Wearable.MessageApi.removeListener(apiClient, this);
            Wearable.NodeApi.removeListener(apiClient, this);
            apiClient.disconnect();
            wearConnected = false;
        }
    }
}
