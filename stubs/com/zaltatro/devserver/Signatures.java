/*
 * Stand-in (development server): the checks the app's backend makes on what the app sends, worked
 * out from the app's own signing code (common/d/signing/*, fanxing/core/protocol/RequestSigner,
 * apmlib/common/SignUtils, fanxing/core/protocol/account/SignedProtocol, common/util/AesCipher).
 * Secrets are the app's values; -Ddevserver.<name> overrides each one.
 */
package com.zaltatro.devserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class Signatures {
    /** SignedApiClient.signSecret and ConfigApiClient.signSecret. */
    static final String API_SECRET = System.getProperty("devserver.signSecret", "YOUR_SIGN_SECRET");
    /** RequestSigner's salt for the /mfx protocols. */
    static final String MFX_SALT = System.getProperty("devserver.mfxSalt", "<SIGN_SALT>");
    /** SignedProtocol.thirdPartyAppKey: signs and encrypts the verify-code requests. */
    static final String ACCOUNT_KEY = System.getProperty("devserver.accountKey", "YOUR_APP_KEY");
    /** PlayerCrypto.cryptKey: encrypts the login block. */
    static final String LOGIN_KEY = System.getProperty("devserver.loginKey", "YOUR_LOGIN_KEY");
    /** The APM app key (ApmConfigImpl.getAppKey, DkAppImpl.appKey). */
    static final String APM_SECRET = System.getProperty("devserver.apmSecret", "YOUR_APP_KEY");

    private Signatures() {
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    /** The signed API: secret + name=value in name order (signature left out) + body + secret. */
    static boolean checkApi(Map<String, String> query, String body) {
        String given = query.get("signature");
        if (given == null) {
            return false;
        }
        StringBuilder sb = new StringBuilder(API_SECRET);
        for (Map.Entry<String, String> e : new TreeMap<>(query).entrySet()) {
            if (!e.getKey().equals("signature")) {
                sb.append(e.getKey()).append('=').append(e.getValue());
            }
        }
        sb.append(body).append(API_SECRET);
        return given.equalsIgnoreCase(md5(sb.toString()));
    }

    /** DeviceReportClient: the push channel's key (apikey) names the secret; name+value in name order + secret + body. */
    static boolean checkDevice(Map<String, String> query, String body) {
        Map<String, String> secrets = Map.of("and214", "HW_SIGN_KEY_PLACEHOLDER", "and314", "JPUSH_SIGN_KEY_PLACEHOLDER",
                "and814", "XM_SIGN_KEY_PLACEHOLDER");
        String secret = secrets.get(query.getOrDefault("apikey", ""));
        String given = query.get("sign");
        if (secret == null || given == null) {
            return false;
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(query).entrySet()) {
            if (!e.getKey().equals("sign")) {
                sb.append(e.getKey()).append(e.getValue());
            }
        }
        return given.equalsIgnoreCase(md5(sb.append(secret).append(body).toString()));
    }

    /** APM posts: name+value in name order (sign left out) + secret, then the body bytes. */
    static boolean checkApm(Map<String, String> query, byte[] body) {
        String given = query.get("sign");
        if (given == null) {
            return false;
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(query).entrySet()) {
            if (!e.getKey().equals("sign")) {
                sb.append(e.getKey()).append(e.getValue());
            }
        }
        sb.append(APM_SECRET);
        byte[] head = sb.toString().getBytes(StandardCharsets.UTF_8);
        byte[] all = new byte[head.length + (body == null ? 0 : body.length)];
        System.arraycopy(head, 0, all, 0, head.length);
        if (body != null) {
            System.arraycopy(body, 0, all, head.length, body.length);
        }
        return given.equalsIgnoreCase(md5(all));
    }

    /**
     * The /mfx protocols sign the JSON of their fields, keys sorted, before the form turns every
     * value into text; a value that reads as a number may have been a number or a string, so each
     * reading is tried.
     */
    static boolean checkMfx(Map<String, String> params) {
        String given = params.get("sign");
        if (given == null) {
            return false;
        }
        TreeMap<String, String> fields = new TreeMap<>(params);
        fields.remove("sign");
        List<String> numeric = new ArrayList<>();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (e.getValue().matches("-?\\d+(\\.\\d+)?")) {
                numeric.add(e.getKey());
            }
        }
        if (numeric.size() > 14) {
            return false;
        }
        for (int mask = 0; mask < (1 << numeric.size()); mask++) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<String, String> e : fields.entrySet()) {
                if (sb.length() > 1) {
                    sb.append(',');
                }
                int i = numeric.indexOf(e.getKey());
                boolean bare = i >= 0 && (mask & (1 << i)) != 0;
                sb.append(quote(e.getKey())).append(':')
                        .append(bare ? e.getValue() : quote(e.getValue()));
            }
            String json = sb.append('}').toString();
            if (md5(json + MFX_SALT).substring(8, 24).equals(given)) {
                return true;
            }
        }
        return false;
    }

    /** Account requests: key = md5(appid + appKey + clientver + clienttime_ms, else clienttime). */
    static boolean checkAccount(JsonObject body) {
        String time = body.has("clienttime_ms") ? Json.str(body, "clienttime_ms") : Json.str(body, "clienttime");
        String expected = md5(Json.str(body, "appid") + ACCOUNT_KEY + Json.str(body, "clientver") + time);
        return expected.equalsIgnoreCase(Json.str(body, "key"));
    }

    /** Opens an AesCipher block: hex text, AES/ECB/PKCS5 with the key padded with '0' to 32 bytes. */
    static JsonObject openBlock(String hex, String key) {
        if (hex == null || hex.isEmpty()) {
            return new JsonObject();
        }
        try {
            StringBuilder k = new StringBuilder(key);
            while (k.length() < 32) {
                k.append('0');
            }
            k.setLength(32);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k.toString().getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] data = new byte[hex.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
            }
            return JsonParser.parseString(new String(cipher.doFinal(data), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    /** A JSON string literal as the app's org.json writes it ('/' escaped too). */
    static String quote(String text) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            switch (c) {
                case '"': case '\\': case '/': sb.append('\\').append(c); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\f': sb.append("\\f"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.append('"').toString();
    }
}
