package app.adconfig;

/**
 * Told by UpdateChecker.checkUpdate when the update check is over and the caller's flow may go on.
 */
public interface UpdateListenerSupport {
    void onFinished();
}
