package app.behavior;

import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.IdRes;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

/** Helper for Views implementing {@link Expandable}. */
public final class ExpandableStateHelper {
  public final View view;

  public boolean expanded = false;
  @IdRes public int expandedComponentIdHint = 0;

  public ExpandableStateHelper(Expandable expandable) {
    this.view = (View) expandable;
  }

  /** Passes the view to its CoordinatorLayout parent, if it has one. */
  public final void notifyParentOfView() {
    ViewParent parent = view.getParent();
    if (parent instanceof CoordinatorLayout) {
      ((CoordinatorLayout) parent).dispatchDependentViewsChanged(view);
    }
  }

  /**
   * The ID of the component that is being expanded.
   */
  @IdRes
  public int getExpandedComponentIdHint() {
    return expandedComponentIdHint;
  }

  public boolean isExpanded() {
    return expanded;
  }

  public void onRestoreInstanceState(Bundle bundle) {
    expanded = bundle.getBoolean("expanded", false);
    expandedComponentIdHint = bundle.getInt("expandedComponentIdHint", 0);
    if (expanded) {
      notifyParentOfView();
    }
  }

  public Bundle onSaveInstanceState() {
    Bundle state = new Bundle();
    state.putBoolean("expanded", expanded);
    state.putInt("expandedComponentIdHint", expandedComponentIdHint);
    return state;
  }

  /**
   * Set the ID of the component that should be expanded.
   *
   * @see #getExpandedComponentIdHint()
   */
  public void setExpandedComponentIdHint(@IdRes int id) {
    expandedComponentIdHint = id;
  }
}
