/*
 * Runs the app's remote lookup against a TdsServer on a free loopback port that each serve call
 * installs as the JVM's HTTP proxy, stopping it after each test. One test replaces the server
 * between two lookups, so the key from the first is refused, and expects the second lookup to
 * succeed anyway; the other feeds RemoteDataSyncService each failure kind and reads the error code
 * of its last broadcast.
 */
package dorlaren.coachwcl.mobile.services;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import dorlaren.android.backend.remote.FatalException;
import dorlaren.android.backend.remote.HTTPForbiddenAccessException;
import dorlaren.android.backend.remote.NetworkNotConnectedException;
import dorlaren.android.backend.remote.ServerConnectionException;
import dorlaren.coachwcl.mobile.R;
import dorlaren.coachwcl.mobile.domain.remote.ClientLocation;
import dorlaren.coachwcl.mobile.services.remote.ClientLocationsRemoteDataService;
import tdsserver.TdsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the server link rests on: the key, the retry after a refused key, the error codes.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteDataTest {

    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * Null in tests that start no server, which the check in stopServer allows for.
     */
    private TdsServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private TdsServer serve(String password) throws Exception {
        TdsServer started = new TdsServer(0, new File(TdsServer.DEFAULT_DATA), password);
        // The proxy setting is JVM-wide, so the second serve call redirects requests to the new
        // instance's port.
        started.useAsProxy();
        return started;
    }

    private ClientLocationsRemoteDataService loadClientLocations(ClientLocation[][] loaded) {
        Bundle args = new Bundle();
        args.putString("tdsUser", application.getString(R.string.app_tdsUser));
        args.putLong("companyId", 1);
        args.putString("applicationID", application.getString(R.string.application_id));
        ClientLocationsRemoteDataService lookup = new ClientLocationsRemoteDataService(application,
                new ClientLocationsRemoteDataService.ClientLocationsDataLoaderListener() {
                    public void clientLocationsLoaded(ClientLocation[] clientLocations) {
                        loaded[0] = clientLocations;
                    }

                    public void clientLocationsLoadFailed(ClientLocationsRemoteDataService failed) {
                    }
                }, args);
        // run is called directly and loaded is read right after, so the test relies on the
        // listener being called before run returns; the failure listener does nothing, so a
        // failure shows only through getError.
        lookup.run();
        return lookup;
    }

    @Test
    public void aKeyRefusedOnceIsMadeAnewFromTheServersTimeAndTheRequestSentAgain() throws Exception {
        ClientLocation[][] loaded = new ClientLocation[1][];
        server = serve(application.getString(R.string.app_tdsUser));
        loadClientLocations(loaded);
        server.stop();

        // A new server knows none of the old one's times, so it refuses the key made before.
        server = serve(application.getString(R.string.app_tdsUser));
        // Cleared so the assertions prove the second lookup delivered its own result.
        loaded[0] = null;
        ClientLocationsRemoteDataService lookup = loadClientLocations(loaded);
        // The new server answers the old key with 403, since that key's time is not among the
        // times it issued; no error here means the lookup recovered from that refusal.
        assertNull(lookup.getError());
        assertEquals("Kenosha Terminal", loaded[0][0].getClientName());
        assertEquals(Long.valueOf(10), loaded[0][0].getCompanyLocationId());
    }

    @Test
    public void eachFailureHasItsOwnErrorCode() throws Exception {
        RemoteDataSyncService service = Robolectric.buildService(RemoteDataSyncService.class).create().get();
        ClientLocationsRemoteDataService failed = new ClientLocationsRemoteDataService(application, service, new Bundle());
        Exception[] errors = { new HTTPForbiddenAccessException(), new NetworkNotConnectedException("none"),
                new ServerConnectionException("down"), new FatalException(new RuntimeException()) };
        // Paired by index with errors: 403 gives 55, no network 56, server connection 57, fatal
        // 58.
        int[] codes = { 55, 56, 57, 58 };

        for (int i = 0; i < errors.length; i++) {
            failed.setError(errors[i]);
            service.clientLocationsLoadFailed(failed);
            List<Intent> sent = shadowOf(application).getBroadcastIntents();
            // Only the latest broadcast is read; a missing extra reads as -1 and fails, and the
            // message names the exception class.
            assertEquals(errors[i].getClass().getSimpleName(), codes[i], sent.get(sent.size() - 1).getIntExtra("errorCode", -1));
        }
    }
}
