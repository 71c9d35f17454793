/*
 * Records admin withdrawals and pays them out to the admin's WeChat openid through WeChat Pay. The
 * list, count, insert and status calls pass straight to TWithdrawCashRecordMapper. Both payout
 * methods insert the record, debit the admin's wallet through DbAdminUserMapper, call WeChat, then
 * write the outcome onto the record by withdrawal code, setting status 4 and adding the money back
 * on failure. The deprecated one picks the signed XML call or the V3 batch call from the
 * API_V3_KEY setting and throws on failure, while the current one uses TransferToUser after a fee.
 * Every merchant setting is read from SharingConfigService by key.
 */
package com.miratia.szcp.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.miratia.szcp.entity.DbAdminUser;
import com.miratia.szcp.entity.WithdrawCashRecord;
import com.miratia.szcp.mapper.DbAdminUserMapper;
import com.miratia.szcp.mapper.TWithdrawCashRecordMapper;
import com.miratia.szcp.service.SharingConfigService;
import com.miratia.szcp.service.TWithdrawCashRecordService;
import com.miratia.szcp.utils.CommUtil;
import com.miratia.szcp.utils.WXPayRequest;
import com.miratia.szcp.utils.WXPayRequestException;
import com.miratia.szcp.utils.WebUtils;
import com.miratia.szcp.utils.wx.PayScore;
import com.miratia.szcp.utils.wx.TransferToUser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;

import jodd.http.HttpRequest;

