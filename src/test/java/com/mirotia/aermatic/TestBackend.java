package com.mirotia.aermatic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.mirotia.aermatic.db.DatabaseClient;
import com.mirotia.aermatic.db.repositories.DeviceRepository;
import com.mirotia.aermatic.db.repositories.UserRepository;
import com.mirotia.aermatic.helpers.AppNetworking;
import com.mirotia.aermatic.helpers.AppSharedPreferences;
import com.mirotia.aermatic.models.User;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * A rule for tests that run the app against the replacement backend: the server listens on the
 * port the app's settings name for the length of each test, which also gets a fresh database.
 * Also the plumbing every test shares: the database reset, waitFor (replies and database work
 * reach the paused main looper from other threads), reply, a job started as the system starts
 * it, the sign-in and the dialog's message.
 */
public class TestBackend extends ExternalResource {
    /**
     * Public so tests can read what the server kept, such as lastOtp.
     */
    public final BackendServer server;

    public TestBackend() {
        this(new File("stubs/backend"));
    }

    /**
     * Serves the data in dataDir (laid out as stubs/backend) instead.
     */
    public TestBackend(File dataDir) {
        server = new BackendServer(dataDir);
    }

    /**
     * Waits up to a minute for the port, which test runs of other checkouts may hold for a while.
     */
    @Override
    protected void before() throws Throwable {
        // Only a BindException is retried, every 50 ms, and the last one is thrown once the minute
        // has passed. Other start failures fail at once.
        long deadline = System.currentTimeMillis() + 60_000;
        while (true) {
            try {
                server.start(BackendServer.DEFAULT_PORT);
                return;
            } catch (BindException e) {
                if (System.currentTimeMillis() > deadline) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
    }

    @Override
    protected void after() {
        server.stop();
        // ExternalResource runs this even when the test failed, so the port is freed and the next
        // test never sees this test's data.
        forgetDatabase();
    }

    /**
     * Closes and forgets the process-wide database once the writes queued before have run, so
     * the next test gets a fresh one; the tasks' results reach the paused main looper first.
     */
    public static void forgetDatabase() {
        try {
            // The private static field is read by name; renaming it in DatabaseClient makes this
            // fail with an AssertionError.
            Field instance = DatabaseClient.class.getDeclaredField("instance");
            instance.setAccessible(true);
            DatabaseClient client = (DatabaseClient) instance.get(null);
            // A test that never opened the database leaves nothing to close.
            if (client != null) {
                // Repositories run on the serial executor: a blocking read waits for every write.
                new DeviceRepository(RuntimeEnvironment.getApplication()).getDevicesWithVariant("");
                // Without this idle, the results of those writes posted to the main looper would
                // run after the close.
                shadowOf(Looper.getMainLooper()).idle();
                client.getAppDatabase().close();
                // Cleared only after the close, so the next use opens a new database rather than
                // the closed one.
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper's posted work until the condition holds; fails after 10 s.
     */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        // Idling before the first check lets work already posted satisfy the condition without a
        // sleep.
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Timed out waiting");
            }
            try {
                // The sleep gives other threads time to post; the idle after it runs what they
                // posted.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Sends one of the app's requests and returns the server's reply; an error reply fails.
     */
    public static JSONObject reply(ANRequest request) {
        // One slot holds either the JSONObject or the ANError, and null means no answer yet. An
        // array lets the inner listener write it.
        final Object[] answer = new Object[1];
        request.getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                answer[0] = response;
            }

            @Override
            public void onError(ANError anError) {
                answer[0] = anError;
            }
        });
        // The listener is called on the main looper, which only waitFor's idling runs.
        waitFor(() -> answer[0] != null);
        if (answer[0] instanceof ANError) {
            // The ANError becomes the cause, so the failure shows its details.
            throw new AssertionError("Request failed", (ANError) answer[0]);
        }
        return (JSONObject) answer[0];
    }

    /**
     * Starts the pending job with this id as the system runs a job: its service, given the job's
     * extras. The answer tells whether the job is over: it claimed no ongoing work, or it has
     * called jobFinished since.
     */
    public static BooleanSupplier startJob(int jobId) throws Exception {
        // The job must be pending. With no job of this id, job is null and the next line throws.
        JobInfo job = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class).getPendingJob(jobId);
        JobService service = Robolectric.setupService(Class.forName(job.getService().getClassName()).asSubclass(JobService.class));
        // Only the id and the extras carry meaning here. This hidden constructor's parameter list
        // has to match the SDK level the tests run on.
        boolean ongoing = service.onStartJob(new JobParameters(null, null, jobId, job.getExtras(), null, null, 0,
                false, false, false, null, null, null));
        // ongoing is read once, from onStartJob; after that only jobFinished can end the job.
        return () -> !ongoing || shadowOf(service).getIsJobFinished();
    }

    /**
     * Signs a Google account (named Asha Rao) in on the server and keeps the session.
     */
    public User signIn(String socialLoginId) throws Exception {
        User user = new User();
        user.setLoginType("GOOGLE");
        user.setSocialLoginId(socialLoginId);
        user.setFullName("Asha Rao");
        return signIn(user);
    }

    /**
     * Signs the user's social account in on the server and keeps the session with the id and
     * token the server gave.
     */
    public User signIn(User user) throws Exception {
        // org.json drops a key put with a null value, so a user without an email is sent without
        // "Email".
        JSONObject response = reply(AppNetworking.postWithXApiKey("RegisterUser", new JSONObject()
                .put("LoginType", user.getLoginType()).put("SocialLoginID", user.getSocialLoginId())
                .put("FullName", user.getFullName()).put("Email", user.getEmail()).put("AppDeviceID", "phone-1")));
        // getString throws when the reply lacks the field, which fails the sign-in.
        user.setUserId(response.getString("UserID"));
        user.setAccessToken(response.getString("AccessToken"));
        signInLocally(user);
        return user;
    }

    /**
     * Keeps the session as the app does after login: the user's row, the stored user, and the
     * token set for the requests that follow.
     */
    public static void signInLocally(User user) {
        Context context = RuntimeEnvironment.getApplication();
        new UserRepository(context).addUser(user);
        new AppSharedPreferences(context).saveUserPreferences(user);
        // Kept only for what the constructor does; the instance itself is dropped.
        new AppNetworking(user.getAccessToken());
    }

    /**
     * Points the app's requests at a port nothing listens on, so each fails with a connection
     * error that carries no body, as when the backend cannot be reached; true points them back.
     */
    public static void setReachable(boolean reachable) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        String baseUrl = context.getString(R.string.backend_base_url);
        if (!reachable) {
            // Port 0 lets the system pick a free port. Once the socket closes nothing listens
            // there, so connections are refused.
            try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                baseUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/api/";
            }
        }
        // With true the URL comes back from the app's resources.
        AppNetworking.configure(baseUrl, context.getString(R.string.backend_api_key));
    }

    /**
     * The message of the generic dialog shown last, or null while another dialog is the latest.
     */
    public static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog without tvMessage gives null too.
        TextView tvMessage = dialog == null ? null : dialog.findViewById(R.id.tvMessage);
        return tvMessage == null ? null : tvMessage.getText().toString();
    }
}
