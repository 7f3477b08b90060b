// Stand-in for Google Maps' SupportMapFragment: a fragment whose view lists what its GoogleMap holds
// (map type, camera, markers with their info windows, routes). Tapping a marker's row shows its info
// window; tapping the info window calls the map's OnInfoWindowClickListener.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LinearLayout content;
    private boolean refreshPosted;

    /**
     * Returns the same map at all times, even before onCreateView. Google Maps' getMap returns
     * null until the fragment's view is ready.
     */
    public GoogleMap getMap() {
        return map;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        map.context = context.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(inflater.getContext());
        content = new LinearLayout(inflater.getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(content);
        map.onChange = this::postRefresh;
        refresh();
        return scrollView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        content = null;
    }

    /** Many changes in a row (a redraw of all markers) make one refresh on the main thread. */
    private void postRefresh() {
        if (!refreshPosted) {
            refreshPosted = true;
            handler.post(this::refresh);
        }
    }

    private void refresh() {
        refreshPosted = false;
        if (content == null)
            return;
        Context context = content.getContext();
        content.removeAllViews();
        content.addView(row(context, "Map: " + (map.getMapType() == GoogleMap.MAP_TYPE_HYBRID ? "hybrid" : "normal")
                + ", camera " + map.getCameraTarget() + " zoom " + map.cameraZoom));
        for (final Marker marker : map.getMarkers()) {
            String title = marker.getTitle() == null || marker.getTitle().isEmpty() ? "Marker" : marker.getTitle();
            View markerRow = row(context, title + " (" + marker.getPosition() + ")");
            markerRow.setOnClickListener(v -> marker.showInfoWindow());
            content.addView(markerRow);
            // Several markers can show their windows at once here, because showInfoWindow hides no
            // other marker's window. Google Maps shows only one info window at a time.
            if (marker.isInfoWindowShown())
                content.addView(infoWindow(context, marker));
        }
        for (Polyline polyline : map.getPolylines())
            content.addView(row(context, "Route of " + polyline.getPoints().size() + " points"));
    }

    private View infoWindow(Context context, final Marker marker) {
        View window = null;
        if (map.infoWindowAdapter != null) {
            window = map.infoWindowAdapter.getInfoWindow(marker);
            if (window == null)
                window = map.infoWindowAdapter.getInfoContents(marker);
        }
        if (window == null)
            window = row(context, marker.getSnippet() == null ? marker.getTitle()
                    : marker.getTitle() + "\n" + marker.getSnippet());
        window.setOnClickListener(v -> {
            if (map.onInfoWindowClickListener != null)
                map.onInfoWindowClickListener.onInfoWindowClick(marker);
        });
        return window;
    }

    private static TextView row(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setPadding(16, 16, 16, 16);
        return textView;
    }
}
