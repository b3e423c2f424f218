/*
 * Runs on the watch for each message from the phone and dispatches on the message path. Readings
 * are drawn only when the phone's three modes match the watch's own. A mode change goes through
 * applyMode and the mode list is refreshed. A save request is honoured only while the watch
 * sensors are shared, and the exit path finishes the activity.
 */
package com.zaltaza.dips;

import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.BaseAdapter;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.zaltaza.dips.export.ColoredTextBuilder;
import com.zaltaza.dips.logging.LoggingMode;
import com.zaltaza.dips.logging.PlotMode;
import com.zaltaza.dips.logging.SensorSharing;

/**
 * Handles one message from the phone on the watch: the phone's reading, a mode change, a save
 * request, the exit, and the heartbeat. Every message counts as a sign of life from the phone.
 */
final class MessageReceivedRunnable implements Runnable {
    final WearLoggerActivity activity;
    final String path;
    final DataMap data;
    final MessageEvent event;

    MessageReceivedRunnable(WearLoggerActivity activity, String path, DataMap data, MessageEvent event) {
        this.activity = activity;
        this.path = path;
        this.data = data;
        this.event = event;
    }

    @Override
    public final void run() {
        WearLoggerActivity a = activity;
        // Stamped before the switch and before any early break, so even a reading that is not
        // drawn, or an unknown path, refreshes it.
        a.lastSaveTime = System.currentTimeMillis();
        switch (path) {
            case "/StrikeDipUpdate": {
                // As on the phone, an update for other modes than the local ones is not drawn.
                if (LoggingMode.fromCode(data.getInt("dipMode")) != a.dipMode
                        || PlotMode.fromCode(data.getInt("viewMode")) != a.viewMode
                        || SensorSharing.fromCode(data.getInt("remoteMode")) != a.remoteMode) {
                    break;
                }
                // A missing or empty direction leaves the shown text unchanged, while a null angle
                // only drops the "angle / " prefix.
                String textAngle = data.getString("textAngle");
                String textDir = data.getString("textDirection");
                if (textDir != null && textDir.length() > 0) {
                    ColoredTextBuilder displayText = new ColoredTextBuilder();
                    if (textAngle != null) {
                        displayText.appendStyled(textAngle + " / ", new ForegroundColorSpan(a.textColor));
                    }
                    // The angle keeps the watch's own text colour, but the direction takes the
                    // colour sent with the reading.
                    displayText.appendStyled(textDir, new ForegroundColorSpan(data.getInt("textDirectionColor")));
                    a.directionText.setText(displayText);
                }
                if (a.viewMode.showsSymbol()) {
                    if (!a.isAxial) {
                        a.strikeDipView.setSymbolAngle(data.getDouble("rotateAngle"), false);
                        a.strikeDipView.setScreenDown(data.getBoolean("screenDown"));
                    } else {
                        // The quadrant arrives as an ordinal and is looked up in values(), so a
                        // number outside 0 to 3 throws instead of being ignored.
                        a.strikeDipView.setQuadrant(ScreenQuadrant.values()[data.getInt("screenQuadrant")],
                                a.dipMode, data.getBoolean("screenDown"));
                    }
                    // One redraw after both setters have run, in either branch.
                    a.strikeDipView.invalidate();
                }
                float[] dipDirArr = data.getFloatArray("dipDirArr");
                // The stereonet view may not exist and the array may be absent from the map; in
                // either case the stereonet keeps its last orientation.
                if (a.viewMode.usesStereonet() && a.stereonetView != null && dipDirArr != null) {
                    a.stereonetView.setOrientation(dipDirArr[0], dipDirArr[1]);
                }
                break;
            }
            case "/StrikeDipRemoteMode": {
                // The mode is set before applyMode, so the change is not sent back to the phone.
                SensorSharing mode = SensorSharing.fromCode(data.getInt("remoteMode"));
                // A null from fromCode leaves the mode, the view and the list unchanged.
                if (mode != null) {
                    a.remoteMode = mode;
                    // The current dip and view modes are passed back unchanged, so only the
                    // sharing mode moves; the adapter is then told its data changed so the mode
                    // list redraws with the new mode.
                    a.applyMode(a.dipMode, a.viewMode, mode);
                    ((BaseAdapter) a.modeList.getAdapter()).notifyDataSetChanged();
                }
                break;
            }
            case "/request/DipRecordMsg": {
                // Passes false, whereas the watch's own save button passes true.
                if (a.remoteMode == SensorSharing.WATCH_SENSORS_SHARED) {
                    a.saveRecord(false);
                } else {
                    Log.e("WearLoggerActivity", "Requested to save watch sensors in wrong mode: " + a.remoteMode);
                }
                break;
            }
            case "/finish-activity/WearLoggerActivity": {
                // Closes the watch activity at the phone's request.
                a.finish();
                break;
            }
            default:
                // The heartbeat only refreshes the time of the last message.
                break;
        }
    }
}
