/*
 * Runs the watch-side logging screen. It reads orientation and magnetic values through
 * WearSensorHandler, shows them on a two-page ViewPager, and turns a save into either a CSV record
 * sent to the phone or a request that the phone save from its own sensors. Settings arrive from
 * the phone on Wearable data and message paths and pass through handleConfig and applyMode, which
 * start or stop the sensors and switch views. Spoken rock types and comments go back out on the
 * shared path. onStart connects the GoogleApiClient and schedules two refresh runnables,
 * onConnected registers the listeners and pulls current data items, and onStop undoes all of this;
 * the helper classes that receive this activity share its fields.
 */
package com.zaltaza.dips;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.speech.RecognizerIntent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.wearable.view.BoxInsetLayout;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataApi.DataListener;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi.MessageListener;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.NodeApi.NodeListener;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.zaltaza.dips.logging.BaseRecord;
import com.zaltaza.dips.export.StringUtils;
import com.zaltaza.dips.logging.DipDirectionStrikeRecord;
import com.zaltaza.dips.logging.GpsOnlyRecord;
import com.zaltaza.dips.logging.LoggingMode;
import com.zaltaza.dips.logging.MagneticRecord;
import com.zaltaza.dips.logging.PlotMode;
import com.zaltaza.dips.logging.SensorSharing;
import com.zaltaza.dips.stereonet.StereonetView;
import com.zaltaza.dips.views.StrikeDipView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/* Synchronisation is done using the Wearable Data and Message APIs.
 * 
 * Sync packets to sensor (/LoggerViewModelToWear)
 * -----------------------------------------------
 * dipMode: LoggingMode
 * viewMode: PlotMode
 * recordPlaneType, isAxial, useQuadrant, circularBufferSize
 * 
 * Sync packets from sensor (/LoggerViewModelShared)
 * -------------------------------------------------
 * recordRockType: String - Latest rock type
 * recordComment: String - Latest comment
 * timeModified: Long
 * 
 * Calls to sensor
 * ---------------
 * 
 * onSetRemoteMode:  /StrikeDipRemoteMode
 * 
 */
public class WearLoggerActivity extends Activity implements OnItemClickListener, ConnectionCallbacks, OnConnectionFailedListener, DataListener, MessageListener, NodeListener {
	/**
	 * The two speech codes send their results in onActivityResult to the rock type or the comment;
	 * the two dip codes both refresh lastSaveTime and can trigger a delete when the confirmation
	 * is cancelled.
	 */
	private static final int REQUESTCODE_RECOGNIZE_ROCK = 1;
	private static final int REQUESTCODE_RECOGNIZE_COMMENT = 2;
	private static final int REQUESTCODE_DIP_DIALOG = 11;
	private static final int REQUESTCODE_DIP_SWIPE = 12;
	/**
	 * Default colour of the angle text, captured in onCreate; used to reset directionText and
	 * handed to the sensor handler.
	 */
	int textColor;
	/**
	 * Default of 5, also used as the fallback when a saved bundle or a phone config has no
	 * circularBufferSize key.
	 */
	int circularBufferSize=5;
	LoggingMode dipMode=LoggingMode.DIP_DIRECTION;
	PlotMode viewMode=PlotMode.SYMBOL;
	/**
	 * applyMode compares its remote argument against this field to decide whether the phone must
	 * be told of a change.
	 */
	SensorSharing remoteMode=SensorSharing.THIS_ONLY;
	boolean useQuadrant=false; 
	boolean isAxial=false; 
	String planeType="Bedding (S0)";
	ListView modeList;
	GoogleApiClient apiClient;
	ViewGroup strikeDipPage;
	private ViewPager viewPager;
	private Button saveButton;
	Handler handler; 
	Handler uiHandler = new Handler();
	/**
	 * Cache for getConnectedNodeIds; set to null on start, stop and peer changes so the next call
	 * queries the node API again.
	 */
	HashSet connectedNodeIds; 
	TextView directionText;
	StrikeDipView strikeDipView;
	private TextView angleText;
	private ImageView remoteModeIcon;
	/**
	 * Makes sure the file name and device description are sent with only the first remote-mode
	 * change of a session the watch started; kept across recreation via onSaveInstanceState.
	 */
	private boolean hasStartedPhone;
	private String fileName;
	StereonetView stereonetView;
	/**
	 * Static, so it survives activity recreation; null or false until set, and updateStereonet
	 * draws the stereonet only when it is TRUE.
	 */
	static Boolean localNodeFlag;
	WearSensorHandler sensors;
	/**
	 * Holds the shared rock type, comment and timeModified; updateSharedData replaces it only with
	 * a map that has a later timeModified.
	 */
	DataMap dataMap = new DataMap();
	Runnable refreshTask=new WearViewUpdater(this);
	Runnable wearRefreshTask=new WearViewSyncer(this);
	/**
	 * Starts at creation time and is refreshed whenever a save confirmation returns;
	 * isRemoteConnected and updateRemoteIcon measure elapsed time from it.
	 */
	long lastSaveTime = System.currentTimeMillis();

	
	/**
	 * Vibrator pattern: the first value is the initial delay, then alternating on and off times in
	 * milliseconds; callers pass repeat -1 so it plays once.
	 */
	static final long[] VIBRATE_PATTERN = {0, 100, 500, 100, 50, 100, 50, 100};
	/**
	 * The order here is the cycling order used by the settings list: THIS_ONLY, then watch sensors
	 * shared, then phone sensors shared, then back to THIS_ONLY.
	 */
	static final List REMOTE_MODES = Arrays.asList(SensorSharing.THIS_ONLY,SensorSharing.WATCH_SENSORS_SHARED, SensorSharing.PHONE_SENSORS_SHARED);

