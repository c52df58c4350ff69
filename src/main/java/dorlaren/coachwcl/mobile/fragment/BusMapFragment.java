/*
 * The map behind the panels. Its first camera and map type come from the arguments, and on pause
 * the camera goes back to the host through BusMapListener. setItinerary draws each leg's stops,
 * its paths in the leg's colour and, where the leg's status has a coach position, the bus with its
 * recent path. Behind a panel the map takes no gestures and adds no menu item; in front it offers
 * Refresh.
 */
package dorlaren.coachwcl.mobile.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import dorlaren.android.publicschedule.domain.CoachPosition;
import dorlaren.android.publicschedule.domain.Itinerary;
import dorlaren.android.publicschedule.domain.LatLng2;
import dorlaren.android.publicschedule.domain.Leg;
import dorlaren.android.publicschedule.domain.gtfs.Path;
import dorlaren.coachwcl.mobile.R;
import dorlaren.coachwcl.mobile.domain.remote.PolyLineEncoder;

/**
 * Registers itself for the map in onCreate; until onMapReady runs, setItinerary and
 * setMapInBackground only store their values, and onMapReady then applies both.
 */
public class BusMapFragment extends SupportMapFragment implements OnMapReadyCallback {

    /**
     * The host activity must implement this; onAttach throws ClassCastException otherwise.
     */
    public interface BusMapListener {
        void busMapRefreshClicked();

        /**
         * Carries the camera target, zoom and tilt but no bearing, and onMapReady always restores
         * with bearing 0.
         */
        void busMapPaused(int mapType, Double centerLat, Double centerLon, Float zoomLevel, Float tilt);
    }

    private BusMapListener mListener;

    /**
     * Null until the map is ready; an itinerary set before then is drawn once it is.
     */
    private GoogleMap map;

    private Itinerary itinerary;

    /**
     * Starts true, so a map that becomes ready before any call to setMapInBackground takes no
     * gestures, and a menu built then gets no Refresh item.
     */
    private boolean mapInBackground = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast is where a host that lacks the interface fails, with a message naming that
            // host.
            mListener = (BusMapListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement BusMapListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called; whether an item is added still
        // depends on mapInBackground.
        setHasOptionsMenu(true);
        getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        // The arguments must hold mapCenterLat, mapCenterLon, mapType, mapZoom and mapTilt; Bundle
        // getters give 0 for a missing key, so with no mapZoom the map opens at zoom 0.
        Bundle args = getArguments();
        LatLng center = new LatLng(args.getDouble("mapCenterLat"), args.getDouble("mapCenterLon"));
        map.setMapType(args.getInt("mapType"));
        map.moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition(center, args.getFloat("mapZoom"), args.getFloat("mapTilt"), 0)));
        // Applies the background flag that setMapInBackground stored before the map existed.
        map.getUiSettings().setAllGesturesEnabled(!mapInBackground);

        // Draws an itinerary that was set before the map was ready; with none, the map is only
        // cleared.
        drawItinerary();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The map is null when the fragment pauses before onMapReady; then nothing is reported and
        // the host keeps the camera it had.
        if (map != null) {
            CameraPosition camera = map.getCameraPosition();
            mListener.busMapPaused(map.getMapType(), camera.target.latitude, camera.target.longitude, camera.zoom, camera.tilt);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The flag is read only when the menu is built; setMapInBackground does not rebuild the
        // menu, so Refresh follows a new flag only after the menu is next created.
        if (!mapInBackground) {
            inflater.inflate(R.menu.bus_map_menu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.busMapMenuRefresh) {
            mListener.busMapRefreshClicked();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setMapInBackground(boolean mapInBackground) {
        this.mapInBackground = mapInBackground;
        // As in setItinerary, a value set before the map exists is stored and applied in
        // onMapReady.
        if (map != null) {
            map.getUiSettings().setAllGesturesEnabled(!mapInBackground);
        }
    }

    public void setItinerary(Itinerary itinerary) {
        this.itinerary = itinerary;
        if (map != null) {
            drawItinerary();
        }
    }

    private void drawItinerary() {
        // Everything is cleared first, so each call redraws from scratch and a null itinerary
        // leaves an empty map.
        map.clear();
        if (itinerary == null) {
            return;
        }

        for (Leg leg : itinerary.getLegs()) {
            // The colour string goes through Color.parseColor, e.g. "#RRGGBB"; a null colour falls
            // back to blue, and an unparsable one makes parseColor throw IllegalArgumentException.
            int color = (leg.getColor() != null) ? Color.parseColor(leg.getColor()) : Color.BLUE;

            // Each leg marks both of its ends by stop name, so a change stop that ends one leg and
            // starts the next gets two markers.
            map.addMarker(new MarkerOptions().title(leg.getDepartureStopName())
                    .position(new LatLng(leg.getDepartureLatitude(), leg.getDepartureLongitude())));
            map.addMarker(new MarkerOptions().title(leg.getDestinationStopName())
                    .position(new LatLng(leg.getDestinationLatitude(), leg.getDestinationLongitude())));
            for (Path path : leg.getPaths()) {
                // Each Path string is decoded by PolyLineEncoder into the points of one line in
                // the leg's colour.
                map.addPolyline(new PolylineOptions().addAll(PolyLineEncoder.decode(path.getPath())).color(color));
            }

            // As in Itinerary, a coach position counts only when it has an objectid.
            CoachPosition bus = (leg.getConfiguredTripStatus() != null) ? leg.getConfiguredTripStatus().getCoachPosition() : null;
            // Latitude and longitude are boxed, and both are checked because LatLng needs them
            // unboxed; a null course gives rotation 0.
            if (bus != null && bus.getObjectid() != null && bus.getLatitude() != null && bus.getLongitude() != null) {
                map.addMarker(new MarkerOptions().title(bus.getName())
                        .position(new LatLng(bus.getLatitude(), bus.getLongitude()))
                        .rotation(bus.getCourse() != null ? bus.getCourse() : 0));
                // The vehicle path's points are copied into map LatLngs and drawn grey after the
                // leg's own paths, so for each leg it is the last line added.
                List<LatLng> recentPath = new ArrayList<LatLng>();
                for (LatLng2 point : bus.getVehiclePath()) {
                    recentPath.add(new LatLng(point.getLatitude(), point.getLongitude()));
                }
                map.addPolyline(new PolylineOptions().addAll(recentPath).color(Color.GRAY));
            }
        }
    }
}
