/*
 * Turns each compass sensor update into on-screen feedback for the logger activity and, when a
 * watch is connected in a matching sharing mode, into a throttled /StrikeDipUpdate message.
 * notifyUpdate updates the direction text, the strike-dip symbol (rotated for planes, placed by
 * quadrant for axial data) and the stereonet, and stores the same values in pendingData, which
 * start recreates. At most one message is in flight, sends are more than 25 ms apart, and busyFlag
 * is cleared by SendMessageCallback or after 5 s.
 */
package com.zaltaza.dips;

import android.content.Context;
import android.text.style.ForegroundColorSpan;

import com.google.android.gms.wearable.DataMap;
import com.zaltaza.dips.export.ColoredTextBuilder;
import com.zaltaza.dips.logging.LoggingMode;
import com.zaltaza.dips.logging.PlotMode;

final class SensorUpdateListener extends CompassSensorHandler {
    /**
     * Keys persist across updates until start replaces the map, so a message can carry a value
     * stored by an earlier update.
     */
    private DataMap pendingData;
    /**
     * Zero until the first send, so the first update always passes the 25 ms check.
     */
    private long lastSendTime;
    final DipsLogger logger;

    public SensorUpdateListener(DipsLogger logger, Context context, int filterWindowSize) {
        super(context, filterWindowSize);
        this.logger = logger;
    }

    @Override
    public void start(LoggingMode loggingMode, PlotMode plotMode, boolean isAxial, boolean isWire, int pitchDim, float xOffset, float yOffset, float declination) {
        super.start(loggingMode, plotMode, isAxial, isWire, pitchDim, xOffset, yOffset, declination);
        // A fresh map for each start drops keys left over from the previous mode.
        pendingData = new DataMap();
    }

