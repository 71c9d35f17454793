/*
 * Signs WeChat Pay v3 requests. getToken builds the canonical message from the method, the raw
 * path and query, a fresh timestamp and nonce, and the body. It signs that message with a private
 * key read from the given path on every call, then assembles the header fields. Each call yields a
 * new nonce and timestamp, so the url and body passed in must match exactly what is then sent.
 */
package com.miratia.szcp.utils.wx;

import com.miratia.szcp.utils.CommUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.UUID;

/**
 * WeChat Pay API v3 request signing.
 */
public class PayScore {

    /**
     * The Authorization value after "WECHATPAY2-SHA256-RSA2048 ": mchid, nonce_str, timestamp,
     * serial_no and the base64 SHA256withRSA signature of "METHOD\nPATH?QUERY\ntimestamp\nnonce\nbody\n"
     * made with the merchant private key (PKCS#8 PEM; a file path, or else a classpath resource).
     */
    public static String getToken(String method, String url, String body, String mchId, String certSerialNo,
                                  String privateKeyPemPath) throws IOException, GeneralSecurityException {
        URI uri = URI.create(url);
        String canonicalUrl = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
        // A random UUID without its dashes: 32 hex characters.
        String nonceStr = UUID.randomUUID().toString().replace("-", "");
        // Seconds since the epoch, not milliseconds.
        long timestamp = System.currentTimeMillis() / 1000;
        // A null body is signed as an empty line, so a GET still ends with "\n\n".
        String message = method + "\n" + canonicalUrl + "\n" + timestamp + "\n" + nonceStr + "\n" + (body == null ? "" : body) + "\n";
        Signature sign = Signature.getInstance("SHA256withRSA");
        // The key file is read and parsed again on each call; nothing is cached.
        sign.initSign(loadPrivateKey(privateKeyPemPath));
        sign.update(message.getBytes(StandardCharsets.UTF_8));
        String signature = Base64.getEncoder().encodeToString(sign.sign());
        return "mchid=\"" + mchId + "\",nonce_str=\"" + nonceStr + "\",timestamp=\"" + timestamp
                + "\",serial_no=\"" + certSerialNo + "\",signature=\"" + signature + "\"";
    }

    private static PrivateKey loadPrivateKey(String path) throws IOException, GeneralSecurityException {
        String pem;
        try (InputStream in = CommUtil.openResource(path)) {
            pem = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Removes the BEGIN/END lines and all whitespace, leaving the base64 DER. The regex also
        // strips "RSA PRIVATE KEY" lines, but such PKCS#1 content then fails in generatePrivate,
        // since only PKCS#8 is accepted.
        String base64 = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(base64)));
    }
}
