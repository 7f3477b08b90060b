/*
 * Shows one restaurant's weekly hours as a header followed by one row per day, Sunday through
 * Saturday. onViewCreated reads restaurantName and hoursList from the arguments and then calls
 * displayHours. displayHours turns each day's text into display lines through LocationHoursUtil.
 * getDisplayedHoursList wraps the results in DiningDetailFragment's Header and ListItem for its
 * HeaderArrayAdapter.
 */
package edu.sellania.its.gateway.dining;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.orhanobut.logger.Logger;

import edu.sellania.its.gateway.BaseFragment;
import edu.sellania.its.gateway.Item;
import edu.sellania.its.gateway.R;
import edu.sellania.its.gateway.navigationschema.NavigationalHierarchy;

import java.util.ArrayList;

public class DiningHoursFragment extends BaseFragment implements NavigationalHierarchy {

    private ArrayList<String> hoursList;
    private String restaurantName;

    private ListView hoursListView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.general_listview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);

        Bundle bundle = getArguments();
        // Arguments must be supplied before the view is created, because getArguments returns null
        // when none were set and this line would then throw.
        restaurantName = bundle.getString("restaurantName");
        hoursList = bundle.getStringArrayList("hoursList");

        hoursListView = (ListView) view.findViewById(R.id.mainList);

        displayHours();
    }

    @Override
    public String getFragmentTitle() {
        return restaurantName;
    }

    /**
     * Displays the hours listed in the items
     */
    void displayHours()
    {
        ArrayList<String> parsedHours= new ArrayList<>();

        // Reused for every day and cleared before each day that has several ranges, so entries
        // from one day never leak into the next.
        ArrayList<String> hours = new ArrayList<>();
        for (String time: hoursList) {
            try {
                // Example: "11:00-14:00,17:00-21:00" yields two formatted ranges joined by a
                // newline. "Closed" is kept as the word itself. A range that getHours rejects
                // becomes an empty string.
                if (time.trim().equalsIgnoreCase("Closed")) {
                    parsedHours.add("Closed");
                }
                else {
                    String [] multipleHours = time.split(",");

                    if(multipleHours.length>1)
                    {
                        hours.clear();
                        for (String hr: multipleHours) {
                            hours.add(LocationHoursUtil.getDisplayedHoursString(LocationHoursUtil.getHours(hr)));

                        }

                        parsedHours.add(TextUtils.join("\n", hours));
                    }
                    else
                    {
                        parsedHours.add(LocationHoursUtil.getDisplayedHoursString(LocationHoursUtil.getHours(time)));
                    }

                }
            } catch (Exception e) {
                // A day whose processing throws adds no entry, so every later day moves up one
                // index.
                Logger.e("Invalid time format. Must be HH:mm-HH:mm", time);
            }
        }
        // Built with parentActivity as the context and given the header and day rows.
        DiningDetailFragment.HeaderArrayAdapter adapter = new DiningDetailFragment.HeaderArrayAdapter(parentActivity, getDisplayedHoursList(parsedHours));
        hoursListView.setAdapter(adapter);
    }

    /*
     * Helper function that creates a list of the items that will be displayed
     * @param parsedHours
     * @return ArrayList<Item>
     */
    ArrayList<Item> getDisplayedHoursList(ArrayList<String> parsedHours)
    {
        // Index 0 is Sunday and index 6 is Saturday. With fewer than seven entries, the catch
        // returns the header plus the days added so far; for example, five entries give the header
        // and Sunday to Thursday.
        ArrayList<Item> items = new ArrayList<>();
        try {
            items.add(new DiningDetailFragment.Header("Hours Information"));
            items.add(new DiningDetailFragment.ListItem("Sunday", "", parsedHours.get(0).trim()));
            items.add(new DiningDetailFragment.ListItem("Monday", "", parsedHours.get(1).trim()));
            items.add(new DiningDetailFragment.ListItem("Tuesday", "", parsedHours.get(2).trim()));
            items.add(new DiningDetailFragment.ListItem("Wednesday", "", parsedHours.get(3).trim()));
            items.add(new DiningDetailFragment.ListItem("Thursday", "", parsedHours.get(4).trim()));
            items.add(new DiningDetailFragment.ListItem("Friday", "", parsedHours.get(5).trim()));
            items.add(new DiningDetailFragment.ListItem("Saturday", "", parsedHours.get(6).trim()));

        } catch (IndexOutOfBoundsException e) {
            Logger.e("Error parsing restaurant time", e.getMessage());
        }
        return items;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Logs one analytics event, named after this class, each time the fragment starts.
        FlurryAgent.logEvent(getClass().getSimpleName());
    }
}
