/*
 * Receives location provider callbacks for the logger activity and mirrors them into its shared
 * fields and its three GPS text views. A fix caches the position, rounds altitude and accuracy,
 * and optionally updates the magnetic declination for the orientation sensor before showing
 * formatted coordinates. When the provider is disabled, a hint chosen by location permission is
 * shown, and in GPS and photo modes the screen is allowed to sleep. When it is enabled, a waiting
 * message is shown and the screen is kept on.
 */
package com.zaltaza.dips;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.GeomagneticField;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zaltaza.dips.logging.LoggingMode;

final class LocationUpdater implements LocationListener {
    final DipsLogger logger;

    LocationUpdater(DipsLogger logger) {
        this.logger = logger;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Both provider callbacks set usingCachedLocation to false, so the alert vibration marks
        // the first fix after a provider change, not every update.
        if (!logger.usingCachedLocation) {
            logger.vibrator.vibrate(DipsLogger.alertVibratePattern, -1);
        }
        logger.usingCachedLocation = true;
        logger.gpsEnabled = true;
        // The GpsPoint is created on the first fix and then updated in place on later ones.
        if (logger.cachedLocation == null) {
            logger.cachedLocation = new GpsPoint(location);
        } else {
            logger.cachedLocation.setFromLocation(location);
        }
        logger.latitude = location.getLatitude();
        logger.longitude = location.getLongitude();

        // altitude and accuracy, rounded to whole metres
        logger.altitudeMetres = (int) Math.floor(location.getAltitude() + 0.5);
        // Accuracy is not negative, so a cast after adding 0.5 rounds half up: 12.6 becomes 13.
        // Altitude can be negative, which is why it uses floor: -3.7 gives -4, where a cast would
        // give -3.
        logger.accuracyMetres = (int) (location.getAccuracy() + 0.5);

        if (logger.recordDeclination) {
            // The time passed is the logger's currentTime in milliseconds, together with the
            // rounded altitude.
            GeomagneticField f = new GeomagneticField(
                (float) logger.latitude, (float) logger.longitude, logger.altitudeMetres, logger.currentTime.toMillis(true)
            );
            logger.declination = f.getDeclination();
            // Handing the value to orientationSensor keeps its readings in step with the
            // declination shown here.
            logger.orientationSensor.setDeclination(logger.declination);
        }

        String[] coordinates = logger.cachedLocation.getCoordinates(logger.locationDisplayMode);

        logger.gpsText1.setTextColor(logger.defaultTextColor);
        logger.gpsText1.setText(coordinates[0] + "\n" + coordinates[1]);
        logger.gpsText2.setText(logger.getString(R.string.accuracy) + " ±" + logger.accuracyMetres + "m");
        // Accuracy is a whole number here, so 50 m and above is shown in red and 49 m or less in
        // the default colour.
        if (Double.compare(logger.accuracyMetres, 49.9) > 0) {
            logger.gpsText2.setTextColor(Color.RED);
        } else {
            logger.gpsText2.setTextColor(logger.defaultTextColor);
        }
        // Clears any disabled or waiting hint left by the provider callbacks.
        logger.gpsText3.setText("");
    }

    @Override
    public void onProviderDisabled(String provider) {
        logger.gpsText1.setText(logger.getString(R.string.location_disabled));
        logger.gpsText1.setTextColor(Color.RED);
        logger.gpsText2.setText("");
        // Shows the no-permission hint when fine location permission is missing, and the general
        // disabled hint otherwise.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(logger, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            logger.gpsText3.setText(logger.getString(R.string.location_disabled_hint_no_permission));
        } else {
            logger.gpsText3.setText(logger.getString(R.string.location_disabled_hint));
        }
        logger.gpsText3.setVisibility(View.VISIBLE);
        logger.gpsEnabled = false;
        logger.usingCachedLocation = false;
        // The keep-screen-on flag is cleared only in GPS and photo modes, whereas
        // onProviderEnabled sets it in every mode.
        if (LoggingMode.gpsAndPhotoModes.contains(logger.recordType)) {
            Window window = logger.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        logger.gpsText1.setText(logger.getString(R.string.location_wait));
        logger.gpsText1.setTextColor(Color.RED);
        logger.gpsText2.setText("");
        logger.gpsText3.setText(logger.getString(R.string.location_wait_hint));
        logger.gpsText3.setVisibility(View.VISIBLE);
        logger.gpsEnabled = true;
        // Resetting the flag makes the next fix vibrate again.
        logger.usingCachedLocation = false;
        Window window = logger.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
