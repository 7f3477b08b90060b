package edu.sellania.its.gateway.navigationschema;

import android.os.Bundle;
import android.support.annotation.AnimRes;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.orhanobut.logger.Logger;

import edu.sellania.its.gateway.BaseActivity;
import edu.sellania.its.gateway.BaseFragment;
import edu.sellania.its.gateway.R;
import edu.sellania.its.gateway.WelcomeFragment;

import java.util.Stack;

/**
 * A custom Back Stack for interacting with the container frame of the main window and Activity
 * stored in the BaseActivity. This class handles all of the transactions necessary to hide and
 * show Fragments in the main window.
 *
 * @see edu.sellania.its.gateway.BaseActivity#setCurrentFragment(BaseFragment, FragmentType)
 * @see BackstackEntry
 */
public class FragmentBackStack
{
	private BaseActivity activity;
	private FragmentManager manager;

	/**
	 * The Stack object that controls all Fragment entries of the Back Stack.
	 */
	private Stack<BackstackEntry> backstack;

	/**
	 * The three types of Fragments used to control the navigation of the Application.
	 *
	 * @see edu.sellania.its.gateway.BaseFragment#getFragmentType(Object)
	 */
	public enum FragmentType
	{
		HOME("HOME"),
		TOP_LEVEL("TOP_LEVEL"),
		CHILD("CHILD");

		private final String name;

		private FragmentType(String name)
		{
			this.name = name;
		}

		public String toString()
		{
			return this.name;
		}
	}

	/**
	 * Constructs the FragmentBackStack and shows the first Fragment as the HOME entry.
	 *
	 * @param activity      the BaseActivity that will be controlled by the
	 *                      FragmentBackStack
	 * @param manager       the FragmentManager used for the transactions
	 * @param firstFragment the Fragment shown at the bottom of the Back Stack.
	 */
	public FragmentBackStack(BaseActivity activity, FragmentManager manager, WelcomeFragment firstFragment)
	{
		this.activity = activity;
		this.manager = manager;
		backstack = new Stack<>();
		// The first entry is shown without animation and sits at the bottom of the stack. clear
		// and backPressed never pop below it.
		BackstackEntry entry = new BackstackEntry(firstFragment, FragmentType.HOME);
		replaceCurrentFragment(entry);
		pushToBackstack(entry);
		activity.setCurrentFragment(firstFragment, FragmentType.HOME);
	}

	/**
	 * Adds a Fragment to the backstack with the supplied source object. When this method
	 * terminates, the Fragment supplied will be visible on the screen. The source object is used
	 * to determine the Fragment Type of the Fragment that was supplied. The FragmentType is then
	 * used to determine what type of animation will be used and how the stack is changed.
	 *
	 * @param fragment the Fragment to be added.
	 * @param source   typically this.
	 * @see edu.sellania.its.gateway.BaseFragment#getFragmentType(Object)
	 */
	public void add(BaseFragment fragment, Object source)
	{
		// The type depends on both the fragment and the source passed in, not on the fragment
		// alone.
		BackstackEntry entry = new BackstackEntry(fragment, fragment.getFragmentType(source));

		switch(entry.getFragmentType())
		{
			case HOME:
			{
				// The stack then holds only this HOME fragment. The animation pair is the
				// reverse of the other cases.
				clearBackstack();
				replaceCurrentFragment(entry, R.anim.exit_to_bottom, R.anim.enter_from_bottom);
				pushToBackstack(entry);
				break;
			}

			case TOP_LEVEL:
			{
				// The stack always holds at least one entry here, so peek has something to read.
				if(backstack.peek().getFragmentType() == FragmentType.HOME)
				{
					replaceCurrentFragment(entry, R.anim.enter_from_bottom, R.anim.exit_to_bottom);
					pushToBackstack(entry);
				}
				else
				{
					// Above a TOP_LEVEL or CHILD entry the top is swapped rather than pushed.
					// Switching between top-level screens does not grow the stack, and back
					// returns to whatever was beneath.
					replaceCurrentFragment(entry);
					replaceTopOfStack(entry);
				}
				break;
			}

			case CHILD:
			{
				// CHILD always pushes, so back returns to the screen it was opened from.
				replaceCurrentFragment(entry, R.anim.enter_from_bottom, R.anim.exit_to_bottom);
				pushToBackstack(entry);
				break;
			}
		}

		// Runs after the stack change, so the activity sees the entry that is now on top.
		activity.setCurrentFragment(entry.getFragment(), entry.getFragmentType());
	}

