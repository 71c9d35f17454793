package com.miratia.szcp.utils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import jodd.http.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@Component
public class CommUtil {

    private static final Logger log = LoggerFactory.getLogger(CommUtil.class);

    /** The WeChat API host the code names; requests to it go to the wechat.api-base setting. */
    public static final String WX_API_HOST = "https://api.weixin.qq.com";
    private static String wxApiBase = WX_API_HOST;

    @Value("${wechat.api-base:http://127.0.0.1:8095}")
    public void setWxApiBase(String base) {
        wxApiBase = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    /** Maps a https://api.weixin.qq.com/... address onto the configured WeChat API base. */
    public static String wxApiUrl(String url) {
        return url.startsWith(WX_API_HOST) ? wxApiBase + url.substring(WX_API_HOST.length()) : url;
    }

    /** This server's IP address (spbill_create_ip of WeChat Pay v2). */
    public static String getIp() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (IOException e) {
            return "127.0.0.1";
        }
    }

    /** HTTP GET of a JSON API; null when the call or the parse fails. */
    public static JsonObject callJsonApi(String url) {
        try {
            String body = HttpRequest.get(wxApiUrl(url)).connectionTimeout(5000).timeout(10000)
                    .send().charset("UTF-8").bodyText();
            return JsonParser.parseString(body).getAsJsonObject();
        } catch (Exception e) {
            log.error("callJsonApi failed: {}", e.getMessage());
            return null;
        }
    }

    /** Opens a file path, or else the classpath resource of that name. */
    public static InputStream openResource(String path) throws IOException {
        if (new File(path).isFile()) {
            return new FileInputStream(path);
        }
        InputStream in = CommUtil.class.getClassLoader().getResourceAsStream(path);
        if (in == null) {
            throw new FileNotFoundException(path);
        }
        return in;
    }

    /**
     * Bytes [(page-1)*size, page*size) of the file at url (http(s)/file URL or a local path), as
     * upper-case 2-digit hex strings, one per byte. The last page may be shorter, past the end empty.
     */
    public static List<String> readBinPart(String url, Integer page, Integer size) throws IOException {
        List<String> list = new ArrayList<>();
        try (InputStream in = url.matches("(?i)^(https?|file):.*") ? new URL(url).openStream() : new FileInputStream(url)) {
            try {
                in.skipNBytes((long) (page - 1) * size);
            } catch (EOFException e) {
                return list;
            }
            for (byte b : in.readNBytes(size)) {
                list.add(String.format("%02X", b));
            }
        }
        return list;
    }
}
