/*
 * Shared configuration service in which key-value settings are read, or inserted singly or in
 * batch, through the mapper; it also builds a signature model for the WeChat JS SDK. Signing needs
 * two calls in order: first an access token fetched with the app id and secret, then a jsapi
 * ticket requested with that token. If either call fails, the method returns null.
 */
package com.miratia.szcp.service.impl;

import com.google.gson.JsonObject;
import com.miratia.szcp.entity.SharingConfig;
import com.miratia.szcp.mapper.SharingConfigMapper;
import com.miratia.szcp.service.SharingConfigService;
import com.miratia.szcp.utils.CommUtil;
import com.miratia.szcp.utils.WXJSSignatureModel;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @Description:共享配置
 */
@Service
public class SharingConfigServiceImpl implements SharingConfigService {

    /**
     * Logs under the interface's name, not this class's.
     */
    private static final Logger logger = LoggerFactory.getLogger(SharingConfigService.class);

    @Autowired
    private SharingConfigMapper sharingConfigMapper;

    @Override
    public String getGlobalConfig(String configKey) {
        SharingConfig gc = sharingConfigMapper.select(configKey);
        // A key with no stored row gives null, not an empty string.
        return Objects.isNull(gc) ? null : gc.getConfigValue();
    }

    @Override
    public boolean createOrUpdateGlobalConfig(String key, String value) {
        SharingConfig sharingConfig = new SharingConfig(key, value);
        // Returns true only when the mapper reports exactly one inserted row; any other count
        // gives false.
        return sharingConfigMapper.insert(sharingConfig) == 1 ? true : false;
    }

    @Override
    public List<SharingConfig> selectAll() {
        return sharingConfigMapper.selectAll();
    }

    @Override
    public int insertByBatch(Map map) {
        return sharingConfigMapper.insertByBatch(map);
    }

    @Override
    public WXJSSignatureModel getWXJSsignature(boolean debug, String wxAppId, String wxSecret, String url, String... jsApiList) {
        // wx step 0.1
        String accessTokenUrl = "https://api.weixin.qq.com/cgi-bin/token?grant_type=client_credential&appid=APPID&secret=APPSECRET";
        String jsapiTicketUrl = "https://api.weixin.qq.com/cgi-bin/ticket/getticket?access_token=ACCESS_TOKEN&type=jsapi";
        WXJSSignatureModel responseEntity = new WXJSSignatureModel();
        responseEntity.setDebug(debug);
        responseEntity.setAppId(wxAppId);
        // Sets a random 16-character alphanumeric nonce before any remote call.
        responseEntity.setNonceStr(RandomStringUtils.randomAlphanumeric(16));
        // The app id and secret go into the token URL by replacing its placeholders as text.
        accessTokenUrl = accessTokenUrl.replace("APPID", wxAppId).replace("APPSECRET", wxSecret);
        // wx step 0.2
        JsonObject access_tokenObject =  CommUtil.callJsonApi(accessTokenUrl);
        if(Objects.isNull(access_tokenObject))
            return null;
        logger.info("tokenObject: ", accessTokenUrl);
        String access_token = access_tokenObject.get("access_token").getAsString();
        // A blank token stops here, before it could be put into the ticket URL.
        if(StringUtils.isBlank(access_token))
            return null;
        // wx step 1
        jsapiTicketUrl = jsapiTicketUrl.replace("ACCESS_TOKEN", access_token);
        // the access token is masked in the log
        logger.info("ticketUrl: {}", jsapiTicketUrl.replace(access_token, "***"));
        JsonObject ticketObject = CommUtil.callJsonApi(jsapiTicketUrl);
        // A failed ticket call also ends with null, as the token call does.
        if(Objects.isNull(ticketObject))
            return null;
        logger.info("ticke", ticketObject.toString());
        String ticket = ticketObject.get("ticket").getAsString();
        responseEntity.setJsapi_ticket(ticket);
        // wx step 2
        responseEntity.setTimestamp(String.valueOf(Instant.now().getEpochSecond()));
        // wx step 3
        responseEntity.addJsApiList(jsApiList);
        // wx step 4
        responseEntity.buildSignature(url);
        // The timestamp set above is in whole epoch seconds, not milliseconds. The returned model
        // carries the app id, nonce, ticket, timestamp, API list and the signature built for the
        // given url.
        return responseEntity;
    }
}
