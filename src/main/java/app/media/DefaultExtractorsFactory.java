/*
 * Singleton l_2 whose a(uri, map) passes itself, the uri and the map to c0_2.a, and whose
 * createExtractors returns a_2.a().
 */
package app.media;

import android.net.Uri;

import com.applovin.exoplayer2.e.c0_2;
import com.applovin.exoplayer2.e.h_2;
import com.applovin.exoplayer2.e.l_2;

import java.util.Map;

/**
 * {@link l_2} that returns the extractors created by {@code com.applovin.exoplayer2.e.a.a_2}.
 */
public final class DefaultExtractorsFactory implements l_2 {

    public static final DefaultExtractorsFactory INSTANCE = new DefaultExtractorsFactory();

    @Override
    public h_2[] a(Uri uri, Map map) {
        return c0_2.a(this, uri, map);
    }


    @Override
    public final h_2[] createExtractors() {
        return com.applovin.exoplayer2.e.a.a_2.a();
    }
}
