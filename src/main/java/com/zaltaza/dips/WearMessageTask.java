/*
 * Handles one message from a watch, chosen by its path, against the logger activity's state.
 * Record messages do one of three things: append a parsed record to the record file, save a record
 * from this device's sensors, or undo a saved record, each only when wearableUnlimited is set.
 * /StrikeDipUpdate mirrors the watch's live reading into the direction text, symbol and stereonet
 * when its modes match this device's. Every message, heartbeats included, first stores its arrival
 * time in blinkStartMillis.
 */
package com.zaltaza.dips;

import android.text.style.ForegroundColorSpan;
import android.util.Log;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.zaltaza.dips.export.ColoredTextBuilder;
import com.zaltaza.dips.export.StringUtils;
import com.zaltaza.dips.logging.BaseRecord;
import com.zaltaza.dips.logging.DipRecordFactory;
import com.zaltaza.dips.logging.LoggingMode;
import com.zaltaza.dips.logging.PlotMode;
import com.zaltaza.dips.logging.SensorSharing;

import java.io.FileWriter;

final class WearMessageTask implements Runnable {
    final DipsLogger logger;
    final String path;
    final DataMap data;
    final MessageEvent event;

    WearMessageTask(DipsLogger logger, String path, DataMap data, MessageEvent event) {
        this.logger = logger;
        this.path = path;
        this.data = data;
        this.event = event;
    }

    @Override
    public final void run() {
        logger.blinkStartMillis = System.currentTimeMillis();
        switch (path) {
            // A heartbeat needs nothing beyond the arrival time already stored.
            case "/WearHeartbeat": {
                break;
            }
            case "/DipRecordMsg": {
                boolean success = true;
                if (logger.wearableUnlimited) {
                    // A split limit of -1 keeps trailing empty fields, so a record whose last
                    // columns are empty still yields every column.
                    BaseRecord record = DipRecordFactory.parseRecord(data.getString("recordCSV").split(",", -1));
                    // A record that arrives without a position takes the logger's current
                    // location.
                    if (!record.hasLocation()) {
                        record.setLocation(logger.getCurrentLocation());
                    }
                    FileWriter writer = null;
                    // The writer is opened, written and closed for each record. On any failure it
                    // is closed quietly, the error is logged against recordFile, and success
                    // becomes false.
                    try {
                        writer = logger.openRecordWriter();
                        writer.append(record.toCsv());
                        writer.append("\n");
                        writer.close();
                    } catch (Exception e) {
                        if (writer != null) try {writer.close();} catch (Exception ignored) {}
                        logger.logWriteError(e, logger.recordFile);
                        success = false;
                    }

                    // Only a record that reached the file is announced.
                    if (success) {
                        logger.announceRecord(record);
                    }
                }
                break;
            }
            case "/request/DipRecordMsg": {
                if (logger.wearableUnlimited) {
                    // The save happens only when this device's sensors may be used in the current
                    // sharing mode; otherwise the request is logged and dropped.
                    if (logger.remoteMode.isAllowedOnDevice()) {
                        logger.saveRecord(true, false);
                    } else {
                        Log.e("DipsLogger", "Requested to save device sensors in wrong mode: " + logger.remoteMode);
                    }
                }
                break;
            }
            case "/DeleteDipRecord": {
                if (logger.wearableUnlimited) {
                    String recordKey = data.getString("recordKey");
                    // The key mLastSavedDateTime stands for the record last saved here:
                    // lastSavedRecord with a trailing comma is undone. lastSavedRecord is cleared
                    // only if the undo succeeded, so a failed undo can be asked for again. Any
                    // other key is undone as given.
                    if ("mLastSavedDateTime".equals(recordKey)) {
                        if (logger.lastSavedRecord != null) {
                            String minorRecordKey = logger.lastSavedRecord + ",";
                            boolean done = logger.undoRecord(minorRecordKey);
                            if (done) {
                                logger.lastSavedRecord = null;
                            }
                        }
                    } else {
                        logger.undoRecord(recordKey);
                    }
                }
                break;
            }
            case "/StrikeDipUpdate": {
                LoggingMode recordType = LoggingMode.fromCode(data.getInt("dipMode"));
                PlotMode plotMode = PlotMode.fromCode(data.getInt("viewMode"));
                SensorSharing remoteMode = SensorSharing.fromCode(data.getInt("remoteMode"));
                // A reading made under a different logging, plot or sharing mode is dropped whole,
                // leaving the display unchanged.
                if (recordType != logger.recordType || plotMode != logger.viewMode || remoteMode != logger.remoteMode) {
                    break;
                }
                String textAngle = data.getString("textAngle");
                String textDir = data.getString("textDirection");
                int dirColor = data.getInt("textDirectionColor");
                // An empty direction leaves the previous text in place. DataMap returns null for
                // an absent textAngle, and the angle prefix is then left off.
                if (!StringUtils.isEmpty(textDir)) {
                    ColoredTextBuilder displayText = new ColoredTextBuilder();
                    if (textAngle != null) {
                        displayText.appendStyled(textAngle + " / ", new ForegroundColorSpan(logger.defaultTextColor));
                    }
                    displayText.appendStyled(textDir, new ForegroundColorSpan(dirColor));

                    logger.directionText.setText(displayText);
                }
                // The symbol follows this device's own isAxial: planes use the rotation angle, and
                // axial data uses the quadrant ordinal.
                if (logger.viewMode.showsSymbol()) {
                    if (!logger.isAxial) {
                        logger.strikeDipView.setSymbolAngle(data.getDouble("rotateAngle"), false);
                        logger.strikeDipView.setScreenDown(data.getBoolean("screenDown"));
                    } else {
                        logger.strikeDipView.setQuadrant(ScreenQuadrant.values()[data.getInt("screenQuadrant")],
                                logger.recordType, data.getBoolean("screenDown"));
                    }
                    logger.strikeDipView.invalidate();
                }
                if (logger.viewMode.usesStereonet()) {
                    if (logger.stereonetView != null) {
                        float[] dipDirArr = data.getFloatArray("dipDirArr");
                        // A missing array leaves the stereonet as it was.
                        if (dipDirArr != null) {
                            float dip = dipDirArr[0];
                            float dir = dipDirArr[1];
                            logger.stereonetView.setOrientation(dip, dir);
                        }
                    }
                }
                break;
            }
            default: {
                // Unknown paths change nothing beyond blinkStartMillis and only call logGmsDebug.
                DipsLogger.logGmsDebug("DipsLogger");
                break;
            }
        }
    }
}
