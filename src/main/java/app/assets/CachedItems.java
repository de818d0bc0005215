package app.assets;

import java.util.ArrayList;
import java.util.List;

/** The names of the downloaded packs held in memory (AssetFiles.listAssets). */
public class CachedItems {
    public static List<String> items = new ArrayList<>();
}
