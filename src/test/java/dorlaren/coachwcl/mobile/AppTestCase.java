/*
 * Base for app-level tests. start launches the app through AppHost and waits for the screen to
 * settle, and the helpers tap views, read text and work dialogs through Robolectric shadows, each
 * action followed by a settle so the next assertion sees the result. Tests set the tds.data and
 * tds.password system properties to pick server data or a password; stopApp stops the host and
 * clears both, so one test's choice never reaches the next.
 */
package dorlaren.coachwcl.mobile;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Calendar;

import host.AppHost;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user does, against the TDS server stand-in, and works its screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Tests that relaunch replace app while keeping host, whose server and controller they use.
     */
    protected AppHost host;
    protected WheresMyBus app;

    protected WheresMyBus start() throws Exception {
        host = new AppHost();
        app = host.launch();
        settle();
        return app;
    }

    protected void settle() {
        // A finishing app also counts as settled, so tests that close the app don't fail here.
        assertTrue("the screen did not settle", AppHost.waitFor(() -> AppHost.settled(app) || app.isFinishing()));
    }

    @After
    public void stopApp() {
        if (host != null) {
            host.stop();
        }
        System.clearProperty("tds.data");
        System.clearProperty("tds.password");
    }

    protected String text(int id) {
        return ((TextView) app.findViewById(id)).getText().toString();
    }

    protected void click(int id) {
        app.findViewById(id).performClick();
        settle();
    }

    protected AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dismissed latest dialog gives null, so callers only see a dialog that is still open.
        return (dialog != null && dialog.isShowing()) ? dialog : null;
    }

    protected String[] listItems() {
        CharSequence[] items = shadowOf(dialog()).getItems();
        // Copied into a String array so whole lists can be compared with assertArrayEquals.
        return Arrays.copyOf(items, items.length, String[].class);
    }

    /**
     * Opens the list behind the button and picks the item that starts with the text.
     */
    protected void choose(int buttonId, String item) {
        click(buttonId);
        String[] items = listItems();
        for (int i = 0; i < items.length; i++) {
            // A prefix match, so a label such as "07:00 AM" picks an item with more text after it;
            // the first match wins.
            if (items[i].startsWith(item)) {
                shadowOf(dialog()).clickOnItem(i);
                settle();
                return;
            }
        }
        // The failure lists every item offered, to show what was there instead.
        throw new AssertionError(item + " is not in " + Arrays.toString(items));
    }

    protected void pressDialogButton(int which) {
        dialog().getButton(which).performClick();
        settle();
    }

    /**
     * Picks in the date picker the first date from today on that falls on the weekday.
     */
    protected String pickWeekday(int dayOfWeek) {
        Calendar date = Calendar.getInstance();
        while (date.get(Calendar.DAY_OF_WEEK) != dayOfWeek) {
            date.add(Calendar.DAY_OF_MONTH, 1);
        }
        click(R.id.departureDate);
        DatePickerDialog picker = (DatePickerDialog) dialog();
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        // The field must show the date as %1$tm/%1$td/%1$tY gives it, i.e. MM/dd/yyyy; waitFor's
        // result is not checked, and callers compare the returned text.
        AppHost.waitFor(() -> text(R.id.departureDate).equals(String.format("%1$tm/%1$td/%1$tY", date)));
        return text(R.id.departureDate);
    }

    /**
     * The platform refuses to deliver a broadcast that claims to carry file descriptors.
     */
    protected void assertNoBroadcastClaimsFileDescriptors() {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // The action names the broadcast in the failure message.
            assertFalse(intent.getAction(), intent.hasFileDescriptors());
        }
    }

    protected Intent nextStartedActivity() {
        return shadowOf(app).getNextStartedActivity();
    }
}
