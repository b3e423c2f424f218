/*
 * Shows the host activity's located records as markers on a Google map, merges nearby markers into
 * numbered cluster markers according to the current zoom, and manages tile overlay layers on top
 * of the map. onResume fetches the map, registers this fragment as info window adapter, click and
 * camera listener, then loadRecords filters the host's records and buildMarkers creates one marker
 * and one ClusterPoint per record. records, markerRecords and clusterPoints share one index order:
 * record i, the i-th inserted marker and ClusterPoint id i all describe the same record, and
 * rebuildClusters depends on that. Each zoom change re-runs clustering, and info window contents
 * and clicks look up either a single record or a cluster's member list.
 */
package com.zaltaza.dips.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.zaltaza.dips.BitmapHelper;
import com.zaltaza.dips.BuildFlags;
import com.zaltaza.dips.ClusterPoint;
import com.zaltaza.dips.FileUtility;
import com.zaltaza.dips.GpsPoint;
import com.zaltaza.dips.PointClusterer;
import com.zaltaza.dips.R;
import com.zaltaza.dips.export.StringUtils;
import com.zaltaza.dips.logging.BaseRecord;
import com.zaltaza.dips.logging.LoggingMode;
import com.zaltaza.dips.logging.PhotoRecord;
import com.zaltaza.dips.logging.RecordIcons;
import com.zaltaza.dips.map.TileProviderRegistry;
import com.zaltaza.dips.map.TileProviderWrapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Acts as its own info window adapter, camera listener and info window click listener, and
 * implements PlotRecordHost so the host can show records, switch map types and add layers.
 */
