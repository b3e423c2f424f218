/*
 * Signs with a 1024-bit RSA key made on first use and kept for the process, unlike the Market's
 * fixed developer key, so a verifier must take publicKey() from the same process. Replies are
 * posted to the main looper, so a test idles it before they arrive.
 */
package com.android.vending.a;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for IMarketBillingService.Stub and the Market app behind it, which is not here.
 * asInterface hands back one in-process store, whatever binder arrives. The store answers as a
 * store where nothing has been bought: it reports a purchase or a refund only after a test's own
 * call to reportPurchaseState, as the Market does after a checkout (IN_APP_NOTIFY, then a
 * PURCHASE_STATE_CHANGED signed with the store's key, whose public half publicKey() gives).
 */
public final class b implements a_2 {
    private static final b STORE = new b();
    private static KeyPair keys;
    private long lastRequestId;
    private final Map<String, Integer> states = new LinkedHashMap<String, Integer>();
    private final Map<String, String> notifications = new LinkedHashMap<String, String>();
    private String packageName = "";

    /** Stub.asInterface */
    public static a_2 a(IBinder binder) {
        return STORE;
    }

    /** Test call only: the store records a checkout (0 purchased, 1 canceled, 2 refunded) and notifies the app. */
    public static synchronized void reportPurchaseState(String productId, int purchaseState) {
        STORE.states.put(productId, purchaseState);
        String notificationId = "notify-" + (++STORE.lastRequestId);
        STORE.notifications.put(notificationId, productId);
        Intent intent = new Intent("com.android.vending.billing.IN_APP_NOTIFY");
        intent.putExtra("notification_id", notificationId);
        STORE.broadcast(intent);
    }

    /** The store's public key (Base64, X.509), as a developer console shows it. */
    public static String publicKey() {
        return Base64.encodeToString(keys().getPublic().getEncoded(), Base64.NO_WRAP);
    }

    @Override
    public synchronized Bundle a(Bundle request) {
        String type = request.getString("BILLING_REQUEST");
        packageName = request.getString("PACKAGE_NAME");
        long requestId = ++lastRequestId;
        Bundle response = new Bundle();
        response.putLong("REQUEST_ID", requestId);
        if ("GET_PURCHASE_INFORMATION".equals(type)) {
            ArrayList<String> ids = new ArrayList<String>();
            for (String id : request.getStringArray("NOTIFY_IDS")) {
                if (notifications.containsKey(id)) ids.add(id);
            }
            sendOrders(request.getLong("NONCE"), ids, true);
        } else if ("RESTORE_TRANSACTIONS".equals(type)) {
            if (!states.isEmpty()) sendOrders(request.getLong("NONCE"), new ArrayList<String>(states.keySet()), false);
        } else if ("CONFIRM_NOTIFICATIONS".equals(type)) {
            for (String id : request.getStringArray("NOTIFY_IDS")) notifications.remove(id);
        } else if (!"CHECK_BILLING_SUPPORTED".equals(type) && !"REQUEST_PURCHASE".equals(type)) {
            response.putInt("RESPONSE_CODE", 5); // RESULT_DEVELOPER_ERROR
            return response;
        }
        // REQUEST_PURCHASE gets a bare success bundle with no PURCHASE_INTENT, unlike the Market,
        // which returns a pending intent for its checkout; here reportPurchaseState plays the
        // checkout.
        response.putInt("RESPONSE_CODE", 0);
        if (!"CHECK_BILLING_SUPPORTED".equals(type) && !"REQUEST_PURCHASE".equals(type)) {
            Intent answer = new Intent("com.android.vending.billing.RESPONSE_CODE");
            answer.putExtra("request_id", requestId);
            answer.putExtra("response_code", 0);
            broadcast(answer);
        }
        return response;
    }

    /** PURCHASE_STATE_CHANGED for the given notification ids (or product ids, for a restore). */
    private void sendOrders(long nonce, ArrayList<String> ids, boolean byNotification) {
        try {
            JSONArray orders = new JSONArray();
            for (String id : ids) {
                String productId = byNotification ? notifications.get(id) : id;
                JSONObject order = new JSONObject();
                if (byNotification) order.put("notificationId", id);
                order.put("orderId", "order-" + productId);
                order.put("packageName", packageName);
                order.put("productId", productId);
                // The purchase time is when the orders are sent, not when any checkout happened.
                order.put("purchaseTime", System.currentTimeMillis());
                order.put("purchaseState", states.get(productId));
                orders.put(order);
            }
            String data = new JSONObject().put("nonce", nonce).put("orders", orders).toString();
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(keys().getPrivate());
            signer.update(data.getBytes());
            Intent intent = new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED");
            intent.putExtra("inapp_signed_data", data);
            intent.putExtra("inapp_signature", Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
            broadcast(intent);
        } catch (JSONException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The Market answers the app asynchronously, by broadcast to its package. */
    private void broadcast(final Intent intent) {
        final Context context = ActivityThread.currentApplication();
        intent.setPackage(packageName.length() > 0 ? packageName : context.getPackageName());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                context.sendBroadcast(intent);
            }
        });
    }

    private static synchronized KeyPair keys() {
        if (keys == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(1024);
                keys = generator.generateKeyPair();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        return keys;
    }
}
