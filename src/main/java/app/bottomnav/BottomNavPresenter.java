/*
 * Presenter linking a MenuBuilder to a BottomNavigationMenuView, keeping the selected item id
 * across state saves. h stores the menu and passes it to menuView.b, c calls menuView.d or
 * menuView.i depending on its flag, and l and i save and restore the selected id through
 * SavedState. setMenuView must run before h, c, i or l, since each of them calls menuView.
 */
package app.bottomnav;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.view.menu.SubMenuBuilder;

import com.google.android.material.bottomnavigation.BottomNavigationMenuView;

/**
 * @hide 
 */
@RestrictTo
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
	public void c(boolean cleared)
	{

		// While updating is true, c returns without touching menuView; the flag changes only
		// through setUpdating.
		if (updating)
		{
			return;
		}
		if (cleared)
		{
			menuView.d();
		}
		else
		{
			menuView.i();
		}

	}

	@Override
	public boolean d()
	{
		return false;
	}

	@Override
	public int getId()
	{
		return menuId;
	}

	@Override
	public void h(Context context, MenuBuilder menu)
	{
		this.menu = menu;
		menuView.b(menu);
	}

	@Override
	public void i(Parcelable state)
	{
		// A Parcelable of any other type is ignored and the view is left untouched.
		if (state instanceof SavedState)
		{
			menuView.h(((SavedState)state).selectedItemId);
		}
	}

	@Override
	public void b(MenuBuilder menu, boolean allMenusAreClosing)
	{
		/* unsupported */
	}

	@Override
	public boolean e(MenuBuilder menu, MenuItemImpl item)
	{
		return false;
	}

	public void setMenuId(int id)
	{
		menuId = id;
	}

	@Override
	public boolean f(MenuBuilder menu, MenuItemImpl item)
	{
		return false;
	}

	@Override
	public Parcelable l()
	{
		// Only the selected item id is stored; i later hands it back to menuView.h.
		SavedState savedState = new SavedState();
		savedState.selectedItemId = this.menuView.getSelectedItemId();
		return savedState;
	}

	@Override
	public boolean k(SubMenuBuilder menu)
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
