package edu.sellania.its.gateway.dining;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import edu.sellania.its.gateway.R;

import java.util.ArrayList;

/**
 * Custom adapter class for ArrayList adapter, goal is to load data and return views for rendering
 * the ListView.
 */
public class DiningAdapter extends BaseAdapter {

    //Fields
    private Context context;
    private final ArrayList<DiningLocationInfo> diningArray;

    /**
     * Constructor to populate key portions of the adapter.
     * @param diningArray Array containing the objects to be put into the ListView cells
     * @param context Context used for inflating views and loading images
     */
    public DiningAdapter(Context context, ArrayList<DiningLocationInfo> diningArray)
    {
        this.context = context;
        this.diningArray = diningArray;
    }

    @Override
    public int getCount()
    {
        return diningArray.size();
    }

    @Override
    public Object getItem(int position)
    {
        return diningArray.get(position);
    }

    @Override
    public long getItemId(int position) { return position;}

    /**
     * Overloaded View Retriever to load the text and images into the item_single cell
     * @param position Needed for linking class to view
     * @param convertView View to hold the inflated XML cells
     * @param parent This is the ListView the hold each cell
     * @return View of a completed dining location cell
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        //Inflates the single item XML
        if (convertView == null)
        {
            // A recycled convertView keeps its old contents, so every field below is set again on
            // each call.
            final LayoutInflater inflater;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.dininglocation_single_item, null);
        }

        //DiningLocationInfo object to be loaded into the ListView
        DiningLocationInfo diningLocationInfo = diningArray.get(position);

        //Grab the logo from the internet and throw it into the cell image view
        ImageView image = (ImageView)convertView.findViewById(R.id.image);
        image.setAdjustViewBounds(true);
        // The same drawable serves as placeholder and error image, so a missing or failing logo
        // URL shows the default icon. fit() waits until the ImageView has been measured before
        // loading.
        Picasso.with(context).load(diningLocationInfo.getLogoUrl()).placeholder(R.drawable.dining_144).error(R.drawable.dining_144).fit().centerInside().into(image);

        //Grab name of the location and load it into the cell title view
        TextView name = (TextView)convertView.findViewById(R.id.name);
        name.setText(diningLocationInfo.getName());

        TextView location = (TextView)convertView.findViewById(R.id.location);
        // A building number of "0" means no location is attached. getBuildingNumber() must not
        // return null or this call throws.
        if(!diningLocationInfo.getBuildingNumber().equals("0"))
        {
            location.setText("Bldg. " + diningLocationInfo.getBuildingNumber() + " - " + diningLocationInfo.getLocationName());
        }
        else
        {
            location.setText("Location not attached");
        }

        //Load status of location into the text view
        TextView status = (TextView)convertView.findViewById(R.id.status);
        Spannable statusText;

        //Change color of status word based on whether the location is open or closed
        if(LocationHoursUtil.isLocationOpen(diningLocationInfo.getWeek()))
        {
            statusText = new SpannableString("Status: Open");
            // Characters 8 to 12 of "Status: Open" are the word "Open", so only that word is
            // colored.
            statusText.setSpan(new ForegroundColorSpan(Color.parseColor("#197509")), 8, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else
        {
            statusText = new SpannableString("Status: Closed");
            // Characters 8 to 14 of "Status: Closed" cover exactly "Closed".
            statusText.setSpan(new ForegroundColorSpan(Color.parseColor("#b20505")), 8, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        status.setText(statusText);

        return convertView;
    }
}
