package app.blur;

/** The undo and redo buttons' target: the view whose history they step through. */
public interface UndoListener {
    void undo();

    void redo();
}
