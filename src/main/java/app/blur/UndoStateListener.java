/*
 * Callback through which the view toggles undo and redo availability.
 */
package app.blur;

public interface UndoStateListener {
	public void setUndoEnabled(boolean enabled);
	public void setRedoEnabled(boolean enabled);
}
