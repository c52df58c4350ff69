/*
 * The app's start in its host, Robolectric, against the TDS server stand-in (see README.md): it
 * prints what the first screen shows once the start has settled. Not a test: surefire runs it only
 * when asked for by name.
 */
package host;

import android.app.AlertDialog;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import dorlaren.coachwcl.mobile.R;
import dorlaren.coachwcl.mobile.WheresMyBus;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        WheresMyBus app = host.launch();
        AppHost.waitFor(() -> AppHost.settled(app));

        StringBuilder screen = new StringBuilder("== The first screen\n");
        screen.append(AppHost.shownText(app.findViewById(R.id.fragmentHolder)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            screen.append("== Dialog: ").append(shadowOf(dialog).getTitle()).append('\n');
            screen.append(AppHost.shownText(dialog.getWindow().getDecorView()));
        }
        System.out.println(screen);
        host.stop();
    }
}
