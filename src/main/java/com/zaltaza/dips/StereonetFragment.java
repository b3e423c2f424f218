/*
 * Shows a stereonet of the host activity's checked dip and dip-direction records, plus a freehand
 * orientation that the user steers with two seek bars, mode buttons and touches on the plot.
 * reloadRecords fills the shared records list, which the view, the average, print, screenshot and
 * colour-key actions all read. Without the stereonet license the plot shows no data, the seek bars
 * stay disabled, and the print, screenshot and mark menu items are disabled. The mode, bar
 * positions and marked planes are carried across recreation in the saved-state bundle. onResume
 * re-applies the mode so the buttons, labels and view agree.
 */
package com.zaltaza.dips;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltaza.dips.logging.BaseRecord;
import com.zaltaza.dips.logging.DipDirectionStrikeRecord;
import com.zaltaza.dips.logging.DipFile;
import com.zaltaza.dips.logging.DipRecordFactory;
import com.zaltaza.dips.fragment.SelectableRecordSource;
import com.zaltaza.dips.licensing.Platform;
import com.zaltaza.dips.export.ReportPrinter;
import com.zaltaza.dips.stereonet.PlotMode;
import com.zaltaza.dips.stereonet.StereonetView;
import com.zaltaza.dips.views.ButtonClickListener;
import com.zaltaza.dips.views.ButtonsLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class StereonetFragment extends Fragment {

	/**
	 * Feature key that onCreate passes to the license checker.
	 */
	private static final String LICENSE_FEATURE_STEREONET = "stereonet";
	/**
	 * Both values come from the fragment arguments. fileName names the print cache subfolder and
	 * starts the screenshot title.
	 */
	private String directory;
	private String fileName;

	/**
	 * These fields, like the two seek bars, are package-private so the seek, touch and button
	 * listener classes can read and drive them.
	 */
	StereonetView stereonetView;
	private TextView dipDirectionText;
	private TextView dipText;
	SeekBar strikeSeekBar;
	SeekBar dipSeekBar;

	/**
	 * Base stroke for the plot, configured in onCreateView and copied for the focused paints.
	 */
	private Paint paint = new Paint();
	@SuppressWarnings("unused")
	private boolean stereonetEnabled = true;
	private boolean licensed = false;
	/**
	 * Mode chosen by the arguments. It labels print and screenshot output, is restored by the
	 * average action and is what getPlotMode returns. currentMode is the one the buttons change.
	 */
	private PlotMode defaultMode = PlotMode.POLE;
	private PlotMode currentMode = PlotMode.POLE;

	/**
	 * Created by the first reloadRecords call and then cleared and refilled, holding only
	 * DipDirectionStrikeRecord entries.
	 */
	private ArrayList records;
	private ButtonsLayout buttonsLayout;
	private ButtonClickListener buttonListener = new StereonetButtonListener(this);

	/**
	 * Marks only the button whose tag is the given mode; comparing with == is enough for enum
	 * constants. It then relabels both bars and re-sends their positions so the view draws the
	 * freehand orientation in the new mode. Call it only after onCreateView, because it touches
	 * the buttons, bars and view.
	 */
	void applyMode(PlotMode currentMode) {
		this.currentMode = currentMode;

		for (int i = 0; i < buttonsLayout.getButtonCount(); i++) {
			Button b = buttonsLayout.getButton(i);
			b.setSelected(b.getTag() == this.currentMode);
		}
		this.stereonetView.setDisplayMode(this.currentMode);

		this.updateDipText(dipSeekBar.getProgress());
		this.updateDirectionText(strikeSeekBar.getProgress());
		stereonetView.setOrientation(dipSeekBar.getProgress(), strikeSeekBar.getProgress());
	}

	/**
	 * Turns a stored or argument index into a mode. Any value outside 0 to 3 falls back to POLE,
	 * the same as the default index 1. onSaveInstanceState writes the reverse mapping.
	 */
	private static PlotMode modeFromIndex(int modeIndex){
		switch (modeIndex) {
		case 0:
			return PlotMode.PLANE;
		case 1:
			return PlotMode.POLE;
		case 2:
			return PlotMode.TREND_POLE;
		case 3:
			return PlotMode.PLANE_AND_POLE;
		default:
			return PlotMode.POLE;
		}
	}

	/**
	 * TREND_POLE labels the dip bar as plunge, and the other three modes label it as dip. For
	 * example, progress 35 reads "Dip: 35°".
	 */
	void updateDipText(int dip) {
		switch (this.currentMode) {
		case POLE: 
		case PLANE_AND_POLE:
		case PLANE:
			dipText.setText("Dip: " + dip + "\u00B0");
			break;
		case TREND_POLE:
			dipText.setText("Plunge: " + dip + "\u00B0");
			break;
		}
	}

	/**
	 * Same split for the direction bar: trend in TREND_POLE, dip direction otherwise.
	 */
	void updateDirectionText(int direction) {
		switch (this.currentMode) {
		case POLE: 
		case PLANE_AND_POLE:
		case PLANE:
			dipDirectionText.setText("Dip Direction: " + direction + "\u00B0");
			break;
		case TREND_POLE:
			dipDirectionText.setText("Trend: " + direction + "\u00B0");
			break;
		}
	}

	private SeekBar.OnSeekBarChangeListener seekListener = new StereonetSeekListener(this);

	/**
	 * Returns the mean dip and the circular mean dip direction in degrees, or {0, 0} with no
	 * records. Directions are averaged as unit vectors so values on either side of north combine
	 * correctly. For 350° and 10° the sines cancel and the cosine mean is about 0.985, so atan2
	 * gives 0° rather than the arithmetic 180°. Dip is a plain arithmetic mean.
	 */
	private double[] computeAverage() {
		double firstAverageDirection[];
		if (this.records!=null && this.records.size() != 0) {			
			double sine = 0.0;
			double cosine = 0.0;
			double sumDip = 0.0;
			// mean dip and circular mean of the dip direction
			for (DipDirectionStrikeRecord ddr : (ArrayList<DipDirectionStrikeRecord>)records) {
				double strike = ddr.getDipDirection() * (Math.PI / 180.0);

				sumDip+=ddr.getDip();
				sine += Math.sin(strike);
				cosine += Math.cos(strike);
			}

			sumDip/=records.size();
			sine /= records.size();
			cosine /= records.size();
			// atan2 returns -180 to 180 degrees, and the result is passed through normalizeDegrees
			// before use.
			double avgAngle = (Math.atan2(sine, cosine) * (180 / Math.PI));
			float avgStrike = CoordinateConverter.normalizeDegrees((float) avgAngle); 
			firstAverageDirection = new double[]{
					sumDip,
					avgStrike
			};
		} else {
			firstAverageDirection = new double[] {0, 0};
		}
		return firstAverageDirection;
	}

	/**
	 * Keeps only the DipDirectionStrikeRecord entries that the source reports as checked, and
	 * hands the list to the view. When unlicensed the list is created but never filled. The menu
	 * is invalidated either way so the average item follows the new record count.
	 */
	public final void reloadRecords() {
		
		if (this.records==null) this.records = new ArrayList<DipDirectionStrikeRecord>();

		if (licensed){
			this.records.clear();
			@SuppressWarnings("cast")
			SelectableRecordSource source=(SelectableRecordSource)getActivity();
			for( BaseRecord rec: (List<BaseRecord>) source.getRecords()){
				if (rec instanceof DipDirectionStrikeRecord){
					if (source.isRecordChecked(rec)) records.add((DipDirectionStrikeRecord) rec);					
				}
			}
			stereonetView.setItems(records );			
		}
		getActivity().supportInvalidateOptionsMenu();		
	}

	/**
	 * Reads the license once. Without arguments, or without the plot-mode key, index 1 (POLE) is
	 * used, and defaultMode and currentMode start out equal.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);		
		licensed = Platform.createLicenseChecker(getActivity()).isLicensed(LICENSE_FEATURE_STEREONET);
		
		int modeIndex = 1;
		Bundle args = getArguments();
		if (args != null) {
			this.directory = args.getString("com.zaltaza.dips.directory");
			this.fileName = args.getString("com.zaltaza.dips.filename");
			modeIndex = args.getInt("com.zaltaza.dips.DipsStereonet.plotmode", 1);
		}
		stereonetEnabled=licensed;
		defaultMode = StereonetFragment.modeFromIndex(modeIndex);
		currentMode=defaultMode;
	}
		
	@Override
	public final  void onCreateOptionsMenu(
			 Menu menu,
			MenuInflater inflater) {
		
		inflater.inflate(R.menu.stereonet_plot_options, menu);
		// Averaging needs at least two records, so the item stays disabled with 0 or 1 record.
		boolean hasData = this.records != null && this.records.size()>1;
		boolean printSupported=android.support.v4.print.PrintHelper.systemSupportsPrint();
		// Print is shown only where the system supports printing and is enabled only if the user
		// is also licensed.
		boolean enableKey = printSupported && licensed; 
		
		menu.findItem(R.id.st_calculate_average_menu).setEnabled(hasData);
		menu.findItem(R.id.st_screenshot_menu).setEnabled(licensed);
		menu.findItem(R.id.st_mark_menu).setEnabled(licensed);
		
		MenuItem printItem = menu.findItem(R.id.st_print_menu);
		if (printItem != null) {
			printItem.setVisible(printSupported).setEnabled(enableKey);
		}
		// The colour key is hidden and disabled when the host is a DipsStereonetNew that has a
		// record-list container.
		boolean showColourKey = !(getActivity() instanceof DipsStereonetNew && 
				((DipsStereonetNew)getActivity()).hasRecordListContainer()); 
		
		menu.findItem(R.id.st_colourkey_menu).setVisible(showColourKey).setEnabled(showColourKey);	
	}
	
	@SuppressLint("NewApi") @Override
	public final  View onCreateView(LayoutInflater inflater,
			 ViewGroup container,
			Bundle savedInstanceState) {		
		View view = inflater.inflate(R.layout.stereonet, container, false);
		this.stereonetView = (StereonetView) (view.findViewById(R.id.stereonet_view));
		this.dipDirectionText = (TextView) (view.findViewById(R.id.tv_dipDirection));
		this.dipText = (TextView) (view.findViewById(R.id.tv_dip));
		this.strikeSeekBar = (SeekBar) (view.findViewById(R.id.seekBarStrike));
		this.dipSeekBar = (SeekBar) (view.findViewById(R.id.seekBarDip));
		buttonsLayout = (ButtonsLayout) view.findViewById(R.id.stereonet_buttonslayout);

		String[] labels = getResources().getStringArray(
				R.array.freehand_setting_names);
		int[] values = getResources().getIntArray(
				R.array.freehand_setting_values);

		// Label i is paired with modeFromIndex(values[i]), so the values array must have at least
		// as many entries as the labels array.
		PlotMode[] modes = new PlotMode[labels.length];
		for (int i = 0; i < labels.length; i++)
			modes[i] = modeFromIndex(values[i]);
		buttonsLayout.setLabels(labels, modes);
		buttonsLayout.setListener(this.buttonListener);

		float density = getResources().getDisplayMetrics().density;
		// Two density-independent pixels converted to pixels; for example, 4 px at density 2.0.
		float lineWidth = 2 * density;

		final Paint p = paint; 
		p.setAntiAlias(true);
		p.setColor(0xFF0000FF);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeJoin(Paint.Join.ROUND);
		p.setStrokeCap(Paint.Cap.ROUND);
		p.setStrokeWidth(lineWidth);

		// The focused paints keep the base stroke settings and change only the colour.
		Paint focusedPaint = new Paint(p);
		focusedPaint.setColor(0xFFFF0000);
		Paint focusedTextPaint = new Paint(focusedPaint);				
		focusedTextPaint.setColor(getResources().getColor(R.color.body_text_1_negative)); 

		stereonetView.setBasePaint(p);
		stereonetView.setPaints(focusedPaint,
				focusedTextPaint
				);
		// Records must be loaded here because the licensed branch below reads their count.
		reloadRecords();

		stereonetView.setPlotMode(defaultMode);		
		stereonetView.setShowData(licensed);

		strikeSeekBar.setEnabled(licensed);
		dipSeekBar.setEnabled(licensed);
		// Only licensed users get the seek listener, starting positions and the touch listener.
		// Unlicensed bars are left disabled where they are.
		if (licensed) {			
			strikeSeekBar.setOnSeekBarChangeListener(this.seekListener);
			dipSeekBar.setOnSeekBarChangeListener(this.seekListener);

			int firstDip, firstStrike;
			// On recreation the saved bar positions, mode and marked planes return. Otherwise the
			// bars start at the average rounded by adding 0.5 and truncating (a mean dip of 34.6
			// becomes 35) when there are at least two records, else at 0 and 0.
			if (savedInstanceState!=null) {
				firstDip = savedInstanceState.getInt("com.zaltaza.dips.DipsStereonet.userDip");
				firstStrike = savedInstanceState.getInt("com.zaltaza.dips.DipsStereonet.userDipDirection");

				currentMode = StereonetFragment.modeFromIndex(savedInstanceState.getInt("com.zaltaza.dips.DipsStereonet.userFreePlotMode"));
				stereonetView.setDisplayMode(currentMode);
				// Marked planes are saved only when the view exists, so their presence is checked
				// before restoring.
				if (savedInstanceState
						.containsKey("markedFreeRadius"))
					stereonetView.setPlanes(
							(ArrayList) savedInstanceState.getSerializable("markedFreeRadius"),
							(ArrayList) savedInstanceState.getSerializable("markedFreeRotation"));	  
			} else {						
				if (this.records.size() > 1) {
					double[] firstAverageDirection = computeAverage();
					firstDip = (int) (firstAverageDirection[0] + 0.5);					
					firstStrike = (int) (firstAverageDirection[1] + 0.5);
				} else {
					firstStrike = 0;
					firstDip = 0;
				}
			}
			// The listener is already attached, so a changed value refreshes the labels. The view
			// gets the orientation when onResume calls applyMode.
			dipSeekBar.setProgress(firstDip);				
			strikeSeekBar.setProgress(firstStrike);			
			stereonetView.setOnTouchListener(new StereonetTouchListener(this));
		}
		return view;
	}
	@SuppressLint("NewApi") @Override
	public final boolean onOptionsItemSelected(MenuItem menuItem) {		
		switch (menuItem.getItemId()) {
		
		// Renders the plot with title and freehand lines and saves it as a PNG in a cache
		// subfolder named after the data file. It then hands that image, the file's header and the
		// current records to ReportPrinter.
		case R.id.st_print_menu:			
			if (licensed){
				ArrayList<String> titleLines = new ArrayList<String>(); 
				// Singular wording only for exactly one record.
				String recordString = records.size()==1 ?
						getString(R.string.record) : getString(R.string.records); 
				titleLines.add(this.defaultMode.getLabel(getActivity())
						+ " " + getString(R.string.plot)+" / " + records.size() + " " + recordString);

				ArrayList<String> markedLines = new ArrayList<String>();
				markedLines.add(getString(R.string.freehand)+" " + dipText.getText());
				markedLines.add(dipDirectionText.getText().toString());

				ArrayList<String> footerLines = new ArrayList<String>();
				Bitmap bitmapFullScreen = stereonetView.renderWithLabels(titleLines, markedLines, footerLines);

				final File imageDirectoryPath = new File(getActivity().getCacheDir().getAbsolutePath() 
						+ "/" + this.fileName);
				
				imageDirectoryPath.mkdirs();
				
				// Built from the record count, the mode label with spaces and slashes turned into
				// underscores, and the two bar values. Lower-casing uses Locale.US so the name
				// does not depend on the device language.
				final String filename = getString(R.string.st_screenshot_format, records.size(),
						this.defaultMode.getTrendAwareLabel(getActivity()).replace(' ', '_').replace('/', '_').toLowerCase(Locale.US),
						dipSeekBar.getProgress(), strikeSeekBar.getProgress());
				final File pngFile = FileUtility.findAvailableFile(imageDirectoryPath.getAbsolutePath(), filename
						,getString(R.string.st_screenshot_extension));
				FileOutputStream fos = null;
				boolean saved = false;
				String msg = null;
				try {
					fos = new FileOutputStream(pngFile);
					// PNG is lossless, so the quality value has no effect.
					bitmapFullScreen.compress(Bitmap.CompressFormat.PNG, 100, fos);						
					fos.flush();
					fos.close();
					saved = true;
				} catch (Exception ex) {
					Log.e("DipsStereonetFragment", "error saving screenshot", ex);
					msg = ex.getMessage();					
					try {
						fos.close();
					} catch(Exception e) {						
					}
				}

				// Only a written image reaches the printer; a failure shows a toast with the
				// exception message.
				if (saved) {
					File file = new File(this.directory,this.fileName);
					// The header is read from the data file, but the report gets only the
					// filtered, checked records.
					DipFile dipFile = DipRecordFactory.readHeader(file); 
					dipFile.setRecords(records);
					ReportPrinter printer = new ReportPrinter(getActivity(), dipFile, pngFile, true); 
					printer.setPlotData(currentMode,stereonetView.getDips(),stereonetView.getDipDirections(), dipSeekBar.getProgress(),strikeSeekBar.getProgress()); 			
					printer.export();				
				} else Toast.makeText(getActivity(), getString(R.string.st_screenshot_failed)+": "+msg, Toast.LENGTH_LONG).show();
			}
			break;
		// Follows the same render-and-save steps as print. Here the title starts with the file
		// name stripped of slashes, the footer carries the app version name, the image goes to
		// FileUtility's image directory, and the outcome is shown in a toast.
		case R.id.st_screenshot_menu:
			if (licensed){
				ArrayList<String> titleLines = new ArrayList<String>();
				titleLines.add(fileName.replace("/", ""));
				String recordString = records.size()==1 ?
						getString(R.string.record) : getString(R.string.records); 
				titleLines.add(this.defaultMode.getLabel(getActivity())
						+ " " + getString(R.string.plot)+" / " + records.size() + " " + recordString);

				ArrayList<String> markedLines = new ArrayList<String>();
				markedLines.add(getString(R.string.freehand)+" " + dipText.getText());
				markedLines.add(dipDirectionText.getText().toString());

				ArrayList<String> footerLines = new ArrayList<String>();
				String appVersionName="";
				try {
					// If the package lookup fails, the version stays empty and the footer has only
					// its prefix.
					appVersionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), PackageManager.GET_PERMISSIONS).versionName;
				} catch (android.content.pm.PackageManager.NameNotFoundException e) {					
				}
				footerLines.add(getString(R.string.st_screenshot_plotted_with)+appVersionName);

				Bitmap bitmapFullScreen = stereonetView.renderWithLabels(titleLines, markedLines, footerLines);

				final File imageDirectoryPath = FileUtility.getImageDirectoryPath(this.directory,
						fileName, getActivity());
				imageDirectoryPath.mkdirs();
				
				final String filename = getString(R.string.st_screenshot_format,
						records.size(),
						this.defaultMode.getTrendAwareLabel(getActivity()).replace(' ', '_').replace('/', '_').toLowerCase(Locale.US),
						dipSeekBar.getProgress(), strikeSeekBar.getProgress());
				final File pngFile = FileUtility.findAvailableFile(imageDirectoryPath.getAbsolutePath(),	filename,
						getString(R.string.st_screenshot_extension));
				FileOutputStream fos = null;
				boolean saved = false;
				String msg = null;
				try {
					fos = new FileOutputStream(pngFile);
					bitmapFullScreen.compress(Bitmap.CompressFormat.PNG,
							100, fos);
					
					fos.flush();
					fos.close();
					saved = true;
				} catch (Exception ex) {
					Log.e("DipsStereonetFragment",
							"error saving screenshot", ex);
					msg = ex.getMessage();
					try{
						fos.close();
						}catch(Exception e){							
						}
				}

				if (saved) {
					msg = getString(R.string.st_screenshot_saved_format, pngFile
							.getName());		
					Toast.makeText(getActivity(),msg,
							Toast.LENGTH_LONG).show();
				} else{
					Toast.makeText(getActivity(),getString(R.string.st_screenshot_failed)+": "+msg,
							Toast.LENGTH_LONG).show();
				}
			}
			break;
		case R.id.st_mark_menu:
			// Adds the current freehand orientation to the view's marked planes, which
			// onSaveInstanceState stores as dips and dip directions.
			stereonetView.addCurrentMeasurement();
			break;		
		// Counts records per plane name, using a Bundle as a map; three records on plane A give
		// A→3. With no records, null is sent and the list is not limited to counted planes.
		// Selection is always turned off.
		case R.id.st_colourkey_menu: {			
			Intent nIntent = new Intent(getActivity(), DipsSymbolPlaneCheckableList.class);
			Bundle extras = new Bundle();
			for (BaseRecord r : (ArrayList<BaseRecord>) records) {
				extras.putInt(r.getPlaneName(),
						extras.getInt(r.getPlaneName(), 0) + 1);
			}
			nIntent.putExtra("com.zaltaza.dips.DipsSymbolPlaneCheckableList.planeCounts", (extras.size() > 0 ? extras : null));
			nIntent.putExtra("com.zaltaza.dips.DipsSymbolPlaneCheckableList.showPlanesWithCountsOnly",
					extras.size() > 0);
			nIntent.putExtra("com.zaltaza.dips.DipsSymbolPlaneCheckableList.selectionEnabled", false);
			startActivity(nIntent);
		}
		break;
		// Moves both bars to the rounded average, then applyMode(defaultMode) pushes the new
		// orientation to the view. On its own, setProgress is not from the user and would update
		// only the labels.
		case R.id.st_calculate_average_menu:
			double averages[] = computeAverage();						
			dipSeekBar.setProgress((int) (averages[0] + 0.5));
			strikeSeekBar.setProgress((int) (averages[1] + 0.5));
			applyMode(defaultMode);
			break;
		default:
			// Unhandled items go to the superclass; every handled item returns true.
			return super.onOptionsItemSelected(menuItem);
		}
		return true;
	}

	@Override
	public final void onPause(){
		super.onPause();
		// Licensed users only: each pause adds one to a counter in the DipsSettingsFile
		// preferences, and commit writes it synchronously.
		if (licensed){
			SharedPreferences settings = getActivity().getSharedPreferences("DipsSettingsFile", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor =settings.edit();
			editor.putInt("StereonetModeCountCounter", settings.getInt("StereonetModeCountCounter", 0)+1);
			editor.commit();	
		}
	}
	
	@Override
	public final void onResume(){
		super.onResume();
		// Re-applies the mode after creation or restore so the buttons, labels and view match the
		// bars.
		applyMode(currentMode);
	}
	
	@Override
	public final void onSaveInstanceState(Bundle state){
		super.onSaveInstanceState(state);
		state.putInt("com.zaltaza.dips.DipsStereonet.userDip", dipSeekBar.getProgress());
		state.putInt("com.zaltaza.dips.DipsStereonet.userDipDirection", strikeSeekBar.getProgress());
		
		// The inverse of modeFromIndex, with PLANE left at this 0. For example, TREND_POLE is
		// stored as 2 and restores as TREND_POLE.
		int currentFreePlotMode=0;
		
		switch (currentMode) {
		case POLE:
			currentFreePlotMode = 1;
			break;
		case PLANE_AND_POLE:
			currentFreePlotMode = 3;
			break;
		case TREND_POLE:
			currentFreePlotMode = 2;
		}
		state.putInt("com.zaltaza.dips.DipsStereonet.userFreePlotMode", currentFreePlotMode);
		if (stereonetView!=null) {
			state.putSerializable("markedFreeRadius",stereonetView.getDips());
			state.putSerializable("markedFreeRotation",  stereonetView.getDipDirections());	
		}
	};
	
	/**
	 * Returns the mode from the arguments, not whatever the buttons currently select.
	 */
	public final PlotMode getPlotMode() {
		return defaultMode;
	}
}
