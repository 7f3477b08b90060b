/*
 * Shows the escort van stops in a list, with an availability header and a real-time notice in a
 * snackbar. When no stops are held yet, onViewCreated shows a progress dialog and starts
 * DownloadVanData with this fragment as the listener. onParseSchedule then stores the stops and
 * availability, builds the list adapter and header, and cancels the dialog. Tapping a stop pushes
 * a map fragment with its coordinates. The fields outlive the view, so a recreated view reuses the
 * stored adapter instead of downloading again.
 */
package edu.sellania.its.gateway.escortvan;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatDrawableManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.enums.SnackbarType;
import com.nispok.snackbar.listeners.ActionClickListener;

import edu.sellania.its.gateway.BaseFragment;
import edu.sellania.its.gateway.R;
import edu.sellania.its.gateway.map.SellaNiaMapFragment;
import edu.sellania.its.gateway.map.DownloadVanData;

import java.util.ArrayList;

public class EscortVanFragment extends BaseFragment implements EscortVanOnParseListener {
    /**
     * Stops from the last parse; it stays empty until onParseSchedule runs, and an empty list
     * makes onViewCreated download again.
     */
    private ArrayList<Location> locations = new ArrayList<>();
    private String availability;
    private BaseAdapter adapter;
    private ListView locationList;
    private AdapterView.OnItemClickListener itemClickListener;
    private TextView tv;
    private View header;
    private Snackbar snackbar;
    /**
     * Set only by the snackbar's action button; once true, later views of this fragment instance
     * skip the notice.
     */
    private boolean snackbarDismissed = false;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with no parent so it can be added as a list header later; each new view gets a
        // fresh header.
        header = inflater.inflate(R.layout.escortvan_list_header, null);
        return inflater.inflate(R.layout.fragment_escort_van, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This only shows a message; the code below still runs, including the download.
        if(!getApplication().isOnline()) {
            displayMessage("No network connection");
        }

        locationList = (ListView) view.findViewById(R.id.van_locations);
        itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterView, View view, int position, long id) {
                // The header view, when availability added one, comes before the stops.
                int headers = locationList.getHeaderViewsCount();
                if (locations.size() > 0 && position >= headers) {
                    // Subtract the header rows: with a header, list position 1 maps to index 0.
                    Location loc = locations.get(position - headers);
                    Bundle args = new Bundle();
                    args.putDouble("lat", loc.getLat());
                    args.putDouble("lng", loc.getLng());
                    args.putInt(SellaNiaMapFragment.MAP_TYPE, SellaNiaMapFragment.TYPE_ESCORT_VAN);
                    // The map fragment receives the stop's latitude, its longitude and the
                    // escort-van map type through its arguments.
                    parentActivity.getBackStack().add(new SellaNiaMapFragment(), args, this);
                }
            }
        };

        FrameLayout container = (FrameLayout) parentActivity.findViewById(R.id.frame_layout);
        snackbar = Snackbar.with(getApplicationContext()).type(SnackbarType.MULTI_LINE)
                .text(parentActivity.getResources().getString(R.string.real_time))
                .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                .actionLabel("GOT IT")
                .actionColor(Color.YELLOW)
                .actionListener(new ActionClickListener() {
                    @Override
                    public void onActionClicked(Snackbar snackbar) {
                        snackbarDismissed = true;
                        snackbar.dismiss();
                    }
                });

        ImageView infoImage = (ImageView) header.findViewById(R.id.section_icon);
        infoImage.setImageDrawable(AppCompatDrawableManager.get().getDrawable(getActivity(),
            R.drawable.vector_info));
        tv = (TextView) header.findViewById(R.id.section_text);

        // Empty stops mean nothing was parsed yet, or the last parse brought none, so the data is
        // fetched again; otherwise the adapter from the earlier parse is attached to the new
        // ListView.
        if(locations.isEmpty()) {
            progressDialog.show();
            new DownloadVanData(this).execute();
        } else {
            locationList.setAdapter(adapter);
            locationList.setOnItemClickListener(itemClickListener);
        }

        // Restores the header for a recreated view; the header row is added as not selectable, and
        // it shifts click positions, which the item listener subtracts.
        if(availability != null) {
            tv.setText(availability);
            locationList.addHeaderView(header, null, false);
        }

        if(!snackbarDismissed) {
            SnackbarManager.show(
                    snackbar, container);
        }
    }

    @Override
    public String getFragmentTitle() {
        return "Escort Van Service";
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.logEvent(this.getClass().getSimpleName());
    }

    @Override
    public void onParseSchedule(String message, String availability, ArrayList<Location> locations) {
        // A null list is stored as an empty one, so the field is never null for onViewCreated or
        // the click listener.
        this.locations = locations != null ? locations : new ArrayList<Location>();
        this.availability = availability;

        // A non-empty message is both toasted and shown as the single row of the list.
        if (message != null && message.length() > 0){
            Toast.makeText(parentActivity, message, Toast.LENGTH_LONG).show();
            String [] items = {message};
            adapter = new ArrayAdapter<>(parentActivity, android.R.layout.simple_list_item_1, items);
            locationList.setAdapter(adapter);
        }

        if (availability != null && availability.length() > 0) {
            tv.setText(availability);
            locationList.addHeaderView(header, null, false);
        }

        // Runs after the message branch, so when stops arrive their adapter replaces the message
        // row.
        if (locations != null && locations.size() > 0) {
            adapter = new EscortVanAdapter(parentActivity, locations);
            locationList.setAdapter(adapter);
            locationList.setOnItemClickListener(itemClickListener);
        }
        // Cancelled on every call, closing the dialog shown before the download started.
        progressDialog.cancel();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissed with the view so the indefinite snackbar does not stay on screen;
        // snackbarDismissed is left unchanged, so the notice returns with the next view unless the
        // user tapped its action.
        if(snackbar != null) {
            snackbar.dismiss();
        }
    }
}