public class GMapFragment extends SupportMapFragment implements
        GoogleMap.InfoWindowAdapter, GoogleMap.OnCameraChangeListener, GoogleMap.OnInfoWindowClickListener, PlotRecordHost {
    public static final int DEFAULT_INT = BuildFlags.discBlankId;
    GoogleMap map;
    /**
     * Only records that have a location, in host order; an index into this list is also a marker
     * id and ClusterPoint id.
     */
    List records;
    private File file;
    /**
     * Starts at -1, which no real zoom equals, so the first camera change always triggers
     * clustering.
     */
    private float lastZoom = -1;
    /**
     * Intrinsic pixel width of the strikedip drawable, set in onCreate and used as the on-screen
     * clustering distance.
     */
    int strikeWidth = -1;
    /**
     * Raised by the expand-proximity menu item; the clustering distance factor is divided by it.
     */
    private int proximityFactor = 1;

    /**
     * True only for a fresh fragment until the first non-empty load positions the camera.
     */
    private boolean initialLoad = true;
    private boolean dirty = false;
    private boolean ready = false;
    private Handler handler = new Handler();

    // Marker of the last selected record
    private Marker selectedMarker;
    // marker->record map
    private LinkedHashMap markerRecords = new LinkedHashMap();
    // marker->records (clustered) map
    private Map<Marker, ArrayList<BaseRecord>> clusterRecords = new HashMap<Marker, ArrayList<BaseRecord>>();
    // clusterers
    private List<ClusterPoint> clusterPoints = new ArrayList<ClusterPoint>();


    /**
     * Layers on the map
     */
    private Map<TileProviderWrapper,TileOverlay> layers = new ArrayMap<TileProviderWrapper,TileOverlay>();

    /**
     * Bounds enclosing all located records of the fragment
     */
    static LatLngBounds getRecordBounds(GMapFragment fragment) {
        // LatLngBounds.Builder.build throws IllegalStateException when nothing was included, so
        // records must hold at least one entry; every entry must have a location.
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (Object recordObj : fragment.records) {
            BaseRecord record = (BaseRecord) recordObj;
            builder.include(new LatLng(record.getLocation().getLatitude(), record.getLocation().getLongitude()));
        }
        return builder.build();
    }

    /**
     * Build clusters between the specified proximity factor along with a basic distance factor
     *
     * @param zoom
     * @param distanceFactor
     */

    private void clusterByZoom(float zoom, float distanceFactor) {
        // Measures how many degrees of longitude strikeWidth pixels cover along the top screen
        // edge, so the clustering distance follows the zoom level.
        Projection projection = map.getProjection();
        double lngLeft = projection.fromScreenLocation(new Point(0, 0)).longitude;
        double lngRight = projection.fromScreenLocation(new Point(strikeWidth, 0)).longitude;

        // Interpolate the strikewidth degrees to micro degrees
        int distance = (int) (Math.abs(lngRight - lngLeft) * distanceFactor * 1e6);
        rebuildClusters(distance);
    }

    /**
     * Replaces all cluster markers for a given micro-degree distance; record markers are not
     * recreated, only shown or hidden.
     */
    private void rebuildClusters(int distance) {
        // Remove all the old cluster markers
        for (Marker clusterMarker : clusterRecords.keySet()) {
            clusterMarker.remove();
        }
        clusterRecords.clear();

        // One helper draws every cluster icon for this pass.
        BitmapHelper helper = new BitmapHelper(getActivity().getApplicationContext());

        // markerRecords is a LinkedHashMap filled in record order by buildMarkers, so markers[i]
        // is the marker of records.get(i) and of ClusterPoint id i.
        Marker[] markers = new Marker[markerRecords.size()];
        markers = (Marker[]) markerRecords.keySet().toArray(markers);

        // Resets visibility so markers that belonged to a previous cluster reappear if they are
        // now alone.
        for (Marker markerPoint : markers) {
            markerPoint.setVisible(true);
        }

        // The cluster centres
        int centreID = 0;
        // Each group lists ClusterPoint ids with its centre first; centreID counts the groups in
        // the order they are returned.
        for (ArrayList<Integer> clusterCentreIds : PointClusterer.cluster(clusterPoints, distance)) {

            // The first element will be the cluster to mark
            int clusterId = clusterCentreIds.get(0);

            // The marker that is at the cluster centre position
            Marker centreMarkerPoint = markers[clusterId];

            // Skip clusterising if there is only one point in this cluster and it is also the centre point
            boolean skipCluster = clusterCentreIds.size() == 1 && clusterCentreIds.get(0) == centreID;
            // Do the clustering
            if (!skipCluster && clusterCentreIds.size() > 1) {
                // Enabled if the Marker.info windows are open
                centreMarkerPoint.setVisible(centreMarkerPoint.isInfoWindowShown());

                // Draw the marker
                Bitmap markerImage = helper.createMarkerBitmap("" + clusterCentreIds.size());
                // Only groups with more than one member reach here; the centre id is also a
                // member, so its record is included. Member markers stay visible only while their
                // info window is open, so an open popup does not vanish.
                ArrayList<BaseRecord> clusterRecordList = new ArrayList<BaseRecord>(clusterCentreIds.size());
                for (int memberId : clusterCentreIds) {
                    clusterRecordList.add((BaseRecord) this.records.get(memberId));
                    // Hide all the markers in the cluster, we just show the cluster marker
                    Marker memberMarker = markers[memberId];
                    // Enabled if the Marker.info windows are open
                    memberMarker.setVisible(memberMarker.isInfoWindowShown());
                }
                // Add a marker to the cluster
                MarkerOptions markerOptions = new MarkerOptions();
                // Example: a group of 3 ids gets a centred marker at the centre record's position,
                // titled "3 records here" and drawn with the label "3".
                markerOptions.position(centreMarkerPoint.getPosition())
                    .title(clusterCentreIds.size() + " records here")
                    .icon(BitmapDescriptorFactory.fromBitmap(markerImage))
                    .anchor(0.5f, 0.5f)
                    .draggable(false);
                Marker clusterMarker = map.addMarker(markerOptions);
                // Lets getInfoContents and onInfoWindowClick map the cluster marker back to its
                // member records.
                clusterRecords.put(clusterMarker, clusterRecordList);
            }
            // Advances once per group, whether or not a cluster marker was drawn.
            centreID++;
        }
    }

    /**
     * Reloads from the host activity, which must implement RecordListHost; a null list leaves the
     * current markers and clusters untouched.
     */
    private void loadRecords() {
        List recordList = ((RecordListHost) getActivity()).getRecords();
        if (recordList != null) {
            records = new ArrayList<BaseRecord>(recordList.size());
            for (Object recordObj : recordList) {
                BaseRecord record = (BaseRecord) recordObj;
                if (record.hasLocation()) {
                    records.add(record);
                }
            }
            // With no located records this removes the old markers and clusters.
            buildMarkers();
            // Empty result: markers are already cleared, so only a toast is shown.
            if (records.size() == 0) {
                Toast.makeText(getActivity(), getString(R.string.dm_no_records_loaded_toast), Toast.LENGTH_LONG).show();
            } else {
                // First load: reports the count, jumps to the first record at zoom 5, then posts a
                // MapBoundsFitter for this fragment to run later on the UI thread.
                if (initialLoad) {
                    String loadedString = getString(R.string.dm_records_loaded_toast, records.size());
                    Toast.makeText(getActivity().getApplicationContext(), loadedString, Toast.LENGTH_LONG).show();
                    BaseRecord lastRecord = (BaseRecord) records.get(records.size() - 1);
                    BaseRecord firstRecord = (BaseRecord) records.get(0);
                    LatLng northwest = new LatLng(lastRecord.getLocation().getLatitude(),
                            lastRecord.getLocation().getLongitude());
                    LatLng southeast = new LatLng(firstRecord.getLocation().getLatitude(),
                            firstRecord.getLocation().getLongitude());
                    map.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(southeast, 5.0f)));

                    getView().post(new MapBoundsFitter(this));
                    this.initialLoad = false;
                } else {
                    // Later loads keep the camera and only redo clustering on the new markers at
                    // the default distance factor.
                    clusterByZoom(this.lastZoom, 0.5f);
                }
            }
        }
    }

    /**
     * Must run before clustering: it removes every old record and cluster marker and rebuilds
     * markerRecords and clusterPoints in the same index order as records.
     */
    private void buildMarkers() {
        for (Marker marker : (Set<Marker>) markerRecords.keySet()) {
            marker.remove();
        }
        markerRecords.clear();

        // Clear the cluster markers
        for (Marker marker : clusterRecords.keySet()) {
            marker.remove();
        }
        clusterRecords.clear();
        clusterPoints.clear();

        MarkerOptions markerOptions;
        Marker marker = null;
        // Highlight colour passed to RecordIcons for each record's symbol.
        int color = getResources().getColor(R.color.list_highlight_dark);

        int markerId = 0;
        for (Object o : records) {
            BaseRecord record = (BaseRecord) o;
            BitmapDrawable symbol = RecordIcons.getRecordIcon(record, color, getActivity());
            // Title is the record id and snippet the record title; flat markers with a centre
            // anchor sit on the map surface at the exact position.
            markerOptions = new MarkerOptions()
                    .position(new LatLng(record.getLocation().getLatitude(), record.getLocation().getLongitude()))
                    .title(record.getRecordId())
                    .snippet(record.getTitle(getActivity()))
                    .icon(BitmapDescriptorFactory.fromBitmap(symbol.getBitmap()))
                    .anchor(0.5f, 0.5f)
                    .flat(true)
                    .draggable(false);
            marker = map.addMarker(markerOptions);
            markerRecords.put(marker, record);

            // Coordinates become integer micro-degrees, e.g. latitude 49.2827 becomes 49282700;
            // the range of +-180e6 fits in an int.
            ClusterPoint point = new ClusterPoint(
                    (int) (record.getLocation().getLatitude() * 1e6),
                    (int) (record.getLocation().getLongitude() * 1e6),
                    markerId);
            clusterPoints.add(point);
            markerId++;
        }
    }

    /**
     * Keeps at most one layer: every overlay whose id differs from the given layer's (all of them
     * when layer is null) is removed and its wrapper closed. If a layer with the same id is
     * already shown, nothing else happens.
     */
    @Override
    public final void addMapLayer(TileProviderWrapper layer) {
        // Remove existing layers first
        // contains layer boolean
        boolean containsLayer = false;
        Iterator<Entry<TileProviderWrapper, TileOverlay>> entrySetIt = layers.entrySet().iterator();
        while (entrySetIt.hasNext()) {
            Entry<TileProviderWrapper, TileOverlay> entry = entrySetIt.next();
            if (layer == null || !layer.getId().equals(entry.getKey().getId())) {
                entry.getValue().remove();
                entry.getKey().close();
                entrySetIt.remove();
            } else {
                containsLayer = true;
            }
        }

        // With no matching layer present, all others were just removed, so layers.size() is 0 here
        // and the new overlay gets zIndex 1.
        if (!containsLayer && getMap() != null && layer != null) {
            try {
                layer.open();
                TileOverlay tileOverlay = getMap().addTileOverlay(
                        new TileOverlayOptions().tileProvider(layer.createTileProvider()).zIndex(layers.size() + 1));
                layers.put(layer, tileOverlay);
            } catch (IOException e) {
                // On an IOException from open the layer is not stored, and the message is shown as
                // a toast.
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Centres on the record at zoom 20 and opens its marker's info window; returns false when the
     * record has no location or no marker holds that exact instance.
     */
    @Override
    public final boolean showRecord(BaseRecord matchingRecord) {
        boolean isSelect = false;
        if (matchingRecord.hasLocation()) {
            LatLng markerPos = new LatLng(matchingRecord.getLocation().getLatitude(), matchingRecord.getLocation().getLongitude());
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(markerPos, 20f));
            if (matchingRecord != null) {
                // Linear search by identity, not equals, so the record must be the same instance
                // loaded by loadRecords.
                for (Object object : markerRecords.entrySet()) {
                    Map.Entry entry = (Map.Entry) object;
                    if (entry.getValue() == matchingRecord) {
                        // Show the info window for the marker
                        selectedMarker = (Marker) entry.getKey();
                        // Made visible first because a clustered marker may be hidden.
                        selectedMarker.setVisible(true);
                        selectedMarker.showInfoWindow();
                        isSelect = true;
                        break;
                    }
                }
            }
        }
        return isSelect;
    }

    /**
     * Does nothing when the map is unavailable; the index is translated by mapViewToGoogleMapType.
     */
    @Override
    public final void showPage(int mapView) {
        if( getMap()!= null ) {
            getMap().setMapType(this.mapViewToGoogleMapType(mapView));
        }
    }

    /**
     * Maps indices 0-4 to normal, satellite, hybrid, terrain and none; any other index returns -1.
     */
    private int mapViewToGoogleMapType(int mapView) {
        switch (mapView) {
            case 0:
                return GoogleMap.MAP_TYPE_NORMAL;
            case 1:
                return GoogleMap.MAP_TYPE_SATELLITE;
            case 2:
                return GoogleMap.MAP_TYPE_HYBRID;
            case 3:
                return GoogleMap.MAP_TYPE_TERRAIN;
            case 4:
                return GoogleMap.MAP_TYPE_NONE;
            default:
                return -1;
        }
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Resolves either a single record, a cluster marker's member list, or the list of the
        // cluster that contains a hidden record marker.
        BaseRecord clickedRecord = (BaseRecord) markerRecords.get(marker);
        ArrayList<BaseRecord> clusteredRecords =  clusterRecords.get(marker);
        // A hidden record marker with an open window belongs to a cluster; the clusters are
        // scanned by identity and the last one containing the record wins.
        if( clusteredRecords == null && clickedRecord != null && !marker.isVisible()) {
            for (Iterator it = clusterRecords.entrySet().iterator(); it.hasNext(); ) {
                Entry<Marker,ArrayList<BaseRecord>> entry = (Entry<Marker, ArrayList<BaseRecord>>) it.next();
                for( BaseRecord r : entry.getValue()) {
                    if( r == clickedRecord) {
                        clusteredRecords = entry.getValue();
                    }
                }
            }
        }

        View popup = null;
        if( clusteredRecords != null) {
            // Cluster popup: image hidden, heading shows the member count, body lists the record
            // ids.
            popup = View.inflate(getActivity(), R.layout.map_point, null);
            TextView titleText = (TextView) popup.findViewById(R.id.map_heading);
            TextView bodyText = (TextView) popup.findViewById(R.id.map_body_text);
            popup.findViewById(R.id.map_point_image).setVisibility(View.GONE);
            titleText.setText((clusteredRecords.size() + " records here"));
            String bodyHtml = "";
            for( BaseRecord clusteredRecord : clusteredRecords) {
                // Plain text with newlines, not HTML, so each id appears on its own line.
                bodyHtml += clusteredRecord.getRecordId() + "\n";
            }
            bodyText.setText( bodyHtml);
        } else if( ((RecordListHost)getActivity()).isMultiSelect()) {
            // No info contents in multi-select mode
        } else if( clickedRecord != null ){
            // Single-record popup; when in multi-select mode the earlier branch returns null
            // instead.
            popup = View.inflate(getActivity(), R.layout.map_point, null);
            TextView titleText = (TextView) popup.findViewById(R.id.map_heading);
            TextView bodyText = (TextView) popup.findViewById(R.id.map_body_text);
            ImageView iconImageView = (ImageView) popup.findViewById(R.id.map_point_image);
            // Photo records show a thumbnail of their symbol file, resolved against this
            // fragment's file and scaled with a 200 size argument; other records hide the image.
            if( clickedRecord.getMode() == LoggingMode.PHOTO) {
                File symbolFile = FileUtility.resolveSymbolFile((PhotoRecord) clickedRecord, file, getActivity());
                BitmapHelper helper = new BitmapHelper(getActivity());
                Bitmap plotIcon  = helper.loadScaledBitmap(symbolFile, 200f);
                iconImageView.setImageBitmap(plotIcon);
                iconImageView.setOnClickListener(new OpenImageListener(this, symbolFile));
            } else {
                iconImageView.setVisibility(View.GONE);
            }
            titleText.setText(clickedRecord.getRecordId());
            // Bold record title, a line break, then the record's HTML description.
            bodyText.setText(
                    Html.fromHtml("<b>" + clickedRecord.getTitle(getActivity()) + "</b>" +
                            "<br />" +
                            clickedRecord.getHtmlDescription(getActivity(),null)
            ));
        }
        return popup;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null keeps the map's own window frame, with getInfoContents supplying its
        // contents.
        return null;
    }

    @Override
    public final void refreshView() {
        // Reloads the host's records, rebuilding markers and clusters.
        loadRecords();
    }

    @Override
    public final void clearSelection() {
        // Snapshot needed because addMapLayer(null) empties layers and closes every wrapper.
        Map<TileProviderWrapper, TileOverlay> existingLayers = new HashMap<TileProviderWrapper,TileOverlay>(layers);
        // Remove all layers (add a null provider)
        addMapLayer(null);

        // Put each layer back on the map (it will re-create the open connection)
        for (Iterator<Entry<TileProviderWrapper, TileOverlay>> pairIt = existingLayers.entrySet()
                .iterator(); pairIt.hasNext(); ) {
            Entry<TileProviderWrapper, TileOverlay> entry = pairIt.next();
            TileProviderWrapper existingLayer = entry.getKey();
            // Each layer is reloaded from the registry by id, since the old wrapper was closed;
            // ids no longer found are dropped.
            existingLayer = TileProviderRegistry.loadProviderById(getActivity(), existingLayer.getId());
            if (existingLayer != null) {
                addMapLayer(existingLayer);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    /**
     * Fires when the camera moves
     * @see GoogleMap.OnCameraChangeListener#onCameraChange(com.google.android.gms.maps.model.CameraPosition)
     */
    public void onCameraChange(CameraPosition position) {
        // Every time the zoom changes rescan the clusters
        if (position.zoom != lastZoom) {
            // Only zoom changes re-cluster, always at factor 0.5, so a proximityFactor set from
            // the menu applies only until the next zoom change.
            lastZoom = position.zoom;
            clusterByZoom(lastZoom, 0.5f);
            // The scale bar text shows the ground distance in metres, as computed by
            // Location.distanceBetween, between the container's bottom-left and bottom-right
            // corners.
            ViewGroup container = ((RecordListHost)getActivity()).getContainer();
            if( container != null) {
                Point beginPx = new Point(container.getLeft(),container.getBottom());
                Point endPx = new Point(container.getRight(), container.getBottom());
                Projection projection = map.getProjection();
                LatLng beginLatLng = projection.fromScreenLocation(beginPx);
                LatLng endLatLng = projection.fromScreenLocation(endPx);
                float[] results = new float[1];
                Location.distanceBetween(beginLatLng.latitude, beginLatLng.longitude, endLatLng.latitude, endLatLng.longitude, results);
                // Show the distance
                TextView scaleText = (TextView) container.findViewById(R.id.map_scalebar_text);
                String scaleHtml = StringUtils.formatDistance(results[0]);
                scaleText.setText(scaleHtml);
            }
        }
        // Any camera movement, including the animation from showRecord, drops the selected marker
        // reference.
        if( selectedMarker != null )  {
            selectedMarker = null;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // A restored fragment skips the first-load camera fit.
        this.initialLoad = savedInstanceState == null;
        this.strikeWidth = this.getResources().getDrawable(R.drawable.strikedip).getIntrinsicWidth();
        Bundle args = getArguments();
        // Without arguments the file cannot be located, so the activity is finished.
        if (args == null) {
            Log.e("GMapFragment", "No bundle for onCreate");
            String errorStr = getString(R.string.file_error_read_dir);
            Toast.makeText(getActivity(), errorStr, Toast.LENGTH_LONG).show();
            getActivity().finish();
            return;
        }

        String currentDirectory = args.getString("com.zaltaza.dips.directory");
        String filename = args.getString("com.zaltaza.dips.filename");

        // Missing directory or filename strings concatenate as "null" in the path; the file is
        // used to resolve photo symbol files.
        file = new File(currentDirectory + "/" + filename);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.map_options, menu);
        MenuItem item = menu.findItem(R.id.dm_record_list_menu);
        // The record list item is hidden in multi-select mode.
        item.setVisible(!((RecordListHost) getActivity()).isMultiSelect());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Make sure any layers associated with the map get closed
        for (Iterator<Entry<TileProviderWrapper, TileOverlay>> it = layers.entrySet().iterator(); it.hasNext(); ) {
            Entry<TileProviderWrapper, TileOverlay> entry = it.next();
            entry.getKey().close();
            it.remove();
        }

        markerRecords.clear();
        clusterRecords.clear();
        // The map is fetched again in onResume.
        map = null;
    }

    /**
     * Outside multi-select mode, clicking a cluster window, or the window of a hidden marker
     * inside a cluster, selects all of that cluster's records in the host; an unclustered record's
     * window click does nothing here.
     */
    @Override
    public void onInfoWindowClick(Marker clickedMarker) {
        if (!((RecordListHost) getActivity()).isMultiSelect()) {
            BaseRecord clickedRecord = (BaseRecord) markerRecords.get(clickedMarker);
            // The record may not represent the selected record, need to check the cluster map too
            ArrayList<BaseRecord> clusteredRecords = clusterRecords.get(clickedMarker);
            if (clusteredRecords == null && clickedRecord != null && !clickedMarker.isVisible()) {
                for (Iterator it = clusterRecords.entrySet().iterator(); it.hasNext(); ) {
                    Entry<Marker, ArrayList<BaseRecord>> entry = (Entry<Marker, ArrayList<BaseRecord>>) it.next();
                    for (BaseRecord r : entry.getValue()) {
                        if (r == clickedRecord) {
                            clusteredRecords = entry.getValue();
                        }
                    }
                }
            }
            if (clusteredRecords != null) {
                ((RecordListHost) getActivity()).setSelectedRecords(clusteredRecords, true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;

        switch (item.getItemId()) {

            // Each press divides the distance factor further, e.g. factor 2 gives 0.5 / 2 = 0.25,
            // halving the distance so fewer points merge. At zoom 19 or more, clustering is redone
            // with distance -1.
            case R.id.dm_expand_proximity_menu: {
                this.proximityFactor += 1;
                // If the zoom level has been exceeded then expand back out to the record level
                if (map.getCameraPosition().zoom >= 19f) {
                    rebuildClusters(-1);
                } else {
                    clusterByZoom(map.getCameraPosition().zoom, 0.5f / proximityFactor);
                }
                break;
            }

            // Builds an HTML summary of the camera, the screen width in ground distance and each
            // layer's name, type and metadata.
            case R.id.dm_viewinfo_menu: {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                Context layerInfoContext = builder.getContext();
                TextView textInfo = new TextView(layerInfoContext);
                CameraPosition cameraPos = map.getCameraPosition();

                String infoText = "";
                infoText += "<b><u>Camera Position</u></b><br />";

                // Centre coordinates are formatted in the records' current display mode.
                String[] centre = new GpsPoint(cameraPos.target.latitude,
                        cameraPos.target.longitude, 0, "?")
                        .getCoordinates(BaseRecord.getDisplayMode());

                infoText += String.format("<b>Centre:</b> %s, %s<br />", centre[0], centre[1]);
                infoText += String.format("<b>Bearing:</b> %.2f\u00b0<br />", cameraPos.bearing);
                infoText += String.format("<b>Tilt:</b> %.1f\u00b0<br />", cameraPos.tilt);
                infoText += String.format("<b>Zoom level:</b> %.1f<br />", cameraPos.zoom);
                VisibleRegion region = map.getProjection().getVisibleRegion();
                float[] size = new float[1];
                // Ground distance along the bottom edge of the visible region, from nearLeft to
                // nearRight.
                Location.distanceBetween(region.nearLeft.latitude, region.nearLeft.longitude,
                        region.nearRight.latitude, region.nearRight.longitude, size);

                infoText += String.format("<b>Distance across bottom of screen:</b> %s<br />", StringUtils.formatDistance(size[0]));

                if (layers.size() > 0) {
                    infoText += "<b><u>Layer</u></b><br />";
                    try {
                        for (TileProviderWrapper layer : layers.keySet()) {
                            infoText += String.format("<b>%s:</b> %s<br />", "Layer Name", layer.getName());
                            infoText += String.format("<b>%s:</b> %s<br />", "Layer Type", TileProviderRegistry.getProviderTitle(layerInfoContext, layer.getClass()));
                            Map<String, String> metadata = layer.getMetadata();
                            if (metadata != null) {
                                for (Map.Entry<String, String> entry : metadata.entrySet()) {
                                    infoText += String.format("<b>%s:</b> %s<br />", entry.getKey(), entry.getValue());
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // Any failure while reading layer details replaces the whole text, camera
                        // data included, with the exception message.
                        infoText = ex.getMessage();
                    }
                }
                textInfo.setText(Html.fromHtml(infoText));
                int dimensionVal = getResources().getDimensionPixelSize(R.dimen.small_padding);
                textInfo.setPadding(dimensionVal, dimensionVal, dimensionVal, dimensionVal);
                builder.setView(textInfo).setTitle(R.string.dm_view_info).setPositiveButton(R.string.ok, null).show();
                break;
            }

            default:
                // Unhandled items go to the superclass and its result is returned.
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map field is refreshed on every resume, matching onDestroyView, which clears it.
        map = getMap();
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int availabilityCode = availability.isGooglePlayServicesAvailable(getActivity());
        // If Play services are missing or the map is unavailable, an error dialog is shown with
        // MapCancelListener as cancel handler and nothing is loaded.
        if (availabilityCode != ConnectionResult.SUCCESS || map == null) {
            Dialog googleAPIDialog = availability.getErrorDialog(getActivity(), availabilityCode, -1, new MapCancelListener(this));
            googleAPIDialog.show();
        } else {
            // Load up the map bits
            map.setOnInfoWindowClickListener(this);
            map.setInfoWindowAdapter(this);
            map.setOnCameraChangeListener(this);
            // Enabling the my-location layer can throw SecurityException without location
            // permission; the map then works without it.
            try {
                map.setMyLocationEnabled(true);
            } catch( SecurityException ex) {
                // Fail silently on security exception, the user may have disabled location
            }
            // Listeners are registered before loading, so the camera moves made by loadRecords
            // reach onCameraChange.
            loadRecords();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (map != null) {
            // Stores the raw GoogleMap type, which onViewCreated reads back under the same key.
            outState.putInt("GMapFragment.MapMode", map.getMapType());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getMap() != null) {
            int mapType;
            if (savedInstanceState != null) {
                // Saved state wins over arguments; both fall back to the normal map type.
                mapType = savedInstanceState.getInt("GMapFragment.MapMode", GoogleMap.MAP_TYPE_NORMAL);
            } else {
                mapType = this.getArguments() == null ? GoogleMap.MAP_TYPE_NORMAL : this.getArguments().getInt("GMapFragment.MapMode", GoogleMap.MAP_TYPE_NORMAL);
            }
            getMap().setMapType(mapType);
        }
    }
}
