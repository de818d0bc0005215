package hairstyle.changer.color.support.scope.builder;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Gives AssetManager.list the answer a device gives. Robolectric lists the files of nested asset
 * folders with their sub-paths ("classic/frame_1.png"); a device lists the folder ("classic").
 * Registered for every test and the start command in robolectric.properties.
 */
@Implements(value = AssetManager.class, minSdk = 34)
public class ShadowAssetFolders extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] names = ShadowArscAssetManager10.nativeList(ptr, path);
        if (names == null) {
            return null;
        }
        Set<String> entries = new LinkedHashSet<>();
        for (String name : names) {
            entries.add(name.split("/")[0]);
        }
        return entries.toArray(new String[0]);
    }
}
