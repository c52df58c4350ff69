/*
 * Drives the WheresMyBus trip picker inside Robolectric through helpers inherited from
 * AppTestCase, clicking fields, menu items and dialog buttons and comparing what the lists and
 * fields show. Most tests first fix the service day with pickWeekday, because the stops and trips
 * offered differ between a weekday and Saturday. Selections are then chained, so each step depends
 * on the lists the previous choice left. The last tests also cover state that must survive a new
 * start: the service-date preference, saved trips and instance state restored from a parcel.
 */
package dorlaren.coachwcl.mobile;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import host.AppHost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 2 to 7 and 9: the trip picker's date, stops, times, schedules, reset, clear and saved trips.
 */
public class TripPickerTest extends AppTestCase {

    @Test
    public void aNewDateRebuildsTheListsForThatDay() throws Exception {
        start();
        click(R.id.departureDate);
        Calendar today = Calendar.getInstance();
        // Only the day of month is compared, so the check passes in any month or year as long as
        // the dialog opens on today.
        assertEquals(today.get(Calendar.DAY_OF_MONTH), ((DatePickerDialog) dialog()).getDatePicker().getDayOfMonth());
        pressDialogButton(AlertDialog.BUTTON_NEGATIVE);

        // Saturday's list lacks Pleasant Prairie and Monday's has it, so the stop list is rebuilt
        // for the picked day.
        pickWeekday(Calendar.SATURDAY);
        click(R.id.departureStop);
        assertArrayEquals(new String[] { "Gurnee Mills", "Kenosha Station", "Racine", "Waukegan" }, listItems());
        pressDialogButton(AlertDialog.BUTTON_NEGATIVE);

        pickWeekday(Calendar.MONDAY);
        click(R.id.departureStop);
        assertArrayEquals(new String[] { "Gurnee Mills", "Kenosha Station", "Pleasant Prairie", "Racine", "Waukegan" }, listItems());
    }

    @Test
    public void onAStartOnALaterDayTheDateMovesToToday() throws Exception {
        // commit writes synchronously, so the past service date is in the app's preference file
        // before start reads it; the field must still show today.
        RuntimeEnvironment.getApplication().getSharedPreferences("WheresMyBusPrefs", Context.MODE_PRIVATE)
                .edit().putString("serviceDate", "01/05/2021").commit();
        start();
        String today = new SimpleDateFormat("MM/dd/yyyy").format(new Date());
        assertEquals(today, text(R.id.departureDate));

        // Back on a later day, with another day picked before: the lists are today's again.
        click(R.id.departureStop);
        String[] todays = listItems();
        pressDialogButton(AlertDialog.BUTTON_NEGATIVE);
        // Picks a day of the other kind than today so the lists really change: on a Wednesday
        // Saturday is picked, on a Sunday Monday.
        int weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        pickWeekday(weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY ? Calendar.MONDAY : Calendar.SATURDAY);
        // The activity is restarted, not recreated, so moving the date back to today has to happen
        // on the return path and not only on creation.
        host.controller.pause().stop().restart().resume();
        settle();
        assertEquals(today, text(R.id.departureDate));
        click(R.id.departureStop);
        assertArrayEquals(todays, listItems());
    }

    @Test
    public void aDepartureStopFiltersTheDestinationsAndItsInfoShowsTheDirections() throws Exception {
        start();
        pickWeekday(Calendar.MONDAY);
        choose(R.id.departureStop, "Pleasant Prairie");
        assertEquals("Pleasant Prairie", text(R.id.departureStop));

        click(R.id.destinationStop);
        assertArrayEquals(new String[] { "Gurnee Mills", "O'Hare Airport" }, listItems());
        pressDialogButton(AlertDialog.BUTTON_NEGATIVE);

        click(R.id.infoDepartureStop);
        assertEquals("Pleasant Prairie\n\nDirections: Park and ride lot on Highway 165", shadowOf(dialog()).getMessage().toString());
    }

