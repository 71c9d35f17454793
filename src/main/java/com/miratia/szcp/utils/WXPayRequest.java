/*
 * Sends WeChat Pay v2 XML requests and parses their XML replies. Spring injects the two settings
 * through instance setters that write static fields, so static callers see the configured values
 * only once this component exists; before that the field initializers apply. requestOnce rewrites
 * the address with payUrl, optionally loads the client certificate, posts the body and rejects
 * non-2xx statuses. doXMLParse flattens a reply into a map.
 */
package com.miratia.szcp.utils;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * WeChat Pay v2 (XML) requests. Addresses on https://api.mch.weixin.qq.com go to the wechat.pay-base
 * setting; the merchant client certificate (PKCS12, password = merchant id) is read from
 * wechat.pay.cert-path (a file, or else a classpath resource).
 */
@Component
public class WXPayRequest {

    public static final String WX_PAY_HOST = "https://api.mch.weixin.qq.com";
    /**
     * Until setPayBase runs, payBase equals WX_PAY_HOST, so payUrl returns every address
     * unchanged.
     */
    private static String payBase = WX_PAY_HOST;
    private static String certPath = "static/passcert/apiclient_cert.p12";

    @Value("${wechat.pay-base:http://127.0.0.1:8095}")
    public void setPayBase(String base) {
        payBase = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    @Value("${wechat.pay.cert-path:static/passcert/apiclient_cert.p12}")
    public void setCertPath(String path) {
        certPath = path;
    }

    /** Maps a https://api.mch.weixin.qq.com/... address onto the configured WeChat Pay base. */
    public static String payUrl(String url) {
        return url.startsWith(WX_PAY_HOST) ? payBase + url.substring(WX_PAY_HOST.length()) : url;
    }

    /**
     * POSTs the XML body once and returns the reply body. With useCert the merchant certificate is
     * presented on TLS connections.
     */
    public static String requestOnce(String url, String mchId, String data, boolean useCert) throws Exception {
        String target = payUrl(url);
        // A new client is built on every call; nothing is pooled between calls.
        HttpClient.Builder builder = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5));
        // The test uses the rewritten target, so with an http base the keystore is never loaded
        // and useCert has no effect.
        if (useCert && target.startsWith("https")) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = CommUtil.openResource(certPath)) {
                // The merchant id is both the keystore password and the key password; a different
                // password makes load or init throw.
                keyStore.load(in, mchId.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, mchId.toCharArray());
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null trust managers and random source make the context use the platform defaults for
            // server trust.
            sslContext.init(kmf.getKeyManagers(), null, null);
            builder.sslContext(sslContext);
        }
        HttpRequest request = HttpRequest.newBuilder(URI.create(target)).timeout(Duration.ofSeconds(10))
                .header("Content-Type", "text/xml; charset=UTF-8")
                .POST(HttpRequest.BodyPublishers.ofString(data, StandardCharsets.UTF_8)).build();
        HttpResponse<String> response = builder.build().send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        // Any status outside 200–299 throws with only the status in the message, and the body is
        // dropped. A 2xx reply carrying a business error in its XML is returned as is.
        if (response.statusCode() / 100 != 2) {
            throw new WXPayRequestException("HTTP " + response.statusCode());
        }
        return response.body();
    }

    /** The child elements of the XML root as name → text. */
    public static Map<String, String> doXMLParse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // A reply that declares a DOCTYPE is rejected by the parser instead of being read.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        factory.setExpandEntityReferences(false);
        Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        Map<String, String> map = new LinkedHashMap<>();
        // Reads only the root's direct children. getTextContent folds any nested elements into one
        // string, and a repeated name overwrites the earlier value. For example,
        // "<xml><return_code>SUCCESS</return_code></xml>" gives {return_code=SUCCESS} in document
        // order.
        NodeList nodes = doc.getDocumentElement().getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            // Skips the whitespace text nodes between elements.
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                map.put(node.getNodeName(), node.getTextContent().trim());
            }
        }
        return map;
    }
}
