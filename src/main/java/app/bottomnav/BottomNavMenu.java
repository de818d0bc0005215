/*
 * Menu model for a bottom navigation view that refuses submenus and refuses any item past the
 * fifth, so a view built from it never holds more than five entries.
 */
package app.bottomnav;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import androidx.annotation.RestrictTo;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;

/**
 * @hide 
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class BottomNavMenu extends MenuBuilder
{

	public BottomNavMenu(Context context)
	{
		super(context);
	}

	@Override
	public MenuItem addInternal(int groupId, int itemId, int order, CharSequence title)
	{
		// With five items already present, size() + 1 is 6 and the call throws before anything is
		// added, so the menu is left unchanged.
		if (size() + 1 > 5)
		{
			throw new IllegalArgumentException("Maximum number of items supported by BottomNavigationView is 5. Limit can be checked with BottomNavigationView#getMaxItemCount()");
		}

		stopDispatchingItemsChanged();
		final MenuItem item = super.addInternal(groupId, itemId, order, title);
		if (item instanceof MenuItemImpl)
		{
			((MenuItemImpl)item).setExclusiveCheckable(true);
		}
		startDispatchingItemsChanged();
		return item;
	}

	@Override
	public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title)
	{
		throw new UnsupportedOperationException("BottomNavigationView does not support submenus");
	}

}
