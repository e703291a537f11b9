/*
 * Builds the JSON request bodies for the account server. buildTimedEntity merges the caller's
 * plain fields with the app id, client version, device id and client time. It adds the
 * AES-encrypted "p" block when there are block params, and signs with an MD5 key over the app id,
 * app key, version and time. buildSignedEntityWithToken adds an encrypted "p2" first.
 * buildEncryptedEntity instead encrypts everything with a server RSA public key. Every builder
 * returns null instead of throwing when encoding fails.
 */
package com.zaltatro.fanxing.core.protocol.account;

import android.content.Context;
import android.util.Base64;

import com.zaltatro.common.util.AesCipher;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.util.Md5Utils;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Base of the account requests: JSON bodies carrying the app id, client version, device id and
 * client time, a key signed with the app key, and the sensitive values AES-encrypted with the app
 * key (as hex) under "p" (and the token under "p2").
 */
public class SignedProtocol extends HttpProtocol {
    /**
     * App id and app key the account server knows this app by; the server must use the same key.
     */
    protected int thirdPartyAppId = 3200;
    protected String thirdPartyAppKey = "YOUR_APP_KEY";
    protected int thirdPartyType = 1;

    public SignedProtocol(Context context) {
        super(context);
    }

    /**
     * Client time in seconds.
     */
    protected long getServerTime() {
        // Example: 5,000 ms since the epoch gives 5 seconds. The value is the device clock and is
        // not synced with the server.
        return System.currentTimeMillis() / 1000L;
    }

    protected String buildSignKey(int appId, String appKey, int clientver, long clienttime) {
        // The parts are concatenated without separators: app id 3200, key "k", version 10 and time
        // 5 hash the text "3200k105".
        return Md5Utils.md5(appId + appKey + clientver + clienttime);
    }

    protected String encryptWithKey(String data) {
        return AesCipher.encryptString(data, thirdPartyAppKey);
    }

    protected String toJsonString(Map<String, Object> map) {
        // A null map serialises as "{}", so encryption always has text to work on.
        return new JSONObject(map == null ? new HashMap<String, Object>() : map).toString();
    }

    /**
     * Non-ASCII characters as \\uXXXX escapes.
     */
    protected String escapeUnicode(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 128) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    protected HttpEntity buildSignedEntity(Map<String, Object> lineParams, Map<String, Object> blockParams) {
        // The signed time is sent in seconds, and the same value goes into both "clienttime" and
        // the key.
        return buildTimedEntity(getServerTime(), lineParams, blockParams);
    }

    /**
     * Like buildSignedEntity, with the client time in milliseconds.
     */
    protected HttpEntity buildCtSignedEntity(Map<String, Object> lineParams, Map<String, Object> blockParams) {
        return buildTimedEntity(System.currentTimeMillis(), lineParams, blockParams);
    }

    protected HttpEntity buildSignedEntityWithToken(Map<String, Object> lineParams, Map<String, Object> blockParams,
                                                    Map<String, Object> tokenParams) {
        Map<String, Object> params = new HashMap<>();
        if (lineParams != null) {
            params.putAll(lineParams);
        }
        // The token map is always encrypted, even when null, which gives an encrypted "{}". The
        // caller's lineParams map is copied rather than changed.
        params.put("p2", encryptWithKey(toJsonString(tokenParams)));
        return buildSignedEntity(params, blockParams);
    }

    protected HttpEntity buildTimedEntity(long clienttime, Map<String, Object> lineParams, Map<String, Object> blockParams) {
        Map<String, Object> params = new HashMap<>();
        if (lineParams != null) {
            params.putAll(lineParams);
        }
        // The version is read once so the sent clientver and the one in the key are always the
        // same.
        int clientver = getVersion();
        params.put("appid", thirdPartyAppId);
        params.put("clientver", clientver);
        params.put("mid", getDeviceId());
        // These fixed fields are written after the caller's fields, so a caller field with the
        // same name is overwritten.
        params.put("clienttime", clienttime);
        if (blockParams != null) {
            // Without block params no "p" is added, so a caller field named "p" would then go out
            // unencrypted as given.
            params.put("p", encryptWithKey(toJsonString(blockParams)));
        }
        params.put("key", buildSignKey(thirdPartyAppId, thirdPartyAppKey, clientver, clienttime));
        // toEntity returns null if the entity cannot be built, so callers must handle a null body.
        return toEntity(toJsonString(params));
    }

    /**
     * The params encrypted with the given RSA public key (Base64 X.509), Base64 under "p", with
     * the type.
     */
    protected HttpEntity buildEncryptedEntity(int type, Map<String, Object> params, String publicKey) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] data = toJsonString(params).getBytes("UTF-8");
            // PKCS#1 v1.5 padding uses 11 bytes per block, so a 2048-bit key takes at most 256 −
            // 11 = 245 plain bytes. For example, 600 bytes are split into 245, 245 and 110, giving
            // three 256-byte cipher blocks (768 bytes) that are joined before Base64 encoding.
            int block = ((RSAPublicKey) key).getModulus().bitLength() / 8 - 11;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int offset = 0; offset < data.length; offset += block) {
                out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
            }
            Map<String, Object> body = new HashMap<>();
            body.put("type", type);
            body.put("p", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
            return toEntity(toJsonString(body));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static HttpEntity toEntity(String json) {
        try {
            return new StringEntity(json, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The text shown for an error code of the account server.
     */
    public static String getErrorMessage(int errorCode) {
        // The text is only the code in a fixed message: code 5 gives "请求失败(5)".
        return "请求失败(" + errorCode + ")";
    }
}