	/** Keeps the shared data only if it is newer than what is held */
	void updateSharedData(DataMap map) {
		// A map with a later timestamp wins, e.g. held 1000 and incoming 1200 replaces it,
		// incoming 900 is dropped; equal timestamps also keep the held map.
		if (map.getLong("timeModified") > dataMap.getLong("timeModified")) {
			dataMap = map;
			// The settings rows show the rock type and comment, so the adapter is told to redraw
			// once a newer map is taken.
			if (modeList!=null) {
				((BaseAdapter) modeList.getAdapter()).notifyDataSetChanged();
			}
		}
	}

	void sendMessage(String nodeId, String path, byte[] data, long sentTime) {
		// Strike/dip updates get a 1 second result timeout and carry the sending flag into the
		// callback; every other path gets 5 seconds and no flag.
		long timeout = "/StrikeDipUpdate".equals(path) ? 1 : 5;
		Wearable.MessageApi.sendMessage(apiClient, nodeId, path, data)
				.setResultCallback(new WatchResultCallback("/StrikeDipUpdate".equals(path) ? sending : null, path), timeout, TimeUnit.SECONDS);
	}

	/** Saves a record from the watch sensors, or asks the phone to save one from its own sensors */
	void saveRecord(boolean showConfirmation) {
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// When the remote mode lets this device measure, the record is built from watch sensors;
		// otherwise the else branch asks the phone to save from its own sensors.
		if (remoteMode.isAllowedOnDevice()) {
			// With no phone sharing there is nowhere to store the record, so the user gets a toast
			// and the long vibration instead.
			if (remoteMode==SensorSharing.THIS_ONLY) {
				Toast.makeText(this, "Please connect to your phone to save records", Toast.LENGTH_LONG).show();
				vibrator.vibrate(VIBRATE_PATTERN, -1);
			} else {
				LoggingMode recordMode;
				// Any mode in dipModes is saved as DIP_BOTH, so such a record carries both the
				// dip-direction and the strike form.
				if (LoggingMode.dipModes.contains(dipMode)) {
					recordMode = LoggingMode.DIP_BOTH;
				} else {
					recordMode = dipMode;
				}
				// Null when neither a recent GPS nor a recent network fix is available.
				GpsPoint location = getLastLocation();
				float[] gravity = sensors.getGravity();
				float rawDip = sensors.getDip();
				float azimuthHeading = sensors.getHeading();
				int accuracy = sensors.getAccuracy();
				double fieldStrength = sensors.getFieldStrength();
				// A record without a fix gets the phone's location when the phone appends it.
				Time time = new Time();
				time.setToNow();
				// Formats the current local time as year/month/day followed by
				// hours:minutes:seconds.
				String dateTime = time.format("%Y/%m/%d %H:%M:%S");
				String plane;
				// The prefix records whether the axial setting was on when the record was taken,
				// followed by the plane type.
				if (isAxial) {
					plane = "axial:" + StringUtils.defaultIfEmpty(planeType, "");
				} else {
					plane = "planar:" + StringUtils.defaultIfEmpty(planeType, "");
				}
				String rockType = dataMap.getString("recordRockType", "");
				String comment = getString(R.string.l_comment_wear);
				// A negative third gravity component marks the plane as overturned for dip
				// records; the comment is then the wear label, the optional overturned label and
				// the shared comment, trimmed so an empty shared comment leaves no trailing space.
				if (LoggingMode.dipModes.contains(recordMode) && gravity[2] < 0) {
					comment = comment + " " + getString(R.string.l_overturned);
				}
				comment = (comment + " " + dataMap.getString("recordComment", "")).trim();
				BaseRecord record;
				switch (recordMode) {
				case DIP_DIRECTION: {
					float[] dipDirection;
					// Axial mode derives the result from the raw dip and the heading alone, while
					// planar mode uses the three gravity components with the heading.
					if (isAxial) {
						dipDirection = CoordinateConverter.computeDipPair(rawDip, azimuthHeading);
					} else {
						dipDirection = CoordinateConverter.computeDipAndDirection(gravity[0], gravity[1], gravity[2], azimuthHeading);
					}
					record = new DipDirectionStrikeRecord(dateTime, plane, rockType, comment, dipDirection[0], dipDirection[1], 0f, accuracy, location);
					break;
				}
				case DIP_STRIKE: {
					DirectionResult strikeDip;
					if (isAxial) {
						strikeDip = CoordinateConverter.toDipDirectionResult(rawDip, azimuthHeading);
					} else {
						strikeDip = CoordinateConverter.computeDipStrikeResult(gravity[0], gravity[1], gravity[2], azimuthHeading);
					}
					record = new DipDirectionStrikeRecord(dateTime, plane, rockType, comment, strikeDip.text, strikeDip.degrees, 0f, accuracy, location);
					break;
				}
				case DIP_BOTH: {
					float[] dipDirection;
					DirectionResult strikeDip;
					if (isAxial) {
						dipDirection = CoordinateConverter.computeDipPair(rawDip, azimuthHeading);
						strikeDip = CoordinateConverter.toDipDirectionResult(rawDip, azimuthHeading);
					} else {
						dipDirection = CoordinateConverter.computeDipAndDirection(gravity[0], gravity[1], gravity[2], azimuthHeading);
						strikeDip = CoordinateConverter.computeDipStrikeResult(gravity[0], gravity[1], gravity[2], azimuthHeading);
					}
					record = new DipDirectionStrikeRecord(dateTime, plane, rockType, comment, dipDirection[0], dipDirection[1],
							strikeDip.text, strikeDip.degrees, 0f, accuracy, (float) fieldStrength, location);
					break;
				}
				case MAGNETIC:
					record = new MagneticRecord(dateTime, plane, rockType, comment, (float) fieldStrength, location);
					break;
				case PHOTO:
					// Photo records cannot be built here, so this mode aborts the save with an
					// exception.
					throw new RuntimeException("Cannot save photos on wearable");
				case GPS_ONLY:
					record = new GpsOnlyRecord(dateTime, plane, rockType, comment, location);
					break;
				// Any other mode leaves record null: nothing is sent and no confirmation is shown,
				// though the watch still vibrates.
				default:
					record = null;
					break;
				}
				if (record!=null) {
					record.toCsv();
				}
				// An accuracy from 0 to 2 gives the long pattern as a warning; 3 or higher, or a
				// negative value, gives a single 100 ms buzz.
				if (sensors.getAccuracy() >= 0 && sensors.getAccuracy() < 3) {
					vibrator.vibrate(VIBRATE_PATTERN, -1);
				} else {
					vibrator.vibrate(100);
				}
				if (record!=null) {
					String message;
					int recordAccuracy;
					if (record instanceof DipDirectionStrikeRecord) {
						message = ((DipDirectionStrikeRecord) record).getToastTextForMode(dipMode, getBaseContext());
						recordAccuracy = ((DipDirectionStrikeRecord) record).getSampleNumber();
					} else {
						message = record.getToastText(getBaseContext());
						recordAccuracy = -2;
					}
					// Non-dip records use -2 here, so they never get the compass-accuracy line
					// appended to the message.
					if (recordAccuracy >= 0 && recordAccuracy < 3) {
						message = message + "\n" + getString(R.string.l_bad_compass_acc_toast);
					}
					DataMap map = new DataMap();
					// The record goes to the phone as CSV text under the key recordCSV in a
					// DataMap sent on /DipRecordMsg.
					map.putString("recordCSV", record.toCsv());
					new WatchSendTask(this, "/DipRecordMsg", map.toByteArray()).execute();
					if (showConfirmation) {
						// The confirmation screen offers a cancel for 4 seconds; recordKey is the
						// record id plus a comma, and on cancel onActivityResult sends it to
						// /DeleteDipRecord.
						Intent intent = new Intent(this, ConfirmationTimerActivity.class);
						intent.putExtra("confirm", "Cancel?");
						intent.putExtra("message", message);
						intent.putExtra("timeout", 4000L);
						intent.putExtra("recordKey", record.getRecordId() + ",");
						startActivityForResult(intent, REQUESTCODE_DIP_DIALOG);
					}
				}
			}
		} else {
			// Phone sensors are read on the phone, so only an empty request is sent; the fixed key
			// returned on cancel is forwarded to /DeleteDipRecord the same way.
			new WatchSendTask(this, "/request/DipRecordMsg", null).execute();
			Intent intent = new Intent(this, ConfirmationTimerActivity.class);
			intent.putExtra("confirm", "Cancel?");
			intent.putExtra("message", "Saving phone sensors on phone...");
			intent.putExtra("timeout", 4000L);
			intent.putExtra("recordKey", "mLastSavedDateTime");
			startActivityForResult(intent, REQUESTCODE_DIP_SWIPE);
		}
	}

