package edu.sellania.its.gateway.news;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.twitter.sdk.android.core.AppSession;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterApiException;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.services.StatusesService;

import edu.sellania.its.gateway.BaseFragment;
import edu.sellania.its.gateway.R;
import edu.sellania.its.gateway.events.Post;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows up to 30 tweets from one of two accounts, chosen by the feedName argument. The feedName
 * and feedSelection arguments are set by NewsReaderFragment.
 */
public class TwitterFeedViewFragment extends BaseFragment
{
	private ListView twitterReaderList;

	private NewsEntryAdapter adapter;
	private AdapterView.OnItemClickListener itemClickListener;
	private ArrayList<Post> postList = new ArrayList<>();

	private String TWITTER_KEY;
	private String TWITTER_SECRET;

	private String feedName;

	//set up for swipe to refresh
	private SwipeRefreshLayout swipeContainer;
	private ProgressDialog ShowProgress;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.newsfeedview, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// The arguments must contain feedSelection and feedName.
		Bundle feedInfo = getArguments();
		final String feedSelection = feedInfo.getString("feedSelection");
		feedName = feedInfo.getString("feedName");

		twitterReaderList = (ListView) view.findViewById(R.id.newsReaderList);

		itemClickListener = new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Open the selected post in the browser
				Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(postList.get(position).getUrl()));
				startActivity(intent);
			}
		};

		// postList outlives the view on the same fragment, so a re-created view reuses the adapter
		// instead of loading again.
		if (postList.isEmpty())
		{
			progressDialog.show();
			new loadingTask().execute(feedSelection);
		}
		else
		{
			twitterReaderList.setAdapter(adapter);
			twitterReaderList.setOnItemClickListener(itemClickListener);
		}

		// This check only shows the toast; a load is still started while offline.
		if (!getApplication().isOnline())
		{
			Toast connectionError = Toast.makeText(getApplicationContext(), "An internet connection is required to view this feed", Toast.LENGTH_LONG);
			connectionError.setGravity(Gravity.CENTER, 0, 0);
			connectionError.show();
		}

		//sets up for swipe to refresh on the listview
		swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);

		//set up listener
		swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			//refresh content here
			@Override
			public void onRefresh()
			{
				// The old rows stay visible until the success callback clears and refills
				// postList.
				new loadingTask().execute(feedSelection);
			}
		});

		//Configure refreshing colors
		//adding refresh color scheme
		swipeContainer.setColorSchemeResources(R.color.primary,
				R.color.secondary,
				R.color.primary_light,
				R.color.secondary_light);
	}

	//Setting Bar Title
	@Override
	public String getFragmentTitle()
	{
		return feedName;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		FlurryAgent.logEvent(getClass().getSimpleName());
	}

	//for the twitter feeds
	private class loadingTask extends AsyncTask<String, Void, String>
	{
		@Override
		protected String doInBackground(String... urls)
		{
			// Perform a guest login
			TwitterCore.getInstance().logInGuest(new Callback<AppSession>() {
				@Override
				public void success(Result<AppSession> appSessionResult) {
					//setup screen name and twitter ID
					Bundle feedInfo = getArguments();
					final String feedSelection = feedInfo.getString("feedSelection");
					final String feedName = feedInfo.getString("feedName");

					AppSession guestAppSession = appSessionResult.data;
					TwitterApiClient twitterApiClient = TwitterCore.getInstance().getApiClient(guestAppSession);
					final StatusesService statusesService = twitterApiClient.getStatusesService();

					long userID;
					String screenName;
					// Any feedName other than the police label gets the parking account.
					if (feedName.equals(getResources().getString(R.string.twitter_menu_police)))
					{
						screenName = "ExampleUniPolice";
						userID = Long.valueOf("36467478");
					}
					else
					{
						screenName = "ExampleUniParking";
						userID = Long.valueOf("3321566010");
					}

					// Get up to 30 tweets
					statusesService.userTimeline(userID, screenName, 30, null, null, null, null, null, null, new Callback<List<Tweet>>() {
						@Override
						public void success(Result<List<Tweet>> listResult) {

							// Cleared only after a successful fetch, so a failed refresh keeps the
							// previous tweets.
							postList.clear();

							for (Tweet tweet : listResult.data)
							{
								Post currentPost = new Post();
								String tweetTitle, tweetDescription,tweetUrl;

								// A 45-character tweet gets the first 30 characters plus "..." as
								// its title, and stays whole as its description because 45 ≤ 80.
								int twitterTitleTruncate = 30;
								// Truncation runs before entity decoding, so the limits count
								// encoded characters and a cut can split an entity.
								int twitterDescTruncate = 80;

								// Format the tweet string
								if (tweet.text.length() > twitterTitleTruncate)
									tweetTitle = tweet.text.substring(0, twitterTitleTruncate) + "...";
								else
									tweetTitle = tweet.text;

								// Format the tweet string
								if (tweet.text.length() > twitterDescTruncate)
									tweetDescription = tweet.text.substring(0, twitterDescTruncate) + "...";
								else
									tweetDescription = tweet.text;

								// Replace general character strings with appropriate chars (decoding HTML control chars)
								if (tweetDescription.contains("&lt;"))
									tweetDescription = tweetDescription.replaceAll("&lt;", "<");
								if (tweetDescription.contains("&gt;"))
									tweetDescription = tweetDescription.replaceAll("&gt;", ">");
								// &amp; is decoded last, so "&amp;lt;" ends as the text "&lt;",
								// not "<".
								if (tweetDescription.contains("&amp;"))
									tweetDescription = tweetDescription.replaceAll("&amp;", "&");

								if (tweetTitle.contains("&lt;"))
									tweetTitle = tweetTitle.replaceAll("&lt;", "<");
								if (tweetTitle.contains("&gt;"))
									tweetTitle = tweetTitle.replaceAll("&gt;", ">");
								if (tweetTitle.contains("&amp;"))
									tweetTitle = tweetTitle.replaceAll("&amp;", "&");

								// Create a tweet URL for this post
								tweetUrl = "https://twitter.com/" + screenName + "/status/" + tweet.idStr;

								// Add post data to the post object
								currentPost.setTitle(tweetTitle);
								currentPost.setDescription(tweetDescription);
								currentPost.setUrl(tweetUrl);

								// Add this post to the post / tweet list
								postList.add(currentPost);
							}

							// Setup the adapter / view
							adapter = new NewsEntryAdapter(getActivity(), postList);
							// A new adapter is built on every successful load.
							twitterReaderList.setAdapter(adapter);
							twitterReaderList.setOnItemClickListener(itemClickListener);

							//end swipe refresh
							progressDialog.dismiss();
							swipeContainer.setRefreshing(false);
						}

						@Override
						public void failure(TwitterException e) {
							// Only API errors carry an error code
							if (e instanceof TwitterApiException)
							{
								TwitterApiException apiException = (TwitterApiException) e;
								final int errorCode = apiException.getErrorCode();
							}
							progressDialog.dismiss();
							swipeContainer.setRefreshing(false);
							displayMessage("Tweets could not be loaded");
						}
					});

				}

				@Override
				public void failure(TwitterException exception) {
					Log.e("TwitterFeedView", "Authentication error for Example University app Twitter Feed");
					progressDialog.dismiss();
					swipeContainer.setRefreshing(false);
					displayMessage("Tweets could not be loaded");
				}
			});

			return "";
		}

		@Override
		protected void onCancelled(String s)
		{
			super.onCancelled();
			progressDialog.dismiss();
			swipeContainer.setRefreshing(false);//stop loading icon if clicked elsewhere
		}

		@Override
		protected void onPostExecute(String s) {
		}
	}
}
