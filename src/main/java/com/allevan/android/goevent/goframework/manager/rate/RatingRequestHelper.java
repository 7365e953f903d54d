/*
 * Builds the OkHttp requests for the rating service: a POST that sends the pending-ratings JSON in
 * the form field data, and a GET for current ratings. Both carry an Authorization header of the
 * form userId:signature. The signature is an HMAC-SHA256, keyed with a fixed secret, over a seed
 * string joined to the user id stored in preferences, then Base64-encoded.
 */
package com.allevan.android.goevent.goframework.manager.rate;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class RatingRequestHelper {
    private static String buildAuthorizationHeader(Context context) {
        SharedPreferences pref = context.getSharedPreferences("goevent", Context.MODE_PRIVATE);
        String userId = pref.getString(GOUtils.getGcUserIdKey(), "");

        try {
            final String secret = "YOUR_RATING_HMAC_SECRET";
            final String seedKey = "YOUR_RATING_SEED";

            SecretKeySpec signingKey = new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(signingKey);

            Charset asciiCs = Charset.forName("US-ASCII");
            final byte[] mac_data = mac.doFinal(asciiCs.encode(seedKey + userId).array());
            final String sig = Base64.encodeToString(mac_data, Base64.DEFAULT);

            // Base64.DEFAULT inserts line breaks, so newlines are removed to keep the header value
            // on a single line.
            return String.format("%s:%s", userId, sig).replace("\n", "");

        } catch (NoSuchAlgorithmException | UnsupportedEncodingException | InvalidKeyException e) {
            e.printStackTrace();
        }

        // If the key or algorithm setup fails, the header is sent with an empty value.
        return "";
    }

    public static Request getRequestSubmit(Context context, JSONObject params) {
        RequestBody formBody = new FormEncodingBuilder()
                .add("data", params.toString())
                .build();

        return buildRequest(context, GOWebServiceUtils.RATING_ADD_URL, formBody);
    }

    public static Request getRequestFetch(Context context) {
        return buildRequest(context, GOWebServiceUtils.RATING_UPDATE_URL, null);
    }

    private static Request buildRequest(Context context, String url, RequestBody body) {
        Request.Builder request = new Request.Builder()
                .url(url)
                .addHeader("Authorization", buildAuthorizationHeader(context));

        // Without a body the builder keeps its default GET method; with a body it becomes a POST.
        if (body != null) {
            request.post(body);
        }

        return request.build();
    }
}
