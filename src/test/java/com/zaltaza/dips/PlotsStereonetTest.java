/*
 * Tests of DipsStereonetNew and its StereonetFragment on logs written with PlotsLog. plot() builds
 * the activity from plotFromBrowser's intent but stops after create, because the fragment checks
 * the licence when created and builds its view on start; a paid run sets the fragment's licensed
 * flag in that gap. Helpers send a tap to the net view, move a seek bar and call its listener,
 * find a mode button by its PlotMode tag, and turn a point on an equal-angle net back into a
 * direction. Pixel tests save a screenshot and sample spots found from the net's geometry: on a
 * 480 px wide picture the net is centred at (240, 280) with radius 192 (width / 2.5), and a
 * direction θ from vertical lies 192·tan(θ/2) from the centre.
 */
package com.zaltaza.dips;

import static com.zaltaza.dips.PlotsLog.dip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltaza.dips.stereonet.GreatCircle;
import com.zaltaza.dips.stereonet.PlotMode;
import com.zaltaza.dips.stereonet.PointMarker;
import com.zaltaza.dips.views.ButtonsLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The stereonet (DipsStereonetNew) of records plotted from the plot list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlotsStereonetTest {
    /**
     * Equal-angle distance, in radii, of a line plunging 60°, which is 30° from vertical: tan(15°)
     * ≈ 0.268, about 51 px on a 192 px radius.
     */
    private static final double TAN15 = Math.tan(Math.toRadians(15));
    private final Context context = RuntimeEnvironment.getApplication();
    private File log;
    private DipsStereonetNew screen;
    private StereonetFragment net;

    /** Plots the log's records with the plot list's button, then sets the paid state behind the check. */
    private void plot(int buttonId, boolean paid) {
        // Only create runs here, so the fragment exists but has no view yet.
        ActivityController<DipsStereonetNew> controller =
                Robolectric.buildActivity(DipsStereonetNew.class, PlotsLog.plotFromBrowser(log, buttonId)).create();
        screen = controller.get();
        // The fragment's onCreate has checked the licence (refused); its view is made on start.
        net = (StereonetFragment) screen.getSupportFragmentManager().findFragmentById(R.id.stereonet_container);
        // Left false, the fragment keeps the refused licence and the free tier.
        if (paid) {
            ReflectionHelpers.setField(net, "licensed", true);
        }
        // The rest of the lifecycle builds the view, and idling lets layout and first drawing
        // finish.
        controller.start().postCreate(null).resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(float x, float y) {
        // A down and an up at the same point, 50 ms apart, make a tap.
        long now = SystemClock.uptimeMillis();
        net.stereonetView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        net.stereonetView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private void slide(SeekBar bar, int progress) {
        // setProgress alone is not taken as user input, so the listener is also called with
        // fromUser true, as a drag would do.
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    private Button button(PlotMode mode) {
        ButtonsLayout buttons = screen.findViewById(R.id.stereonet_buttonslayout);
        for (int i = 0; i < buttons.getButtonCount(); i++) {
            // Tags are PlotMode constants, so identity is enough; a mode with no button fails the
            // test.
            if (buttons.getButton(i).getTag() == mode) {
                return buttons.getButton(i);
            }
        }
        throw new AssertionError("no button for " + mode);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A direction of the lower hemisphere read back from an equal-angle net: east, north, up. */
    private static double[] equalAngle(float x, float y, float centre, float radius) {
        // East and north are offsets in radii; y grows downwards on screen, so north is centre
        // minus y.
        double east = (x - centre) / radius;
        double north = (centre - y) / radius;
        double d = Math.hypot(east, north);
        // Equal-angle distance is tan(θ/2), so θ = 2·atan(d); at d = tan 15 this gives 30° from
        // vertical, a plunge of 60°.
        double fromVertical = 2 * Math.atan(d);
        // At the centre d is 0 and sin θ / d would be 0/0, so the vertical direction is taken
        // there.
        double h = d == 0 ? 0 : Math.sin(fromVertical) / d;
        // The z part is −cos θ, always pointing down into the lower hemisphere, and the result is
        // a unit vector.
        return new double[] {east * h, north * h, -Math.cos(fromVertical)};
    }

    @Test
    public void aPoleLiesNinetyDegreesFromItsOwnGreatCircleOnTheSameNet() {
        // The recorder draws nothing; it keeps the start of each line and the centre of each
        // circle.
        final List<float[]> drawn = new ArrayList<>();
        Canvas recorder = new Canvas() {
            @Override
            public void drawLine(float x1, float y1, float x2, float y2, Paint paint) {
                drawn.add(new float[] {x1, y1});
            }

            @Override
            public void drawCircle(float x, float y, float r, Paint paint) {
                drawn.add(new float[] {x, y});
            }
        };
        // A plane dipping 30 towards 090 on a 480 px net of radius 192.
        new PointMarker(480, 480, 192).drawPole(recorder, new Paint(), 30, 90);
        // The pole is drawn first, so its point is taken off before the great circle adds its
        // points.
        float[] pole = drawn.remove(0);
        new GreatCircle(480, 480, 192).draw(recorder, new Paint(), 30, 90);

        // The pole (trend 270, plunge 60) lies west of the centre, tan(15) of the radius out.
        assertEquals(240 - 192 * TAN15, pole[0], 0.5);
        // The pole lies on the east-west line through the centre, 240 − 51 ≈ 189 px across.
        assertEquals(240, pole[1], 0.5);
        // Each point of the great circle must be at right angles to the pole, so their dot product
        // stays within 0.01 of zero.
        double[] normal = equalAngle(pole[0], pole[1], 240, 192);
        float east = 0;
        for (float[] point : drawn) {
            double[] inPlane = equalAngle(point[0], point[1], 240, 192);
            assertEquals(0, normal[0] * inPlane[0] + normal[1] * inPlane[1] + normal[2] * inPlane[2], 0.01);
            // The easternmost point is where the circle crosses the east-west line, on the dip
            // direction.
            east = Math.max(east, point[0]);
        }
        // The great circle crosses the east-west line tan(30) of the radius east of the centre.
        assertEquals(240 + 192 * Math.tan(Math.toRadians(30)), east, 0.5);
    }

    @Test
    public void screenshotOfTheRecordsIsSavedInTheLogsImageFolder() throws IOException {
        // One Joint dip 30/090; its pole is the one the pixel checks below look for.
        log = PlotsLog.write(dip("14:03:12", "planar:Joint", 30f, 90f));
        plot(R.id.cr_button_plot_poles, true);
        // The title is the label of the plot mode the button chose.
        assertEquals(PlotMode.POLE.getLabel(context), screen.getTitle().toString());
        // The free-hand plane 30/090 is drawn as a great circle over the record's pole.
        net.dipSeekBar.setProgress(30);
        // The strike bar holds the direction, so 30 and 90 make the plane 30/090.
        net.strikeSeekBar.setProgress(90);
        // In plane mode the free-hand orientation is drawn as a great circle.
        button(PlotMode.PLANE).performClick();

        // The screenshot goes into the log's image folder, and the toast names the saved file.
        shadowOf(screen).clickMenuItem(R.id.st_screenshot_menu);
        File[] saved = FileUtility.getImageDirectory(log, context).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(context.getString(R.string.st_screenshot_extension)));
        assertEquals(context.getString(R.string.st_screenshot_saved_format, saved[0].getName()), ShadowToast.getTextOfLatestToast());

        // The net of the 480 x 520 picture is centred at (240, 280) with a radius of 192.
        byte[] png = java.nio.file.Files.readAllBytes(saved[0].toPath());
        // Height is 520 against a width of 480, which puts the net's centre 280 px down.
        Bitmap picture = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(480, picture.getWidth());
        assertEquals(520, picture.getHeight());
        // The record's pole lies 51 px west of the centre, at about (189, 280), in the Joint
        // colour within 24 per channel.
        int pole = picture.getPixel((int) Math.round(240 - 192 * TAN15), 280);
        int joint = SymbolPaths.colorForPlane(context, "Joint");
        assertEquals(Color.red(joint), Color.red(pole), 24);
        assertEquals(Color.green(joint), Color.green(pole), 24);
        // The free-hand circle crosses 192·tan 30° ≈ 111 px east, at about (351, 280), and is
        // drawn strongly red.
        int circle = picture.getPixel((int) Math.round(240 + 192 * Math.tan(Math.toRadians(30))), 280);
        assertTrue(Color.red(circle) > 200 && Color.green(circle) < 60 && Color.blue(circle) < 60);
    }

    @Test
    public void freeHandPointFollowsTouchAndTheSeekBars() throws IOException {
        log = PlotsLog.write(dip("14:03:12", "planar:Joint", 30f, 90f));
        plot(R.id.cr_button_plot_poles, true);
        // The same geometry as the saved picture: the radius is the view width over 2.5.
        float centre = net.stereonetView.getWidth() / 2f;
        float radius = net.stereonetView.getWidth() / 2.5f;
        // Guards against a view that was never laid out, which would make every touch land at the
        // origin.
        assertTrue(radius > 0);

        // Touching the pole of 30/090 sets the seek bars to that plane.
        touch((float) (centre - radius * TAN15), net.stereonetView.getHeight() / 2f);
        // A tap on the pole of 30/090 sets both bars to that plane and relabels the dip text.
        assertEquals(30, net.dipSeekBar.getProgress());
        assertEquals(90, net.strikeSeekBar.getProgress());
        assertEquals("Dip: 30\u00B0", text(R.id.tv_dip));

        // Moving the dip bar updates the view's current orientation, returned as dip then
        // direction.
        slide(net.dipSeekBar, 60);
        float[] orientation = net.stereonetView.getCurrentOrientation();
        assertEquals(60, orientation[0], 0.01);
        assertEquals(90, orientation[1], 0.01);

        // As trend and plunge, a line plunging 60 towards 090 lies east of the centre.
        button(PlotMode.TREND_POLE).performClick();
        // In trend-and-plunge mode the same 51 px offset, now east, reads as trend 090 and plunge
        // 60.
        touch((float) (centre + radius * TAN15), net.stereonetView.getHeight() / 2f);
        assertEquals(60, net.dipSeekBar.getProgress());
        assertEquals(90, net.strikeSeekBar.getProgress());
        assertEquals("Trend: 90\u00B0", text(R.id.tv_dipDirection));
    }

    @Test
    public void modeButtonsMarksAndAverage() throws IOException {
        // Dips 20 and 40 average to 30; directions 80 and 100 have a circular mean of 90.
        log = PlotsLog.write(dip("14:03:12", "planar:Joint", 20f, 80f), dip("14:04:00", "planar:Joint", 40f, 100f));
        plot(R.id.cr_button_plot_poles, true);
        // The seek bars start at the average: mean dip, circular mean direction.
        assertEquals(30, net.dipSeekBar.getProgress());
        assertEquals(90, net.strikeSeekBar.getProgress());

        // Trend-and-plunge mode relabels the dip text as plunge.
        button(PlotMode.TREND_POLE).performClick();
        assertTrue(button(PlotMode.TREND_POLE).isSelected());
        assertEquals("Plunge: 30\u00B0", text(R.id.tv_dip));
        // Marking stores one orientation on the view; changing mode clears the marks.
        shadowOf(screen).clickMenuItem(R.id.st_mark_menu);
        assertEquals(1, net.stereonetView.getDips().size());
        button(PlotMode.PLANE).performClick();
        assertEquals(0, net.stereonetView.getDips().size());

        // The bars are moved well away so the average can be seen bringing them back.
        slide(net.dipSeekBar, 5);
        slide(net.strikeSeekBar, 300);
        shadowOf(screen).clickMenuItem(R.id.st_calculate_average_menu);
        // Averaging restores 30/090 and switches back to pole mode with its dip label.
        assertEquals(30, net.dipSeekBar.getProgress());
        assertEquals(90, net.strikeSeekBar.getProgress());
        assertTrue(button(PlotMode.POLE).isSelected());
        assertEquals("Dip: 30\u00B0", text(R.id.tv_dip));
    }

    /** Marks 45/270 in the given mode, moves the bars to 10/000, and returns the saved picture. */
    private Bitmap markAndSave(PlotMode mode) throws IOException {
        button(mode).performClick();
        // The 45/270 orientation is marked, then the bars move to 10/000 so the free-hand drawing
        // leaves the sampled spots.
        slide(net.dipSeekBar, 45);
        slide(net.strikeSeekBar, 270);
        shadowOf(screen).clickMenuItem(R.id.st_mark_menu);
        slide(net.dipSeekBar, 10);
        slide(net.strikeSeekBar, 0);
        File images = FileUtility.getImageDirectory(log, context);
        // Names present before the screenshot let the new file be found; the first call may have
        // no folder yet.
        List<String> before = images.exists() ? java.util.Arrays.asList(images.list()) : new ArrayList<String>();
        shadowOf(screen).clickMenuItem(R.id.st_screenshot_menu);
        for (File saved : images.listFiles()) {
            if (!before.contains(saved.getName())) {
                // Decodes the first file the screenshot added.
                return BitmapFactory.decodeFile(saved.getPath());
            }
        }
        throw new AssertionError("no picture saved");
    }

    @Test
    public void markedPlaneAndPoleShowOnTheSavedNet() throws IOException {
        log = PlotsLog.write(dip("14:03:12", "planar:Joint", 30f, 90f));
        plot(R.id.cr_button_plot_planes, true);
        // The mark colour must differ from white, black, pure blue and pure red, so a match cannot
        // come from the other drawing.
        int mark = context.getResources().getColor(R.color.body_text_1_negative);
        assertTrue(mark != Color.WHITE && mark != Color.BLACK && mark != 0xFF0000FF && mark != 0xFFFF0000);
        // The great circle of 45/270 crosses the east-west line tan(22.5) of the radius west of the centre;
        // its pole (trend 090, plunge 45) lies as far east, as a ring of 6 px radius.
        int offset = (int) Math.round(192 * Math.tan(Math.toRadians(22.5)));
        int circle = markAndSave(PlotMode.PLANE).getPixel(240 - offset, 280);
        int pole = markAndSave(PlotMode.POLE).getPixel(240 + offset, 274);
        for (int drawn : new int[] {circle, pole}) {
            // Each channel must be within 24 of the mark colour.
            assertEquals(Color.red(mark), Color.red(drawn), 24);
            assertEquals(Color.green(mark), Color.green(drawn), 24);
            assertEquals(Color.blue(mark), Color.blue(drawn), 24);
        }
    }

    @Test
    public void printWritesThePlotForTheReport() throws IOException {
        log = PlotsLog.write(dip("14:03:12", "planar:Joint", 30f, 90f));
        plot(R.id.cr_button_plot_planes, true);
        // Printing writes the plot's picture under a folder named after the log in the app's
        // cache.
        shadowOf(screen).clickMenuItem(R.id.st_print_menu);
        // The plot's picture goes to the cache, then the report with it to the printer.
        String picture = context.getString(R.string.st_screenshot_format, 1, "plane", 0, 0)
                + context.getString(R.string.st_screenshot_extension);
        assertTrue(new File(new File(context.getCacheDir(), log.getName()), picture).isFile());
        // An error toast would mean the picture could not be read for printing.
        assertFalse("Error reading print file".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void freeTierShowsAnEmptyNetWithThePaidItemsDisabled() throws IOException {
        log = PlotsLog.write(dip("14:03:12", "planar:Joint", 30f, 90f), dip("14:04:00", "planar:Joint", 40f, 100f));
        // Unpaid: the fragment keeps its refused licence.
        plot(R.id.cr_button_plot_poles, false);
        // Both bars are disabled on the free tier.
        assertFalse(net.dipSeekBar.isEnabled() || net.strikeSeekBar.isEnabled());
        Menu menu = new RoboMenu(screen);
        // The menu is built by hand so each item's enabled state can be read.
        net.onCreateOptionsMenu(menu, new MenuInflater(screen));
        assertFalse(menu.findItem(R.id.st_screenshot_menu).isEnabled());
        assertFalse(menu.findItem(R.id.st_mark_menu).isEnabled());
        assertFalse(menu.findItem(R.id.st_print_menu).isEnabled());
        // Clicking screenshot anyway saves nothing, so the image folder is never created.
        shadowOf(screen).clickMenuItem(R.id.st_screenshot_menu);
        assertFalse(FileUtility.getImageDirectory(log, context).exists());
    }

    @Test
    @Config(qualifiers = "large-land")
    public void onALargeScreenThePlotFollowsTheRecordListChecks() throws IOException {
        log = PlotsLog.write(dip("14:03:12", "planar:Joint", 30f, 90f), dip("14:04:00", "planar:Bedding (S0)", 40f, 100f));
        plot(R.id.cr_button_plot_poles, true);
        // Both records are plotted at first.
        assertEquals(2, ((List<?>) ReflectionHelpers.getField(net, "records")).size());
        android.widget.ListView rows = screen.findViewById(android.R.id.list);
        // Unchecking row 1 in the side list drops that record from the net at once.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        assertEquals(1, ((List<?>) ReflectionHelpers.getField(net, "records")).size());
        Menu menu = new RoboMenu(screen);
        net.onCreateOptionsMenu(menu, new MenuInflater(screen));
        // In this layout the colour key item is hidden and the plot buttons are not shown.
        assertFalse(menu.findItem(R.id.st_colourkey_menu).isVisible());
        assertTrue(screen.findViewById(R.id.cr_plot_buttons_container).getVisibility() != android.view.View.VISIBLE);
    }

    @Test
    public void colourKeyListsOnlyThePlottedPlanesInTheirColours() throws IOException {
        // A plane name missing from the default list still gets a row and a colour in the key.
        log = PlotsLog.write(dip("14:03:12", "planar:Joint", 30f, 90f), dip("14:04:00", "planar:Joint", 40f, 100f),
                dip("14:05:00", "planar:Mystery plane", 50f, 120f));
        plot(R.id.cr_button_plot_poles, true);
        shadowOf(screen).clickMenuItem(R.id.st_colourkey_menu);
        Intent key = shadowOf(screen).getNextStartedActivity();
        // The key is sent the same per-plane counts the plot list uses.
        assertEquals(2, key.getBundleExtra("com.zaltaza.dips.DipsSymbolPlaneCheckableList.planeCounts").getInt("Joint"));
        DipsSymbolPlaneCheckableList planes = Robolectric.buildActivity(DipsSymbolPlaneCheckableList.class, key).setup().get();
        assertEquals(context.getString(R.string.spcl_title_colourkey), planes.getTitle().toString());
        android.widget.ListView planeRows = planes.getListView();
        // Only the two plotted planes are listed, not the whole default set.
        assertEquals(2, planeRows.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            View row = planeRows.getAdapter().getView(i, null, planeRows);
            String plane = (String) planeRows.getAdapter().getItem(i);
            // Each row's swatch is the colour SymbolPaths gives that plane name.
            assertEquals(SymbolPaths.colorForPlane(context, plane),
                    ((ColorDrawable) ((ImageView) row.findViewById(R.id.image2)).getDrawable()).getColor());
            // Checkboxes and the axial button are hidden, as the key selects nothing.
            assertEquals(View.GONE, row.findViewById(R.id.checkbox1).getVisibility());
        }
        assertEquals(View.GONE, planes.findViewById(R.id.cs_axial).getVisibility());
        planes.findViewById(R.id.cs_ok).performClick();
        assertTrue(planes.isFinishing());
        // OK closes the key with RESULT_CANCELED, since it has no selection to return.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(planes).getResultCode());
    }
}
