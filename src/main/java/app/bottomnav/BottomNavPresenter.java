/*
 * Presenter linking a MenuBuilder to a BottomNavigationMenuView, keeping the selected item id
 * across state saves. initForMenu stores the menu and passes it to menuView.initialize,
 * updateMenuView calls menuView.buildMenuView or menuView.updateMenuView depending on its flag, and
 * onSaveInstanceState and onRestoreInstanceState save and restore the selected id through
 * SavedState. setMenuView must run before initForMenu, updateMenuView, onRestoreInstanceState or
 * onSaveInstanceState, since each of them calls menuView.
 */
package app.bottomnav;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.view.menu.MenuView;
import androidx.appcompat.view.menu.SubMenuBuilder;

import com.google.android.material.bottomnavigation.BottomNavigationMenuView;

/**
 * @hide 
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class BottomNavPresenter implements MenuPresenter
{

	public MenuBuilder menu;

	public BottomNavigationMenuView menuView;

	public int menuId;

	public boolean updating = false;

	public void setMenuView(BottomNavigationMenuView menuView)
	{
		this.menuView = menuView;
	}

	@Override
	public void updateMenuView(boolean cleared)
	{

		// While updating is true, updateMenuView returns without touching menuView; the flag changes only
		// through setUpdating.
		if (updating)
		{
			return;
		}
		if (cleared)
		{
			menuView.buildMenuView();
		}
		else
		{
			menuView.updateMenuView();
		}

	}

	@Override
	public boolean flagActionItems()
	{
		return false;
	}

	@Override
	public MenuView getMenuView(ViewGroup root)
	{
		return menuView;
	}

	@Override
	public void setCallback(Callback callback)
	{
	}

	@Override
	public int getId()
	{
		return menuId;
	}

	@Override
	public void initForMenu(Context context, MenuBuilder menu)
	{
		this.menu = menu;
		menuView.initialize(menu);
	}

	@Override
	public void onRestoreInstanceState(Parcelable state)
	{
		// A Parcelable of any other type is ignored and the view is left untouched.
		if (state instanceof SavedState)
		{
			// The view's own restore is package-private in Material: checking the item in the
			// exclusive menu selects it at the next updateMenuView.
			MenuItem item = menu.findItem(((SavedState)state).selectedItemId);
			if (item != null)
			{
				item.setChecked(true);
			}
		}
	}

	@Override
	public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing)
	{
		/* unsupported */
	}

	@Override
	public boolean collapseItemActionView(MenuBuilder menu, MenuItemImpl item)
	{
		return false;
	}

	public void setMenuId(int id)
	{
		menuId = id;
	}

	@Override
	public boolean expandItemActionView(MenuBuilder menu, MenuItemImpl item)
	{
		return false;
	}

	@Override
	public Parcelable onSaveInstanceState()
	{
		// Only the selected item id is stored; onRestoreInstanceState later checks that item again.
		SavedState savedState = new SavedState();
		savedState.selectedItemId = this.menuView.getSelectedItemId();
		return savedState;
	}

	@Override
	public boolean onSubMenuSelected(SubMenuBuilder menu)
	{
		return false;
	}

	public void setUpdating(boolean updating)
	{
		this.updating = updating;
	}

	/**
	 * Parcel form holding a single int; writeToParcel and the Parcel constructor must write and
	 * read in the same order, which with one field is just that int.
	 */
	public static class SavedState implements Parcelable
	{
		public SavedState()
		{
		}

		public int selectedItemId;

		public SavedState(Parcel in)
		{
			selectedItemId = in.readInt();
		}

		@Override
		public int describeContents()
		{
			return 0;
		}

		@Override
		public void writeToParcel(@NonNull Parcel out, int flags)
		{
			out.writeInt(selectedItemId);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>()
		{
			@Override
			public SavedState createFromParcel(Parcel in)
			{
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size)
			{
				return new SavedState[size];
			}
		};
	}
}