    @Override
    public void notifyUpdate(int updateType) {
        // With a watch connected and this device's sensors not allowed in the current mode, the
        // whole update is skipped, local display included.
        if (logger.wearConnected && !logger.remoteMode.isAllowedOnDevice()) {
            return;
        }
        boolean canSend = true;
        boolean requestTimedOut = false;
        // send at most once every 25 milliseconds
        if (System.currentTimeMillis() - lastSendTime > 25L) {
            canSend &= true;
        } else {
            canSend = false;
        }
        // timeout the previous flag after 5 seconds
        boolean wasBusy = logger.busyFlag.get();
        // If the last send was at t and busy is still set at t+6000 ms, the 5000 ms limit is
        // exceeded, so the flag is cleared and this update may send; at t+3000 ms it stays busy
        // and nothing is sent.
        if (canSend && wasBusy) {
            requestTimedOut = System.currentTimeMillis() - lastSendTime > 5000;
            if (requestTimedOut) {
                logger.busyFlag.set(false);
                wasBusy = false;
            }
        }
        // Sending needs both the time gap and no message in flight.
        canSend = canSend & !wasBusy;
        boolean showAngle = false;
        // Only the two dip modes prefix the direction with the angle text, and only they store
        // textAngle for the watch.
        if (logger.recordType == LoggingMode.DIP_DIRECTION ||
                logger.recordType == LoggingMode.DIP_STRIKE) {
            if (logger.wearConnected && canSend) {
                pendingData.putString("textAngle", primaryText);
            }
            showAngle = true;
        }
        // GPS and photo modes leave directionText untouched.
        if (!LoggingMode.gpsAndPhotoModes.contains(logger.recordType)) {
            ColoredTextBuilder displayText = new ColoredTextBuilder();
            if (showAngle) {
                displayText.appendStyled(primaryText + " / ", new ForegroundColorSpan(logger.defaultTextColor));
            }
            displayText.appendStyled(secondaryText, new ForegroundColorSpan(displayColor));
            logger.directionText.setText(displayText);
        }

        // The plane symbol is redrawn only when updateType is 1; the axial branch below runs on
        // every update.
        if (updateType == 1 ) {
            if (!logger.isAxial && logger.viewMode.showsSymbol()) {
                // symbol rotation is the tilt angle offset by 90 degrees
                double angle = Math.toDegrees(tiltAngle) + 90;

                logger.strikeDipView.setSymbolAngle(angle, false);
                // screenDown is true when the z component of gravity is negative.
                logger.strikeDipView.setScreenDown(getGravity()[2] < 0);
                logger.strikeDipView.invalidate();
                // Values are stored whenever a watch is connected, even when this update cannot
                // send, so the next send carries the latest ones.
                if (logger.wearConnected) {
                    pendingData.putDouble("rotateAngle", angle);
                    pendingData.putBoolean("screenDown", getGravity()[2] < 0);
                }

            }

        }
        if (logger.isAxial && logger.viewMode.showsSymbol()) {
            if (logger.recordType == LoggingMode.DIP_DIRECTION ||
                    logger.recordType == LoggingMode.DIP_STRIKE) {
                // try to determine which corner is up:
                ScreenQuadrant screenQuadrant;
                float dip = getDip();
                // Both branches map dip the same way: any dip from 0 down to -180 gives THIRD and
                // anything else gives FIRST, so -45 and -120 give THIRD and 30 gives FIRST.
                if (logger.recordType == LoggingMode.DIP_DIRECTION) {
                    if (dip <= 0 && dip >= -90) {
                        screenQuadrant = ScreenQuadrant.THIRD;
                    } else if (dip < -90 && dip >= -180) {
                        screenQuadrant = ScreenQuadrant.THIRD;
                    } else {
                        screenQuadrant = ScreenQuadrant.FIRST;
                    }
                } else {
                    if (dip <= 0 && dip >= -90) {
                        screenQuadrant = ScreenQuadrant.THIRD;
                    } else if (dip < -90 && dip >= -180) {
                        screenQuadrant = ScreenQuadrant.THIRD;
                    } else {
                        screenQuadrant = ScreenQuadrant.FIRST;
                    }
                }
                logger.strikeDipView.setQuadrant(screenQuadrant, logger.recordType, getGravity()[2]<0);
                logger.strikeDipView.invalidate();
                if (logger.wearConnected) {
                    // Sent as the ordinal, which WearMessageTask turns back into a quadrant with
                    // ScreenQuadrant.values().
                    pendingData.putInt("screenQuadrant", screenQuadrant.ordinal());
                    pendingData.putBoolean("screenDown", getGravity()[2]<0);
                }
            }
        }

        // Stays null when the view mode has no stereonet, and is then stored in the message as
        // null.
        float[] dipDirArr = null;
        if (logger.viewMode.usesStereonet()) {
            if (logger.isAxial) {
                // Axial data converts dip and heading, while planes derive both angles from the
                // gravity vector and heading. Element 0 is dip and element 1 is direction, which
                // is how setOrientation and WearMessageTask read them.
                dipDirArr = CoordinateConverter.computeDipPair(getDip(), getHeading());
            } else {
                dipDirArr = CoordinateConverter.computeDipAndDirection(
                        getGravity()[0], getGravity()[1], getGravity()[2], getHeading());
            }
            if (logger.stereonetView != null) {
                logger.stereonetView.setOrientation(dipDirArr[0], dipDirArr[1]);
            }
        }

        // busyFlag is set before the task runs, so no later update sends until the send callback
        // or the timeout clears it.
        if (logger.wearConnected && logger.remoteMode.isCurrentDeviceMode() && canSend) {
            pendingData.putString("textDirection", secondaryText);
            pendingData.putInt("textDirectionColor", displayColor);
            pendingData.putInt( "dipMode",logger.recordType.getCode());
            pendingData.putInt( "viewMode",logger.viewMode.getCode());
            pendingData.putInt( "remoteMode",logger.remoteMode.getCode());
            pendingData.putFloatArray("dipDirArr",dipDirArr);

            logger.busyFlag.set(true);
            MessageSendTask msgTask = new MessageSendTask(logger);
            msgTask.execute(new OutgoingMessage[]{new OutgoingMessage(logger, "/StrikeDipUpdate", pendingData.toByteArray())});
            // Taken after queuing, so both the 25 ms gap and the 5 s busy timeout count from this
            // send.
            lastSendTime = System.currentTimeMillis();
        }
    }
}
