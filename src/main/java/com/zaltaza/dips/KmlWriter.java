package com.zaltaza.dips;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.format.Time;
import android.util.Log;

import com.zaltaza.dips.logging.BaseRecord;
import com.zaltaza.dips.logging.DipDirectionStrikeRecord;
import com.zaltaza.dips.logging.DipFile;
import com.zaltaza.dips.logging.DipRecordFactory;
import com.zaltaza.dips.logging.PhotoRecord;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

/**
 * Writes a KML file from a record file
 */
public final class KmlWriter {

	/**
	 * Returns the written KML file, or null when the record file is not a regular file, its name
	 * lacks the suffix plus extension, or writing throws an IOException.
	 */
	public static File writeKml(File recordFile, Context ctx) {
		File kmlFile = null;
		try {
			String fileNameSuffix = ctx.getString(R.string.file_name_suffix) + ctx.getString(R.string.file_extension);
			// lastIndexOf >= 0 only checks that suffix plus extension appears somewhere in the
			// name, not that the name ends with it.
			if (recordFile.isFile() && recordFile.getName().lastIndexOf(fileNameSuffix) >= 0) {
			PackageManager pm = ctx.getPackageManager();
			// This fallback is written into the comment when the package lookup fails.
			String version = "1";
			try {
				PackageInfo info = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_PERMISSIONS);

				version = info.versionName;
			} catch (PackageManager.NameNotFoundException e1) {
				Log.e("KMLWriter", "package error", e1);
			}
			Time now = new Time();
			now.setToNow();
			// Time is formatted as hour.minute.second with dots, after a year-month-day date.
			String comment = "Generated with Rocklogger v" + version + " at " + now.format("%Y-%m-%d %H.%M.%S") + "\n"
					+ ctx.getString(R.string.settings_about_link) + "\nXML generated using software developed by the JDOM Project\n(http://www.jdom.org/)";
			DipFile rf = DipRecordFactory.readRecordFile(recordFile, false);
			List<BaseRecord> records = rf.getRecords();
			// Every element below is created in this one namespace, so the whole tree is in the
			// KML 2.2 namespace.
			org.a.n kmlNamespace = org.a.n.a("http://www.opengis.net/kml/2.2");
			org.a.i kml = new org.a.i("kml", kmlNamespace);
			org.a.h doc = new org.a.h(kml, (byte) 0);
			kml.a(new org.a.d(comment));
			org.a.i xmlDoc = new org.a.i("Document", kmlNamespace);
			org.a.i name = new org.a.i("name", kmlNamespace);
			name.a(recordFile.getName());
			xmlDoc.a((org.a.e) name);
			org.a.i description = new org.a.i("description", kmlNamespace);
			description.a(rf.getName() + "\n" + rf.getNotes());
			xmlDoc.a((org.a.e) description);
			// Styles
			org.a.i balloonStyle = new org.a.i("BalloonStyle", kmlNamespace);
			org.a.i balloonStyleDipStrike = new org.a.i("BalloonStyle", kmlNamespace);
			// $[name] and $[description] are KML balloon placeholders, filled from each
			// placemark's own name and description.
			balloonStyle.a((org.a.e) new org.a.i("text", kmlNamespace).a(new org.a.c("<h3>$[name]</h3>$[description]")));
			// These id values must match the "#balloonStyle" and "#balloonStyleDipStrike" styleUrl
			// values set on each placemark.
			xmlDoc.a((org.a.e) new org.a.i("Style", kmlNamespace).a("id", "balloonStyle").a((org.a.e) balloonStyle));
			balloonStyleDipStrike.a((org.a.e) new org.a.i("text", kmlNamespace).a(new org.a.c("$[description]")));
			xmlDoc.a((org.a.e) new org.a.i("Style", kmlNamespace).a("id", "balloonStyleDipStrike").a((org.a.e) balloonStyleDipStrike));
			
			doc.a().a((org.a.e) xmlDoc);

			// Contents of <Document>
			for (BaseRecord record : records) {
				org.a.i placemark = new org.a.i("Placemark", kmlNamespace);
				String planeType = "";
				String recordTitle;
				if (record instanceof DipDirectionStrikeRecord) {
					planeType = ((DipDirectionStrikeRecord) record).getPlaneTypeLabel(ctx, false);
					// Dip records are titled by mode display name plus plane-type label rather
					// than by getTitle.
					recordTitle = "<b>" + record.getMode().getDisplayName(ctx) + planeType + "</b><br />";
				} else {
					recordTitle = "<b>" + record.getTitle(ctx) + "</b><br />";
				}
				
				String html = record.getHtmlDescription(ctx, rf);
				String balloonDescription;
				org.a.i style = new org.a.i("Style", kmlNamespace);
				placemark.a((org.a.e) style);
				org.a.i iconStyle = new org.a.i("IconStyle", kmlNamespace);
				style.a((org.a.e) iconStyle);
				org.a.i pmIcon = new org.a.i("Icon", kmlNamespace);
				iconStyle.a((org.a.e) pmIcon);
				// Every branch must assign balloonDescription, because it is read after the
				// switch. Modes not listed fall to the default branch.
				switch (record.getMode()) {
				case DIP_DIRECTION:
				case DIP_STRIKE:
				case DIP_BOTH:
					DipDirectionStrikeRecord rd = (DipDirectionStrikeRecord) record;
					// This reuses the name variable, so it no longer refers to the Document's name
					// element.
					name = new org.a.i("name", kmlNamespace);
					name.a(rd.getDipDisplay());
					placemark.a((org.a.e) name);
					placemark.a((org.a.e) new org.a.i("styleUrl", kmlNamespace).a("#balloonStyleDipStrike"));
					balloonDescription = "<h3>" + record.getRecordId() + "</h3>\n<h3>" + recordTitle + "</h3>\n<p>" + html + "</p>";
					String plane = record.getPlaneName();
					boolean isLine = record.isAxialPlane(ctx);
					// blue=true picks the blue icon IDs, which iconHref maps to hosted images.
					pmIcon.a((org.a.e) iconHref(SymbolPaths.iconResId(plane, isLine, true)));
					float planeAngle = rd.getPlaneAngle(ctx);
					// The plane angle is shifted by -90 before normalizing. For example, 120
					// becomes a heading of 30.
					planeAngle = CoordinateConverter.normalizeDegrees(planeAngle - 90);
					org.a.i heading = new org.a.i("heading", kmlNamespace);
					// The heading is rounded to whole degrees, with the default locale.
					heading.a(String.format("%.0f", planeAngle));
					iconStyle.a((org.a.e) heading);
					org.a.i scale = new org.a.i("scale", kmlNamespace);
					scale.a("2.0");
					iconStyle.a((org.a.e) scale);
					break;
				case PHOTO:
					name = new org.a.i("name", kmlNamespace);
					name.a(record.getRecordId());
					placemark.a((org.a.e) name);
					placemark.a((org.a.e) new org.a.i("styleUrl", kmlNamespace).a("#balloonStyle"));
					String photoName = ((PhotoRecord) record).getPhotoName(ctx);
					// The photo name is used as a relative href, so the image shows only when the
					// photo sits beside the KML file.
					balloonDescription = "<a href=\"" + photoName + "\"><img src=\"" + photoName + "\" width=\"300\"></a>\n<h3>" + recordTitle + "</h3>\n<p>" + html + "</p>";
					pmIcon.a((org.a.e) new org.a.i("href", kmlNamespace).a("http://maps.google.com/mapfiles/kml/pushpin/red-pushpin.png"));
					break;
				case MAGNETIC:
					name = new org.a.i("name", kmlNamespace);
					name.a(record.getRecordId());
					placemark.a((org.a.e) name);
					placemark.a((org.a.e) new org.a.i("styleUrl", kmlNamespace).a("#balloonStyle"));
					balloonDescription = "<h3>" + recordTitle + "</h3>\n<p>" + html + "</p>";
					pmIcon.a((org.a.e) iconHref(R.drawable.magnet));
					break;
				default:
					name = new org.a.i("name", kmlNamespace);
					name.a(record.getRecordId());
					placemark.a((org.a.e) name);
					placemark.a((org.a.e) new org.a.i("styleUrl", kmlNamespace).a("#balloonStyle"));
					balloonDescription = "<h3>" + recordTitle + "</h3>\n<p>" + html + "</p>";
					// ID 0 matches no case in iconHref, so the yellow pushpin default is used.
					pmIcon.a((org.a.e) iconHref(0));
				}
				description = new org.a.i("description", kmlNamespace);
				description.a(new org.a.c(balloonDescription));
				placemark.a((org.a.e) description);
				// Point
				org.a.i pmPoint = new org.a.i("Point", kmlNamespace);
				org.a.i pmCoordinates = new org.a.i("coordinates", kmlNamespace);
				// KML coordinates go longitude, latitude, altitude. Altitude is always written as
				// 0.
				pmCoordinates.a(record.getLocation().getLongitude() + "," + record.getLocation().getLatitude() + ",0");
				pmPoint.a((org.a.e) pmCoordinates);
				placemark.a((org.a.e) pmPoint);
				xmlDoc.a((org.a.e) placemark);
			}

			// Spit it out
			org.a.a.f out = new org.a.a.f();
			out.a(org.a.a.b.b());
			File externalDir = Environment.getExternalStorageDirectory();
			// Output always goes to Rocklogger/kml under external storage. mkdirs creates the
			// folder on the first export.
			File dir = new File(externalDir.getAbsolutePath() + "/Rocklogger/kml");
			dir.mkdirs();
			String fileName = recordFile.getName();
			// This replaces the last three characters with "kml", so it assumes a three-character
			// extension. For example, "site.abc" becomes "site.kml".
			fileName = fileName.substring(0,  fileName.length() - 3) + "kml";
			kmlFile = new File(dir, fileName);
			out.a(doc, new FileWriter(kmlFile));
			}
		} catch (IOException e) {
			Log.e("KMLWriter", "write error", e);
			// Reset to null so the caller sees a failure even if the file was partly created.
			kmlFile = null;
		}
		return kmlFile;
	}

	
	/**
	 * Any ID not listed, including 0, keeps the yellow pushpin default.
	 */
	private static org.a.i iconHref(int iconId) {
		String href = "http://maps.google.com/mapfiles/kml/pushpin/ylw-pushpin.png";
		org.a.n kmlNamespace = org.a.n.a("http://www.opengis.net/kml/2.2");
		switch (iconId) {
		case R.drawable.plunge_blue:
			href = "http://static.example/2012/02/plunge_blue.png";
			break;
		case R.drawable.l2_blue:
			href = "http://static.example/2012/02/l2_blue.png";
			break;
		case R.drawable.s1_blue:
			href = "http://static.example/2012/02/s1_blue.png";
			break;
		case R.drawable.s2_blue:
			href = "http://static.example/2012/02/s2_blue.png";
			break;
		case R.drawable.strikedip_blue:
			href = "http://static.example/2012/02/strikedip_blue.png";
			break;
		case R.drawable.magnet:
			href = "http://static.example/2012/02/magnet.png";
			break;
		}
		return new org.a.i("href", kmlNamespace).a(href);
	}

}
