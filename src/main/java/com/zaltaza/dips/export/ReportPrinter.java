/*
 * Turns a log file into an HTML report and prints it through WebPrinter. buildHtml renders one div
 * per record: a plain or coloured heading, an icon or photo depending on the record's mode, and
 * the record's own HTML description. It then fills an asset template, using the stereonet template
 * when a stereonet image was given. In that case it also fills a table of marked planes taken from
 * setPlotData. export builds the HTML and starts the print job, showing a toast if the template
 * cannot be read.
 */
package com.zaltaza.dips.export;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.format.Time;
import android.widget.Toast;

import com.zaltaza.dips.CoordinateConverter;
import com.zaltaza.dips.FileUtility;
import com.zaltaza.dips.SymbolPaths;
import com.zaltaza.dips.logging.BaseRecord;
import com.zaltaza.dips.logging.DipDirectionStrikeRecord;
import com.zaltaza.dips.logging.DipFile;
import com.zaltaza.dips.logging.PhotoRecord;
import com.zaltaza.dips.logging.RecordIcons;
import com.zaltaza.dips.stereonet.PlotMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public final class ReportPrinter
{
	private Context context;
	private DipFile dipFile;
	private File stereonetImage;
	/**
	 * When true, each record heading is drawn in the colour of its plane.
	 */
	private boolean colored;
    /**
     * Used if setPlotData is never called; the plot mode decides the labels and values of the
     * marks table.
     */
    private PlotMode plotMode = PlotMode.POLE;
    /**
     * Parallel lists of Double values, one entry per marked plane, read only when a stereonet
     * image is present.
     */
    private ArrayList dips;
    private ArrayList dipDirections;
    private double meanDip, meanDipDirection;


    public ReportPrinter(final Context context, final DipFile dipFile, final File stereonetImage, boolean colored)
    {
        this.context = context;
        this.dipFile = dipFile;
        this.stereonetImage = stereonetImage;
        this.colored = colored;
    }
    
    /**
     * Builds a log-only report with no stereonet image, so the log template and plain headings are
     * used.
     */
    public ReportPrinter(final Context context, final DipFile dipFile)
    {
       this (context, dipFile, null, false);
    }

    /**
     * Throws IOException when the template asset cannot be opened or read; failed icon writes are
     * swallowed separately.
     */
    private String buildHtml()
      throws IOException
    {
    	String fileTitle = dipFile.getFile().getName();
        final StringBuilder recordsBuilder = new StringBuilder();
        String planeName;
        for(final BaseRecord baseRecord : dipFile.getRecords()) {
        	
        	// DipDirectionStrikeRecord entries are labelled with their mode's display name plus
        	// the plane type label; other records use their title.
        	if (baseRecord instanceof DipDirectionStrikeRecord){
        		planeName = baseRecord.getMode().getDisplayName(context) + ((DipDirectionStrikeRecord)baseRecord).getPlaneTypeLabel(context, false);
        	} else {
        		planeName = baseRecord.getTitle(context);
        	}
            // Masking with 0xffffff drops the alpha byte so the colour prints as six hex digits,
            // e.g. 0xFF112233 gives #112233.
            final String titleString = colored
              ? String.format("<h3 style=\"color: %s;\">%s</h3>\n", String.format("#%06X", Integer.valueOf(SymbolPaths.colorForPlane(context, baseRecord.getPlaneName()) & 0xffffff)),
            		  baseRecord.getRecordId())
              : "<h3>" + baseRecord.getRecordId() + "</h3>\n";
            final String recordString = baseRecord.getHtmlDescription(context, dipFile);

            String unscaledString;
            switch(baseRecord.getMode()) {
            case MAGNETIC:
                unscaledString = titleString + "<b>" + planeName + "</b><br />\n" + recordString;
                break;
            // Directional records get their icon written as a PNG into a cache subfolder named
            // after the log file, so the WebView can load it by file URL.
            case DIP_DIRECTION: case DIP_STRIKE: case DIP_BOTH:{
                int rgb = 0xff38a6ff;
                final Bitmap symbol = RecordIcons.getRecordIcon(baseRecord, rgb, context).getBitmap();
                // The file name is the class's simple name plus the hex hash code, with characters
                // not allowed in file names turned into underscores.
                final File f = new File(context.getCacheDir().getAbsolutePath() + "/" + fileTitle, (baseRecord.getClass().getSimpleName() + Integer.toHexString(baseRecord.hashCode())).replace('/', '_').replace('\\', '_').replace('?', '_').replace(':', '_').replace('*', '_').replace('?', '_').replace('"', '_').replace('|', '_').replace('<', '_').replace('>', '_') + ".png");
                // Creates the cache subfolder on first use; without it the output stream could not
                // open the file.
                f.getParentFile().mkdirs();
                try {
                    final FileOutputStream out = new FileOutputStream(f);
                    symbol.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                }
                catch(IOException e) {
                    e.printStackTrace();
                }
                final String imgTag = String.format("<div id=\"symbol_container\"><img id=\"symbol_image\" src=\"file://%s\"/></div><br />", f.getAbsolutePath());
                unscaledString = titleString + imgTag + "<b>" + planeName + "</b><br />\n" + recordString;
                break;
            }
            case PHOTO:
                unscaledString = titleString + "<img src=\"file://" + FileUtility.resolveSymbolFile((PhotoRecord)baseRecord, dipFile.getFile(), context).getAbsolutePath() + "\"><br />\n<b>" + planeName + "</b><br />\n" + recordString;
                break;
            default:
                unscaledString = titleString + "<b>" + planeName + "</b><br />\n" + recordString;
                break;
            }
            // The log_ class carries the mode name, so the template can style each mode
            // differently.
            recordsBuilder.append(String.format("<div class=\"log log_%s\">\n", new Object[] {
                baseRecord.getMode()
            }));
            recordsBuilder.append(unscaledString);
            recordsBuilder.append("\n");
            recordsBuilder.append("</div>\n");
        }

        // An unknown package leaves the version empty rather than failing the report.
        String versionName;
        try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			versionName = "";
		}
		Time time = new Time();
		time.setToNow();
        final String footerHtml = "Generated with Rocklogger v" + versionName + "<br />" + time.format("%Y-%m-%d %H.%M.%S");
        String titleText = String.format("<h2>%s</h2>\n", fileTitle);
        if (!StringUtils.isEmpty(dipFile.getName())){
           	titleText +=  dipFile.getName();
        }
        if (!StringUtils.isEmpty(dipFile.getNotes())){
            titleText +=  "<br />\n" + dipFile.getNotes();
         }
        final String templateFilename = stereonetImage == null ? "log_template.html" : "stereonet_template.html";
        final InputStream templateStream = context.getAssets().open(templateFilename);
        final InputStreamReader templateReader = new InputStreamReader(templateStream, "UTF-8");
        String templateHtml = FileUtility.readAll(templateReader);
        templateHtml = templateHtml.replace("$title$", titleText);
        templateHtml = templateHtml.replace("$footer$", footerHtml);
        StringBuilder marksTableBuilder = new StringBuilder();
    	if(stereonetImage != null) {
            templateHtml = templateHtml.replace("$stereonetimg$", "file://" + stereonetImage.getAbsolutePath());
            // The marks table is built only when a stereonet image and plot data are present;
            // otherwise $marks_table$ is replaced with an empty string below.
            if(!StringUtils.isEmpty(dips)) {
            	marksTableBuilder = new StringBuilder();
                final String labels[];
                switch(plotMode) {
                case TREND_POLE:
                    labels = (new String[] {
                    		"Marked Plunge", "Trend"
                    });
                    break;
                case PLANE:
                case POLE:
                case PLANE_AND_POLE:
                    labels = (new String[] {
                    		"Marked Dip", "Dip Direction"
                    });
                    break;
                default:
                    labels = null;
                    break;
                }
                marksTableBuilder.append("<tr>\n");
                marksTableBuilder.append("<th>").append(labels[0]).append("</th>\n");
                marksTableBuilder.append("<th>").append(labels[1]).append("</th>\n");
                marksTableBuilder.append("</tr>\n");
                
                for(int i = 0; i < dips.size(); i++) {
                    marksTableBuilder.append("<tr>\n");
                    // Trend-and-plunge mode converts each plane: plunge is 90 minus dip, and trend
                    // is dip direction minus 180, normalised. For example, dip 30 gives plunge 60,
                    // and dip direction 45 gives -135 before normalizeDegrees.
                    if(plotMode == PlotMode.TREND_POLE) //need to use trend and plunge
                    {
                        final float vals[] = {
                            90F - ((Double)dips.get(i)).floatValue(), CoordinateConverter.normalizeDegrees(-180F + ((Double)dipDirections.get(i)).floatValue())
                        };
                        marksTableBuilder.append("<td>").append(String.format("%.0f°", new Object[] { vals[0] })).append("</td>\n");
                        marksTableBuilder.append("<td>").append(String.format("%.0f°", new Object[] { vals[1] })).append("</td>\n");
                    } else
                    {
                        // %.0f rounds to whole degrees, e.g. 29.6 prints as 30°.
                        marksTableBuilder.append("<td>").append(String.format("%.0f°", new Object[] { dips.get(i) })).append("</td>\n");
                        marksTableBuilder.append("<td>").append(String.format("%.0f°", new Object[] { dipDirections.get(i) })).append("</td>\n");
                    }
                    marksTableBuilder.append("</tr>\n");
                }

                // The final row holds the means, always in dip and dip direction form whatever the
                // plot mode.
                marksTableBuilder.append("<tr>\n");
                marksTableBuilder.append("<th>").append(String.format("%.0f°", new Object[] { Double.valueOf(meanDip) })).append("</th>\n");
                marksTableBuilder.append("<th>").append(String.format("%.0f°", new Object[] { Double.valueOf(meanDipDirection) })).append("</th>\n");
                marksTableBuilder.append("</tr>\n");

            }
        }
        templateHtml = templateHtml.replace("$marks_table$", marksTableBuilder.toString());
        // Records are inserted last, so placeholder-like text inside record descriptions is not
        // itself replaced.
        return templateHtml.replace("$records$", recordsBuilder.toString());
    }

    /**
     * Builds the report and, only if that succeeded, hands it to a WebPrinter; on IOException a
     * toast is shown and nothing is printed.
     */
    public final void export()
    {
        String htmlString = null;
        try {
            htmlString = buildHtml();
        }
        catch(IOException e) {
            e.printStackTrace();
            Toast.makeText(context, "Error reading print file", Toast.LENGTH_SHORT).show();				
        }
        
        if(htmlString != null) {
            // Drops the last four characters of the file name as its extension, e.g. site1.csv
            // becomes site1; stereonet reports get .stereonet appended.
            String title = dipFile.getFile().getName().substring(0, dipFile.getFile().getName().length() - 4);
            if(stereonetImage != null) {
                title += ".stereonet";
            }
            final WebPrinter webPrinter = new WebPrinter(context, title);
            // The assets base URL makes relative links in the template resolve against the app's
            // assets.
            webPrinter.loadHtml("file:///android_asset/", htmlString);
        }
    }

    /**
     * Must be called before export for the marks table to appear; dips and dipDirections are read
     * in parallel by index.
     */
    public final void setPlotData(PlotMode plotMode, ArrayList dips, ArrayList dipDirections, double meanDip, double meanDipDirection)
    {
        this.plotMode = plotMode;
        this.dips = dips;
        this.dipDirections = dipDirections;
        this.meanDip = meanDip;
        this.meanDipDirection = meanDipDirection;
    }


}
