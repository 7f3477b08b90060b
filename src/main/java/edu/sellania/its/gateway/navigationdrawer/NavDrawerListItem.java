/*
 * Models the rows of the navigation drawer and what a tap on each row does. Every row holds a
 * title, an icon and the hosting activity. The abstract Clickable subtype adds a tap counter,
 * stored in the activity's private shared preferences under an optional key. Most concrete onClick
 * methods first call Clickable.onClick to bump that counter, then act on the activity: pushing a
 * fragment onto its back stack, starting an Intent, or logging out. The item passes itself as the
 * source to the back stack, so the fragment can pick its FragmentType from it, which sets the
 * animation and how the stack changes.
 */
package edu.sellania.its.gateway.navigationdrawer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import edu.sellania.its.gateway.BaseActivity;
import edu.sellania.its.gateway.BaseFragment;
import edu.sellania.its.gateway.PolyWebViewFragment;
import edu.sellania.its.gateway.R;
import edu.sellania.its.gateway.WelcomeFragment;
import edu.sellania.its.gateway.common.ListItem;
import edu.sellania.its.gateway.notifications.NotificationDataProvider;

/**
 * A base class for objects that represent one row in the Navigation Drawer list. Defines a set of
 * concrete sub-classes that handle different kinds of behaviors.
 */
public abstract class NavDrawerListItem extends ListItem
{
	/**
	 * Null for section headers; the click handlers that reach the back stack, the preferences or
	 * an Intent launch all dereference it.
	 */
	protected BaseActivity context;
	protected Drawable drawable;

	protected NavDrawerListItem(String title, Drawable drawable, BaseActivity context)
	{
		super(title);
		this.drawable = drawable;
		this.context = context;
	}

	/*
		Accessors
	 */

	public String getTitle()
	{
		return text;
	}

	public Drawable getDrawable()
	{
		return drawable;
	}

	public BaseActivity getContext()
	{
		return context;
	}


	/*
		Classification
	 */

	public boolean isLoginItem()
	{
		// These checks use instanceof, so a new subclass of any of these four types is classified
		// like its parent.
		return this instanceof LoginItem;
	}

	public boolean isNotificationItem()
	{
		return this instanceof NotificationItem;
	}

	public boolean isIdentityItem()
	{
		return this instanceof IdentityItem;
	}

	public boolean isSectionHeader()
	{
		return this instanceof SectionHeader;
	}

	/**
	 * Represents a header of a section of items in the nav drawer.
	 */
	public static class SectionHeader extends NavDrawerListItem
	{
		public SectionHeader(String title)
		{
			// A header carries only a title: no icon, no activity, and no click behaviour since it
			// is not a Clickable.
			super(title, null, null);
		}
	}

	/**
	 * Represents the user's identity and login status.
	 */
	public static class IdentityItem extends Clickable
	{
		protected IdentityDataProvider dataProvider;
		protected View disappearingView;

		public IdentityItem(IdentityDataProvider dataProvider, BaseActivity context)
		{
			// No title, icon or counter key; the row's content comes from the data provider. Its
			// onClick does not call super, so no tap count is stored.
			super(null, null, context, null);
			this.dataProvider = dataProvider;
		}

		public IdentityDataProvider getDataProvider()
		{
			return dataProvider;
		}

		public void setDisappearingView(View view)
		{
			disappearingView = view;
		}

		@Override
		public void onClick(View v)
		{
			// Each tap toggles the attached view between VISIBLE and GONE; with no view set, the
			// tap does nothing.
			if(disappearingView != null)
			{
				if(disappearingView.getVisibility() == View.VISIBLE)
					disappearingView.setVisibility(View.GONE);
				else
					disappearingView.setVisibility(View.VISIBLE);
			}
		}
	}

	public static class WebItem extends Clickable
	{
		private String url;

		public WebItem(String title, Drawable drawable, BaseActivity context, String sharedPrefsKey, String url)
		{
			super(title, drawable, context, sharedPrefsKey);
			this.url = url;
		}

		@Override
		public void onClick(View view)
		{
			super.onClick(view);

			// The bundle becomes the web fragment's arguments: the row title for the action bar
			// and the page URL to load.
			Bundle bundle = new Bundle();
			bundle.putString("actionBarTitle", text);
			bundle.putString("webviewURL", url);
			// Passing this item as source lets the fragment derive its FragmentType from it.
			context.getBackStack().add(new PolyWebViewFragment(), bundle, this);
			context.closeDrawers();
		}
	}

	public static class NotificationItem extends FragmentLaunchItem
	{
		protected NotificationDataProvider dataProvider;
		protected String multipleItemsTitle;

