/*
 * Gatekeeper for signed purchase messages. Each request calls generateNonce before sending and
 * removeNonce if it fails. verifyPurchase accepts a message only if its SHA1withRSA signature
 * checks against the app key and it carries an issued nonce, which is then consumed. The nonce set
 * and random source are shared static state under the class lock.
 */
package com.zaltaza.dips.licensing.iap;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Checks the Market's signature on purchase messages and keeps the nonces of open requests.
 */
final class SignatureVerifier {
    /**
     * The app's Market public key (Base64, X.509). None is shipped, so every purchase message is
     * refused.
     */
    static String base64PublicKey = null;
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * Nonces awaiting a signed reply; each is removed when its reply is accepted or its request
     * fails.
     */
    private static final HashSet<Long> knownNonces = new HashSet<Long>();

    static synchronized long generateNonce() {
        long nonce = RANDOM.nextLong();
        knownNonces.add(nonce);
        return nonce;
    }

    static synchronized void removeNonce(long nonce) {
        knownNonces.remove(nonce);
    }

    /**
     * @return the orders of a message signed with the app's key and answering a known nonce, else
     *         null
     */
    static synchronized ArrayList<PurchaseInfo> verifyPurchase(String signedData, String signature) {
        // A missing message, signature or key refuses the message before any crypto runs.
        if (signedData == null || TextUtils.isEmpty(signature) || TextUtils.isEmpty(base64PublicKey)) {
            Log.w("SignatureVerifier", "no signature or no public key: purchase refused");
            return null;
        }
        try {
            // The key is decoded from Base64 into an X.509 spec on every call; bad Base64 throws
            // IllegalArgumentException, which is caught below.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes());
            if (!verifier.verify(Base64.decode(signature, Base64.DEFAULT))) {
                Log.w("SignatureVerifier", "signature does not match");
                return null;
            }
            JSONObject json = new JSONObject(signedData);
            // Removing the nonce both checks and consumes it, so a replayed message is refused. A
            // missing nonce reads as 0 and fails unless 0 was issued.
            if (!knownNonces.remove(json.optLong("nonce"))) {
                Log.w("SignatureVerifier", "unknown nonce");
                return null;
            }
            ArrayList<PurchaseInfo> purchases = new ArrayList<PurchaseInfo>();
            JSONArray orders = json.optJSONArray("orders");
            // A message with no orders array yields an empty list, not null.
            for (int i = 0; orders != null && i < orders.length(); i++) {
                JSONObject order = orders.getJSONObject(i);
                purchases.add(new PurchaseInfo(PurchaseState.fromOrdinal(order.getInt("purchaseState")),
                        order.has("notificationId") ? order.getString("notificationId") : null,
                        order.getString("productId"), order.optString("orderId", ""),
                        order.getLong("purchaseTime"),
                        order.has("developerPayload") ? order.getString("developerPayload") : null));
            }
            return purchases;
        } catch (GeneralSecurityException | JSONException | IllegalArgumentException e) {
            Log.w("SignatureVerifier", "purchase message refused", e);
            return null;
        }
    }
}