    @Test
    public void aDestinationStopFiltersTheDepartures() throws Exception {
        start();
        pickWeekday(Calendar.MONDAY);
        choose(R.id.destinationStop, "Lake Forest");

        click(R.id.departureStop);
        assertArrayEquals(new String[] { "Kenosha Station", "Racine", "Waukegan" }, listItems());
        pressDialogButton(AlertDialog.BUTTON_NEGATIVE);

        click(R.id.infoDestinationStop);
        assertEquals("Lake Forest\n\nDirections: No directions available", shadowOf(dialog()).getMessage().toString());
    }

    @Test
    public void withBothStopsTheTimesAreListedAndATimeEnablesGo() throws Exception {
        start();
        pickWeekday(Calendar.MONDAY);
        click(R.id.departureTime);
        // Before any stop is chosen, the time field and Go don't act; each only writes its own
        // guidance into the message view.
        assertEquals("Choose a departure stop and a destination stop first.", text(R.id.message));
        click(R.id.tripPickerGo);
        assertEquals("Choose a departure time or a schedule first.", text(R.id.message));

        choose(R.id.departureStop, "Kenosha Station");
        choose(R.id.destinationStop, "O'Hare Airport");
        // Both stops enable the time field, but Go stays disabled until a time or a schedule is
        // chosen.
        assertTrue(app.findViewById(R.id.departureTime).isEnabled());
        assertFalse(app.findViewById(R.id.tripPickerGo).isEnabled());
        click(R.id.departureTime);
        assertArrayEquals(new String[] { "07:00 AM - 08:30 AM", "01:00 PM - 02:30 PM" }, listItems());

        shadowOf(dialog()).clickOnItem(1);
        settle();
        assertEquals("01:00 PM - 02:30 PM", text(R.id.departureTime));
        assertTrue(app.findViewById(R.id.tripPickerGo).isEnabled());
    }

    @Test
    public void whereNoDirectTripRunsTheTripHasAChange() throws Exception {
        start();
        pickWeekday(Calendar.MONDAY);
        choose(R.id.departureStop, "Racine");
        choose(R.id.destinationStop, "O'Hare Airport");

        click(R.id.departureTime);
        // No single Monday trip runs from Racine to O'Hare, so the one entry joins two legs: it
        // leaves at 09:00 AM and arrives at 02:30 PM, the arrival of the 01:00 PM Kenosha Station
        // trip.
        assertArrayEquals(new String[] { "09:00 AM - 02:30 PM (change at Kenosha Station)" }, listItems());
    }

    @Test
    public void aScheduleNarrowsTheStopsAndTimesToItsTrip() throws Exception {
        start();
        pickWeekday(Calendar.MONDAY);
        click(R.id.schedule);
        assertArrayEquals(new String[] { "Afternoon Express", "Lakeshore Local", "Morning Express" }, listItems());
        // Schedules are listed by name, so index 2 is Morning Express.
        shadowOf(dialog()).clickOnItem(2);
        settle();
        assertEquals("Morning Express", text(R.id.schedule));

        click(R.id.departureStop);
        assertArrayEquals(new String[] { "Gurnee Mills", "Kenosha Station", "Pleasant Prairie" }, listItems());
        pressDialogButton(AlertDialog.BUTTON_NEGATIVE);
        choose(R.id.departureStop, "Kenosha Station");
        choose(R.id.destinationStop, "O'Hare Airport");
        // No time is chosen: the schedule counts in its place. waitFor's result is ignored, so the
        // assertion below is what fails after its 10 second limit.
        AppHost.waitFor(() -> app.findViewById(R.id.tripPickerGo).isEnabled());
        assertTrue(app.findViewById(R.id.tripPickerGo).isEnabled());
    }

