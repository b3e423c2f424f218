/*
 * Overrides the compass handler's update hook on the watch. The base class supplies texts, colour,
 * tilt, gravity, dip and heading, which become the direction text, the symbol and the stereonet.
 * The same values are then packed under the keys MessageReceivedRunnable reads. The activity's
 * sending flag lets one send through at a time, and lastSendTime frees that flag after a stall.
 */
package com.zaltaza.dips;

import android.text.style.ForegroundColorSpan;

import com.google.android.gms.wearable.DataMap;
import com.zaltaza.dips.export.ColoredTextBuilder;
import com.zaltaza.dips.logging.LoggingMode;
import com.zaltaza.dips.logging.SensorSharing;

/**
 * The watch's compass handler: shows each reading on the watch and, while the watch sensors are
 * shared, sends it to the phone as /StrikeDipUpdate, one update in flight at a time.
 */
final class WearSensorHandler extends CompassSensorHandler {
    final WearLoggerActivity activity;
    /**
     * Starts at 0, so the first reading always clears a stale sending flag.
     */
    private long lastSendTime;

    WearSensorHandler(WearLoggerActivity activity, int defaultColor) {
        super(activity, defaultColor);
        this.activity = activity;
    }

    @Override
    public void notifyUpdate(int updateType) {
        WearLoggerActivity a = activity;
        // The angle is shown, and sent, only in the dip-direction and dip-strike modes.
        boolean showAngle = a.dipMode == LoggingMode.DIP_DIRECTION || a.dipMode == LoggingMode.DIP_STRIKE;
        // GPS and photo modes leave the direction text untouched.
        if (!LoggingMode.gpsAndPhotoModes.contains(a.dipMode)) {
            ColoredTextBuilder displayText = new ColoredTextBuilder();
            if (showAngle) {
                displayText.appendStyled(primaryText + " / ", new ForegroundColorSpan(a.textColor));
            }
            displayText.appendStyled(secondaryText, new ForegroundColorSpan(displayColor));
            a.directionText.setText(displayText);
        }
        // As on the phone: the symbol turns with the tilt, and in axial mode the corner that is
        // up is FIRST unless the dip is between -180 and 0.
        double angle = Math.toDegrees(tiltAngle) + 90;
        // A negative z gravity means the screen faces down.
        boolean screenDown = getGravity()[2] < 0;
        // A dip of -45 gives THIRD, while a dip of 10 or -200 gives FIRST.
        ScreenQuadrant quadrant = getDip() <= 0 && getDip() >= -180 ? ScreenQuadrant.THIRD : ScreenQuadrant.FIRST;
        if (a.viewMode.showsSymbol()) {
            if (!a.isAxial) {
                a.strikeDipView.setSymbolAngle(angle, false);
                a.strikeDipView.setScreenDown(screenDown);
            } else if (showAngle) {
                a.strikeDipView.setQuadrant(quadrant, a.dipMode, screenDown);
            }
            a.strikeDipView.invalidate();
        }
        // Stays null when no stereonet is used and is sent that way, so the receiver skips its
        // stereonet.
        float[] dipDirArr = null;
        if (a.viewMode.usesStereonet()) {
            // An axial plane uses the dip and heading pair, and a planar one uses the raw gravity
            // vector with the heading.
            dipDirArr = a.isAxial ? CoordinateConverter.computeDipPair(getDip(), getHeading())
                    : CoordinateConverter.computeDipAndDirection(getGravity()[0], getGravity()[1], getGravity()[2], getHeading());
            if (a.stereonetView != null) {
                a.stereonetView.setOrientation(dipDirArr[0], dipDirArr[1]);
            }
        }
        // An update that got no answer within 5 seconds no longer blocks the next one.
        if (System.currentTimeMillis() - lastSendTime > 5000) {
            a.sending.set(false);
        }
        // compareAndSet claims the flag atomically, so a reading that arrives while a send is in
        // flight is shown locally but not sent.
        if (a.remoteMode == SensorSharing.WATCH_SENSORS_SHARED && a.apiClient.isConnected()
                && a.sending.compareAndSet(false, true)) {
            DataMap map = new DataMap();
            // Null when no angle is shown, so the receiver drops the angle prefix.
            map.putString("textAngle", showAngle ? primaryText : null);
            map.putString("textDirection", secondaryText);
            map.putInt("textDirectionColor", displayColor);
            map.putDouble("rotateAngle", angle);
            map.putBoolean("screenDown", screenDown);
            // Sent as an ordinal, and the receiver indexes values() with it.
            map.putInt("screenQuadrant", quadrant.ordinal());
            map.putFloatArray("dipDirArr", dipDirArr);
            map.putInt("dipMode", a.dipMode.getCode());
            map.putInt("viewMode", a.viewMode.getCode());
            map.putInt("remoteMode", a.remoteMode.getCode());
            new WatchSendTask(a, "/StrikeDipUpdate", map.toByteArray()).execute();
            // Timed from when the send is queued, not from when it completes.
            lastSendTime = System.currentTimeMillis();
        }
    }
}
