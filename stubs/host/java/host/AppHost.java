/*
 * Stand-in for the part of Android that Robolectric leaves out (see stubs/README.md): Robolectric
 * creates no services, so this creates RemoteDataSyncService and hands its binder to bindService
 * as Android would, starts the TDS server stand-in with the app's password and routes the app's
 * requests to it, and starts the app's launcher activity. Runs inside Robolectric.
 */
package host;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import dorlaren.coachwcl.mobile.R;
import dorlaren.coachwcl.mobile.WheresMyBus;
import dorlaren.coachwcl.mobile.services.RemoteDataSyncService;
import tdsserver.TdsServer;

import static org.robolectric.Shadows.shadowOf;

public class AppHost {

    public final TdsServer server;
    public ActivityController<WheresMyBus> controller;

    /**
     * Starts the server stand-in (tds.data and tds.password settings apply) and binds the service.
     */
    public AppHost() throws IOException {
        Application application = RuntimeEnvironment.getApplication();
        server = TdsServer.start(application.getString(R.string.app_tdsUser));
        server.useAsProxy();
        bindService();
    }

    /**
     * A new service, as Android creates one for a new process.
     */
    public void bindService() {
        Application application = RuntimeEnvironment.getApplication();
        RemoteDataSyncService service = Robolectric.buildService(RemoteDataSyncService.class).create().get();
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, RemoteDataSyncService.class), service.onBind(null));
    }

    public WheresMyBus launch() {
        controller = Robolectric.buildActivity(WheresMyBus.class).setup();
        return controller.get();
    }

    /**
     * Lets the main looper run, as the device would, until the condition holds (10 s at most).
     */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }

    /**
     * Nothing is loading and the screen shows either a panel or a dialog.
     */
    public static boolean settled(WheresMyBus app) {
        if (((ViewGroup) app.findViewById(R.id.loadingHolder)).getChildCount() > 0) {
            return false;
        }
        for (Fragment fragment : app.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment || fragment.getId() == R.id.fragmentHolder) {
                return true;
            }
        }
        return false;
    }

    /**
     * The texts a person sees in a view tree, one line each.
     */
    public static String shownText(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append(view.isEnabled() ? "" : " (disabled)").append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(shownText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    public void stop() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }
}
