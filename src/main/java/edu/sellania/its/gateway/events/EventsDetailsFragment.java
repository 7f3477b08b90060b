/*
 * Shows one event's details from the EventInfo passed in its arguments, and offers buttons for the
 * event's location, website, registration page and the device calendar. The location, web and
 * registration buttons push further fragments onto the parent activity's back stack. The calendar
 * button launches an external editor prefilled with the event. convertStringTime turns the stored
 * date and time strings into the epoch milliseconds the calendar expects.
 */
package edu.sellania.its.gateway.events;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import edu.sellania.its.gateway.BaseFragment;
import edu.sellania.its.gateway.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EventsDetailsFragment extends BaseFragment {
    private EventInfo info;
    private String title;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.cpeventsdetails, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The arguments must hold an EventInfo under "EventInfo"; without it, this line or the
        // next throws before any view is filled.
        info = (EventInfo) getArguments().getSerializable("EventInfo");
        title = info.getTitle();
        // For a start of "10:00 AM" and an end of "11:30 AM", the text is the date, a space, then
        // "10:00 AM - 11:30 AM".
        String time = info.getEvent_date() + " " + info.getStart_time() + " - " + info.getEnd_time();
        // Null names become empty text; the space name is followed by a line break so that the
        // formal name sits on the next line.
        String locationDetails = info.getSpace_name() == null? "":(info.getSpace_name() + " \n");
        locationDetails += (info.getSpace_formal_name() == null?"": info.getSpace_formal_name());

        TextView eventTitle = (TextView) view.findViewById(R.id.eventtile);
        eventTitle.setText(title);

        TextView eventTime = (TextView) view.findViewById(R.id.eventTime);
        eventTime.setText(time);

        TextView ldetails = (TextView) view.findViewById(R.id.locationdetails);
        ldetails.setText(locationDetails);

        ImageButton locationButton = (ImageButton) view.findViewById(R.id.location);
        locationButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Falls back when either name is null or blank, so the location fragment gets both
                // keys on either path.
                if ((info.getSpace_name() == null || info.getSpace_formal_name() == null) || (info.getSpace_name().trim().length() == 0 || info.getSpace_formal_name().trim().length() == 0)) {
                    bundle.putString("location", "65");
                    bundle.putString("locationName", "A location was not given for this event");
                    parentActivity.getBackStack().add(new EventsLocationFragment(), bundle, this);
                } else {
                    bundle.putString("location", info.getSpace_name());
                    bundle.putString("locationName", info.getSpace_formal_name());
                    parentActivity.getBackStack().add(new EventsLocationFragment(), bundle, this);
                }
            }
        });

        Button webButton = (Button) view.findViewById(R.id.visitweb);
        webButton.setText("Visit Website");
        // Hidden for a null, empty or "NONE" link in any letter case; the listener is still set,
        // but a gone view takes no clicks.
        if (info.getLink() == null || info.getLink().length() == 0 || info.getLink().equalsIgnoreCase("NONE")) {
            webButton.setVisibility(View.GONE);
        }
        webButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentActivity.getBackStack().add(newWebFragment(info.getTitle(), info.getLink()), this);
            }
        });

        Button registerButton = (Button) view.findViewById(R.id.register);
        registerButton.setText("Register");
        if (info.getRegistration_link() == null || info.getRegistration_link().length() == 0 || info.getRegistration_link().equalsIgnoreCase("NONE")) {
            registerButton.setVisibility(View.GONE);
        }
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentActivity.getBackStack().add(newWebFragment("Registration", info.getRegistration_link()), this);
            }
        });

        Button calendarButton = (Button) view.findViewById(R.id.addToCalendar);
        calendarButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_EDIT with the calendar event item type asks a calendar app to open an
                // event editor prefilled with these extras; the times are epoch milliseconds.
                Intent intent = new Intent(Intent.ACTION_EDIT);
                intent.setType("vnd.android.cursor.item/event");
                intent.putExtra("beginTime", convertStringTime(info.getEvent_date(), info.getStart_time()));
                intent.putExtra("allDay", false);
                intent.putExtra("endTime", convertStringTime(info.getEvent_date(), info.getEnd_time()));
                intent.putExtra("title", title);
                intent.putExtra("eventLocation", info.getSpace_name() + " " + info.getSpace_formal_name());
                startActivity(intent);

                // Runs right after startActivity returns, before the user saves anything in the
                // editor; the flags ask for an immediate, user-requested sync of the calendar
                // provider.
                Bundle settingsBundle = new Bundle();
                settingsBundle.putBoolean(
                        ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
                settingsBundle.putBoolean(
                        ContentResolver.SYNC_EXTRAS_MANUAL, true);
                ContentResolver.requestSync(null,
                        "com.android.calendar", settingsBundle);
            }
        });
    }

    @Override
    public String getFragmentTitle() {
        return "Event Details";
    }

    /**
     * Parses "MM/dd/yyyy hh:mm a" in the default time zone and locale: hh is the 12-hour clock and
     * a is the AM/PM marker, so "02:30 PM" on a given day becomes 14:30. Any parse failure,
     * including a null date or time that the concatenation turns into the text "null", returns 0.
     */
    private Long convertStringTime(String eventDate, String time) {
        long timeInMillis = 0;
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
        try {
            Date d = df.parse(eventDate + " " + time);
            timeInMillis = d.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeInMillis;
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.logEvent(this.getClass().getSimpleName());
    }
}
