/*
 * Loads the list of event feeds and shows their names; tapping one opens EventsListingFragment
 * with that feed's URL and name. loadingTask keeps a local copy of the feed list file, downloading
 * it when it is missing or when FileUtils.ifReCache with TIME_WEEK says so. It then parses every
 * title and link tag into two parallel lists. Its onPostExecute binds the names to the list view
 * and keeps the adapter and listener in fields, so a recreated view reuses them without reloading.
 */
package edu.sellania.its.gateway.events;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import edu.sellania.its.gateway.BaseFragment;
import edu.sellania.its.gateway.FileUtils;
import edu.sellania.its.gateway.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Displays the list of event feed categories, loaded from a cached
 * or downloaded feed list depending on whether there is a connection.
 */
public class EventsFragment extends BaseFragment {
	private ListView eventsFeedsList;
	private ArrayAdapter<String> adapter;
	private AdapterView.OnItemClickListener onItemClickListener;

	private final String feedlist = "http://m.campus.example/feeds/eventsfeedlist.xml";
	/**
	 * Parallel to listOfFeedURLs: index i of each list describes the same feed, which the click
	 * handler relies on.
	 */
	private final ArrayList<String> listOfFeedNames = new ArrayList<>();
	private final ArrayList<String> listOfFeedURLs = new ArrayList<>();
	private final String filename = "eventsfeedlist.xml";

	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.cpevents, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		eventsFeedsList = (ListView) view.findViewById(R.id.eventsCategoriesList);
		// When offline, nothing is loaded, not even the cached file, and the list stays empty.
		if (!getApplication().isOnline()) {
			displayMessage("No internet connection");
		} else if(adapter != null && onItemClickListener != null) {
			eventsFeedsList.setAdapter(adapter);
			eventsFeedsList.setOnItemClickListener(onItemClickListener);
		} else {
			progressDialog.show();
			new loadingTask().execute(feedlist);
		}
	}

	@Override
	public String getFragmentTitle() {
		return "Campus Events";
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.logEvent(this.getClass().getSimpleName());
	}

	/**
	 * Downloads the list of feed sources.
	 */
 	private class CacheTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				FileUtils.writeAppFile(getApplicationContext(), filename,
						new URL(feedlist).openStream());
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return "";
		}

	}
	
	
	// Loads the feed list (from cache or network) and builds two lists:
	// the titles of each feed and the links to each feed.
	private class loadingTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// Cleared first so that a repeated load does not append to the names and URLs from an
			// earlier run.
			listOfFeedNames.clear();
			listOfFeedURLs.clear();
			try {
				// With no cached file and no connection, the task returns at once, leaving both
				// lists empty so that onPostExecute shows the connection toast.
				if (!FileUtils.checkAppFile(getApplicationContext(), filename)) {
					// no file exists yet
					if (getApplication().isOnline())
						FileUtils.writeAppFile(getApplicationContext(), filename, new URL(feedlist).openStream());
					else
						return "no conection";
				} else {
					// check when modified last
					if (FileUtils.ifReCache(getApplicationContext(), filename, FileUtils.TIME_WEEK)) {
						// if file not updated within the cache period
						if (getApplication().isOnline())
							FileUtils.writeAppFile(getApplicationContext(), filename, new URL(feedlist).openStream());
					}
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Reached even when the download failed, since those errors are only logged; the parse
			// then reads whatever cached file exists.
			InputStream iStream = FileUtils.readAppFile(getApplicationContext(), filename);
			XmlPullParserFactory factory;
			try {
				factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();
				// Every title and link start tag anywhere in the document is collected, so the
				// file must hold the same number of each, in matching order, for the pairs to line
				// up; nextText moves the parser to the tag's end.
				xpp.setInput(iStream, "iso-8859-1");
				int eventType = xpp.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						if (xpp.getName().equalsIgnoreCase("title")) {
							listOfFeedNames.add(xpp.nextText());
						} else if (xpp.getName().equalsIgnoreCase("link")) {
							listOfFeedURLs.add(xpp.nextText());
						}

						break;
					}
					eventType = xpp.next();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			FileUtils.close(iStream);
			return "";
		}

		@Override
		protected void onCancelled(String result) {
			super.onCancelled();
			// Closes the dialog shown before execute if the task is cancelled.
			progressDialog.dismiss();
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();	
			adapter = new ArrayAdapter<>(parentActivity, R.layout.eventsrow, R.id.textrow, listOfFeedNames);
			eventsFeedsList.setAdapter(adapter);
			onItemClickListener = new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Bundle bundle = new Bundle();
					// The list has no header rows, so the click position indexes both lists
					// directly.
					bundle.putString("feedSelection", listOfFeedURLs.get(position));
					bundle.putString("feedName", listOfFeedNames.get(position));
					parentActivity.getBackStack().add(new EventsListingFragment(), bundle, this);
				}
			};
			eventsFeedsList.setOnItemClickListener(onItemClickListener);
			// An empty name list means nothing was parsed, whether there was no file, a failed
			// read or a feed without titles.
			if (listOfFeedNames.size() ==0) {
				Toast emptyFeedToast = Toast.makeText(
						getApplicationContext(),
						"An internet connection is required to view this feed",
						Toast.LENGTH_LONG);
				emptyFeedToast.setGravity(Gravity.CENTER, 0, 0);
				emptyFeedToast.show();
			}
		}
	}
}
