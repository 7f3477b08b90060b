/*
 * Sets up a location list screen and, on view creation, pushes the map fragment in TYPE_ZIPCAR
 * mode with latitude and longitude lists built from integer array resources. It also prepares a
 * header view whose icon is set and whose text is shown only when availability is non-null. The
 * list gets its adapter and click listener only when the coordinate lists are non-empty; otherwise
 * the inherited progress dialog is shown. Any snackbar is dismissed when the view is destroyed.
 */
package edu.sellania.its.gateway.zipcar;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatDrawableManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.nispok.snackbar.Snackbar;

import edu.sellania.its.gateway.BaseFragment;
import edu.sellania.its.gateway.R;
import edu.sellania.its.gateway.escortvan.Location;
import edu.sellania.its.gateway.map.SellaNiaMapFragment;

import java.util.ArrayList;

public class ZipcarLocationFragment extends BaseFragment {
    private BaseAdapter adapter;
    private ListView locationList;
    private FrameLayout container;
    private Snackbar snackbar;
    private View header;
    private ArrayList<Location> locations = new ArrayList<>();
    private String availability;
    private TextView tv;
    private AdapterView.OnItemClickListener itemClickListener;
    private Activity activity;
    private boolean snackbarDismissed = false;

    static Context context;
    static ArrayList<Integer> listOfZipcarLatitudes;
    static ArrayList<Integer> listOfZipcarLongitudes;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with no parent so it can later be attached with addHeaderView.
        header = inflater.inflate(R.layout.zipcar_list_header, null);
        return inflater.inflate(R.layout.fragment_zipcar, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Being offline only shows a message; the rest of the setup still runs.
        if (!getApplication().isOnline()) {
            displayMessage("No network connection");
        }

        locationList = (ListView) view.findViewById(R.id.zipcar_locations);

        // Fill zipcar globals.
        listOfZipcarLatitudes = new ArrayList<>();
        listOfZipcarLongitudes = new ArrayList<>();
        int[] zipcarLatitudeArray = getResources().getIntArray(R.array.Zipcar_latitude);
        int[] zipcarLongitudeArray = getResources().getIntArray(R.array.Zipcar_longitude);

        // Pairs the two arrays by index over the latitude length, so the longitude array must be
        // at least as long.
        for (int j = 0; j < zipcarLatitudeArray.length; j++) {
            listOfZipcarLatitudes.add(zipcarLatitudeArray[j]);
            listOfZipcarLongitudes.add(zipcarLongitudeArray[j]);
        }

        Bundle args = new Bundle();
        args.putIntegerArrayList("lat", listOfZipcarLatitudes);
        args.putIntegerArrayList("lng", listOfZipcarLongitudes);
        args.putInt(SellaNiaMapFragment.MAP_TYPE, SellaNiaMapFragment.TYPE_ZIPCAR);

        // The map fragment is pushed on top of this one each time its view is created.
        parentActivity.getBackStack().add(new SellaNiaMapFragment(), args, this);


        FrameLayout layout = (FrameLayout) parentActivity.findViewById(R.id.frame_layout);
        ImageView infoImage = (ImageView) header.findViewById(R.id.section_icon);
        infoImage.setImageDrawable(AppCompatDrawableManager.get().getDrawable(context, R.drawable.vector_info));
        tv = (TextView) header.findViewById(R.id.section_text);

        // The lists were just filled from the resource arrays, so this branch is taken only when
        // those arrays are empty.
        if (listOfZipcarLatitudes.isEmpty() && listOfZipcarLongitudes.isEmpty()) {
            progressDialog.show();
        } else {
            locationList.setAdapter(adapter);
            locationList.setOnItemClickListener(itemClickListener);
        }

        if (availability != null) {
            tv.setText(availability);
            // The header is added with isSelectable false, so tapping it triggers no item click.
            locationList.addHeaderView(header, null, false);
        }

        if (!snackbarDismissed) {
        }
    }

    @Override
    public String getFragmentTitle() {
        return "Zipcar Location";
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.logEvent(this.getClass().getSimpleName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // snackbar can be null here, so it is checked before dismissing.
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }
}
