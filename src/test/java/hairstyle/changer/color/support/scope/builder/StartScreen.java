/*
 * Renders the app's launcher screen to a PNG. It asks the package manager for the MAIN/LAUNCHER
 * activity of the app's own package and starts that activity under Robolectric with native
 * graphics. It then draws the activity's decor view into a bitmap and writes it to
 * target/screens/start.png. The qualifiers fix the screen at 360x640 dp at xhdpi, so the picture
 * comes out 720x1280 px.
 */
package hairstyle.changer.color.support.scope.builder;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** Not a *Test: run with mvn -q test -Dtest=StartScreen -Dsurefire.failIfNoSpecifiedTests=false */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreen {

    @Test
    public void renderLauncherActivity() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // setPackage limits the query to this app. An empty list fails the assert, and with
        // several matches the first one is used.
        List<ResolveInfo> found = pm.queryIntentActivities(main, 0);
        assertTrue("no MAIN/LAUNCHER activity in the manifest", !found.isEmpty());
        String name = found.get(0).activityInfo.name;
        System.out.println("launcher activity: " + name
                + " (getLaunchIntentForPackage: " + pm.getLaunchIntentForPackage(app.getPackageName()) + ")");

        // Picasso's provider is set up before the launcher activity is created, ahead of any
        // Picasso use in its lifecycle.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
        // setup() runs create, start and resume with the launch intent aimed at the resolved
        // class. Idling the looper then runs work those steps posted.
        Activity activity = Robolectric.buildActivity(cls, main.setClassName(app, name)).setup().get();
        ShadowLooper.idleMainLooper();

        View decor = activity.getWindow().getDecorView();
        assertNotNull(decor);
        // The decor's width and height come from the layout that setup performed, so the bitmap
        // matches the configured screen.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));

        File out = new File("target/screens/start.png");
        // mkdirs creates target/screens if it is missing, and the PNG at quality 100 overwrites
        // any earlier file.
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("wrote " + out.getAbsolutePath() + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }
}
