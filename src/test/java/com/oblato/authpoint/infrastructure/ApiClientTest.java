package com.oblato.authpoint.infrastructure;

import android.content.Context;
import android.net.ConnectivityManager;

import com.oblato.authpoint.R;
import com.oblato.authpoint.model.error.ErrorCodeException;
import com.oblato.authpoint.model.error.ApiException;
import com.oblato.authpoint.util.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.oblato.authpoint.WASApplication.class)
public class ApiClientTest {

    private MockWebServer server;
    private Context context;
    private ApiClient client;
    private String base;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        context = RuntimeEnvironment.getApplication();
        client = new ApiClient(context);
        base = server.url("/api").toString();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private String path(int id) {
        return "/api/" + context.getString(id);
    }

    private RecordedRequest send(Callable<Observable<Response<ResponseBody>>> call) throws Exception {
        server.enqueue(new MockResponse().setBody("{}"));
        assertTrue(call.call().blockingFirst().isSuccessful());
        return server.takeRequest();
    }

    private void check(Callable<Observable<Response<ResponseBody>>> call, String method, String path, String body) throws Exception {
        RecordedRequest request = send(call);
        assertEquals(method, request.getMethod());
        assertEquals(path, request.getPath());
        assertEquals("application/json", request.getHeader("Accept"));
        assertTrue(request.getHeader("Content-Type").startsWith("application/json"));
        assertEquals(body, request.getBody().readUtf8());
    }

    @Test
    public void eachCallSendsItsVerbPathAndBody() throws Exception {
        String json = "{\"k\":\"v\"}";
        check(() -> client.login(base, json), "POST", path(R.string.wg75), json);
        check(() -> client.registerDevice(base, 42, json), "PATCH", path(R.string.wg75) + "/42", json);
        check(() -> client.deleteNotification(base, 43, json), "PATCH", path(R.string.wg75) + "/43", json);
        check(() -> client.startVerification(base, json), "POST", path(R.string.wg77), json);
        check(() -> client.fetchChallenge(base, 7), "GET", path(R.string.wg77) + "/7", "");
        check(() -> client.verifyChallenge(base, 7, json), "PUT", path(R.string.wg77) + "/7", json);
        check(() -> client.sendResponse(base, json), "POST", path(R.string.wg78), json);
        check(() -> client.requestChallenge(base, json), "POST", path(R.string.wg112), json);
        check(() -> client.refreshSession(base, json), "POST", path(R.string.wg122), json);
        check(() -> client.resendCode(base, json), "POST", "/api/" + context.getString(R.string.wg122)
                .replace(context.getString(R.string.wg78), context.getString(R.string.wg123)), json);
        check(() -> client.postVerification(base, json), "POST", path(R.string.wg102), json);
        check(() -> client.postReceipt(base, json), "POST", path(R.string.wg105), json);
        check(() -> client.sendRemoteConfigRequest(base, json), "POST", path(R.string.wg111), json);
        check(() -> client.changePassword(base, "x", json), "POST", path(R.string.wg76) + "x", json);
        check(() -> client.logout(base), "GET", path(R.string.wg79), "");
        check(() -> client.download(server.url("/logo.png").toString()), "GET", "/logo.png", "");

        RecordedRequest request = send(() -> client.sendActivation(base, "rec1", "token1"));
        assertEquals("DELETE", request.getMethod());
        assertEquals(path(R.string.wg103) + "/rec1", request.getPath());
        assertEquals("token1", request.getHeader(Constants.WGC_AUTH_HEADER));
    }

    @Test
    public void sendActivationNeedsLabelAndHeader() {
        assertCode("361", () -> client.sendActivation(base, "", "token1"));
        assertCode("301", () -> client.sendActivation(base, "rec1", null));
        assertEquals(0, server.getRequestCount());
    }

    private void assertCode(String code, Callable<?> call) {
        try {
            call.call();
            fail();
        } catch (Exception e) {
            assertEquals(code, ((ErrorCodeException) e).getCode());
        }
    }

    private ApiException errorFor(MockResponse reply) {
        server.enqueue(reply);
        try {
            client.login(base, "{}").blockingFirst();
            fail();
            return null;
        } catch (RuntimeException e) {
            return (ApiException) e.getCause();
        }
    }

    @Test
    public void errorRepliesBecomeApiExceptionWithServerCode() throws Exception {
        String errors = "{\"errors\":[{\"code\":\"201005001\",\"message\":\"a\"},{\"code\":\"206035000\",\"message\":\"b\"}]}";
        assertEquals("206035000", errorFor(new MockResponse().setResponseCode(409).setBody(errors)).getErrorCode());
        assertEquals("404", errorFor(new MockResponse().setResponseCode(404).setBody("{}")).getErrorCode());
        assertEquals("503", errorFor(new MockResponse().setResponseCode(503)).getErrorCode());

        server.enqueue(new MockResponse().setResponseCode(400)
                .setBody("{\"errors\":[{\"code\":\"202001020\",\"message\":\"done\"}]}"));
        assertEquals(200, client.login(base, "{}").blockingFirst().code());
    }

    @Test
    public void connectivityFollowsTheActiveNetwork() {
        assertTrue(client.isConnected());
        assertTrue(client.isOnline());
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(client.isConnected());
        assertFalse(client.isOnline());
    }
}
