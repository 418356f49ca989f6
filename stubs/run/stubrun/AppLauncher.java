package stubrun;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.amap.api.maps.SupportMapFragment;
import com.brivolix.client.jiaoyun.R;
import com.brivolix.client.jiaoyun.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app in Robolectric as Android would (the manifest's Application, then the
 * launcher HomeActivity on the bike tab) with the server stand-in up and the device in Qingdao,
 * prints the visible texts and saves target/home.png. Run: mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        AppHarness.server();
        AppHarness.grant(Manifest.permission.ACCESS_FINE_LOCATION);
        AppHarness.placeDevice(36.0661, 120.3694);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final SupportMapFragment map = (SupportMapFragment) home.getSupportFragmentManager()
                .findFragmentByTag(HomeActivity.TAB_BIKE).getChildFragmentManager().findFragmentById(R.id.map);
        boolean markers = AppHarness.runUntil(() -> map.getMap().getMapScreenMarkers().size() > 1);
        System.out.println("[app] tab: " + HomeActivity.currentTab + ", markers on the map: "
                + map.getMap().getMapScreenMarkers().size() + (markers ? "" : " (no stations loaded)"));
        View window = home.getWindow().getDecorView();
        System.out.println("[app] visible texts:\n" + AppHarness.visibleTexts(window));
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[app] screenshot: " + png.getAbsolutePath());
    }
}
