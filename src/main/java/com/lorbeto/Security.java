/*
 * Decides whether a set of Base64 certificates sent by a server, given as a JSON object, is
 * trusted by the device. The JSON is turned into a map and each value is decoded into an X.509
 * certificate. The resulting array is then checked with the platform's default trust manager. Any
 * parse or trust failure is logged and returns false.
 */
package com.lorbeto;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Security {
    private static final String TAG = Security.class.getName();

    public static boolean checkCert(String serverTxt) {
        Lorbeto.LOGD(TAG, "checkCert testing");
        //Extract eachCert from serverTxt
        JSONObject serverJson;
        // Malformed JSON holds no chain to trust, so the check fails.
        try {
            serverJson = new JSONObject(serverTxt);
        } catch (JSONException e) {
            Lorbeto.LOGE(TAG, "server text is no JSON; " + e.getMessage());
            return false;
        }
        Map<String, Object> serverMap;
        try {
            serverMap = LorbetoUtil.toMap(serverJson);
        } catch (JSONException e) {
            // If the JSON cannot be converted, the map is left empty and the certificate array has
            // length zero.
            serverMap = new HashMap<String, Object>();
            e.printStackTrace();
        }
        // The array has one slot per JSON entry, and each value must be a String holding
        // Base64-encoded certificate bytes.
        X509Certificate[] certs = new X509Certificate[serverMap.size()];

        //Parse eachCert
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            int i = 0;
            Iterator<Map.Entry<String, Object>> it = serverMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Object> pairs = it.next();
                String certStr = (String) pairs.getValue();
                // Decipher each X509 into array
                certs[i] = (X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(Base64.decode(certStr, Base64.DEFAULT)));
                i++;
            }
        } catch (CertificateException e) {
            Lorbeto.LOGE(TAG, "generateCertificate failed; " + e.getMessage());
            return false;
        }

        // Apply trust manager; if fails; possible fishy
        try {
            TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Initialising with a null KeyStore makes the factory use the system's default trusted
            // certificates.
            trustFactory.init((KeyStore) null);
            X509TrustManager trustManager = (X509TrustManager) trustFactory.getTrustManagers()[0];
            // This throws CertificateException when the chain does not lead to a trusted root,
            // which becomes a false result.
            trustManager.checkServerTrusted(certs, "RSA");
        } catch (NoSuchAlgorithmException e) {
            Lorbeto.LOGE(TAG, "checkServerTrusted failed; " + e.getMessage());
            return false;
        } catch (KeyStoreException e) {
            Lorbeto.LOGE(TAG, "checkServerTrusted failed; " + e.getMessage());
            return false;
        } catch (CertificateException e) {
            Lorbeto.LOGE(TAG, "checkServerTrusted failed; " + e.getMessage());
            return false;
        }

        Lorbeto.LOGD(TAG, "checkCert passed");
        return true;
    }
}