    @Test
    public void resetInAListAndClearDropTheSelections() throws Exception {
        start();
        pickWeekday(Calendar.MONDAY);
        choose(R.id.departureStop, "Kenosha Station");
        choose(R.id.destinationStop, "O'Hare Airport");

        click(R.id.departureStop);
        // The neutral button of a stop list resets only that stop; the destination chosen before
        // is kept.
        pressDialogButton(AlertDialog.BUTTON_NEUTRAL);
        AppHost.waitFor(() -> text(R.id.departureStop).equals("Departure stop"));
        assertEquals("Departure stop", text(R.id.departureStop));
        assertEquals("O'Hare Airport", text(R.id.destinationStop));

        shadowOf(app).clickMenuItem(R.id.tripPickerMenuClear);
        AppHost.waitFor(() -> text(R.id.destinationStop).equals("Destination stop"));
        assertEquals("Destination stop", text(R.id.destinationStop));
    }

    @Test
    public void aSavedTripIsListedRestoredAndDeleted() throws Exception {
        start();
        pickWeekday(Calendar.MONDAY);
        choose(R.id.departureStop, "Kenosha Station");
        choose(R.id.destinationStop, "O'Hare Airport");
        choose(R.id.departureTime, "01:00 PM");
        click(R.id.tripPickerSaveTrip);
        AppHost.waitFor(() -> text(R.id.tripPickerSaveTrip).equals("Delete Trip"));
        assertEquals("Delete Trip", text(R.id.tripPickerSaveTrip));

        // The saved trips come back with the next start.
        host.controller.pause().stop().destroy();
        // Destroying the activity, binding a new RemoteDataSyncService and launching again mimics
        // a new start, so the saved trip must outlive both.
        host.bindService();
        app = host.launch();
        settle();
        // Clearing first means the values checked below can only come from the restored trip, not
        // from the previous screen.
        shadowOf(app).clickMenuItem(R.id.tripPickerMenuClear);
        AppHost.waitFor(() -> text(R.id.departureStop).equals("Departure stop"));
        shadowOf(app).clickMenuItem(R.id.tripPickerMenuTrips);
        settle();
        ListView trips = dialog().findViewById(R.id.trip_list);
        assertEquals(1, trips.getAdapter().getCount());
        trips.performItemClick(null, 0, 0);
        AppHost.waitFor(() -> text(R.id.departureTime).startsWith("01:00 PM"));
        assertEquals("Kenosha Station", text(R.id.departureStop));
        assertEquals("O'Hare Airport", text(R.id.destinationStop));
        assertEquals("01:00 PM - 02:30 PM", text(R.id.departureTime));
        assertEquals("Delete Trip", text(R.id.tripPickerSaveTrip));

        // Deleting turns the label back, and the trips dialog is opened again before the state is
        // saved below.
        click(R.id.tripPickerSaveTrip);
        AppHost.waitFor(() -> text(R.id.tripPickerSaveTrip).equals("Save Trip"));
        assertEquals("Save Trip", text(R.id.tripPickerSaveTrip));
        shadowOf(app).clickMenuItem(R.id.tripPickerMenuTrips);
        settle();
        assertNoBroadcastClaimsFileDescriptors();

        // As after the process ended in the background: the saved state comes back through a parcel.
        Bundle state = new Bundle();
        // Writing the saved Bundle through a Parcel forces every saved value through real
        // serialization, as after the process ended.
        host.controller.saveInstanceState(state).pause().stop().destroy();
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(state);
        parcel.setDataPosition(0);
        host.bindService();
        // The test's class loader lets the bundle rebuild the app's own classes; setup hands it to
        // the new activity as saved state.
        host.controller = Robolectric.buildActivity(WheresMyBus.class).setup(parcel.readBundle(getClass().getClassLoader()));
        app = host.controller.get();
        settle();
        // The trips dialog open at the save comes back with the activity and lists nothing,
        // because the only trip was deleted.
        assertEquals(0, ((ListView) dialog().findViewById(R.id.trip_list)).getAdapter().getCount());
    }
}
