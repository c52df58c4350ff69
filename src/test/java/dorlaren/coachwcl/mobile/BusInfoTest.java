/*
 * Gets to the bus info panel as a user does: picks a weekday, both stops and maybe a time, then
 * presses Go. go waits until the last leg row shows status text and checks that the first row's
 * date is the one picked. Each leg is a child of busInfoTripLegHolderFl, read back as one line per
 * shown view through AppHost.shownText. Status replies are found among the broadcasts Robolectric
 * records with the CONFIGURED_TRIP_STATUS_LOAD_COMPLETE action, which lets Refresh be checked as
 * one request per leg.
 */
package dorlaren.coachwcl.mobile;

import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import dorlaren.android.publicschedule.domain.ConfiguredTripStatus;
import dorlaren.coachwcl.mobile.fragment.BusInfoFragment;
import dorlaren.coachwcl.mobile.fragment.TripPickerFragment;
import dorlaren.coachwcl.mobile.services.RemoteDataSyncService;
import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 8: Go shows each leg with its live status; Refresh asks again; Back returns.
 */
public class BusInfoTest extends AppTestCase {

    private View go(int dayOfWeek, String from, String to, String time) throws Exception {
        start();
        String date = pickWeekday(dayOfWeek);
        choose(R.id.departureStop, from);
        choose(R.id.destinationStop, to);
        // With no time given, the time the picker holds after both stops are chosen is kept.
        if (time != null) {
            choose(R.id.departureTime, time);
        }
        click(R.id.tripPickerGo);
        ViewGroup legs = app.findViewById(R.id.busInfoTripLegHolderFl);
        AppHost.waitFor(() -> legs.getChildCount() > 0
                && ((TextView) legs.getChildAt(legs.getChildCount() - 1).findViewById(R.id.busInfoDepartureStatusTv)).length() > 0);
        assertEquals(date, ((TextView) legs.getChildAt(0).findViewById(R.id.busInfoDepartureDateTv)).getText().toString());
        return legs;
    }

    private static String shown(View leg) {
        return AppHost.shownText(leg);
    }

    @Test
    public void goShowsEachLegWithItsLiveStatus() throws Exception {
        ViewGroup legs = (ViewGroup) go(Calendar.MONDAY, "Kenosha Station", "O'Hare Airport", "07:00 AM");

        assertEquals(1, legs.getChildCount());
        String leg = shown(legs.getChildAt(0));
        // One line per shown view: date, both stops, route, both times, then the coach with its
        // departure, arrival and status.
        assertTrue(leg, leg.matches("\\d\\d/\\d\\d/\\d{4}\nKenosha Station\nO'Hare Airport\n100\n07:00 AM\n08:30 AM\n"
                + "Coach 12\nDeparts 07:00 AM\nArrives 08:30 AM\nOn time\n"));
        assertNoBroadcastClaimsFileDescriptors();

        // The status keeps the bus's next stop when it goes through a parcel to another process.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(lastStatus(), 0);
        // Rewinds the parcel so the read starts at what writeParcelable wrote.
        parcel.setDataPosition(0);
        ConfiguredTripStatus copy = parcel.readParcelable(ConfiguredTripStatus.class.getClassLoader());
        assertEquals("Pleasant Prairie", copy.getCoachPosition().getNextStop());
    }

    @Test
    public void refreshAsksAgainOncePerLegAndBackReturns() throws Exception {
        ViewGroup legs = (ViewGroup) go(Calendar.MONDAY, "Racine", "O'Hare Airport", null);
        // Racine to O'Hare takes a change, so two rows; the second leaves Kenosha Station at 01:00
        // PM.
        assertEquals(2, legs.getChildCount());
        assertTrue(shown(legs.getChildAt(1)).contains("Kenosha Station\nO'Hare Airport\n100\n01:00 PM\n02:30 PM\n"));

        // Replies from before Refresh are counted first, so exactly two new ones, one per leg, are
        // expected.
        int before = statusReplies();
        shadowOf(app).clickMenuItem(R.id.busInfoMenuRefresh);
        AppHost.waitFor(() -> statusReplies() == before + 2 && AppHost.settled(app));
        assertEquals(before + 2, statusReplies());

        click(R.id.busInfoBack);
        assertTrue(app.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder) instanceof TripPickerFragment);
        click(R.id.tripPickerGo);
        AppHost.waitFor(() -> app.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder) instanceof BusInfoFragment);
        // The system Back must lead to the trip picker just as the panel's Back button does.
        app.onBackPressed();
        settle();
        assertTrue(app.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder) instanceof TripPickerFragment);
    }

    /**
     * Broadcasts are recorded in the order sent, so the last match is the latest status; null when
     * none was sent.
     */
    private ConfiguredTripStatus lastStatus() {
        ConfiguredTripStatus status = null;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (intent.getAction().equals(RemoteDataSyncService.CONFIGURED_TRIP_STATUS_LOAD_COMPLETE_INTENT)) {
                status = intent.getParcelableExtra("configuredTripStatus");
            }
        }
        return status;
    }

    private int statusReplies() {
        int count = 0;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (intent.getAction().equals(RemoteDataSyncService.CONFIGURED_TRIP_STATUS_LOAD_COMPLETE_INTENT)) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void anAlertIsShownInsteadOfTheTripStatus() throws Exception {
        ViewGroup legs = (ViewGroup) go(Calendar.MONDAY, "Kenosha Station", "O'Hare Airport", "01:00 PM");

        View leg = legs.getChildAt(0);
        // A leg with a service alert shows the alert in place of the status block.
        assertEquals(View.VISIBLE, leg.findViewById(R.id.busInfoServiceAlertLL).getVisibility());
        assertEquals(View.GONE, leg.findViewById(R.id.busInfoTripStatusLL).getVisibility());
        assertTrue(shown(leg).endsWith("Departs 01:10 PM\nArrives 02:40 PM\nDetour on Highway 41: expect delays\n"));
    }

    @Test
    public void aLegWithoutABusHidesTheBusRow() throws Exception {
        ViewGroup legs = (ViewGroup) go(Calendar.SATURDAY, "Kenosha Station", "Racine", "10:00 AM");

        // The Saturday 10:00 AM trip has no coach in this data, so its bus name row is gone.
        assertEquals(View.GONE, legs.getChildAt(0).findViewById(R.id.busInfoBusNameLL).getVisibility());
    }

    @Test
    public void aTripPastMidnightShowsTheNextDayDate() throws Exception {
        ViewGroup legs = (ViewGroup) go(Calendar.FRIDAY, "Kenosha Station", "O'Hare Airport", "11:30 PM");

        // An arrival past midnight carries a date after its time, hence the space after 01:00 AM.
        assertTrue(shown(legs.getChildAt(0)).contains("11:30 PM\n01:00 AM "));
    }
}
