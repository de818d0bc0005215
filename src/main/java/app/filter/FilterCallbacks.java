package app.filter;

/** Listeners a host may set on the filter panel. */
public class FilterCallbacks {
    public interface StyleListener {
    }

    /** Told the flipper page the panel switched to (2 light, 3 texture, 5 filters). */
    public interface TabListener {
        void onTabSelected(int id);
    }
}
