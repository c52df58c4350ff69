/*
 * Starts the app against different server set-ups and checks the first screen, the error dialogs
 * and what survives a restart. Setting tds.data or tds.password before start switches to the
 * two-location data or a different password; AppTestCase clears both after each test. Every path
 * that closes the app is checked the same way by assertClosed: the activity is finishing and
 * FinActivity is the next activity started.
 */
package dorlaren.coachwcl.mobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import dorlaren.coachwcl.mobile.fragment.dialog.AuthenticationFailureFragment;
import dorlaren.coachwcl.mobile.fragment.dialog.NoNetworkConnectionFragment;
import dorlaren.coachwcl.mobile.fragment.dialog.ServerConnectionFailureDialogFragment;
import host.AppHost;
import tdsserver.TdsServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1 (start), 11 (errors) and 12 (website, restart and recreation).
 */
public class StartTest extends AppTestCase {

    private static final String TWO_LOCATIONS = "stubs/tds-server/data-two-locations";

    @Test
    public void oneLocationGoesStraightToTheTripPickerWithTheScheduleLoaded() throws Exception {
        start();

        // The date field starts on today as MM/dd/yyyy, and the stop button shows its prompt until
        // a stop is chosen.
        assertEquals(new SimpleDateFormat("MM/dd/yyyy").format(new Date()), text(R.id.departureDate));
        assertEquals("Departure stop", text(R.id.departureStop));
        click(R.id.departureStop);
        assertTrue(java.util.Arrays.asList(listItems()).contains("Kenosha Station"));
    }

    @Test
    public void severalLocationsShowTheClientListAndAPickLoadsThatSchedule() throws Exception {
        System.setProperty("tds.data", TWO_LOCATIONS);
        start();
        // With two locations the first screen is the location list dialog instead of the trip
        // picker.
        assertArrayEquals(new String[] { "Kenosha Terminal", "Milwaukee Terminal" }, listItems());

        // Picking the second location loads its schedule, whose only stop is Milwaukee Intermodal.
        shadowOf(dialog()).clickOnItem(1);
        settle();
        click(R.id.departureStop);
        assertArrayEquals(new String[] { "Milwaukee Intermodal" }, listItems());
    }

    @Test
    public void cancellingTheClientListClosesTheApp() throws Exception {
        System.setProperty("tds.data", TWO_LOCATIONS);
        start();

        pressDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertClosed();
    }

    @Test
    public void serverDownGivesTheConnectionDialogAndTryAgainLoadsOnceItIsBack() throws Exception {
        host = new AppHost();
        // The port is kept so that a server can come back on it; stopping the server first makes
        // the first load fail.
        int port = host.server.getPort();
        host.server.stop();
        app = host.launch();
        settle();
        assertNotNull(app.getSupportFragmentManager().findFragmentByTag("serverConnectionFailureFragment"));

        // The returning server uses the default data and the user name the app holds as a string
        // resource.
        TdsServer back = new TdsServer(port, new File(TdsServer.DEFAULT_DATA), app.getString(R.string.app_tdsUser));
        try {
            // The negative button of this connection dialog retries the load.
            pressDialogButton(AlertDialog.BUTTON_NEGATIVE);
            AppHost.waitFor(() -> AppHost.settled(app) && app.findViewById(R.id.departureStop) != null);
            assertEquals("Departure stop", text(R.id.departureStop));
        } finally {
            back.stop();
        }
    }

    @Test
    public void cancelOnAFailedScheduleClosesTheApp() throws Exception {
        // This data has no schedule for the first location, so its load fails.
        System.setProperty("tds.data", TWO_LOCATIONS);
        start();
        shadowOf(dialog()).clickOnItem(0);
        settle();
        assertNotNull(app.getSupportFragmentManager().findFragmentByTag("serverConnectionFailureFragment"));

        // In this dialog the positive button is the one that cancels and closes the app.
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertClosed();
    }

    @Test
    public void aServerWithAnotherPasswordGivesTheAuthenticationDialog() throws Exception {
        // With the password changed, the app's login is refused and the authentication dialog
        // appears.
        System.setProperty("tds.password", "another password");
        start();
        assertTrue(app.getSupportFragmentManager().findFragmentByTag("authenticationFailureFragment") instanceof AuthenticationFailureFragment);

        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertClosed();
    }

    @Test
    public void noNetworkGivesTheNoNetworkDialog() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the no-network dialog appears in place of the trip picker.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        start();
        assertTrue(app.getSupportFragmentManager().findFragmentByTag("noNetworkConnectionFragment") instanceof NoNetworkConnectionFragment);

        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertClosed();
    }

    @Test
    public void theWebsiteButtonOpensTheCompanysPage() throws Exception {
        start();
        click(R.id.tripPickerWebsite);

        Intent browser = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.buslines.example/", browser.getDataString());
    }

    @Test
    public void theSelectionComesBackAfterARestart() throws Exception {
        start();
        choose(R.id.departureStop, "Racine");
        // The activity is torn down fully, so the restored stop must come from what was saved, not
        // from the old instance.
        host.controller.pause().stop().destroy();

        host.bindService();
        app = host.launch();
        settle();
        AppHost.waitFor(() -> text(R.id.departureStop).equals("Racine"));
        assertEquals("Racine", text(R.id.departureStop));
    }

    @Test
    public void theSelectionComesBackAfterRecreation() throws Exception {
        start();
        choose(R.id.departureStop, "Racine");

        // As after the process was ended in the background: a new service, the saved state kept.
        host.bindService();
        // recreate hands the saved instance state to the new activity, unlike the fresh launch in
        // the restart test.
        app = host.controller.recreate().get();
        settle();
        AppHost.waitFor(() -> text(R.id.departureStop).equals("Racine"));
        assertEquals("Racine", text(R.id.departureStop));
    }

    @Test
    public void finActivityFinishesAtOnce() {
        // Created on its own, FinActivity is already finishing.
        assertTrue(Robolectric.buildActivity(FinActivity.class).create().get().isFinishing());
    }

    private void assertClosed() {
        assertTrue(app.isFinishing());
        // Closing goes through FinActivity, started as the app finishes.
        assertEquals(FinActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }
}
