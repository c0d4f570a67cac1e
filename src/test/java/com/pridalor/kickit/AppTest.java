package com.pridalor.kickit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.pridalor.kickit.backend.BackendServer;
import com.pridalor.kickit.etc.PersistentData;
import com.pridalor.kickit.server.Server;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the job tests: a fresh backend replacement on a free port for each test, the app's
 * server_url and giphy_url settings pointed at it, and helpers to wait for Volley's answers and to
 * act as other people through the backend's own API.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BackendServer backend;
    protected Application app;
    private final Set<Request<?>> inFlight = ConcurrentHashMap.newKeySet();
    private final RequestQueue.RequestEventListener tracker = (request, event) -> {
        if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) inFlight.add(request);
        if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) inFlight.remove(request);
    };

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start(0);
        app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("server_url", backend.baseUrl())
                .putString("giphy_url", backend.baseUrl() + "giphy/")
                .commit();
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        PersistentData.updateSharedPreference(app);
        Server.init(app);
        queue().addRequestEventListener(tracker);
    }

    @After
    public void stopBackend() {
        queue().removeRequestEventListener(tracker);
        backend.stop();
    }

    private static RequestQueue queue() {
        return ReflectionHelpers.getStaticField(Server.class, "queue");
    }

    /** Runs the main looper until every request the app has sent is answered and handled. */
    protected void waitForAnswers() throws Exception {
        waitFor(inFlight::isEmpty);
    }

    /** Runs the main looper until the condition holds, as the app's answers arrive from the backend. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    /** The row a list shows at pos, laid out as on screen. */
    protected static View row(RecyclerView list, int pos) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** The number of rows a list shows, or -1 before it has its adapter. */
    protected static int count(RecyclerView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** The row whose text nameId shows the name, once the list has loaded. */
    protected static View rowNamed(RecyclerView list, int nameId, String name) throws Exception {
        waitFor(() -> count(list) > 0);
        for (int i = 0; i < count(list); i++) {
            View row = row(list, i);
            if (((TextView) row.findViewById(nameId)).getText().toString().equals(name)) return row;
        }
        throw new AssertionError(name + " not shown");
    }

    /** Calls the backend as another client would: the JSON answer of a form POST (or GET). */
    protected JSONObject api(String method, String path, String... keyValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            if (form.length() > 0) form.append('&');
            form.append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        String url = backend.baseUrl() + "v1.0" + path;
        if (method.equals("GET")) url += "?" + form;
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (method.equals("POST")) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            return new JSONObject(body.toString("UTF-8"));
        }
    }

    /** Another person: logs in at the backend and answers {user_id, token}. */
    protected JSONObject person(String fbId, String name) throws Exception {
        return api("POST", "/users/login", "fb_id", fbId, "fb_token", fbId + ":t:" + name);
    }

    /** The app's user, logged in earlier: the backend knows them and PersistentData holds them. */
    protected JSONObject loggedIn(String fbId, String name) throws Exception {
        JSONObject me = person(fbId, name);
        PersistentData.setUserId(me.getInt("user_id"));
        PersistentData.setToken(me.getString("token"));
        PersistentData.setUserName(me.getString("name"));
        PersistentData.setProfileUrl(me.getString("picture_url"));
        PersistentData.setLoggedIn(true);
        PersistentData.setShowedInitialLogin();
        PersistentData.setShowedFindFriends();
        return me;
    }

    /** Acts as the given person (from person()). */
    protected JSONObject as(JSONObject who, String method, String path, String... keyValues) throws Exception {
        String[] all = new String[keyValues.length + 4];
        all[0] = "user_id";
        all[1] = "" + who.getInt("user_id");
        all[2] = "token";
        all[3] = who.getString("token");
        System.arraycopy(keyValues, 0, all, 4, keyValues.length);
        return api(method, path, all);
    }
}
