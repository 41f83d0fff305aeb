/*
 * Plain JUnit tests of the JSON that AuthenticateRequest and Account give under a default Gson,
 * and of what NetworkCall makes of the AuthServer rule's answers. fetch starts a GET, adds an
 * observer that opens a latch, and waits for it. The observer is added after the request is under
 * way, which works because addObserver tells a late observer at once.
 */
package com.cynevex.data.models;

import com.cynevex.AuthServer;
import com.cynevex.data.network.NetworkCall;
import com.cynevex.utils.WebviewValuesConfig;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class WireFormatTest {
    @Rule
    public final AuthServer server = new AuthServer();

    private AuthResponse fetch() throws InterruptedException {
        final CountDownLatch answered = new CountDownLatch(1);
        // AuthServer splits the raw query of every request on '&' and '=', so the URL carries both
        // parameters; their values do not change the answer.
        NetworkCall.ObservableGetResponse call = NetworkCall.getCall(WebviewValuesConfig.getApiUrl() + "?data=e30%3D&signature=s");
        call.addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                answered.countDown();
            }
        });
        // Fails the test if no answer arrives within 10 seconds.
        assertTrue(answered.await(10, TimeUnit.SECONDS));
        return call.getResponse();
    }

    @Test
    public void authenticateRequestNormalisesAndUsesWireKeys() {
        // The assertions below expect the MAC trimmed and a null advertising id sent as "". They
        // also expect line breaks and outer spaces taken out of s1 and s2: "czE\n" becomes "czE"
        // and " ab\ncd " becomes "abcd".
        AuthenticateRequest request = new AuthenticateRequest("signup", " 02:00 ", null, null, "35",
                "1.1", "2", "1.0", null, "audid", "15", null, "robolectric", "0", "serial",
                "APP", "czE\n", " ab\ncd ", "s3", "s4", "model", "1", null, "");
        request.setApiKey("key");
        String json = new Gson().toJson(request);
        assertTrue(json, json.contains("\"api_key\":\"key\"") && json.contains("\"istablet\":\"1\""));
        assertTrue(json, json.contains("\"mac\":\"02:00\"") && json.contains("\"advertisingIdentifier\":\"\"")
                && json.contains("\"s1\":\"czE\"") && json.contains("\"s2\":\"abcd\""));
        assertTrue(json, !json.contains("isAdvertisingEnabled") && !json.contains("account"));

        request.resetDeviceInformation();
        // The exact string also fixes the key order: after resetDeviceInformation only action,
        // api_key and isVPN 0 are left.
        assertEquals("{\"action\":\"signup\",\"api_key\":\"key\",\"isVPN\":0}", new Gson().toJson(request));
    }

    @Test
    public void accountSendsOnlyItsExternalFields() {
        assertEquals("{\"email\":\"a@b.c\",\"external_type\":\"google\",\"external_id\":\"id\",\"external_token\":\"token\"}",
                new Gson().toJson(new Account("google", "id", "token", "a@b.c")));
    }

    @Test
    public void networkCallReadsHasDataAndUserFromServerJson() throws Exception {
        // points 3000000000 is above the int maximum of 2147483647, so the user must hold it as a
        // long.
        server.answer = "{\"api_success\":1,\"action_success\":1,\"has_data\":1,\"redirect\":\"r\","
                + "\"user\":{\"account_id\":7,\"api_key\":\"k\",\"points\":3000000000,\"referral_code\":\"CODE\"}}";
        AuthResponse response = fetch();
        assertEquals(1, response.getHasData());
        assertEquals("r", response.getRedirect());
        assertEquals(7, response.getUser().getAccountId());
        assertEquals(3000000000L, response.getUser().getPoints());
        assertEquals("CODE", response.getUser().getReferralCode());
    }

    @Test
    public void networkCallFailureGivesResponseWithFlagsDown() throws Exception {
        // Not JSON, so Gson throws and NetworkCall returns its failure response: every flag 0, no
        // redirect, the error as the message.
        server.answer = "<html>";
        AuthResponse response = fetch();
        assertEquals(0, response.getApiSuccess() + response.getActionSuccess() + response.getHasData());
        assertNull(response.getRedirect());
        assertTrue(response.getMessage() != null);
    }
}
