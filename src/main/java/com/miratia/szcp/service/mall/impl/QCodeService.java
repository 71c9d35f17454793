/*
 * Builds the share card in memory with Java2D. wxaCode first obtains an access token and then the
 * code image. The goods picture, name and a hint line are drawn on a 600 by 800 white canvas, the
 * code is placed at the bottom right, and the PNG is written under storagePath and addressed under
 * storageUrl. Any exception or LinkageError along the way, whether network, image or disk, is
 * logged and turned into "". Each call fetches a new token, and nothing is cached.
 */
package com.miratia.szcp.service.mall.impl;

import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

import jodd.http.HttpRequest;
import jodd.http.HttpResponse;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 商品分享图: a card with the goods picture, its name and a mini-program code that opens the goods page.
 * The code comes from the WeChat wxacode API; the card is saved in the storage folder and its URL returned.
 */
@Service
public class QCodeService {
    private static final Logger log = LoggerFactory.getLogger(QCodeService.class);

    /**
     * Base URL for both WeChat calls; "/cgi-bin/token" and "/wxa/getwxacodeunlimit" are appended
     * to it.
     */
    @Value("${mall.wx.api-url}")
    private String wxApiUrl;
    /**
     * The app id and secret go only into the token request.
     */
    @Value("${mall.wx.app-id}")
    private String appId;
    @Value("${mall.wx.app-secret}")
    private String appSecret;
    /**
     * storagePath is the folder the card is written to, and storageUrl is the public base joined
     * with the file name.
     */
    @Value("${mall.storage.path}")
    private String storagePath;
    @Value("${mall.storage.url}")
    private String storageUrl;

    /**
     * Returns the share image URL, or "" when it could not be made (the goods is then kept without one).
     */
    public String createGoodShareImage(String goodsId, String picUrl, String goodsName) {
        try {
            // The scene, e.g. "goods,42", is encoded into the code for pages/goods/goods; fetching
            // it first means a WeChat failure stops before any drawing.
            BufferedImage code = ImageIO.read(new ByteArrayInputStream(wxaCode("goods," + goodsId, "pages/goods/goods")));
            // TYPE_INT_RGB has no alpha and starts black, hence the white fill below.
            BufferedImage card = new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = card.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 600, 800);
            // ImageIO.read returns null for a format it cannot read, so a blank URL or an
            // unreadable picture leaves the top area white; an unreachable URL throws and fails
            // the whole card.
            BufferedImage picture = StringUtils.isBlank(picUrl) ? null : ImageIO.read(new URL(picUrl));
            if (picture != null) {
                // Scaled to 560 by 560 whatever its size, leaving a 20 px margin on each side of
                // the 600 px width.
                g.drawImage(picture, 20, 20, 560, 560, null);
            }
            g.setColor(Color.BLACK);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
            // A null name prints as empty; a name longer than 14 characters is cut to its first 11
            // plus "...".
            g.drawString(StringUtils.abbreviate(StringUtils.defaultString(goodsName), 14), 20, 640);
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 20));
            g.setColor(Color.GRAY);
            g.drawString("长按识别小程序码查看商品", 20, 700);
            // The 150 px code at x 430 and y 610 ends at 580 and 760, keeping the 20 px right
            // margin beside the text.
            g.drawImage(code, 430, 610, 150, 150, null);
            g.dispose();
            File dir = new File(storagePath);
            // The mkdirs result is not checked; if the folder cannot be made, the write below
            // throws and the call returns "".
            dir.mkdirs();
            // One file per goods id, so making the card again overwrites the earlier one.
            String fileName = "goods_share_" + goodsId + ".png";
            ImageIO.write(card, "png", new File(dir, fileName));
            // removeEnd avoids a double slash: storageUrl "/files/" and goods 42 give
            // "/files/goods_share_42.png".
            return StringUtils.removeEnd(storageUrl, "/") + "/" + fileName;
        } catch (Exception | LinkageError e) {
            log.error("生成商品分享图失败, goodsId={}", goodsId, e);
            return "";
        }
    }

    /** 小程序码 (getwxacodeunlimit): the image bytes, or an exception with WeChat's error. */
    private byte[] wxaCode(String scene, String page) {
        HttpResponse tokenResponse = HttpRequest.get(wxApiUrl + "/cgi-bin/token").query("grant_type", "client_credential")
                .query("appid", appId).query("secret", appSecret).send();
        // A reply that is not JSON makes parseObject throw, and the caller's catch handles it.
        String accessToken = JSONObject.parseObject(tokenResponse.bodyText()).getString("access_token");
        if (StringUtils.isBlank(accessToken)) {
            // The raw reply, including WeChat's error code, goes into the message and so into the
            // log.
            throw new IllegalStateException("获取access_token失败: " + tokenResponse.bodyText());
        }
        JSONObject body = new JSONObject();
        body.put("scene", scene);
        body.put("page", page);
        // The token travels as a query parameter, while scene and page go in the JSON body.
        HttpResponse response = HttpRequest.post(wxApiUrl + "/wxa/getwxacodeunlimit").query("access_token", accessToken)
                .bodyText(body.toJSONString(), "application/json", "UTF-8").send();
        // A successful reply is image bytes and an error comes back as JSON, so a JSON media type
        // or any status other than 200 counts as a failure; a null media type does not match.
        if (response.statusCode() != 200 || StringUtils.containsIgnoreCase(response.mediaType(), "json")) {
            throw new IllegalStateException("获取小程序码失败: " + response.bodyText());
        }
        return response.bodyBytes();
    }
}