	/**
	 * See {@link #add(BaseFragment, Object)} for details on this method. This one is very similar,
	 * but allows the developer to set the arguments of the Fragment being added to the Back Stack.
	 *
	 * @param fragment the Fragment to be added.
	 * @param args     the arguments to be added to the Fragment.
	 * @param source   typically this.
	 */
	public void add(BaseFragment fragment, Bundle args, Object source)
	{
		// Arguments are set before the type is resolved and the fragment is committed.
		fragment.setArguments(args);
		add(fragment, source);
	}

	/**
	 * Removes one entry from the BackStack and displays the Fragment at the top of the
	 * BackStack. If only the bottom entry is left, the Activity is finished.
	 */
	public void backPressed()
	{
		if(backstack.size() >= 2)
		{
			// Pop first, then show the new top with the same animation pair CHILD uses.
			popBackstack();
			replaceCurrentFragment(peekBackstack(), R.anim.enter_from_bottom, R.anim.exit_to_bottom);
			activity.setCurrentFragment(peekBackstack().getFragment(), peekBackstack().getFragmentType());
		}
		else if(backstack.size() == 1)
		{
			// Only the bottom entry remains. Finishing the activity instead of popping keeps the
			// stack non-empty.
			activity.supportFinishAfterTransition();
		}
		else
		{
			manager.popBackStackImmediate();
			manager.executePendingTransactions();
			activity.onResume();
		}
	}

	/**
	 * Effectively "shows" the Fragment that was set in the entry given as an argument.
	 *
	 * @param entry the entry to be shown.
	 */
	private void replaceCurrentFragment(BackstackEntry entry)
	{
		// commitNow runs synchronously, so the fragment is in place when this method returns.
		FragmentTransaction ft = manager.beginTransaction().replace(R.id.frame_layout, entry.getFragment());
		try
		{
			ft.commitNow();
		}
		catch(IllegalStateException ex)
		{
			// commitNow throws IllegalStateException once the activity has saved its state. The
			// fallback still commits, but the change may not survive state restoration.
			Logger.e(ex.getMessage());
			ft.commitNowAllowingStateLoss();
		}
	}

	/**
	 * Shows the Fragment of the given entry using the supplied animations.
	 *
	 * @param entry The entry to be shown.
	 * @see #replaceCurrentFragment(BackstackEntry)
	 */
	private void replaceCurrentFragment(BackstackEntry entry, @AnimRes int in, @AnimRes int out)
	{
		// The same pair is also used for the pop animations.
		FragmentTransaction ft = manager.beginTransaction()
				.setCustomAnimations(in, out, in, out)
				.replace(R.id.frame_layout, entry.getFragment());

		try
		{
			ft.commitNow();
		}
		catch(IllegalStateException ex)
		{
			Logger.e(ex.getMessage());
			ft.commitNowAllowingStateLoss();
		}
	}

	/**
	 * Removes all elements above the bottom of the back stack.
	 */
	private void clear()
	{
		while(backstack.size() > 1)
		{
			// Only the stack changes here. No transaction is made for the popped fragments.
			popBackstack();
		}
	}

	/**
	 * Variant of {@link #pushToBackstack(BackstackEntry)} that throws out the top result from the
	 * Stack to make room for the argument.
	 *
	 * @param entry The entry to replace the current entry on the Stack.
	 * @return The result of the previous object at the top of the Stack, just in case you want
	 * to retrieve it. This is typically ignored.
	 */
	private BackstackEntry replaceTopOfStack(BackstackEntry entry)
	{
		// The only caller ignores the returned entry.
		BackstackEntry result = popBackstack();
		pushToBackstack(entry);
		return result;
	}

	private void clearBackstack()
	{
		backstack.clear();
	}

	private void pushToBackstack(BackstackEntry entry)
	{
		backstack.push(entry);
	}

	private BackstackEntry peekBackstack()
	{
		return backstack.peek();
	}

	private BackstackEntry popBackstack()
	{
		return backstack.pop();
	}
}
