/*
 * Converts one record file into a KML document and writes it to a kml folder under external
 * storage, returning the written file or null. Records are read through DipRecordFactory, and each
 * becomes a Placemark whose name, balloon style, icon and description depend on its mode. Dip
 * records get a rotated, enlarged symbol icon; photo records embed the photo in their balloon;
 * magnetic and other records get fixed icons. Nothing is written, and null is returned, unless the
 * input is a regular file whose name contains the configured suffix plus extension.
 */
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

import org.jdom.CDATA;
import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

/**
 * Writes a KML file from a record file
 */
public final class KmlWriter {

	public static File writeKml(File recordFile, Context ctx) {
		File kmlFile = null;
		try {
			String fileNameSuffix = ctx.getString(R.string.file_name_suffix) + ctx.getString(R.string.file_extension);
			// lastIndexOf >= 0 only requires the suffix to appear somewhere in the name, not at
			// its end.
			if (recordFile.isFile() && recordFile.getName().lastIndexOf(fileNameSuffix) >= 0) {
			PackageManager pm = ctx.getPackageManager();
			// Fallback written into the generated comment when the package lookup fails.
			String version = "1";
			try {
				PackageInfo info = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_PERMISSIONS);

				version = info.versionName;
			} catch (PackageManager.NameNotFoundException e1) {
				Log.e("KMLWriter", "package error", e1);
			}
			Time now = new Time();
			now.setToNow();
			String comment = "Generated with Rocklogger v" + version + " at " + now.format("%Y-%m-%d %H.%M.%S") + "\n"
					+ ctx.getString(R.string.settings_about_link) + "\nXML generated using software developed by the JDOM Project\n(http://www.jdom.org/)";
			DipFile rf = DipRecordFactory.readRecordFile(recordFile, false);
			List<BaseRecord> records = rf.getRecords();
			Namespace kmlNamespace = Namespace.getNamespace("http://www.opengis.net/kml/2.2");
			Element kml = new Element("kml", kmlNamespace);
			Document doc = new Document(kml);
			kml.addContent(new Comment(comment));
			Element xmlDoc = new Element("Document", kmlNamespace);
			Element name = new Element("name", kmlNamespace);
			name.setText(recordFile.getName());
			xmlDoc.addContent(name);
			Element description = new Element("description", kmlNamespace);
			description.setText(rf.getName() + "\n" + rf.getNotes());
			xmlDoc.addContent(description);
			// Styles
			Element balloonStyle = new Element("BalloonStyle", kmlNamespace);
			// Two shared styles: balloonStyle puts the placemark name as a heading above its
			// description, while balloonStyleDipStrike shows the description alone, because dip
			// balloons carry their own record id and title inside the description.
			Element balloonStyleDipStrike = new Element("BalloonStyle", kmlNamespace);
			balloonStyle.addContent(new Element("text", kmlNamespace).addContent(new CDATA("<h3>$[name]</h3>$[description]")));
			xmlDoc.addContent(new Element("Style", kmlNamespace).setAttribute("id", "balloonStyle").addContent(balloonStyle));
			balloonStyleDipStrike.addContent(new Element("text", kmlNamespace).addContent(new CDATA("$[description]")));
			xmlDoc.addContent(new Element("Style", kmlNamespace).setAttribute("id", "balloonStyleDipStrike").addContent(balloonStyleDipStrike));
			
			doc.getRootElement().addContent(xmlDoc);

			// Contents of <Document>
			for (BaseRecord record : records) {
				Element placemark = new Element("Placemark", kmlNamespace);
				String planeType = "";
				String recordTitle;
				// Dip records build their title from the mode display name plus the plane type
				// label instead of getTitle.
				if (record instanceof DipDirectionStrikeRecord) {
					planeType = ((DipDirectionStrikeRecord) record).getPlaneTypeLabel(ctx, false);
					recordTitle = "<b>" + record.getMode().getDisplayName(ctx) + planeType + "</b><br />";
				} else {
					recordTitle = "<b>" + record.getTitle(ctx) + "</b><br />";
				}
				
				String html = record.getHtmlDescription(ctx, rf);
				String balloonDescription;
				// Each placemark gets its own inline Style and IconStyle; the switch below fills
				// in the Icon href and, for dips, the heading and scale.
				Element style = new Element("Style", kmlNamespace);
				placemark.addContent(style);
				Element iconStyle = new Element("IconStyle", kmlNamespace);
				style.addContent(iconStyle);
				Element pmIcon = new Element("Icon", kmlNamespace);
				iconStyle.addContent(pmIcon);
				switch (record.getMode()) {
				case DIP_DIRECTION:
				case DIP_STRIKE:
				case DIP_BOTH:
					DipDirectionStrikeRecord rd = (DipDirectionStrikeRecord) record;
					// Reassigns the local name variable to a new element; the Document's name
					// element already attached is left as it is.
					name = new Element("name", kmlNamespace);
					name.setText(rd.getDipDisplay());
					placemark.addContent(name);
					placemark.addContent(new Element("styleUrl", kmlNamespace).setText("#balloonStyleDipStrike"));
					balloonDescription = "<h3>" + record.getRecordId() + "</h3>\n<h3>" + recordTitle + "</h3>\n<p>" + html + "</p>";
					String plane = record.getPlaneName();
					boolean isLine = record.isAxialPlane(ctx);
					// Picks the blue symbol variant through SymbolPaths.iconResId, then iconHref
					// turns that drawable id into a hosted image link.
					pmIcon.addContent(iconHref(SymbolPaths.iconResId(plane, isLine, true)));
					float planeAngle = rd.getPlaneAngle(ctx);
					// The plane angle is shifted back by 90 degrees before
					// CoordinateConverter.normalizeDegrees, so an angle of 120 becomes 30.
					planeAngle = CoordinateConverter.normalizeDegrees(planeAngle - 90);
					Element heading = new Element("heading", kmlNamespace);
					heading.setText(String.format("%.0f", planeAngle));
					iconStyle.addContent(heading);
					Element scale = new Element("scale", kmlNamespace);
					// Only dip symbols are scaled up, to twice the default icon size.
					scale.setText("2.0");
					iconStyle.addContent(scale);
					break;
				case PHOTO:
					name = new Element("name", kmlNamespace);
					name.setText(record.getRecordId());
					placemark.addContent(name);
					placemark.addContent(new Element("styleUrl", kmlNamespace).setText("#balloonStyle"));
					String photoName = ((PhotoRecord) record).getPhotoName(ctx);
					// The photo is both linked and shown at 300 pixels wide, above the title and
					// description.
					balloonDescription = "<a href=\"" + photoName + "\"><img src=\"" + photoName + "\" width=\"300\"></a>\n<h3>" + recordTitle + "</h3>\n<p>" + html + "</p>";
					pmIcon.addContent(new Element("href", kmlNamespace).setText("http://maps.google.com/mapfiles/kml/pushpin/red-pushpin.png"));
					break;
				case MAGNETIC:
					name = new Element("name", kmlNamespace);
					name.setText(record.getRecordId());
					placemark.addContent(name);
					placemark.addContent(new Element("styleUrl", kmlNamespace).setText("#balloonStyle"));
					balloonDescription = "<h3>" + recordTitle + "</h3>\n<p>" + html + "</p>";
					pmIcon.addContent(iconHref(R.drawable.magnet));
					break;
				default:
					name = new Element("name", kmlNamespace);
					name.setText(record.getRecordId());
					placemark.addContent(name);
					placemark.addContent(new Element("styleUrl", kmlNamespace).setText("#balloonStyle"));
					balloonDescription = "<h3>" + recordTitle + "</h3>\n<p>" + html + "</p>";
					// Id 0 matches none of the drawable cases in iconHref, so these records get
					// the default yellow pushpin.
					pmIcon.addContent(iconHref(0));
				}
				description = new Element("description", kmlNamespace);
				description.addContent(new CDATA(balloonDescription));
				placemark.addContent(description);
				// Point
				Element pmPoint = new Element("Point", kmlNamespace);
				Element pmCoordinates = new Element("coordinates", kmlNamespace);
				// KML coordinates are longitude, latitude, altitude in that order; altitude is
				// always written as 0, whatever the record holds.
				pmCoordinates.setText(record.getLocation().getLongitude() + "," + record.getLocation().getLatitude() + ",0");
				pmPoint.addContent(pmCoordinates);
				placemark.addContent(pmPoint);
				xmlDoc.addContent(placemark);
			}

			// Spit it out
			XMLOutputter out = new XMLOutputter();
			out.setFormat(Format.getPrettyFormat());
			// Output goes to a fixed folder under external storage; mkdirs creates it when
			// missing.
			File externalDir = Environment.getExternalStorageDirectory();
			File dir = new File(externalDir.getAbsolutePath() + "/Rocklogger/kml");
			dir.mkdirs();
			String fileName = recordFile.getName();
			// Drops the last three characters of the input name and appends kml, so x.abc becomes
			// x.kml.
			fileName = fileName.substring(0,  fileName.length() - 3) + "kml";
			kmlFile = new File(dir, fileName);
			FileWriter writer = new FileWriter(kmlFile);
			// The finally block closes the writer even when output throws; the IOException still
			// reaches the outer catch.
			try {
				out.output(doc, writer);
			} finally {
				writer.close();
			}
			}
		} catch (IOException e) {
			Log.e("KMLWriter", "write error", e);
			// A read or write failure returns null even though kmlFile was already assigned.
			kmlFile = null;
		}
		return kmlFile;
	}

	
	/**
	 * Maps a drawable id to a hosted icon image inside a KML href element; ids with no case,
	 * including 0, keep the yellow pushpin default.
	 */
	private static Element iconHref(int iconId) {
		String href = "http://maps.google.com/mapfiles/kml/pushpin/ylw-pushpin.png";
		Namespace kmlNamespace = Namespace.getNamespace("http://www.opengis.net/kml/2.2");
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
		return new Element("href", kmlNamespace).setText(href);
	}

}
