/*
 * Fragment that shows a checkable list of the host activity's records and plots the checked ones
 * on a stereonet. The host must implement SelectableRecordSource; onAttach stores it as listener,
 * and it owns the records and their checked state. selectFilter handles every button and menu
 * action: it changes the selection, opens a plane picker whose result onActivityResult applies, or
 * builds a plot intent. Before plotting, it warns when normal and axial planes are mixed or do not
 * suit the chosen plot mode. After any change to the selection, the adapter must be notified and
 * updateSelectionText called.
 */
package com.zaltaza.dips.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltaza.dips.DipsPlotRecordList;
import com.zaltaza.dips.DipsStereonetNew;
import com.zaltaza.dips.DipsSymbolPlaneCheckableList;
import com.zaltaza.dips.R;
import com.zaltaza.dips.logging.BaseRecord;
import com.zaltaza.dips.logging.DipDirectionStrikeRecord;

import java.util.ArrayList;
import java.util.List;

public class DipsPlotRecordFragment extends Fragment {

  /*
   * A single click listener is used for all three plot buttons.
   */
  private View.OnClickListener buttonClickListener = new PlotClickListener(this);

  /*
   * Request code for choosing records by plane. On RESULT_OK the result holds
   * the list of selected plane names.
   */
  static final int planeSelectionRequestCode = 8;

  /*
   * Encapsulates the list of records and their selection status, as well as 
   * methods for enabling or clearing the selection. 
   */
  SelectableRecordSource listener;
  /**
   * Set in onCreateView; selection changes notify its adapter.
   */
  ListView listView;

  private TextView selectionText;

  /**
   * Shows a warning dialog. Cancel just closes it, while the positive button hands the prepared
   * intent to StartActivityListener so the plot can still go ahead.
   */
  private void showWarningDialog(String message, final Intent thenPlotRecords) {
    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
    alertDialog.setTitle(R.string.warning);
    alertDialog.setMessage(message);
    alertDialog.setNegativeButton(getString(R.string.cancel), null);
    alertDialog.setPositiveButton(R.string.prl_plot_anyway, new StartActivityListener(this, thenPlotRecords));
    alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
    alertDialog.show();
  }

  /**
   * @param plottables
   *            - the list of DipDirectionStrikeRecord objects to check
   * @return int[2]; element zero is the number of normal planes, and element one is the number of axial planes
   */
  private int[] countPlaneTypes(ArrayList<DipDirectionStrikeRecord> plottables) {
    int numberOfNormalRecords = 0;
    int numberOfAxialRecords = 0;
    for (int i = 0; i < plottables.size(); i++) {
      if (plottables.get(i).isAxialPlane(getActivity())) {
        numberOfAxialRecords++;
      } else {
        numberOfNormalRecords++;
      }
    }
    return new int[] { numberOfNormalRecords, numberOfAxialRecords };
  }

  /**
   * Handles each selection or plot action by its view or menu item id; ids not listed here do
   * nothing.
   */
  void selectFilter(int itemId) {
    switch (itemId) {
    case R.id.cr_button_all:
    case R.id.cr_button_none:
      // Checks every record for All and unchecks every record for None, using the same code for
      // both ids.
      listener.setSelectionMode(itemId == R.id.cr_button_all);
      ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
      updateSelectionText();
      break;
    case R.id.cr_button_by_plane:
      Intent planeSelectionIntent = new Intent(getActivity(), DipsSymbolPlaneCheckableList.class);
      Bundle planeCounts = new Bundle();
      // Counts records per plane name into a Bundle; e.g. three records on plane J1 give J1=3. The
      // picker receives these counts, and its result arrives in onActivityResult.
      for (BaseRecord r : (List<BaseRecord>) listener.getRecords()) {
        planeCounts.putInt(r.getPlaneName(), planeCounts.getInt(r.getPlaneName(), 0) + 1);
      }
      planeSelectionIntent.putExtra("com.zaltaza.dips.DipsSymbolPlaneCheckableList.selectionEnabled", true);
      planeSelectionIntent.putExtra("com.zaltaza.dips.DipsSymbolPlaneCheckableList.planeCounts", planeCounts);
      startActivityForResult(planeSelectionIntent, planeSelectionRequestCode);
      break;
    case R.id.menu_select_all:
      // Selects all when getRecordCount differs from the number of records and clears all
      // otherwise; these are the same two numbers the selection text shows as x of y.
      boolean selectAll = listener.getRecordCount() != listener.getRecords().size();
      listener.setSelectionMode(selectAll);
      ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
      updateSelectionText();
      break;
    case R.id.cr_button_plot_planes:
    case R.id.cr_button_plot_poles:
    case R.id.cr_button_plot_reverse_poles:
      Intent plotIntent = new Intent(getActivity(), DipsStereonetNew.class);
      // Passes the host activity's directory and filename extras on to the stereonet.
      plotIntent.putExtra("com.zaltaza.dips.directory",
              getActivity().getIntent().getStringExtra("com.zaltaza.dips.directory"));
      plotIntent.putExtra("com.zaltaza.dips.filename",
              getActivity().getIntent().getStringExtra("com.zaltaza.dips.filename"));

      List<BaseRecord> records = listener.getRecords();
      // Only checked records are plotted. Each one is cast to DipDirectionStrikeRecord, so the
      // source must hold only that type.
      ArrayList<DipDirectionStrikeRecord> plottables = new ArrayList<DipDirectionStrikeRecord>(records.size());
      for (int i = 0; i < records.size(); i++) {
        if (listener.isRecordChecked(records.get(i))) {
          plottables.add((DipDirectionStrikeRecord) records.get(i));
        }
      }
      plotIntent.putExtra("com.zaltaza.dips.DipsStereonet.records", plottables);

      // 0 plots planes, 1 poles and 2 reverse poles; this case admits only those three ids, so the
      // -1 fallback cannot arise here.
      int plotMode;
      if (itemId == R.id.cr_button_plot_planes) {
        plotMode = 0;
      } else if (itemId == R.id.cr_button_plot_poles) {
        plotMode = 1;
      } else if (itemId == R.id.cr_button_plot_reverse_poles) {
        plotMode = 2;
      } else {
        plotMode = -1;
      }
      plotIntent.putExtra("com.zaltaza.dips.DipsStereonet.plotmode", plotMode);

      // Warnings are checked in this order: normal and axial planes mixed, axial planes not
      // plotted as reverse poles, normal planes plotted as reverse poles. E.g. 2 normal and 1
      // axial always warn, whatever the button. With nothing checked, both counts are 0 and the
      // plot starts directly.
      int[] planeTypeCounts = countPlaneTypes(plottables);
      if (planeTypeCounts[0] > 0 && planeTypeCounts[1] > 0) {
        showWarningDialog(
                String.format(getString(R.string.prl_normal_and_axial_warning), planeTypeCounts[0], planeTypeCounts[1]),
                plotIntent);
      } else if (planeTypeCounts[1] > 0 && itemId != R.id.cr_button_plot_reverse_poles) {
        showWarningDialog(getString(R.string.prl_plot_axial_should_be_reversepole_warning), plotIntent);
      } else if (planeTypeCounts[0] > 0 && itemId == R.id.cr_button_plot_reverse_poles) {
        showWarningDialog(getString(R.string.prl_plot_normal_should_not_be_reversepole_warning), plotIntent);
      } else {
        startActivity(plotIntent);
      }
      break;
    }
  }

