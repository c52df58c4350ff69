/*
 * Checks the map fragment found by the tag BusMapFragment: what it draws for a chosen trip, how
 * hiding and showing the panels bring it to the front and put it back, and that its camera
 * survives the activity being destroyed and relaunched. map() returns whatever the getMapAsync
 * callback stored before the call returned, or null if it hadn't run yet.
 */
package dorlaren.coachwcl.mobile;

import android.view.Menu;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import dorlaren.coachwcl.mobile.fragment.BusMapFragment;
import dorlaren.coachwcl.mobile.fragment.SwappedFragment;
import dorlaren.coachwcl.mobile.fragment.TripPickerFragment;
import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 10: the map behind the panels.
 */
public class BusMapTest extends AppTestCase {

    private GoogleMap map() {
        // A one-element array lets the lambda store the map, since a captured local must be
        // effectively final.
        GoogleMap[] map = new GoogleMap[1];
        ((BusMapFragment) app.getSupportFragmentManager().findFragmentByTag("BusMapFragment"))
                .getMapAsync(googleMap -> map[0] = googleMap);
        return map[0];
    }

    private List<String> markerTitles() {
        List<String> titles = new ArrayList<String>();
        for (Marker marker : map().getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    @Test
    public void theMapHoldsTheItinerarysStopsPathsAndBus() throws Exception {
        start();
        pickWeekday(Calendar.MONDAY);
        choose(R.id.departureStop, "Kenosha Station");
        choose(R.id.destinationStop, "O'Hare Airport");
        choose(R.id.departureTime, "07:00 AM");
        click(R.id.tripPickerGo);
        // The coach marker is added only once the trip status has arrived, so the test waits for
        // it by title.
        AppHost.waitFor(() -> markerTitles().contains("Coach 12"));

        // Markers in drawing order: the leg's departure stop, its destination, then the coach.
        assertEquals(List.of("Kenosha Station", "O'Hare Airport", "Coach 12"), markerTitles());
        // Three paths between the four stops of the trip, then the bus's recent path.
        assertEquals(4, map().getPolylines().size());
        // The first path starts at the departure stop and the third path's third point is at the
        // airport end; coordinates are compared within 1e-5.
        LatLng start = map().getPolylines().get(0).getPoints().get(0);
        assertEquals(42.5847, start.latitude, 1e-5);
        assertEquals(-87.8212, start.longitude, 1e-5);
        LatLng end = map().getPolylines().get(2).getPoints().get(2);
        assertEquals(41.9786, end.latitude, 1e-5);
    }

    @Test
    public void hideBringsTheMapInFrontAndShowPutsItBack() throws Exception {
        start();
        // At start the panels are in front, so the map takes no scroll gestures.
        assertFalse(map().getUiSettings().isScrollGesturesEnabled());

        click(R.id.hideWindow);
        assertTrue(app.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder) instanceof SwappedFragment);
        assertTrue(map().getUiSettings().isScrollGesturesEnabled());
        // The Refresh item exists only while the map is in front.
        assertNotNull(optionsMenu().findItem(R.id.busMapMenuRefresh));

        click(R.id.showWindow);
        assertTrue(app.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder) instanceof TripPickerFragment);
        assertFalse(map().getUiSettings().isScrollGesturesEnabled());
        assertNull(optionsMenu().findItem(R.id.busMapMenuRefresh));
    }

    private Menu optionsMenu() {
        return shadowOf(app).getOptionsMenu();
    }

    @Test
    public void theCameraIsKeptOnPauseForTheNextStart() throws Exception {
        start();
        map().moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(42.36, -87.84), 12f, 30f, 0)));
        // Pausing makes the fragment report this camera through busMapPaused before the activity
        // is destroyed.
        host.controller.pause().stop().destroy();

        host.bindService();
        app = host.launch();
        settle();
        CameraPosition camera = map().getCameraPosition();
        // The target is compared within 1e-9 and zoom and tilt exactly, as they come back
        // unchanged.
        assertEquals(42.36, camera.target.latitude, 1e-9);
        assertEquals(-87.84, camera.target.longitude, 1e-9);
        assertEquals(12f, camera.zoom, 0);
        assertEquals(30f, camera.tilt, 0);
    }
}
