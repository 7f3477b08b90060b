package edu.sellania.its.gateway.news;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import edu.sellania.its.gateway.BaseFragment;
import edu.sellania.its.gateway.FileUtils;
import edu.sellania.its.gateway.R;
import edu.sellania.its.gateway.events.Post;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Fragment component to fill a list with available RSS feeds contained
 * inside the feed list xml file, without that feed working there will be no feeds
 */
public class NewsReaderFragment extends BaseFragment
{

	//Variables for creating a list, with url addresses allowing the user to view one of the feeds.
    private BaseAdapter adapter;
	private AdapterView.OnItemClickListener itemClickListener;
	private ListView mainListView;

    private final String feedlist = "http://news.example/feeds/newsfeedlist.xml";

	//a void arraylist for the xml feed items to go.
    private final ArrayList<Post> postList = new ArrayList<Post>(); //post list

    //arraylists to be plugged into the adapter for the list of feeds available loaded from the RSS xml feed at the chosen address.
	private final ArrayList<String> listOfFeedNames = new ArrayList<String>();
	/**
	 * Holds the URL for the name at the same index in listOfFeedNames; every add to one list is
	 * paired with an add to the other.
	 */
	private final ArrayList<String> listOfFeedURLs = new ArrayList<String>();

    private String policeMenuItemName;
    private String parkingMenuItemName;

    //storage settings for cached xml feed data
    private final String filename = "newsfeedlist.xml";

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.newsreadermenu, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
		super.onViewCreated(view, savedInstanceState);
        // Get the strings for twitter menu items
        parkingMenuItemName = getString(R.string.twitter_menu_parking);
        // These must equal the names added after parsing, which come from the same string
        // resources, or Twitter rows open NewsFeedViewFragment.
        policeMenuItemName = getString(R.string.twitter_menu_police);

		//Assigns ListView to ListView in menu view
		mainListView = (ListView) view.findViewById(R.id.mainListView);