  /**
   * Needs selectionText from onCreateView, so it must not run before the view exists; the text is
   * updated even while hidden.
   */
  final void updateSelectionText() {
    selectionText.setText(getString(R.string.select_x_of_y_support, listener.getRecordCount(), listener.getRecords()
            .size()));
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
    case planeSelectionRequestCode:
      if (resultCode == Activity.RESULT_OK) {
        List<String> plottablePlanes = data
                .getStringArrayListExtra("com.zaltaza.dips.DipsSymbolPlaneCheckableList.selectedPlanes");
        // Clears all checks first, so afterwards only records on the chosen planes are checked.
        listener.setSelectionMode(false);
        for (String planeName : plottablePlanes) {
          for (BaseRecord r : (List<BaseRecord>) listener.getRecords()) {
            if (r.getPlaneName().equals(planeName)) {
              listener.setRecordChecked(r, true);
            }
          }
        }
        updateSelectionText();
        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
      }
      break;
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Throws ClassCastException if the host activity does not implement SelectableRecordSource.
    listener = (SelectableRecordSource) activity;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.checkable_list_fragment, menu);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    View layout = inflater.inflate(R.layout.checkable_record_full_layout, container, false);
    listView = (ListView) layout.findViewById(android.R.id.list);
    selectionText = (TextView) layout.findViewById(R.id.cr_text_select);

    //Hide the selection buttons
    layout.findViewById(R.id.cr_select_buttons_container).setVisibility(View.GONE);
    selectionText.setVisibility(View.GONE);

    // The plot buttons are wired only when the host is DipsPlotRecordList; any other host has its
    // plot controls hidden.
    if (getActivity() instanceof DipsPlotRecordList) {
      Button plotPlanesButton = (Button) layout.findViewById(R.id.cr_button_plot_planes);
      Button plotPolesButton = (Button) layout.findViewById(R.id.cr_button_plot_poles);
      Button plotReversePolesButton = (Button) layout.findViewById(R.id.cr_button_plot_reverse_poles);

      plotPlanesButton.setOnClickListener(buttonClickListener);
      plotPolesButton.setOnClickListener(buttonClickListener);
      plotReversePolesButton.setOnClickListener(buttonClickListener);
    } else {
      layout.findViewById(R.id.cr_plot_buttons_container).setVisibility(View.GONE);
      layout.findViewById(R.id.cr_text_plot_as).setVisibility(View.GONE);
    }

    // The item click listener and the adapter both receive this fragment, which gives them a path
    // to listener and the views.
    listView.setOnItemClickListener(new PlotRecordItemClickListener(this));
    listView.setAdapter(new PlotRecordAdapter(this));
    return layout;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Only the by-plane and select-all menu items are handled here; other items return false so
    // the host can handle them.
    boolean processed = false;
    switch (item.getItemId()) {
    case R.id.cr_button_by_plane:
    case R.id.menu_select_all:
      selectFilter(item.getItemId());
      processed = true;
    }
    return processed;
  }

  @Override
  public void onResume() {
    // Refreshes the count text and the list on resume, e.g. on returning from the plot or picker
    // activity.
    super.onResume();
    updateSelectionText();
    ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
  }

}