		public NotificationItem(String title, Drawable drawable, BaseActivity context, BaseFragment fragment, String sharedPrefsKey, NotificationDataProvider dataProvider, String multipleItemsTitle)
		{
			super(title, drawable, context, fragment, sharedPrefsKey);
			this.dataProvider = dataProvider;
			this.multipleItemsTitle = multipleItemsTitle;
		}

		public NotificationDataProvider getDataProvider()
		{
			return dataProvider;
		}

		public String getMultipleItemsTitle()
		{
			return multipleItemsTitle;
		}
	}

	public static class LoginItem extends FragmentLaunchItem
	{
		public LoginItem(String title, Drawable drawable, BaseActivity context, BaseFragment fragment)
		{
			// Login rows are never counted: the null key makes Clickable skip the preference
			// write.
			super(title, drawable, context, fragment, null);
		}
	}

	public static class LogoutItem extends Clickable
	{
		public LogoutItem(String title, Drawable drawable, BaseActivity context)
		{
			super(title, drawable, context, null);
		}

		@Override
		public void onClick(View view)
		{
			// Logs out, then shows a new WelcomeFragment through the back stack; no tap count is
			// recorded because super.onClick is not called.
			context.logout();
			context.getBackStack().add(new WelcomeFragment(), this);
		}
	}

	public static class FragmentLaunchItem extends Clickable
	{
		/**
		 * One fragment instance is kept and handed to the back stack on every tap, so arguments
		 * set once stay with it across taps.
		 */
		private BaseFragment fragment;

		public FragmentLaunchItem(String title, Drawable drawable, BaseActivity context, BaseFragment fragment, String sharedPrefsKey)
		{
			super(title, drawable, context, sharedPrefsKey);
			this.fragment = fragment;
		}

		public FragmentLaunchItem(String title, Drawable drawable, BaseActivity context,
		                          BaseFragment fragment, Bundle args, String sharedPrefsKey)
		{
			super(title, drawable, context, sharedPrefsKey);
			this.fragment = fragment;
			// Arguments are attached here, before any tap adds the fragment to the back stack.
			fragment.setArguments(args);
		}

		@Override
		public void onClick(View view)
		{
			super.onClick(view);
			context.getBackStack().add(fragment, this);
			context.closeDrawers();
		}
	}

	public static class LaunchItem extends Clickable
	{
		private Intent launchIntent;
		/**
		 * When true, the hosting activity finishes right after the Intent is started.
		 */
		private boolean finish = false;

		public LaunchItem(String title, Drawable drawable, BaseActivity context, Intent launchIntent, String sharedPrefsKey)
		{
			super(title, drawable, context, sharedPrefsKey);
			this.launchIntent = launchIntent;
		}

		public LaunchItem(String title, Drawable drawable, BaseActivity context, Intent intent, String sharedPrefsKey, boolean finish)
		{
			super(title, drawable, context, sharedPrefsKey);
			launchIntent = intent;
			this.finish = finish;
		}

		@Override
		public void onClick(View view)
		{
			super.onClick(view);
			context.startActivity(launchIntent);
			if(finish)
				context.finish();
			context.closeDrawers();
		}
	}

	public abstract static class Clickable extends NavDrawerListItem implements View.OnClickListener
	{
		protected String sharedPrefsKey;
		protected SharedPreferences sharedPreferences;

		protected Clickable(String title, Drawable drawable, BaseActivity context, String sharedPrefsKey)
		{
			super(title, drawable, context);
			this.sharedPrefsKey = sharedPrefsKey;
		}

		@Override
		public void onClick(View view)
		{
			// The count is read before the write: a stored 2 becomes 3, and a key never stored
			// reads 0 and becomes 1. With a null key the read returns -1 and nothing is written.
			int timesClicked = getSharedPrefsInt();
			if(sharedPrefsKey != null)
			{
				getSharedPreferences();
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putInt(sharedPrefsKey, timesClicked + 1);
				// apply() commits the change asynchronously, so the tap does not wait for the disk
				// write.
				editor.apply();
			}
		}

		public int getSharedPrefsInt()
		{
			// -1 marks a row without a key, which keeps it distinct from 0 for a key that was
			// never tapped.
			int result = -1;
			if(sharedPrefsKey != null)
			{
				getSharedPreferences();
				result = sharedPreferences.getInt(sharedPrefsKey, 0);
			}

			return result;
		}

		protected SharedPreferences getSharedPreferences()
		{
			// Opened lazily on first use and cached in the field, so the activity must be set by
			// then.
			if(sharedPreferences == null)
				sharedPreferences = context.getSharedPreferences(context.getString(R.string.sharedpref_filename_navdrawer),
						Context.MODE_PRIVATE);
			return sharedPreferences;
		}
	}
}
