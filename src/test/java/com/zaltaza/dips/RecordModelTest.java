/*
 * Checks that logs read back into the records they were written from. The `writeLog` helper builds
 * a file with a four-line header: name; timestamp with header text and record type; notes; and the
 * format line plus custom field columns. One row follows per record's `toCsv()`.
 * `DipRecordFactory.readRecordFile` parses the file into a `DipFile`, whose records are compared
 * column by column with their sources. Other tests cover dropped rows, column escaping,
 * `CoordinateConverter` conversions and UTM. `BaseRecord.configure` is reset after every test
 * because it is set on the class.
 */
package com.zaltaza.dips;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.zaltaza.dips.logging.BaseRecord;
import com.zaltaza.dips.logging.DipDirectionStrikeRecord;
import com.zaltaza.dips.logging.DipFile;
import com.zaltaza.dips.logging.DipRecordFactory;
import com.zaltaza.dips.logging.GpsOnlyRecord;
import com.zaltaza.dips.logging.LoggingMode;
import com.zaltaza.dips.logging.MagneticRecord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/** The record model: a log written as DipsLogger writes it reads back into the same records. */
@RunWith(RobolectricTestRunner.class)
public class RecordModelTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One shared point for the records and the UTM test, at 46.52 N 6.63 E and 412 m.
     */
    private final GpsPoint here = new GpsPoint(46.52, 6.63, 412, "8");

    @After
    public void plainDecimals() {
        // The setting lives on the class, so a test that changes it would otherwise change how
        // every later test formats its numbers.
        BaseRecord.configure(false, 0);
    }

    /**
     * fieldColumns must start with a comma, because it is appended straight after the format text.
     * Each ",Label (unit)" becomes one custom field, and an empty string means none.
     */
    private File writeLog(String fieldColumns, String... lines) throws IOException {
        // Every test writes to this same name, so each call overwrites the log of the one before.
        File file = new File(Environment.getExternalStorageDirectory(), "2017-05-04 14.03.12.dips.csv");
        try (FileWriter w = new FileWriter(file)) {
            w.write("Traverse A\n2017/05/04 14:03:12" + context.getString(R.string.header_msg)
                    + LoggingMode.DIP_DIRECTION.getRecordTypeName(context) + "\nNorth cliff\n"
                    + context.getString(R.string.format) + fieldColumns + "\n");
            for (String line : lines) {
                w.write(line + "\n");
            }
        }
        return file;
    }

    @Test
    public void logWrittenAsTheLoggerWritesItReadsBackIntoTheSameRecords() throws IOException {
        DipDirectionStrikeRecord dipDirection = new DipDirectionStrikeRecord("2017/05/04 14:03:12",
                "planar:Bedding (S0)", "limestone", "", 35f, 120.5f, 1.9f, 3, here);
        // Given as strike text and 30.5 rather than as numbers. It must read back as dip 35 and
        // dip direction 120.5, the same plane as the first record, only in DIP_STRIKE mode.
        DipDirectionStrikeRecord dipStrike = new DipDirectionStrikeRecord("2017/05/04 14:04:00",
                "planar:Joint", "granite", "wet", "35.0*S", 30.5f, 0f, 2, here);
        GpsOnlyRecord gpsOnly = new GpsOnlyRecord("2017/05/04 14:05:00", "planar:Contact", "", "cairn", here);
        // A null location makes the row read back with `hasLocation()` false.
        DipDirectionStrikeRecord withFields = new DipDirectionStrikeRecord("2017/05/04 14:06:00",
                "axial:Fold axis", "schist", "", 20f, 300f, 0f, 3, null);
        withFields.setHeaderValues(new String[] {"12.5", "blue, grey"});

        File file = writeLog(",Depth (number),Colour (text)", dipDirection.toCsv(), dipStrike.toCsv(),
                gpsOnly.toCsv(), withFields.toCsv());
        DipFile log = DipRecordFactory.readRecordFile(file, true);

        assertEquals("Traverse A", log.getName());
        assertEquals("North cliff", log.getNotes());
        assertEquals(2, log.getFields().size());
        assertEquals("Depth", log.getFields().get(0).getBaseLabel());
        assertEquals("text", log.getFields().get(1).getUnit());
        ArrayList<BaseRecord> records = log.getRecords();
        assertEquals(4, records.size());
        for (int i = 0; i < records.size(); i++) {
            // Equal CSV text means every column, location and custom values included, survived the
            // round trip.
            BaseRecord written = new BaseRecord[] {dipDirection, dipStrike, gpsOnly, withFields}[i];
            assertEquals(written.toCsv(), records.get(i).toCsv());
        }
        DipDirectionStrikeRecord dd = (DipDirectionStrikeRecord) records.get(0);
        assertEquals(LoggingMode.DIP_DIRECTION, dd.getMode());
        assertEquals(35f, dd.getDip(), 1e-4);
        assertEquals(120.5f, dd.getDipDirection(), 1e-4);
        assertEquals("Bedding (S0)", dd.getPlaneName());
        assertEquals(46.52, dd.getLocation().getLatitude(), 1e-6);
        DipDirectionStrikeRecord ds = (DipDirectionStrikeRecord) records.get(1);
        assertEquals(LoggingMode.DIP_STRIKE, ds.getMode());
        assertEquals(35f, ds.getDip(), 1e-4);
        assertEquals(120.5f, ds.getDipDirection(), 1e-4);
        assertEquals(LoggingMode.GPS_ONLY, records.get(2).getMode());
        assertEquals("cairn", records.get(2).getNotes());
        // A row without custom values (as the watch writes them) still describes itself.
        assertTrue(records.get(2).getHtmlDescription(context, log).contains("Depth:</b> <br />"));
        assertFalse(records.get(3).hasLocation());
        assertTrue(records.get(3).isAxialPlane(context));
        assertEquals("12.5,blue; grey", records.get(3).getHeaderValuesCsv());
    }

    @Test
    public void malformedRowsAreDroppedAndUnreadableFilesGiveNull() throws IOException {
        MagneticRecord magnetic = new MagneticRecord("2017/05/04 14:05:00", "planar:Bedding (S0)", "", "", 48.213f, null);
        // Of these four rows, the first two are dropped. The third reads "S80.0*W" as 180 + 80 =
        // 260 for its dip direction despite "?" location columns, and the last is a magnetic
        // record with no location.
        File file = writeLog("",
                "2017/05/04 14:01:00,dip_direction,46.5,6.6,400,5,10.0",                      // too few columns
                "2017/05/04 14:02:00,sideways,46.5,6.6,400,5,10.0,20.0,,,0.0,3,,planar:x,,",  // unknown mode
                "2017/05/04 14:03:00,dip_direction,?,?,?,?,10.0,S80.0*W,,,0.0,3,,planar:x,,", // quadrant text
                magnetic.toCsv());
        DipFile all = DipRecordFactory.readRecordFile(file, true);
        assertEquals(2, all.getRecords().size());
        assertEquals(260f, ((DipDirectionStrikeRecord) all.getRecords().get(0)).getDipDirection(), 1e-4);
        assertEquals(LoggingMode.MAGNETIC, all.getRecords().get(1).getMode());
        // Without location-less rows, as the KML writer reads it.
        assertEquals(0, DipRecordFactory.readRecordFile(file, false).getRecords().size());
        // A file that cannot be read gives null, not an exception and not an empty log.
        assertNull(DipRecordFactory.readRecordFile(new File(file.getParent(), "missing.csv"), true));
        // A signed quadrant bearing such as "-S80*W" makes `parseRecord` return null for the whole
        // row.
        assertNull(DipRecordFactory.parseRecord("x,dip_direction,?,?,?,?,10,-S80*W,,,,,,p,,".split(",", -1)));
    }

    @Test
    public void textFieldsCannotBreakTheCsvColumns() {
        GpsOnlyRecord record = new GpsOnlyRecord("2017/05/04 14:05:00", "planar:Bedding, top", "lime,stone",
                "first line\nsecond, third", null);
        // The limit of -1 keeps trailing empty columns, so a record with blank ends still counts
        // all 16.
        String[] columns = record.toCsv().split(",", -1);
        assertEquals(16, columns.length);
        // Commas in text become semicolons, and the newline in the notes becomes spaces, so each
        // text stays one column on one line.
        assertEquals("planar:Bedding; top", columns[13]);
        assertEquals("lime;stone", columns[14]);
        assertEquals("first line  second; third", columns[15]);
    }

    @Test
    public void dipDirectionAndStrikeConvertIntoEachOther() {
        // 35 degrees dipping toward 120.5 gives strike 120.5 - 90 = 30.5, written as "35.0°E" with
        // the dip and its side. `parseDipDirection` takes that text and 30.5 back to the pair.
        DirectionResult strike = CoordinateConverter.makeDipResult(35f, 120.5f);
        assertEquals(30.5f, strike.degrees, 1e-4);
        assertEquals("35.0\u00B0E", strike.text);
        assertArrayEquals(new float[] {35f, 120.5f}, CoordinateConverter.parseDipDirection(strike.text, strike.degrees), 1e-4f);
        // A negative dip is turned positive and its direction swung round: -30 toward 45 becomes
        // 30 toward 45 + 180 = 225.
        assertArrayEquals(new float[] {30f, 225f}, CoordinateConverter.computeDipPair(-30f, 45f), 1e-4f);
        // Device face tilted 30 degrees about its long axis, the y axis pointing at heading 0.
        float g = 9.81f;
        // Gravity split as x = -9.81 × sin 30 = -4.905 and z = 9.81 × cos 30 = 8.496, which must
        // read as a 30 degree dip toward 90.
        float[] fromGravity = CoordinateConverter.computeDipAndDirection(
                (float) (-g * Math.sin(Math.toRadians(30))), 0f, (float) (g * Math.cos(Math.toRadians(30))), 0f);
        assertEquals(30f, fromGravity[0], 1e-3);
        assertEquals(90f, fromGravity[1], 1e-3);
        // 135 degrees lies 45 degrees east of due south, so it prints as S45.0°E, and parsing that
        // text gives 135 again.
        assertEquals("S45.0\u00B0E", CoordinateConverter.formatQuadrantBearing(135f));
        assertEquals(135f, CoordinateConverter.parseCoordinate("S45.0\u00B0E"), 1e-4);
    }

    @Test
    public void utmOfAKnownPoint() {
        // Hand-checked with the Krueger series: 46.52 N 6.63 E is 32T 318215 5154555.
        String[] utm = here.getCoordinates(2);
        assertEquals("32 T 318215", utm[0]);
        assertEquals(5154555, Integer.parseInt(utm[1]), 2);
        // A southern-hemisphere point gets band H and the zone from its own longitude.
        assertEquals("56 H 334416", UtmConverter.latLonToUtm(-33.86, 151.21)[0]);
    }
}
