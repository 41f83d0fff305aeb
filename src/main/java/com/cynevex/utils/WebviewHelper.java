package com.cynevex.utils;

import android.util.Base64;

import com.cynevex.data.models.AuthenticateRequest;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class WebviewHelper {
    /**
     * Key of the request's signature; the sign-in server checks it with the same key.
     */
    private static final String SIGNATURE_KEY = "SIGNATURE_KEY_PLACEHOLDER";

    /**
     * Base64 without line breaks of the request's JSON, as a default Gson writes it (nulls left
     * out). It goes between quotes in javascript: URLs, so it must hold no line break.
     */
    public static String generateEncodedCall(AuthenticateRequest request) {
        return Base64.encodeToString(new Gson().toJson(request).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Lowercase hex HMAC-SHA256 of the encoded request.
     */
    public static String generateSignature(String encodedRequest) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SIGNATURE_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder signature = new StringBuilder();
            for (byte b : mac.doFinal(encodedRequest.getBytes(StandardCharsets.UTF_8))) {
                signature.append(String.format("%02x", b));
            }
            return signature.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * apiUrl?data=<encoded request, URL-encoded>&signature=<its signature>
     */
    public static String generateUrl(String apiUrl, AuthenticateRequest request) {
        String encodedRequest = generateEncodedCall(request);
        try {
            return apiUrl.concat("?data=").concat(URLEncoder.encode(encodedRequest, "UTF-8"))
                    .concat("&signature=").concat(generateSignature(encodedRequest));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
