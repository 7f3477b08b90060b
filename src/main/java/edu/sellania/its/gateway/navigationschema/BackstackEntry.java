package edu.sellania.its.gateway.navigationschema;

import edu.sellania.its.gateway.BaseFragment;

/**
 * Represents an entry in the FragmentBackStack, pairing a Fragment with its Fragment Type.
 *
 * @see edu.sellania.its.gateway.navigationschema.FragmentBackStack
 */
public class BackstackEntry
{
	/**
	 * Neither field is reassigned after construction, so an entry keeps the type it was given when
	 * it was added.
	 */
	private BaseFragment fragment;
	private FragmentBackStack.FragmentType fragmentType;

	/**
	 * Constructor used to create an entry for a new Fragment.
	 * @param fragment the Fragment used by the Entry.
	 * @param type the Fragment Type used by the Entry.
	 */
	public BackstackEntry(BaseFragment fragment, FragmentBackStack.FragmentType type)
	{
		this.fragment = fragment;
		this.fragmentType = type;
	}

	public BaseFragment getFragment()
	{
		return fragment;
	}

	public FragmentBackStack.FragmentType getFragmentType()
	{
		return fragmentType;
	}
}
