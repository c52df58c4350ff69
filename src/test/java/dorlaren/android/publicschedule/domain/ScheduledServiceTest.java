/*
 * Each test gets a fresh ScheduledService filled from the schedule JSON through Jackson, then
 * works it in the order a user picks: weekday date, departure stop, destination. Picking a stop
 * filters the other stop list by its offset and reloads the trips, so departFrom and goTo look the
 * offset up in whichever list is current. The tests cover trips that run past midnight, a change
 * leg on the next day, stops narrowed to one named schedule, and a chosen stop kept across a date
 * change.
 */
package dorlaren.android.publicschedule.domain;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import dorlaren.android.publicschedule.domain.gtfs.PublicSchedule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * ScheduledService's rules, on the schedule that the server stand-in ships.
 */
public class ScheduledServiceTest {

    private ScheduledService service;

    @Before
    public void load() throws Exception {
        service = new ScheduledService();
        service.loadFromPublicSchedule(new ObjectMapper().readValue(new File("stubs/tds-server/data/schedule-10.json"), PublicSchedule.class));
    }

    /**
     * Counts from today, today included; on a Wednesday, FRIDAY gives the date two days ahead in
     * MM/dd/yyyy.
     */
    private static String date(int dayOfWeek) {
        Calendar date = Calendar.getInstance();
        while (date.get(Calendar.DAY_OF_WEEK) != dayOfWeek) {
            date.add(Calendar.DAY_OF_MONTH, 1);
        }
        return new SimpleDateFormat("MM/dd/yyyy").format(date.getTime());
    }

    private void on(int dayOfWeek) {
        // The date is set before refreshScheduledService so that the rebuild uses that day.
        service.setDepartureDate(date(dayOfWeek));
        service.refreshScheduledService();
    }

    /**
     * As the service does on a new date: the stop lists rebuilt, unfiltered.
     */
    private void changeDateTo(int dayOfWeek) {
        service.setDepartureDate(date(dayOfWeek));
        service.loadDepartureStops(-1);
        service.loadDestinationStops(-1);
    }

    private void departFrom(String name) {
        service.setDepartureStopName(name);
        // The offset is the name's index in the current departure list, or -1 when the name is
        // absent; it then filters the destinations.
        service.setDepartureStopOffset(Arrays.asList(service.getDepartureStopNames()).indexOf(name));
        service.loadDestinationStops(service.getDepartureStopOffset());
        service.loadAvailableTrips();
    }

    private void goTo(String name) {
        service.setDestinationStopName(name);
        // As in departFrom, but the destination offset narrows the departure list.
        service.setDestinationStopOffset(Arrays.asList(service.getDestinationStopNames()).indexOf(name));
        service.loadDepartureStops(service.getDestinationStopOffset());
        service.loadAvailableTrips();
    }

    @Test
    public void aTripPastMidnightRunsOnItsServiceDayWithTimesPastADay() {
        // Gurnee Mills has no Sunday service in this data, so it is not offered as a departure
        // stop that day.
        on(Calendar.SUNDAY);
        assertFalse(Arrays.asList(service.getDepartureStopNames()).contains("Gurnee Mills"));

        on(Calendar.FRIDAY);
        departFrom("Gurnee Mills");
        goTo("O'Hare Airport");
        // The last itinerary is the night trip: leaving 00:10 on its service day is 24 h + 600 s =
        // 87000 s, arriving 01:00 is 25 h = 90000 s, and the trip starts at 23:30 = 84600 s.
        Itinerary night = service.getItineraries()[service.getItineraries().length - 1];
        Leg leg = night.getFirstLeg();
        assertEquals(24 * 3600 + 600, leg.getDepartureStopDepartureSeconds());
        assertEquals(25 * 3600, leg.getDestinationStopArrivalSeconds());
        assertEquals(Integer.valueOf(23 * 3600 + 1800), leg.getTripDepartureSeconds());
        // Times past 24 hours show a month/day after each clock time; the label itself is the
        // failure message.
        assertTrue(service.getDepartureTimes()[2], service.getDepartureTimes()[2].matches("12:10 AM \\d\\d/\\d\\d - 01:00 AM \\d\\d/\\d\\d"));
    }

    @Test
    public void aChangeOnTheNextDayCountsItsLegADayLater() {
        on(Calendar.SUNDAY);
        departFrom("Racine");
        goTo("O'Hare Airport");

        assertEquals(1, service.getItineraries().length);
        Leg change = service.getItineraries()[0].getLegs().get(1);
        assertEquals("Kenosha Station", change.getDepartureStopName());
        // The change leg runs the next morning: its trip leaves at 24 h + 7 h = 111600 s and
        // arrives at 24 h + 8.5 h = 117000 s.
        assertEquals(Integer.valueOf(24 * 3600 + 7 * 3600), change.getTripDepartureSeconds());
        assertEquals(24 * 3600 + 8 * 3600 + 1800, change.getDestinationStopArrivalSeconds());
    }

    @Test
    public void aScheduleNarrowsTheStopsToItsTripAndAllowsNoChange() {
        on(Calendar.MONDAY);
        service.setScheduleName("Lakeshore Local");
        // The schedule offset is the name's index in the current schedule names, found the same
        // way as the stop offsets.
        service.setScheduleOffset(Arrays.asList(service.getScheduleNames()).indexOf("Lakeshore Local"));
        service.refreshScheduledService();
        assertArrayEquals(new String[] { "Kenosha Station", "Racine", "Waukegan" }, service.getDepartureStopNames());

        departFrom("Racine");
        // Only stops of the Lakeshore Local are offered, so no stop that needs a change appears.
        assertArrayEquals(new String[] { "Kenosha Station", "Lake Forest", "Waukegan" }, service.getDestinationStopNames());
    }

    @Test
    public void aSelectionFollowsItsNameWhenItsListChanges() {
        on(Calendar.MONDAY);
        departFrom("Racine");
        changeDateTo(Calendar.SATURDAY);
        // Saturday's list is rebuilt, yet Racine is found again by name, now at index 2.
        assertEquals("Racine", service.getDepartureStop().getName());
        assertEquals(2, service.getDepartureStopOffset());

        on(Calendar.MONDAY);
        departFrom("Pleasant Prairie");
        changeDateTo(Calendar.SATURDAY);
        // Pleasant Prairie is not in Saturday's list, so the selection is dropped: offset -1 and
        // no stop.
        assertEquals(-1, service.getDepartureStopOffset());
        assertNull(service.getDepartureStop());

        // A saved trip's offset indexes the list it was saved from: its name decides.
        on(Calendar.MONDAY);
        goTo("Lake Forest");
        service.setDepartureStopName("Waukegan");
        service.setDepartureStopOffset(4);
        assertEquals("Waukegan", service.getDepartureStop().getName());
    }
}
