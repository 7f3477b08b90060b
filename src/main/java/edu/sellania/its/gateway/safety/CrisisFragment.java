/*
 * Builds a two-tab safety screen: a help tab whose expandable list groups contacts under situation
 * headings, and a police tab with a flat list of contacts plus two fixed actions. Both tabs read
 * their contacts from XML resources through parseContactsFromXml, which turns each contact element
 * into a CrisisObject. Tapping a contact either opens another fragment or goes through
 * proceedPhoneNumber, which offers a call dialog on devices with telephony and a plain notice
 * otherwise. onViewCreated must build both tabs before selectTab runs, since selectTab indexes the
 * tabs list and restyles both tab buttons.
 */
package edu.sellania.its.gateway.safety;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.orhanobut.logger.Logger;

import edu.sellania.its.gateway.BaseFragment;
import edu.sellania.its.gateway.R;
import edu.sellania.its.gateway.escortvan.EscortVanFragment;
import edu.sellania.its.gateway.map.SellaNiaMapFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class CrisisFragment extends BaseFragment {
    ExpandableListView expListView;
    ExpandableListAdapter listAdapter;
    /**
     * Maps each group heading to its child titles; it is keyed by the heading text, so two
     * headings with equal text would share one entry.
     */
    HashMap<String, List<String>> listDataChild;
    ArrayList<String> listDataHeader;
    /**
     * One contact list per help group, kept in the same group order as listDataHeader and the same
     * child order as the titles in listDataChild.
     */
    ArrayList<ArrayList<CrisisObject>> helpContacts;
    ListView safetyListView;
    ArrayList<String> safetyListItems;
    BaseAdapter safetyListAdapter;
    ArrayList<CrisisObject> safetyItems;
    ListView policeListView;
    ArrayList<String> policeListItems;
    BaseAdapter policeListAdapter;
    private Button helpTabButton, policeTabButton;
    /**
     * Element names that parseContactsFromXml looks for inside the contact XML resources.
     */
    private final static String TITLE = "title";
    private final static String URL = "url";
    private final static String NUMBER = "number";
    private final static String NUMBER_URL = "number_url";
    private final static String CONTACT = "contact";

    /**
     * Tab views indexed by the number passed to selectTab: 0 is the help list and 1 the police
     * list.
     */
    ArrayList<ListView> tabs;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both tabs are built first because the tabs list below stores the views that these calls
        // look up and assign.
        createHelpTab(view);
        createPoliceTab(view);

        tabs = new ArrayList<>();
        tabs.add(expListView);
        tabs.add(policeListView);

        // tab buttons
        helpTabButton = (Button) view.findViewById(R.id.help_tab);
        helpTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
            }
        });
        policeTabButton = (Button) view.findViewById(R.id.police_tab);
        policeTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
            }
        });

        // start up on help tab
        selectTab(0);
    }

    @Override
    public String getFragmentTitle() {
        return "Safety";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.crisis, container, false);
    }

    /**
     * Hides every tab view and then shows only the chosen one, so one list is visible at a time;
     * tab must be 0 or 1, since tabs.get throws for any other index.
     */
    private void selectTab(int tab) {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setVisibility(View.GONE);
        }
        tabs.get(tab).setVisibility(View.VISIBLE);

        // Each button gets its green drawable only when its own index is the selected one, and the
        // grey one otherwise.
        helpTabButton.setBackgroundDrawable(getResources().getDrawable(
                tab == 0 ? R.drawable.help_green_100 : R.drawable.help_grey_100));
        policeTabButton.setBackgroundDrawable(getResources().getDrawable(
                tab == 1 ? R.drawable.police_green_100 : R.drawable.police_grey_100));
    }

    /**
     * Loads the data before building the adapter, because CrisisListAdapter is given
     * listDataHeader and listDataChild, which loadCrisisContents creates.
     */
    private void createHelpTab(View view) {
        // get the listview
        expListView = (ExpandableListView) view.findViewById(R.id.help_view);

        // preparing list data
        loadCrisisContents();

        listAdapter = new CrisisListAdapter(parentActivity, listDataHeader, listDataChild);
        expListView.setAdapter(listAdapter);
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                                        long id) {
                Logger.d("clicked on " + helpContacts.get(groupPosition).get(childPosition));
                // Group and child positions index helpContacts directly, which works because it
                // shares the order of the titles shown.
                CrisisObject item = helpContacts.get(groupPosition).get(childPosition);

                // Removes every character that is not a letter or digit, so a title such as
                // "Escort Van" or "Escort-Vans" reduces to EscortVan or EscortVans.
                String reducedName = item.getTitle().replaceAll("[^\\p{L}\\p{N}]", "").trim();

                // A matching title opens the escort van screen instead of offering a phone call.
                if (reducedName.equals("EscortVan") || reducedName.equals("EscortVans")) {
                    parentActivity.getBackStack().add(new EscortVanFragment(), this);
                } else {
                    proceedPhoneNumber(Uri.parse(item.getNumberUrl()), item.getNumber(), item.getTitle());
                }
                // Returning false reports the click as not consumed.
                return false;
            }
        });
    }

    /**
     * Shows the title and number in a dialog whose Call button starts an ACTION_CALL intent on
     * numberUrl; on devices without the telephony feature a dialog only asks the user to dial the
     * number from a phone.
     */
    private void proceedPhoneNumber(final Uri numberUrl, String number, String dialogTitle) {
        final boolean hasTelephony =
                parentActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        if (hasTelephony) {
            new MaterialDialog.Builder(parentActivity)
                    .title(dialogTitle)
                    .content(number)
                    .positiveText("Call")
                    .negativeText("Cancel")
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            final Intent callIntent = new Intent(Intent.ACTION_CALL);
                            callIntent.setData(numberUrl);
                            startActivity(callIntent);
                        }
                    })
                    .show();
        } else {
            makePassiveAlertBox(dialogTitle, "Please dial " + number + " from a phone.");
        }
    }

    /**
     * Fills the nine group headings, then parses one XML resource per heading; resIds must stay in
     * the same order as the headings, because heading i is paired with helpContacts entry i.
     */
    private void loadCrisisContents() {
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();


        listDataHeader.add(getString(R.string.text_help_suicidal));
        listDataHeader.add(getString(R.string.text_help_assaulted));
        listDataHeader.add(getString(R.string.text_help_wasted));
        listDataHeader.add(getString(R.string.text_help_friend));
        listDataHeader.add(getString(R.string.text_help_accident));
        listDataHeader.add(getString(R.string.text_help_nowhere));
        listDataHeader.add(getString(R.string.text_help_stressed));
        listDataHeader.add(getString(R.string.text_help_sick));
        listDataHeader.add(getString(R.string.text_help_ride));

        int[] resIds = new int[]{
                R.xml.health_res_suicide,
                R.xml.health_res_assulted,
                R.xml.health_res_wasted,
                R.xml.health_res_friend,
                R.xml.health_res_accident,
                R.xml.health_res_nowhere,
                R.xml.health_res_stressed,
                R.xml.health_res_sick,
                R.xml.health_res_ride
        };

        // helpContacts keeps the full CrisisObjects in the same group and child order as the titles
        // shown. onChildClick relies on this to map positions back to contacts.
        helpContacts = new ArrayList<ArrayList<CrisisObject>>();
        for (int i = 0; i < resIds.length; i++) {
            helpContacts.add(parseContactsFromXml(resIds[i]));
        }

        // Reads helpContacts.get(i) for each heading, so there must be at least as many resources
        // as headings; both hold nine here.
        for (int i = 0; i < listDataHeader.size(); i++) {
            ArrayList<CrisisObject> childItems = helpContacts.get(i);
            ArrayList<String> childStringItems = new ArrayList<>();
            for (int n = 0; n < childItems.size(); n++) {
                childStringItems.add(childItems.get(n).getTitle());
            }
            // Stores only the titles for display; the full objects stay in helpContacts for click
            // handling.
            listDataChild.put(listDataHeader.get(i), childStringItems);
        }
    }

    /**
     * Walks the pull parser's events; for each contact start tag it reads child elements until the
     * matching contact end tag and builds one CrisisObject, with title, url, number or number_url
     * left null when that child element is absent. Parse and IO errors are printed and the
     * contacts read so far are returned, so a bad resource gives a shorter or empty list rather
     * than an exception.
     */
    private ArrayList<CrisisObject> parseContactsFromXml(int xmlId) {
        ArrayList<CrisisObject> contacts = new ArrayList<CrisisObject>();

        try {
            XmlResourceParser parser = getResources().getXml(xmlId);

            int eventType = parser.getEventType();

            while (eventType != XmlResourceParser.END_DOCUMENT) {
                if (eventType == XmlResourceParser.START_TAG) {
                    String name = parser.getName();
                    if (name.equals(CONTACT)) {
                        String title = null;
                        String url = null;
                        String number = null;
                        String numberUrl = null;

                        while (!(parser.getName().equals(CONTACT) && eventType == XmlResourceParser.END_TAG)) {
                            if (eventType == XmlResourceParser.START_TAG && parser.getName().equals(TITLE)) {
                                // Steps onto the element's text event before calling getText, so
                                // the value is the text directly inside the tag.
                                eventType = parser.next();
                                title = parser.getText();
                            } else if (eventType == XmlResourceParser.START_TAG && parser.getName().equals(URL)) {
                                eventType = parser.next();
                                url = parser.getText();
                            } else if (eventType == XmlResourceParser.START_TAG && parser.getName().equals(NUMBER)) {
                                eventType = parser.next();
                                number = parser.getText();
                            } else if (eventType == XmlResourceParser.START_TAG && parser.getName().equals(NUMBER_URL)) {
                                eventType = parser.next();
                                numberUrl = parser.getText();
                            }

                            // Runs on every inner pass, so tags that are not recognised are
                            // stepped over as well.
                            eventType = parser.next();
                        }

                        contacts.add(new CrisisObject(title, url, number, numberUrl));
                    }
                }
                // Moves the outer walk past the contact end tag or any other event.
                eventType = parser.next();
            }
            parser.close();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return contacts;
    }

    /**
     * Lists the contacts from police_res followed by two fixed entries, a map of emergency phones
     * and a tip dialog.
     */
    private void createPoliceTab(View view) {
        // get the listview
        policeListView = (ListView) view.findViewById(R.id.police_view);

        // preparing list data

        policeListItems = new ArrayList<>();
        // Declared final so the click listener below can read the parsed contacts.
        final ArrayList<CrisisObject> policeInfo = parseContactsFromXml(R.xml.police_res);
        for (int i = 0; i < policeInfo.size(); i++) {
            policeListItems.add(policeInfo.get(i).getTitle());
        }
        policeListItems.add("Map of emergency phones");
        policeListItems.add(getString(R.string.how_send_tip_to_upd));

        policeListAdapter = new GeneralListAdapter(parentActivity, policeListItems);
        policeListView.setAdapter(policeListAdapter);
        policeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions are fixed numbers: 0 to 2 dial the parsed contact at that index, 3
                // opens the map and 4 shows the tip text, which matches the list only when
                // police_res holds three contacts.
                if (position < 3) {
                    proceedPhoneNumber(Uri.parse(policeInfo.get(position).getNumberUrl()),
                            policeInfo.get(position).getNumber(), policeInfo.get(position).getTitle());
                } else if (position == 3) {
                    Bundle args = new Bundle();
                    // Passes TYPE_BLUE_LIGHTS under MAP_TYPE so the map fragment knows which kind
                    // of map to draw.
                    args.putInt(SellaNiaMapFragment.MAP_TYPE, SellaNiaMapFragment.TYPE_BLUE_LIGHTS);
                    parentActivity.getBackStack().add(new SellaNiaMapFragment(), args, this);
                } else if (position == 4) {
                    makePassiveAlertBox(getString(R.string.how_send_tip_to_upd),
                            getString(R.string.dialog_text_upd));
                }
            }

        });
    }

    /**
     * Shows a dialog with only a Cancel button, used where the user has nothing to act on in the
     * app.
     */
    private void makePassiveAlertBox(String title, String message) {
        new MaterialDialog.Builder(parentActivity)
                .title(title)
                .content(message)
                .negativeText("Cancel")
                .show();
    }
}
