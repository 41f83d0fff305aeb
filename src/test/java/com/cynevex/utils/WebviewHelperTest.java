/*
 * Robolectric test that generateUrl's data parameter is the unwrapped Base64 of the request's
 * JSON, and that its signature is the HMAC of that text.
 */
package com.cynevex.utils;

import android.net.Uri;
import android.util.Base64;

import com.cynevex.data.models.AuthenticateRequest;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WebviewHelperTest {
    @Test
    public void urlCarriesEncodedRequestAndItsSignature() {
        // "???~~~" and a long value give '/' and '+' in Base64, and more than one line under DEFAULT.
        AuthenticateRequest request = new AuthenticateRequest("???~~~" + new String(new char[100]).replace('\0', 'x'));
        Uri url = Uri.parse(WebviewHelper.generateUrl("http://localhost:8080/api/authenticate", request));
        String data = url.getQueryParameter("data");
        // getQueryParameter undoes the URL encoding, so the value must come back equal to
        // generateEncodedCall, '/' and '+' included.
        assertEquals(WebviewHelper.generateEncodedCall(request), data);
        assertTrue(data, data.contains("/") && data.contains("+") && !data.contains("\n"));
        assertEquals(new Gson().toJson(request), new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8));

        String signature = url.getQueryParameter("signature");
        // HMAC-SHA256 gives 32 bytes, each written as two lowercase hex digits: 64 characters.
        assertTrue(signature, signature.matches("[0-9a-f]{64}"));
        assertEquals(WebviewHelper.generateSignature(data), signature);
        // One more character in the data gives a different signature.
        assertNotEquals(signature, WebviewHelper.generateSignature(data + "x"));
    }
}