import net.sf.json.JSONArray;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TWithdrawCashRecordServiceImpl implements TWithdrawCashRecordService {

    @Autowired
    private TWithdrawCashRecordMapper tWithdrawCashRecordMapper;

    @Autowired
    DbAdminUserMapper adminUserMapper;

    /**
     * Source of every payout setting used here (app id, merchant id, certificate serial, keys),
     * each fetched by name on every call.
     */
    @Autowired
    private SharingConfigService sharingConfigService;

    final static Logger log = LoggerFactory.getLogger(TWithdrawCashRecordService.class);

    //微信转账地址
    private static final String WxUrl = "https://api.mch.weixin.qq.com/mmpaymkttransfers/promotion/transfers";

    /**
     * Endpoint of the V3 batch call; the same constant is also handed to the token signer, so the
     * signed and requested URL stay identical.
     */
    private static final String WxtransferUrl = "https://api.mch.weixin.qq.com/v3/transfer/batches";

    @Override
    public List<Map> findPaymentRecordInfo(Map map) {
        return tWithdrawCashRecordMapper.findPaymentRecordInfo(map);
    }

    @Override
    public int findPaymentRecordCount(Map map) {
        return tWithdrawCashRecordMapper.findPaymentRecordCount(map);
    }

    /**
     * 更新提现申请单状态
     * @param map
     * @return
     */
    @Override
    public int updateWithdrawCashStatus(Map map) {
        // The payout methods call the mapper method directly with a map keyed withdrawCode,
        // payTime, wxRequire, wxResult and, except after a non-failed transfer in the current
        // method, status.
        return tWithdrawCashRecordMapper.updateWithdrawCashStatus(map);
    }

    /**
     * 更新钱包余额
     * @param map
     * @return
     */
    @Override
    public int updateAdminUserCash(Map map){
        // The payout methods change the balance through DbAdminUserMapper instead of this call.
        return tWithdrawCashRecordMapper.updateAdminUserCash(map);
    }

    /**
     * 添加提现申请单申请单
     * @param withdrawCashRecord
     * @return
     */
    @Override
    public int addWithdrawCashRecord(WithdrawCashRecord withdrawCashRecord){
        return tWithdrawCashRecordMapper.addWithdrawCash(withdrawCashRecord);
    }

    /**
     * 添加提现申请单(调用微信零钱API)
     * @param withdrawCashRecord
     */
    @Deprecated
    public void addWithdrawCashRecordYdOld(WithdrawCashRecord withdrawCashRecord, DbAdminUser adminInfo) {
        // The wallet is debited before the record is inserted, and both happen before WeChat is
        // called, so a failed transfer has to undo the debit below.
        Map params = new HashMap<>();
        params.put("money", withdrawCashRecord.getMoney());
        params.put("id", withdrawCashRecord.getWithdrawAdminId());
        adminUserMapper.updateSUBAdminMoney(params);//减余额
        tWithdrawCashRecordMapper.addWithdrawCash(withdrawCashRecord);//保存记录

        //微信拉取转账
        int amount = withdrawCashRecord.getMoney().multiply(new BigDecimal(100)).intValue();//转分
        //调用微信接口，获取返回值，若未启用wxv3，则调用v2
        String config = sharingConfigService.getGlobalConfig("API_V3_KEY");
        Map<String,String> resultMap;
        if(  StringUtils.isBlank(config)
        ){
            resultMap = WeChatCashOut(withdrawCashRecord.getWithdrawCode(), adminInfo.getOpenId(), amount);
        }
        else
        {
            resultMap = WeChatCashOutV3Yd(withdrawCashRecord.getWithdrawCode(), adminInfo.getOpenId(), amount,adminInfo);
        }

        //判断微信转账零钱是否成功
        boolean wxPaySuc = true;
        String errDes = "";
        // Only the XML call can return null, when its request throws; the V3 call always returns a
        // map, and after an exception that map has no return_code, so it fails the check below.
        if(resultMap == null){
            wxPaySuc = false;
            errDes = "系统错误，请稍后重试";
        }
        if(wxPaySuc){
            // Both codes must be SUCCESS; the error text prefers err_code_des and falls back to
            // return_msg, which the V3 call fills from the response message.
            if("SUCCESS".equals(resultMap.get("return_code"))){
                if(!"SUCCESS".equals(resultMap.get("result_code"))){
                    wxPaySuc = false;
                    errDes = resultMap.get("err_code_des");
                    if(StringUtils.isBlank(errDes)){
                        errDes = resultMap.get("return_msg");
                    }
                }
            }else{
                wxPaySuc = false;
                errDes = resultMap.get("return_msg");
            }
        }
        //加入返回内容记录表
        Map withdrawMap = new HashMap();
        withdrawMap.put("withdrawCode",withdrawCashRecord.getWithdrawCode());
        withdrawMap.put("payTime", new Date());
        // The raw request and response are stored on the record even when the payout failed, or
        // null when no map came back.
        withdrawMap.put("wxRequire",resultMap == null ? null : resultMap.get("wxRequire"));
        withdrawMap.put("wxResult",resultMap == null ? null : resultMap.get("wxResult"));
        // On failure the record is marked failed and the full amount is added back before the
        // exception reaches the caller.
        if(!wxPaySuc){
            withdrawMap.put("status",4);//订单状态改为失败
            tWithdrawCashRecordMapper.updateWithdrawCashStatus(withdrawMap);//更新提现申请单
            Map returnMap = new HashMap<>();//资金退回钱包
            returnMap.put("money", withdrawCashRecord.getMoney());
            returnMap.put("id", withdrawCashRecord.getWithdrawAdminId());
            adminUserMapper.updateAddAdminMoney(returnMap);
            //抛出异常提示
            throw new WXPayRequestException(errDes);
        }
        withdrawMap.put("status",1);//订单状态改为成功并更新
        tWithdrawCashRecordMapper.updateWithdrawCashStatus(withdrawMap);
    }

    /**
     * 添加提现申请单(调用微信转账API)
     * @param withdrawCashRecord
     */
    @Override
    public String addWithdrawCashRecordYd(WithdrawCashRecord withdrawCashRecord, DbAdminUser adminInfo) {
        // Unlike the deprecated method, the record is inserted before the wallet is debited; both
        // happen before the transfer call.
        tWithdrawCashRecordMapper.addWithdrawCash(withdrawCashRecord);//保存记录
        Map params = new HashMap<>();
        params.put("money", withdrawCashRecord.getMoney());
        params.put("id", withdrawCashRecord.getWithdrawAdminId());
        adminUserMapper.updateSUBAdminMoney(params);//减余额

        //读取配置信息
        String appid = sharingConfigService.getGlobalConfig("MINI_APPID");
        String mchid = sharingConfigService.getGlobalConfig("MCH_ID");
        String certSerialNo = sharingConfigService.getGlobalConfig("CERT_SERIAL_NO");
        //转账金额（单位为分）
        BigDecimal amountBD = withdrawCashRecord.getMoney().multiply(BigDecimal.valueOf(100));
        BigDecimal bdFee = amountBD.multiply(BigDecimal.valueOf(0.008));//扣除0.8%服务费
        // Worked case: 0.63 yuan is 63 fen, the fee is 0.504, and 62.496 rounds to 62 fen sent,
        // while the wallet is still debited the full 0.63.
        amountBD = amountBD.subtract(bdFee).setScale(0, RoundingMode.HALF_DOWN);//舍位
        //发起提现请求
        TransferToUser.TransferToUserResponse response = TransferToUser.transfer(appid, mchid, certSerialNo, withdrawCashRecord.getWithdrawCode(),
                adminInfo.getOpenId(), amountBD.intValue() );

        //加入返回内容记录表
        Map withdrawMap = new HashMap();
        withdrawMap.put("withdrawCode",withdrawCashRecord.getWithdrawCode());
        withdrawMap.put("payTime", new Date());
        // wxRequire is left empty, so only the response is stored, and a null response is stored
        // as an empty string.
        withdrawMap.put("wxRequire","");
        withdrawMap.put("wxResult",response!=null?JSON.toJSONString(response): "");
        // A failed transfer sets status 4, the full requested money (fee included) returns to the
        // wallet, and the caller gets an empty string. A transfer still in progress may yet be
        // paid, so it is kept like the other states below.
        if(response == null
                || response.state.equals(TransferToUser.TransferBillStatus.FAIL))//转账失败按失败处理
        {
            withdrawMap.put("status",4);//退款数据库状态修改为失败
            tWithdrawCashRecordMapper.updateWithdrawCashStatus(withdrawMap);//更新提现申请单
            Map returnMap = new HashMap<>();//资金退回钱包
            returnMap.put("money", withdrawCashRecord.getMoney());
            returnMap.put("id", withdrawCashRecord.getWithdrawAdminId());
            adminUserMapper.updateAddAdminMoney(returnMap);
            return "";
        }
        // Any state other than FAIL reaches here with no status key in the map, so only the pay
        // time and the response are written.
        tWithdrawCashRecordMapper.updateWithdrawCashStatus(withdrawMap);
        // An empty string marks the failure path above; here the response's packageInfo is handed
        // back to the caller.
        return response.packageInfo;
    }


    /**
     * 企业付款到个人微信零钱
     * @param partner_trade_no 提现交易订单号
     * @param open_id 用户openid
     * @param amount 提现金额，微信要求单位为分
     * @return
     */
    public Map<String,String> WeChatCashOut(String partner_trade_no,String open_id,int amount) {
        // A TreeMap keeps the keys in ascending order, so the string built from it for signing
        // lists them in that order.
        SortedMap<String,String> paraMap = new TreeMap<String,String>();
        String desc = "tx----";//备注
        // A 32-character hex nonce: a random UUID with its four hyphens removed.
        String nonceStr = UUID.randomUUID().toString().replaceAll("-","");
        String appid = sharingConfigService.getGlobalConfig("MINI_APPID");
        paraMap.put("mch_appid",appid);
        String mch_id = sharingConfigService.getGlobalConfig("MCH_ID");
        paraMap.put("mchid",mch_id);
        paraMap.put("nonce_str",nonceStr);
        paraMap.put("partner_trade_no",partner_trade_no);
        paraMap.put("openid",open_id);
        paraMap.put("check_name","NO_CHECK");
        paraMap.put("amount",String.valueOf(amount));
        paraMap.put("desc",desc);
        paraMap.put("spbill_create_ip", CommUtil.getIp());

        //待签名字符串
        String stringA = WebUtils.formatUrlMap(paraMap,false,false);
        //商户密钥
        String key = sharingConfigService.getGlobalConfig("MCH_KEY");
        //最后签名
        String sign = WebUtils.MD5(stringA + "&key=" + key).toUpperCase();
        //开始拼接最终字符串
        StringBuffer paramBuffer = new StringBuffer();
        // The signature is the uppercased MD5 of the joined parameters plus "&key=" and the
        // merchant key; each signed field is then written into the XML by hand, so a field added
        // to paraMap must also be appended here to be sent.
        paramBuffer.append("<xml>");
        paramBuffer.append("<mch_appid>"+appid+"</mch_appid>");
        paramBuffer.append("<mchid>"+mch_id+"</mchid>");
        paramBuffer.append("<nonce_str>"+paraMap.get("nonce_str")+"</nonce_str>");
        paramBuffer.append("<partner_trade_no>"+paraMap.get("partner_trade_no")+"</partner_trade_no>");
        paramBuffer.append("<openid>"+paraMap.get("openid")+"</openid>");
        paramBuffer.append("<check_name>NO_CHECK</check_name>");
        paramBuffer.append("<amount>"+paraMap.get("amount")+"</amount>");
        paramBuffer.append("<desc>"+desc+"</desc>");
        paramBuffer.append("<spbill_create_ip>"+paraMap.get("spbill_create_ip")+"</spbill_create_ip>");
        paramBuffer.append("<sign>"+sign+"</sign>");
        paramBuffer.append("</xml>");
        log.info("转账到微信零钱，发送报文xml："+paramBuffer.toString());
        // Stays null if the request or XML parse throws; the error is only logged, and the
        // deprecated caller treats null as a system error.
        Map<String,String> map = null;
        try {
            //调用微信接口，获取返回值
            map = WXPayRequest.doXMLParse(WXPayRequest.requestOnce(WxUrl, mch_id, paramBuffer.toString(), true));
            log.info("转账到微信零钱返回："+map);

        } catch (Exception e) {
            log.error("提现报错："+e.getMessage(), e);
        }
        return map;
    }

    public Map<String,String> WeChatCashOutV3Yd(String partner_trade_no, String open_id,
                                                int amount, DbAdminUser adminInfo){
        Map<String,String> resultMap = new HashMap<>();
        try {
            JSONObject parameters = new JSONObject();
            String appId = sharingConfigService.getGlobalConfig("MINI_APPID");
            //企业号APPID
            parameters.put("appid", appId);
            //商户单号
            parameters.put("out_batch_no", partner_trade_no);
            //批次名称
            parameters.put("batch_name", "tixian" + (amount * 0.01) + "yuan adminid:" + adminInfo.getId());
            //备注
            parameters.put("batch_remark", "oid:" + adminInfo.getOpenId());
            //转账总金额(单位为分)
            parameters.put("total_amount", amount);
            //总笔数
            parameters.put("total_num", 1);
            // One transfer line that reuses the batch number and amount, matching total_num 1 and
            // total_amount.
            JSONObject transfer_detail_list = new JSONObject();
            //商户明细单号
            transfer_detail_list.put("out_detail_no", partner_trade_no);
            //用户转账金额(单位为分)
            transfer_detail_list.put("transfer_amount", amount);
            //备注
            transfer_detail_list.put("transfer_remark", "tixian" + (amount * 0.01) + "yuan");
            //用户openID
            transfer_detail_list.put("openid", open_id);
            JSONArray jsonArray = new JSONArray();
            jsonArray.add(transfer_detail_list);
            //转账明细列表
            parameters.put("transfer_detail_list", jsonArray);

            String MCH_ID = sharingConfigService.getGlobalConfig("MCH_ID");
            String CERT_SERIAL_NO = sharingConfigService.getGlobalConfig("CERT_SERIAL_NO");

            // getToken gets the same method, URL and body text that are sent, plus the merchant
            // id, certificate serial and key file path; its result forms the Authorization header.
            String data = HttpRequest.post( WxtransferUrl)
                    .header("Content-type", "application/json")
                    .header("ACCEPT", "application/json")
                    .header("Authorization", "WECHATPAY2-SHA256-RSA2048 " + PayScore.getToken("POST", WxtransferUrl, parameters.toString(), MCH_ID, CERT_SERIAL_NO, "static/passcert/apiclient_key.pem"))
                    .body(parameters.toString()).send().bodyText();
            log.info( adminInfo.getAdminFullname() + "提现:" + (amount * 0.01) + "元，微信批量转账返回：" + data);

            resultMap.put("wxRequire",parameters.toString());//接口输入参数
            if(!Objects.isNull(resultMap.put("wxResult",data)))
            {
                resultMap.put("wxResult",data);
            }
            // A missing or blank code field counts as success; otherwise code becomes return_code
            // and message becomes return_msg, while result_code stays unset.
            JSONObject object = JSON.parseObject(data);
            String code = object.getString("code");
            if(StringUtils.isBlank(code))
            {
                resultMap.put("return_code", "SUCCESS");
                resultMap.put("result_code", "SUCCESS");
                resultMap.put("return_msg","提现成功");
            }
            else
            {
                resultMap.put("return_code", code);
                resultMap.put("return_msg", object.getString("message"));//code错误信息
            }
            return resultMap;

        } catch (Exception e) {
            log.error("提现报错：" + e.getMessage(), e);
            // wxResult is stored before the response is parsed, so only an exception raised during
            // the request puts the exception message there.
            if(Objects.isNull(resultMap.get("wxResult")))//未记录返回内容时记录异常信息
            {
                resultMap.put("wxResult", e.getMessage());
            }
        }
        // Reached only after an exception; return_code is not set on this path, which the caller
        // reads as failure.
        return resultMap;
    }

}
