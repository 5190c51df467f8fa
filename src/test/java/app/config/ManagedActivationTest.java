package app.config;

import static org.junit.Assert.*;

import android.content.Context;

import com.oblato.authpoint.R;
import com.oblato.authpoint.infrastructure.DeviceApi;
import com.oblato.authpoint.infrastructure.HttpApi;
import com.oblato.authpoint.infrastructure.SessionApi;
import com.oblato.authpoint.stub.server.AccountServer;
import com.oblato.authpoint.stub.server.SdkMessageCodec;

import java.util.Collections;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.device.SessionStatus;
import app.remote.config.RequestData;
import app.remote.config.SessionInfo;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * A managed token activated by the SDK's engine against the account server stand-in, over the
 * app's Retrofit interfaces with the verbs and paths ApiClient uses (device registration as
 * PushRegistrar, the three activation steps as CredentialLoader, the final call as
 * ActivationManager).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ManagedActivationTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final AccountServer server = new AccountServer(ctx, new SdkMessageCodec(ctx));

    @After
    public void tearDown() {
        server.stop();
    }

    private RequestBody json(String body) {
        return RequestBody.create(MediaType.parse(ctx.getString(R.string.media_type_json)), body);
    }

    private static String ok(Response<ResponseBody> response) throws Exception {
        assertTrue(String.valueOf(response.code()), response.isSuccessful());
        return response.body() == null ? "" : response.body().string();
    }

    @Test
    public void tokenActivatesAndItsCodesAreAccepted() throws Exception {
        server.start();
        String qr = server.newActivation("Acme VPN", "alice");
        AccountServer.Token token = server.tokens().get(0);
        String url = server.baseUrl(token);
        Retrofit retrofit = new Retrofit.Builder().baseUrl(url).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build();
        ConfigStore store = ConfigStoreProvider.getConfigStore(ctx);
        RequestData bundle = new RequestData();
        assertEquals("0", store.buildRequestData(ctx, bundle));

        StringBuffer registration = new StringBuffer();
        assertEquals("0", store.buildSessionXml(ctx, bundle, registration, new StringBuffer(), url, true, new SessionStatus()));
        SessionApi devices = retrofit.create(SessionApi.class);
        Response<ResponseBody> created = devices.postSession(ctx.getString(R.string.wg77), json(registration.toString())).blockingFirst();
        ok(created);
        String location = created.headers().get(ctx.getString(R.string.header_location));
        String deviceId = location.substring(location.lastIndexOf('/') + 1);
        String challenge = ok(devices.getSession(ctx.getString(R.string.wg77) + "/" + deviceId).blockingFirst());
        assertEquals("0", store.buildActivationRequest(ctx, bundle, challenge, deviceId, url));

        SessionInfo record = new SessionInfo();
        assertEquals("0", store.buildSessionUrl(ctx, record));
        StringBuffer out = new StringBuffer();
        assertEquals("0", store.buildRequestBody(ctx, record, bundle, qr, out));
        DeviceApi activations = retrofit.create(DeviceApi.class);
        String step = ctx.getString(R.string.wg75) + "/" + deviceId;
        String reply = ok(activations.postDevice(ctx.getString(R.string.wg75), json(out.toString())).blockingFirst());
        assertEquals("0", store.buildSessionField(ctx, record, reply, out));
        reply = ok(activations.putDevice(step, json(out.toString())).blockingFirst());
        assertEquals("0", store.buildDataBlock(ctx, record, reply, out));
        reply = ok(activations.putDeviceChange(step, json(out.toString())).blockingFirst());
        assertEquals("0", store.buildSessionTokenRequest(ctx, record, bundle, reply));
        assertEquals("0", store.buildSessionBuffer(ctx, record, bundle, out));
        HttpApi tokens = retrofit.create(HttpApi.class);
        reply = ok(tokens.postForm(ctx.getString(R.string.wg103) + "/" + token.id,
                Collections.singletonMap(ctx.getString(R.string.k_wgc_auth_header), out.toString())).blockingFirst());
        assertEquals("0", store.buildSessionRequest(ctx, record, reply));
        assertTrue(token.active);

        StringBuffer code = new StringBuffer();
        assertEquals("0", store.buildSessionBody(ctx, record, bundle, code));
        assertTrue(server.checkCode(token, code.toString()));
        assertFalse(server.checkCode(token, code.charAt(0) == '0' ? "1" + code.substring(1) : "0" + code.substring(1)));
    }
}