	/**
	 * Updates the labels, views and keep-screen-on flag for a mode, notifies the phone if the
	 * remote mode changed, stores the new modes and then starts or stops the sensors to match.
	 */
	final void applyMode(final LoggingMode dip, final PlotMode plot, final SensorSharing remote) {
		// The display name set here is overwritten for GPS_ONLY and PHOTO, which show fixed labels
		// instead.
		angleText.setText(dip.getDisplayName(this));
		switch( dip) {
		case GPS_ONLY:
			angleText.setText(R.string.l_no_sensor1);
			directionText.setText(R.string.see_phone);
			directionText.setTextColor(textColor);
			strikeDipView.setVisibility(View.GONE);
			// Modes without live readings drop the keep-screen-on flag; magnetic and the default
			// modes keep the screen on.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			break;
		case MAGNETIC:
			directionText.setText("0.0"+" uT");
			strikeDipView.setVisibility(View.GONE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			break;
		case PHOTO:
			directionText.setText(R.string.see_phone);
			directionText.setTextColor(textColor);
			angleText.setText(R.string.record_type_photo);
			strikeDipView.setVisibility(View.GONE);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			break;
		default:
			// Both branches keep the screen on; only the visibility of the strike/dip symbol
			// differs.
			if (plot.showsSymbol()) {
				strikeDipView.setVisibility(View.VISIBLE);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else {
				strikeDipView.setVisibility(View.GONE);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
		updateStereonet();
		// Only a real change of remote mode is sent to the phone, so calls from handleConfig or
		// onStart, which pass the current remoteMode, send nothing.
		if (remoteMode!=remote) {
			DataMap request=new DataMap();
			request.putInt("remoteMode", remote.getCode());
			// The first change in a session the watch started also carries the file name and the
			// device maker and model, and sets hasStartedPhone so later changes omit them.
			if (!getIntent().getBooleanExtra("watchStartedFromPhone", false) && !hasStartedPhone) {
				request.putString("com.zaltaza.dips.filename", fileName);
				request.putString("com.zaltaza.dips.description", Build.MANUFACTURER+" "+Build.MODEL);
				Toast.makeText(this, R.string.w_starting_on_phone, Toast.LENGTH_SHORT).show();
				hasStartedPhone = true;
			}
			new WatchSendTask(this, "/StrikeDipRemoteMode", request.toByteArray()).execute();
			// Assigned only after the message is queued; the adapter refresh then shows the new
			// mode label in the settings list.
			remoteMode=remote;
			((BaseAdapter) modeList.getAdapter()).notifyDataSetChanged();
		}
		dipMode=dip;
		viewMode=plot;
		// Must run after remoteMode is assigned, because the icon is chosen from that field.
		updateRemoteIcon();
		// Sensors run only when remote.isAllowedOnDevice() holds and dip is outside gpsAndPhotoModes. Otherwise
		// they are stopped.
		if (remote.isAllowedOnDevice() && !LoggingMode.gpsAndPhotoModes.contains(dip)) {
			sensors.start(dip, plot, isAxial, useQuadrant, circularBufferSize, 0, 0, 0);
		} else {
			sensors.stop();
		}
		// Without a magnetometer, magnetic mode warns on every call, while dip modes warn only
		// once per process because the counter is static.
		if (!sensors.hasMagnetometer()) {
			if (dip==LoggingMode.MAGNETIC) {
				showToast(getString(R.string.l_no_magnetic_sensor_magnetic_field_mode_format, 
						getString(R.string.l_no_magnetic_sensor_sorry)));
			} else if (LoggingMode.dipModes.contains(dip)) {
				if (magneticWarningCount<=0) {
					magneticWarningCount++;
					showToast(getString(R.string.l_no_magnetic_sensor_logging_mode_format, 
							getString(R.string.l_no_magnetic_sensor_sorry)));
				}
			}
		}
	}

	private static int magneticWarningCount=0;

	private void showToast(String string) {
		Toast.makeText(this, string, Toast.LENGTH_LONG).show();
	}

	/**
	 * Applies settings pushed from the phone; remoteMode is passed unchanged, so applyMode sends
	 * nothing back to the phone.
	 */
	void handleConfig(DataMap config) {
		dipMode=LoggingMode.fromCode(config.getInt("dipMode"));
		viewMode=PlotMode.fromCode(config.getInt("viewMode"));
		planeType = config.getString("recordPlaneType");
		isAxial = config.getBoolean("isAxial");
		useQuadrant = config.getBoolean("useQuadrant");
		// A config without circularBufferSize keeps the default of 5.
		circularBufferSize = config.getInt("circularBufferSize", 5);
		applyMode(dipMode,viewMode, remoteMode);
	}

	static void logDebug() {
	}

	/**
	 * Prefers a GPS fix under 60 minutes old, then a network fix under 15 minutes old, else
	 * returns null; e.g. a 40 minute old GPS fix is used, a 20 minute old network fix is not.
	 */
	final GpsPoint getLastLocation() {
		LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		try {
			if (locationManager != null) {
				Location currentBest=locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				
				//have location and this is a new value?
				long currentTime = System.currentTimeMillis();
				// Cutoff timestamps: a fix counts only if its time is after now minus 15 or 60
				// minutes.
				long ageInMinutes15 = currentTime-15*60*1000;
				long ageInMinutes60 = currentTime-60*60*1000;
				if (currentBest!= null && currentBest.getTime()>ageInMinutes60) {
					// Altitude is rounded by adding 0.5 before the int cast, e.g. 12.6 m becomes
					// 13; both returned points carry the location_old label.
					return new GpsPoint(
							currentBest.getLatitude(), currentBest.getLongitude(), (int)(0.5+currentBest.getAltitude()), getString(R.string.location_old)+" "+getString(R.string.location_wear_gps));
				}
				currentBest=locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (currentBest!= null && currentBest.getTime()>ageInMinutes15) {
					return new GpsPoint(
							currentBest.getLatitude(), currentBest.getLongitude(), (int)(0.5+currentBest.getAltitude()),
							getString(R.string.location_old)
							);
				}
			}
		} catch (SecurityException ex) {
			
		} catch (Exception ex) {
			
		}
		// Reached when there is no location service, no fix new enough, or any exception such as a
		// SecurityException when location permission is missing.
		return null;
	}

	/** True while connected to the phone in a shared mode and a save was seen within the last 6 seconds */
	boolean isRemoteConnected() {
		// E.g. connected in a shared mode with the last save 4 seconds ago gives true; at 7
		// seconds, or in THIS_ONLY, it gives false.
		return apiClient.isConnected() && remoteMode != SensorSharing.THIS_ONLY
				&& System.currentTimeMillis() - lastSaveTime < 6000L;
	}

	final void requestLocalNode() {
		// The local node result is handled asynchronously by LocalNodeCallback.
		Wearable.NodeApi.getLocalNode(apiClient).setResultCallback(new LocalNodeCallback(this));
	}

	void showPremiumDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The title and icon are added only when the strike/dip page is not a round
		// BoxInsetLayout.
		if (!(strikeDipPage instanceof BoxInsetLayout && ((BoxInsetLayout) strikeDipPage).isRound())) {
			builder.setTitle("Upgrade").setIcon(R.drawable.ic_unlocker);
		}
		builder.setMessage(R.string.wear_premium_feature_dialog_msg);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.ok, new PremiumDialogOkListener(this));
		builder.setNegativeButton(R.string.upgrade_button, new UpgradeClickListener(this));
		builder.show();
	}

	/** Update colour if remote mode is successful or pending */
	final void updateRemoteIcon() {
		int resource;
		int colour=0;		
		// No icon is shown when disconnected or in THIS_ONLY; otherwise the icon is the remote
		// mode's label resource.
		if (!apiClient.isConnected() || remoteMode == SensorSharing.THIS_ONLY) {
			resource=0;
		} else {
			resource=remoteMode.getLabelRes();
		}
		long currentTime = System.currentTimeMillis();
		// The tint grows with the time since the last save: 6 seconds or more is red, 3 to 6
		// seconds is orange, e.g. 4 seconds gives 0xffff7f00, and under 3 seconds has no tint.
		if (apiClient.isConnected() && resource!=0 && currentTime-lastSaveTime>=1000L*6) {
			colour=Color.RED;
		} else if (apiClient.isConnected() && resource!=0 && currentTime-lastSaveTime>=1000L*3) {
			colour=0xffff7f00;
		}
		BitmapDrawable d = resource!=0 ? (BitmapDrawable) getResources().getDrawable(resource) : null;
		if (d!=null) {
			if (colour!=0) {
				// SRC_IN keeps the icon's shape and replaces its colours with the tint.
				d.setColorFilter(colour, PorterDuff.Mode.SRC_IN);
			} else {
				d.clearColorFilter();
			}
		}
		remoteModeIcon.setImageDrawable(d);
}
	
	/**
	 * Shows the stereonet only in stereonet view, for dip modes, once localNodeFlag is TRUE;
	 * otherwise it hides any stereonet already built, then sets the symbol's visibility from the
	 * same fields.
	 */
	final void updateStereonet() {
		if (viewMode==PlotMode.STEREONET 
				&& Boolean.TRUE.equals(localNodeFlag) 
				&& LoggingMode.dipModes.contains(dipMode)) {
			// Built once and kept; the view is inserted at index 0 of the strike/dip page so the
			// other children draw over it.
			if ( stereonetView==null) {
				// A 4 dp margin rounded to pixels, e.g. density 2 gives 8 px, so a 320 px wide
				// screen yields a 312 px stereonet.
				int margin= (int) (0.5f+getResources().getDisplayMetrics().density*(4.0f));
				int width = getResources().getDisplayMetrics().widthPixels-margin;
				stereonetView=new StereonetView(this, width);
				Paint base = new Paint();
				base.setAntiAlias(true);
				base.setStyle(Paint.Style.STROKE);
				base.setStrokeJoin(Paint.Join.ROUND);
				base.setStrokeCap(Paint.Cap.ROUND);
				// Stroke width is 2 dp rounded, e.g. density 1.5 gives 3 px.
				base.setStrokeWidth(
	                    (int) (2 * getResources().getDisplayMetrics().density + 0.5f));
				Paint point = new Paint(base);
				point.setColor(0xff23cf34);
				stereonetView.setBasePaint(base);
				stereonetView.setPaints(point, point);
				stereonetView.getDips();
				stereonetView.getDipDirections();
				stereonetView.reset();
				FrameLayout page1 = (FrameLayout) findViewById(R.id.page_strike_dip);
				BoxInsetLayout.LayoutParams pp = new BoxInsetLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				pp.gravity=Gravity.CENTER;
				pp.boxedEdges = BoxInsetLayout.LayoutParams.BOX_NONE;
				page1.addView(stereonetView, 0, pp);
	
			}
			// Axial settings plot trend and pole points; planar settings plot planes.
			if (isAxial) {
				stereonetView.setDisplayMode(com.zaltaza.dips.stereonet.PlotMode.TREND_POLE);
			} else {
				stereonetView.setDisplayMode(com.zaltaza.dips.stereonet.PlotMode.PLANE);
			}
			stereonetView.setVisibility(View.VISIBLE);
		} else if (stereonetView!=null){
			stereonetView.setVisibility(View.GONE);
		}
		if (viewMode.showsSymbol() && LoggingMode.dipModes.contains(dipMode)) {
			strikeDipView.setVisibility(View.VISIBLE);
		} else {
			strikeDipView.setVisibility(View.GONE);
		}
	}

	/** Returns the ids of the connected nodes, querying them when none are cached */
	Collection getConnectedNodeIds() {
		HashSet nodeIds;
		// A cached empty set counts as no cache, so a query that found no nodes is retried on the
		// next call.
		if (connectedNodeIds!=null && connectedNodeIds.size() > 0) {
			nodeIds = connectedNodeIds;
		} else {
			nodeIds = new HashSet();
			// await blocks for up to 5 seconds, so this method must be called off the main thread.
			NodeApi.GetConnectedNodesResult result = Wearable.NodeApi.getConnectedNodes(apiClient)
					.await(5, TimeUnit.SECONDS);
			if (result!=null && result.getNodes()!=null) {
				for (Node node : result.getNodes()) {
					nodeIds.add(node.getId());
				}
			}
			connectedNodeIds = nodeIds;
		}
		return nodeIds;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both dip requests refresh lastSaveTime, which keeps isRemoteConnected true for 6 seconds
		// and the icon untinted for 3.
		switch (requestCode) {
		case REQUESTCODE_DIP_DIALOG:
		case REQUESTCODE_DIP_SWIPE:
			lastSaveTime = System.currentTimeMillis();
			// A cancel that returns a recordKey makes the phone delete that record via
			// /DeleteDipRecord.
			if (resultCode==RESULT_CANCELED && data != null && data.hasExtra("recordKey")) {
				DataMap map = new DataMap();
				map.putString("recordKey", data.getStringExtra("recordKey"));
				new WatchSendTask(this, "/DeleteDipRecord", map.toByteArray()).execute();

			}
			break;
		case REQUESTCODE_RECOGNIZE_ROCK:
		case REQUESTCODE_RECOGNIZE_COMMENT:
			// Cancelled or failed recognition changes nothing; on success the first recognised
			// alternative is used.
			if (resultCode!=RESULT_OK) {
				return;
			}
			List<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if (requestCode==REQUESTCODE_RECOGNIZE_ROCK) {
				dataMap.putString("recordRockType", text.get(0));
			} else {
				dataMap.putString("recordComment", text.get(0));			
			}
			// config is the same object as dataMap, so stamping timeModified also protects the
			// held values from older data coming back through updateSharedData.
			final DataMap config = dataMap;
			// When not connected, the spoken value is kept only locally with its old timestamp.
			if (apiClient.isConnected()) {
				config.putLong("timeModified", System.currentTimeMillis());
				PutDataMapRequest dataMapRequest = PutDataMapRequest.create("/LoggerViewModelShared");
				dataMapRequest.getDataMap().putAll(config);
				PutDataRequest request = dataMapRequest.asPutDataRequest();
				Wearable.DataApi.putDataItem(apiClient, request)
				        .setResultCallback(new WatchResultCallback(null, "/LoggerViewModelShared"));
			}
			if (modeList!=null) {
				((BaseAdapter) modeList.getAdapter()).notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
		
		
	}

	@Override
	public void onConnected(Bundle bundle) {
		
		
		// These listeners are removed again in onStop before disconnecting.
		Wearable.DataApi.addListener(apiClient, this);
		Wearable.MessageApi.addListener(apiClient, this);
		Wearable.NodeApi.addListener(apiClient, this);
		
		if (!Boolean.TRUE.equals(localNodeFlag)) {
			requestLocalNode();
		} 
		
		// Reads the items already stored on both paths, so settings written before the listeners
		// were added still reach the watch.
		PendingResult<DataItemBuffer> result = Wearable.DataApi.getDataItems(apiClient,Uri.parse("wear:/LoggerViewModelShared"));
		result.setResultCallback(new WearDataItemsResultCallback(this, true));
		result = Wearable.DataApi.getDataItems(apiClient,Uri.parse("wear:/LoggerViewModelToWear"));
		result.setResultCallback(new WearDataItemsResultCallback(this, false));
		
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.e("WearLoggerActivity", "onConnectionFailed(): Failed to connect, with result: "
                + result);
		// Without a connection no settings arrive, so the watch runs in its current modes.
		applyMode(dipMode, viewMode, remoteMode);
		
	}

	@Override
	public void onConnectionSuspended(int cause) {
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Page 0 holds the strike/dip readout and page 1 the settings list, stored in pages at
		// those indexes.
		super.onCreate(savedInstanceState);
		handler = new Handler();
		setContentView(R.layout.activity_wear_logger);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		CirclePageIndicator viewPagerIndicator = (CirclePageIndicator) findViewById(R.id.viewPagerIndicator);
        ViewGroup page2 = (ViewGroup) getLayoutInflater().inflate(R.layout.listview_box_inset, viewPager, false);
        modeList = (ListView) page2.findViewById(android.R.id.list);
        modeList.setOnItemClickListener(this);
        strikeDipPage = (ViewGroup) getLayoutInflater().inflate(R.layout.page_strike_dip, viewPager, false);
        if (strikeDipPage instanceof BoxInsetLayout) {
			strikeDipPage.postDelayed(new SquareScreenPaddingRemover(this), 1000);
		}
        pages[pageStrikeDip]=strikeDipPage;
        pages[pageSensorList]=page2;
        viewPager.setAdapter(new WearPagerAdapter(this));
        modeList.setAdapter(new WearSettingsAdapter(this));

        viewPagerIndicator.setViewPager(viewPager);
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		angleText = ((TextView) strikeDipPage.findViewById(R.id.tv_angle));
		directionText = ((TextView) strikeDipPage.findViewById(R.id.tv_dir));
		strikeDipView=(StrikeDipView) strikeDipPage.findViewById(R.id.img_strikedip);
		saveButton = ((Button) strikeDipPage.findViewById(R.id.btn_save));
		remoteModeIcon = ((ImageView) strikeDipPage.findViewById(R.id.iv_remotemode));
		saveButton.setOnClickListener(new WatchSaveClickListener(this));
		textColor=angleText.getTextColors().getDefaultColor();
		// Created after angleText is read because the handler needs its default text colour.
		sensors=new WearSensorHandler(this, textColor);
        
		// Build a new GoogleApiClient
		apiClient= new GoogleApiClient.Builder(this)
		.addApi(Wearable.API)
		.addConnectionCallbacks(this).addOnConnectionFailedListener(this)
		.build();

		boolean startedFromPhone = getIntent().getBooleanExtra("watchStartedFromPhone", false);
		// Saved state takes priority over the launch extras; both use the same keys that
		// onSaveInstanceState writes.
		Bundle bundle=savedInstanceState!=null ? savedInstanceState 
				: getIntent().getExtras();
		if (bundle!=null) {
			dipMode=LoggingMode.fromCode(bundle.getInt("dipMode"));
			viewMode=PlotMode.fromCode(bundle.getInt("viewMode"));
			remoteMode=SensorSharing.fromCode(bundle.getInt("remoteMode"));
			isAxial = bundle.getBoolean("isAxial");
			planeType = bundle.getString("recordPlaneType");
			useQuadrant = bundle.getBoolean("useQuadrant");
			circularBufferSize = bundle.getInt("circularBufferSize", 5);
		} 
		// A recreated activity restores its file name; a fresh session started on the watch gets a
		// new one, and one started from the phone leaves fileName null.
		if (savedInstanceState!=null) {
			hasStartedPhone = savedInstanceState.getBoolean("hasStartedPhone");
			fileName = savedInstanceState.getString("com.zaltaza.dips.filename");
		} else if (!startedFromPhone){
			Time time = new Time();
			time.setToNow();
			Time fileTime = new Time();
			// Seconds and minutes are set to zero, so the name carries the current date and hour,
			// followed by the wear suffix and the file extension.
			fileTime.set(0, 0, time.hour,time.monthDay,time.month,time.year);
			fileName = fileTime.format("%Y-%m-%d %H.%M.%S")+getString(R.string.wear_file_name_suffix)+getString(R.string.file_extension);
		}
		
		// Asks for fine location only on a first create, when the device has GPS or the SDK flag
		// holds, and only if the permission is not yet granted.
		if (savedInstanceState==null && (getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS) || BuildFlags.isSdkAtLeast23)
			&& checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, android.os.Process.myPid(), android.os.Process.myUid())
					!=PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 102);
		}

	}

	@Override
	public void onDataChanged(DataEventBuffer dataEvents) {
 
        // Events are frozen into a list before the buffer is closed, because items in a closed
        // buffer may no longer be read.
        final List<DataEvent> events = FreezableUtils
                .freezeIterable(dataEvents);
 
        dataEvents.close();
        for (DataEvent event : events) {
            final String path = event.getDataItem().getUri().getPath();
            if (event.getType() == DataEvent.TYPE_CHANGED) {
					// Shared data and phone config are each applied on the UI thread through their
					// own runnable.
					if ("/LoggerViewModelShared".equals(path)) {
						final DataMap config = DataMapItem.fromDataItem(event.getDataItem()).getDataMap();
						runOnUiThread(new SharedDataUpdater(this, config));	
					} else if ("/LoggerViewModelToWear".equals(path)) {
						final DataMap config = DataMapItem.fromDataItem(event.getDataItem()).getDataMap();
						runOnUiThread(new WearConfigUpdater(this, config));
					}
            } 
            // This path is acted on whatever the event type, changed or deleted.
            if ("/dips/data/WearF0a1".equals(path)) {
            	runOnUiThread(new FeatureDataUpdater(this));            
			}
        }
		
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		switch(position) {
		case itemCycleMode:
			// If the current mode is last in REMOTE_MODES, or not in it at all (index -1), the
			// next mode is the first entry.
			int index = REMOTE_MODES.indexOf(remoteMode);
			SensorSharing nextMode;
			if (index>=REMOTE_MODES.size()-1) {
				nextMode=(SensorSharing) REMOTE_MODES.get(0);
			} else {
				nextMode=(SensorSharing) REMOTE_MODES.get(index+1);
			}
			applyMode(dipMode,viewMode,nextMode);
			break;
		case itemMarket:
		    try {
		        // A missing store app is ignored and the tap does nothing.
		        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
		    } catch (ActivityNotFoundException anfe) {
		    	//ignore
		    }			
			break;
		case itemComment:
		case itemRockType:
			Intent intent=new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM); 
			if (position==itemRockType) {
				intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.l_rock));
				startActivityForResult(intent, REQUESTCODE_RECOGNIZE_ROCK);
			} else {
				intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.l_comment));
				startActivityForResult(intent, REQUESTCODE_RECOGNIZE_COMMENT);				
			}
			break;
		}
	}



	@Override
	public void onMessageReceived(MessageEvent messageEvent) {
		final String path = messageEvent.getPath();
        // A message with no payload becomes an empty DataMap; a message with no path is dropped.
        final DataMap config = messageEvent.getData() != null ? DataMap.fromByteArray(messageEvent.getData()) : new DataMap();
        if (path != null) {
            runOnUiThread(new MessageReceivedRunnable(this, path, config, messageEvent));
        }
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onPeerConnected(Node peer) {
		// Any peer change makes the cached node set stale.
		connectedNodeIds = null;
	}

	@Override
	public void onPeerDisconnected(Node peer) {
		connectedNodeIds = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// These keys match the ones onCreate reads back.
		outState.putInt("dipMode", dipMode.getCode());
		outState.putInt("viewMode", viewMode.getCode());
		outState.putInt("remoteMode", remoteMode.getCode());
		outState.putBoolean("isAxial", isAxial);
		outState.putString("recordPlaneType", planeType);
		outState.putBoolean("useQuadrant", useQuadrant);
		outState.putInt("circularBufferSize", circularBufferSize);
		outState.putBoolean("hasStartedPhone", hasStartedPhone);
		outState.putString("com.zaltaza.dips.filename", fileName);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		connectedNodeIds = null;
		// Connects only when idle; if already connected or connecting, the current modes are
		// applied at once.
		if (!apiClient.isConnected() && !apiClient.isConnecting()) {
			apiClient.connect();	        	
		} else {
			applyMode(dipMode, viewMode, remoteMode);
		}
		// Both refresh tasks first run one second after start; onStop removes any still pending.
		handler.postDelayed(refreshTask,1000);
		handler.postDelayed(wearRefreshTask,1000);
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Sensors are stopped and listeners removed before the client disconnects, so no callback
		// arrives after onStop.
		sensors.stop();
		Wearable.DataApi.removeListener(apiClient, this);
		Wearable.MessageApi.removeListener(apiClient, this);
		Wearable.NodeApi.removeListener(apiClient, this);
		apiClient.disconnect();
		connectedNodeIds = null;
		
		handler.removeCallbacks(refreshTask);
		handler.removeCallbacks(wearRefreshTask);
	}




	// placeholder key
	public static final byte[] encodedKey = new byte[20];

	/**
	 * Views for the pager, indexed by pageStrikeDip and pageSensorList.
	 */
	View[] pages = new View[2];

	final int pageStrikeDip=0;

	final int pageSensorList=1;

	final int pageCount=2;

	/**
	 * Row positions of the settings list, matched against the position in onItemClick.
	 */
	final int itemCycleMode=0;

	final int itemRockType=1;

	final int itemComment=2;

	final int itemMarket=3;

	final int itemLast=4;

	/**
	 * Passed only to the result callback of /StrikeDipUpdate messages.
	 */
	AtomicBoolean sending = new AtomicBoolean();

}