		//Listener for the item listed in the list view
		itemClickListener = new AdapterView.OnItemClickListener()
        {
			@Override
			/* This will tag the selection from the list to tag which url should be used to fill the array
			 * and to be chosen for viewing sources in the new fragment.
			*/
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Bundle feedInfo = new Bundle();
                // position indexes both parallel lists, so they must be the same length and in the
                // same order.
                feedInfo.putString("feedSelection", listOfFeedURLs.get(position));
				feedInfo.putString("feedName", listOfFeedNames.get(position));

                // Routing goes by displayed text, so a row whose name equals a Twitter label opens
                // TwitterFeedViewFragment.
                String currentlySelectedItem = mainListView.getItemAtPosition(position).toString();

                /* Get the name of the menu item (police, parking, etc...) and load the correct fragment
                 * (twitter based or not).
                 */
                if (currentlySelectedItem.equals(policeMenuItemName) || currentlySelectedItem.equals(parkingMenuItemName))
                    parentActivity.getBackStack().add(new TwitterFeedViewFragment(), feedInfo, this);
                else
                    parentActivity.getBackStack().add(new NewsFeedViewFragment(), feedInfo, this);

			}
		};

		//Loads the list of feeds unless it has already been loaded.
		if (listOfFeedNames.isEmpty() || listOfFeedURLs.isEmpty() || listOfFeedURLs.size() != listOfFeedNames.size())
        {
			// Loads again when either list is empty or their sizes differ, because onItemClick
			// reads both lists at the same position.
			progressDialog.show();
			new loadingTask().execute(feedlist);
		}
		else
        {
			// Reuses the adapter built by an earlier load, so a re-created view does not parse the
			// feed list again.
			mainListView.setAdapter(adapter);
			mainListView.setOnItemClickListener(itemClickListener);
		}
	}

	@Override
	public String getFragmentTitle()
    {
		return "Example University News Reader";
	}

	@Override
	public void onStart()
    {
		super.onStart();
		FlurryAgent.logEvent(getClass().getSimpleName());
	}

	//reads in the list of feeds from the master xml feed
	private class loadingTask extends AsyncTask<String, Void, String>
    {
		@Override
		protected String doInBackground(String... urls)
        {
			// Cleared first so a reload does not append duplicates; if nothing loads, the empty
			// list triggers the toast in onPostExecute.
			listOfFeedNames.clear();
            listOfFeedURLs.clear();
            //cache for RSS feed
            try
            {
                if (!FileUtils.checkAppFile(getApplicationContext(), filename))
                {
                    if (getApplication().isOnline())
                    {
                        FileUtils.writeAppFile(getApplicationContext(), filename, new URL(feedlist).openStream());
                    }
                    else
                    {
                        // onPostExecute ignores this value; the user sees the toast because the
                        // lists were left empty.
                        return "no conection";
                    }
                }
                else if (FileUtils.ifReCache(getApplicationContext(), filename, FileUtils.TIME_WEEK))
                {
                    // When ifReCache reports the copy is due, it is replaced only while online;
                    // offline, the older cached file is parsed instead.
                    if (getApplication().isOnline())
                    {
                        FileUtils.writeAppFile(getApplicationContext(), filename, new URL(feedlist).openStream());
                    }
                }
				InputStream inputStream = FileUtils.readAppFile(getApplicationContext(), filename);
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();
				// The stream is decoded as ISO-8859-1.
				xpp.setInput(inputStream, "iso-8859-1");
				int eventType = xpp.getEventType();

				Post currentPost = new Post();
				//loop through all or the tags included in specific tab RSS feed
				while (eventType != XmlPullParser.END_DOCUMENT)
                {
					switch (eventType)
                    {
					case XmlPullParser.START_TAG:
						if (xpp.getName().equalsIgnoreCase("item"))
                        {
							currentPost = new Post();
						}
						else if (xpp.getName().equalsIgnoreCase("title"))
                        {
							// nextText leaves the parser on the closing title tag, so the next()
							// below moves past it.
							listOfFeedNames.add(xpp.nextText());
						}

						else if (xpp.getName().equalsIgnoreCase("link"))
                        {
							listOfFeedURLs.add(xpp.nextText());
						}
						break;
					case XmlPullParser.END_TAG:

						if (xpp.getName().equalsIgnoreCase("item"))
                        {
							postList.add(currentPost);
						}
						break;
					}
					eventType = xpp.next();
				}

                // A feed list cut off between a title and its link keeps only the rows that have both.
                while (listOfFeedNames.size() > listOfFeedURLs.size())
                    listOfFeedNames.remove(listOfFeedNames.size() - 1);
                // Twitter feeds are added after the feeds from the xml file
                listOfFeedNames.add(getResources().getString(R.string.twitter_menu_police));
                // Appended after the parsed feeds; their names match policeMenuItemName and
                // parkingMenuItemName, which routes them to TwitterFeedViewFragment.
                listOfFeedURLs.add(getResources().getString(R.string.twitter_police_url));
                listOfFeedNames.add(getResources().getString(R.string.twitter_menu_parking));
                listOfFeedURLs.add(getResources().getString(R.string.twitter_parking_url));
                FileUtils.close(inputStream);
			}
			catch (MalformedURLException e1)
            {
				// On any exception these Twitter rows are not added, and the lists keep only what
				// was parsed before the error.
				e1.printStackTrace();
			}
			catch (IOException e)
            {
				e.printStackTrace();
			}
			catch (XmlPullParserException e)
            {
				e.printStackTrace();
			}
			// The same holds when reading stopped with an error.
			while (listOfFeedNames.size() > listOfFeedURLs.size())
				listOfFeedNames.remove(listOfFeedNames.size() - 1);
			// Every path that reaches here returns an empty string; the result is not read.
			return "";
		}

		@Override
		protected void onCancelled(String s)
        {
			super.onCancelled();
			// Dismisses the dialog shown before execute so it does not stay on screen.
			progressDialog.dismiss();
		}

		//sets up the array adapter for the list of feeds.
		@Override
		protected void onPostExecute(String s)
        {
			progressDialog.dismiss();
			// The adapter is kept in a field so a re-created view can show it without reloading.
			adapter = new ArrayAdapter<String>(parentActivity, R.layout.newssourceentry, listOfFeedNames);
			// Assign adapter to ListView
			mainListView.setAdapter(adapter);
			mainListView.setOnItemClickListener(itemClickListener);

            if (listOfFeedNames.size() == 0)
            {
                Toast connectionError = Toast.makeText(getApplicationContext(), "An internet connection is required to view this feed", Toast.LENGTH_LONG);
                connectionError.setGravity(Gravity.CENTER, 0, 0);
                connectionError.show();
            }
		}

	}

    //downloads the feed list into the cache
    private class CacheTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... params)
        {
            // Overwrites the cached feed list without the online or age checks that loadingTask
            // makes.
            try
            {
                //write file into cache
                FileUtils.writeAppFile(getApplicationContext(), filename, new URL(feedlist).openStream());
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            return "";
        }
    }
}
