/*
 * Shows an RSS-style news feed as a list and opens a post's link with an ACTION_VIEW Intent when
 * the post is tapped. onViewCreated reads the feed URL and title from the arguments. It then
 * either starts a background download or, if posts are still held from an earlier view, reuses the
 * existing adapter. loadingTask parses the feed off the main thread into a temporary list. Back on
 * the main thread, it swaps that list into postList and rebuilds the adapter. A swipe to refresh
 * runs the same task again.
 */
package edu.sellania.its.gateway.news;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import edu.sellania.its.gateway.BaseFragment;
import edu.sellania.its.gateway.R;
import edu.sellania.its.gateway.events.Post;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This Fragment is used for listing the News Feed. It accepts a URL input as an argument to
 * customize this Fragment for multiple news feeds.
 */
public class NewsFeedViewFragment extends BaseFragment
{
	/**
	 * Lives on the fragment rather than the view, so it survives view recreation; a non-empty list
	 * skips the initial download. Only onPostExecute changes it, on the main thread.
	 */
	final private ArrayList<Post> postList = new ArrayList<>();
	private NewsEntryAdapter adapter;
	private ListView newsReaderList;
	private AdapterView.OnItemClickListener itemClickListener;
	private String feedName;
	private SwipeRefreshLayout swipeContainer;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.newsfeedview, container, false);
	}

	@Override
	public void onViewCreated(final View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		Bundle bundle = getArguments();
		// feedSelection is the feed URL handed to loadingTask; feedName becomes the fragment
		// title.
		final String feedSelection = bundle.getString("feedSelection");
		feedName = bundle.getString("feedName");

		newsReaderList = (ListView) view.findViewById(R.id.newsReaderList);
		//Initialize ListView Item onClick Listener
		itemClickListener = new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// position indexes postList directly, which is the same list the adapter was built
				// on.
				Intent urlIntent = new Intent(Intent.ACTION_VIEW)
						.setData(Uri.parse(postList.get(position).getUrl()));
				startActivity(urlIntent);
			}
		};

		swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
		swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				new loadingTask().execute(feedSelection);
			}
		});
		swipeContainer.setColorSchemeResources(R.color.primary, R.color.secondary, R.color.primary_light, R.color.secondary_light);

		// The progress dialog is shown only for the first load; later refreshes use the swipe
		// indicator instead.
		if(postList.isEmpty())
		{
			progressDialog.show();
			new loadingTask().execute(feedSelection);
		}
		else
		{
			newsReaderList.setAdapter(adapter);
			newsReaderList.setOnItemClickListener(itemClickListener);
		}
		// The offline check only warns; the download started above is not prevented.
		if(!getApplication().isOnline())
		{
			Toast connectionError = Toast.makeText(getApplicationContext(),
					"An internet connection is required to view this feed", Toast.LENGTH_LONG);
			connectionError.setGravity(Gravity.CENTER, 0, 0);
			connectionError.show();
		}

	}

	@Override
	public String getFragmentTitle()
	{
		// Null until onViewCreated has read the arguments.
		return feedName;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		FlurryAgent.logEvent(getClass().getSimpleName());
	}

	private class loadingTask extends AsyncTask<String, Void, String>
	{
		// Set once the feed is downloaded and parsed; onPostExecute then puts it in postList.
		private ArrayList<Post> fetchedPostList;

		@Override
		protected String doInBackground(String... urls)
		{
			// Counts completed items; the loop stops once 30 are collected, so a 50-item feed
			// yields its first 30.
			int parseCount = 0;
			//Add temporary list to protect list displayed while fetching
			ArrayList<Post> tempPostList = new ArrayList<>();
			try
			{
				URL url = new URL(urls[0]);
				//initialize the parser
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				// With namespace awareness getName returns the local part, so a prefixed thumbnail
				// tag still matches "thumbnail" below.
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();
				//Start xpp Parsing
				xpp.setInput(url.openStream(), "iso-8859-1");
				int eventType = xpp.getEventType();
				// This first Post absorbs channel-level title, description and link. It is
				// discarded at the first item start, since only an item end tag adds a post.
				Post currentPost = new Post();

				//Sets the maximum number of entries to load
				int newsListTruncate = 30;

				while(eventType != XmlPullParser.END_DOCUMENT && parseCount < newsListTruncate)
				{
					switch(eventType)
					{
						case XmlPullParser.START_TAG:
							//When reached an item, create a new post
							if(xpp.getName().equalsIgnoreCase("item"))
							{
								//Reset the current post
								currentPost = new Post();
							}
							else if(xpp.getName().equalsIgnoreCase("title"))
							{
								currentPost.setTitle(xpp.nextText());
							}
							else if(xpp.getName().equalsIgnoreCase("description"))
							{
								String description = xpp.nextText();
								//Sets the maximum length of the news description
								int newsDescTruncate = 80;
								// A 100-character description becomes its first 80 characters plus
								// "...", 83 in all.
								if(description.length() > newsDescTruncate)
								{
									description = description.substring(0, newsDescTruncate) + "...";
								}
								currentPost.setDescription(description);
							}
							else if(xpp.getName().equalsIgnoreCase("pubDate"))
							{
								currentPost.setPubDate(xpp.nextText());
							}
							else if(xpp.getName().equalsIgnoreCase("thumbnail"))
							{
								currentPost.setThumbnail(xpp.nextText());
							}
							else if(xpp.getName().equalsIgnoreCase("link"))
							{
								currentPost.setUrl(xpp.nextText());
							}
							break;
						case XmlPullParser.END_TAG:
							if(xpp.getName().equalsIgnoreCase("item"))
							{
								parseCount++;
								tempPostList.add(currentPost);
							}
							break;
						default:
							break;
					}
					eventType = xpp.next();
				}
				// Set only when parsing ends without an exception; on any failure it stays null,
				// which onPostExecute treats as a failed load.
				fetchedPostList = tempPostList;
			}
			catch(MalformedURLException e)
			{
				e.printStackTrace();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
			catch(XmlPullParserException e)
			{
				e.printStackTrace();
			}
			// The return value is unused; results travel in fetchedPostList.
			return "";
		}

		@Override
		protected void onCancelled(String s)
		{
			super.onCancelled();
			// Dismisses both loading indicators so neither stays on screen after cancellation.
			progressDialog.dismiss();
			swipeContainer.setRefreshing(false);
		}

		@Override
		protected void onPostExecute(String s)
		{
			//Update postList if it was successfully downloaded and parsed
			if(fetchedPostList != null)
			{
				// Replacing the contents in place keeps postList the same object that the click
				// listener indexes.
				postList.clear();
				postList.addAll(fetchedPostList);
			}
			else
				displayMessage("The feed could not be loaded");
			// The adapter is rebuilt even after a failure, so the list keeps showing the previous
			// posts.
			adapter = new NewsEntryAdapter(parentActivity, postList);
			newsReaderList.setAdapter(adapter);
			newsReaderList.setOnItemClickListener(itemClickListener);
			progressDialog.dismiss();
			swipeContainer.setRefreshing(false);
		}
	}
}
