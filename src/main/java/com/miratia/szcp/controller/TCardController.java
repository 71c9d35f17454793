/*
 * HTTP endpoints for IC charging cards: a list scoped to the caller's admin subtree, delete,
 * top-up, add, report loss, edit, and bulk import from an Excel file. findCardList serves two
 * purposes: it pages the listing, and it acts as an existence lookup when the map holds a card
 * number. updateElectricity is shared by top-up, loss reporting and editing, and the keys in the
 * map decide what it changes. Every endpoint turns any exception into an error result.
 */
package com.miratia.szcp.controller;

import com.miratia.szcp.entity.DbAdminUser;
import com.miratia.szcp.entity.TCard;
import com.miratia.szcp.service.DbAdminUserService;
import com.miratia.szcp.service.TCardService;
import com.miratia.szcp.utils.ExcelPOIUtil;
import com.miratia.szcp.utils.ResultUtil;
import com.miratia.szcp.utils.StringISNULLUtil;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * IC卡充值Controller
 */
@Controller
@RequestMapping("sys/card")
public class TCardController {

    @Autowired
    private TCardService tCardService;

    /**
     * Used only to walk the admin hierarchy when building the id list for findCardList.
     */
    @Autowired
    private DbAdminUserService adminUserService;

    /**
     * 查询充电卡列表
     * @param page 第几页
     * @param limit 每页条数
     * @param cardNo 卡号
     * @param cardStatus 卡状态
     * @param createTimeStart 创卡时间开始
     * @param createTimeEnd 创卡时间结束
     */
    @RequestMapping("cardList")
    @ResponseBody
    public ResultUtil findCardList(HttpServletRequest request, @RequestParam("page")Integer page, @RequestParam("limit")Integer limit,String cardNo, Integer cardStatus, String createTimeStart, String createTimeEnd){

        try {
            //获取当前admin
            DbAdminUser adminUser =(DbAdminUser) request.getAttribute("adminUser");
            Map map = new HashMap();
            //获取该登录账号的所有子级账号
            map.put("curPageStarRow", 0);
            map.put("limit", 100);
            map.put("parentId",adminUser.getId());
            List<Integer> ids = new ArrayList<Integer>();
            List<Map> adminUserList = adminUserService.findAdminUserListByParentId(map);
            // The caller's own id goes in first, so ids is never empty.
            ids.add(adminUser.getId());//自己的id加进去
            if(!adminUserList.isEmpty()){

                //第一代理层级
                for(Map child:adminUserList) {
                    // Children with role 5 are added to ids at the end of the loop but are never
                    // searched for children of their own.
                    if(StringISNULLUtil.mapToInteger(child.get("roleId"))!=5) {//防止无限加商家->下级
                        //如果称为商家，就不给套娃了
                        map.put("parentId",child.get("id"));
                        List<Map> grandchildList = adminUserService.findAdminUserListByParentId(map);
                        if(!grandchildList.isEmpty()) {
                            //第二代理层级
                            for (Map grandchild : grandchildList) {
                                // A grandchild with role 5 is still added below, but it is not
                                // searched further.
                                if(StringISNULLUtil.mapToInteger(grandchild.get("roleId"))!=5) {
                                    //如果称为商家，就不给套娃了
                                    map.put("parentId",grandchild.get("id"));
                                    List<Map> greatGrandchildList = adminUserService.findAdminUserListByParentId(map);
                                    if(!greatGrandchildList.isEmpty()) {
                                        //第三代理层级
                                        for (Map greatGrandchild : greatGrandchildList) {
                                            // Great-grandchildren are added without a role check
                                            // and are not searched further, so the walk stops
                                            // three levels below the caller. For example, caller A
                                            // over agent B over agent C over D gives ids [A, D, C,
                                            // B], because deeper levels are added before their
                                            // parents.
                                            ids.add(StringISNULLUtil.mapToInteger(greatGrandchild.get("id")));
                                        }
                                    }
                                }
                                ids.add(StringISNULLUtil.mapToInteger(grandchild.get("id")));
                            }
                        }
                    }
                    ids.add(StringISNULLUtil.mapToInteger(child.get("id")));
                }
            }
            // The paging values are replaced only after the walk, so the 0/100 used for child
            // lookups does not reach the card query.
            map.put("curPageStarRow",(page-1)*limit);
            map.put("limit",limit);
            map.put("cardNo",cardNo);
            map.put("cardStatus",cardStatus);
            map.put("createTimeStart",createTimeStart);
            map.put("createTimeEnd",createTimeEnd);
            // The map still holds the parentId left by the last hierarchy lookup when it is passed
            // to findCardList and findCardListCount.
            map.put("ids",ids);

            //得出结果并返回给前端
            ResultUtil resultUtil = new ResultUtil();
            resultUtil.setData(tCardService.findCardList(map));
            resultUtil.setCount(tCardService.findCardListCount(map));
            resultUtil.setMsg("查询充电卡信息成功");
            resultUtil.setCode(200);
            return resultUtil;
        }catch (Exception e){
            // The exception is discarded without logging; only the message goes back.
            return ResultUtil.error("查询充电卡信息失败");
        }

    }

    /**
     * 删除充电卡
     */
    @RequestMapping("deleteCard")
    @ResponseBody
    public ResultUtil deleteCardById(Integer id){
        try {
            ResultUtil resultUtil = new ResultUtil();
            // The response data is whatever deleteCard returns.
            resultUtil.setData(tCardService.deleteCard(id));
            resultUtil.setMsg("删除充电卡信息成功");
            resultUtil.setCode(200);
            return resultUtil;
        }catch (Exception e){
            return  ResultUtil.error("删除充电卡失败");
        }
    }

    /**
     * 充值电费
     * @param realityPayMoney 充值实付金额
     * @param giveMoney 赠送金额
     * @param cardNo 卡号
     */
    @RequestMapping("updateElectricity")
    @ResponseBody
    public ResultUtil updateElectricity(Double realityPayMoney ,Double giveMoney,String cardNo){
            try {
            //根据卡号查询卡余额
            Map map = new HashMap();
            // The lookup map holds only cardNo, and the same map is then extended and used for the
            // update.
            map.put("cardNo",cardNo);
            List<Map> cardList = tCardService.findCardList(map);
            if (cardList.size() == 0) {
                return ResultUtil.error("该卡号不存在");
            }
            Map card = cardList.get(0);
            // Status 1 is the value lossCard writes, so a card reported lost cannot be topped up.
            if(StringISNULLUtil.mapToInteger(card.get("cardStatus"))==1){
                return ResultUtil.error("电卡已挂失");
            }
            //充值的金额（在数据库里加到卡上现有的金额）
            map.put("realityPayMoney", realityPayMoney);
            map.put("giveMoney", giveMoney);
            // The credited amount is paid plus gift, for example 100.0 + 20.0 = 120.0; if either
            // is missing, unboxing throws and the request ends in the failure result.
            map.put("cardCash", realityPayMoney+giveMoney);
            //返回给前端结果
            ResultUtil resultUtil = new ResultUtil();
            resultUtil.setData(tCardService.updateElectricity(map));
            resultUtil.setMsg("充值电费成功");
            resultUtil.setCode(200);
            return resultUtil;
            }catch (Exception e){
            return ResultUtil.error("充值电费失败");
            }
    }

    /**
     * 添加充电卡
     * @param cardNo 卡号
     * @param userName 用户名
     * @param perPayMoney 历史余额
     */
    @RequestMapping("addCard")
    @ResponseBody
    public ResultUtil addCard(HttpServletRequest request,String cardNo,String userName,Double perPayMoney){
        try {
            DbAdminUser adminUser = (DbAdminUser) request.getAttribute("adminUser");
            Map map = new HashMap();
            map.put("cardNo",cardNo);
            map.put("userName",userName);
            map.put("perPayMoney",perPayMoney);
            map.put("adminId",adminUser.getId());
            // The existence check runs with the full map, including userName, perPayMoney and
            // adminId, not with cardNo alone.
            List<Map> cardList = tCardService.findCardList(map);
            	if(!Objects.isNull(cardList) && cardList.size()>0){
                    return ResultUtil.error("该卡号已存在");
                }
            // addCard returns a row count; 0 is reported as failure.
            int i = tCardService.addCard(map);
            if(i>0){
                return ResultUtil.success("添加充电卡成功");
            }
            return ResultUtil.error("添加充电卡失败");
        }catch (Exception e){
            return ResultUtil.error("系统异常");
        }
    }

    /**
     * 卡挂失
     */
    @RequestMapping("lossCard")
    @ResponseBody
    public ResultUtil lossCard(String cardNo){
        try {
            Map map = new HashMap();
            map.put("cardNo",cardNo);//卡号
            // Status 1 marks the card as lost, and it is written through updateElectricity with no
            // amounts in the map.
            map.put("cardStatus",1);//卡状态
            //返回结果给前端
            ResultUtil resultUtil = new ResultUtil();
            // The return value is ignored, so success is reported even when no row matched the
            // card number.
            tCardService.updateElectricity(map);
            resultUtil.setMsg("挂失成功");
            resultUtil.setCode(200);
            return resultUtil;
        }catch (Exception e){
            return ResultUtil.error("系统错误");
        }
    }

    /**
     * 修改充电卡信息
     */
    @RequestMapping("updateCard")
    @ResponseBody
    public ResultUtil updateCard(TCard tCard){
        try {
            Map map = new HashMap();
            map.put("cardNo",tCard.getCardNo());//卡号
            map.put("userName",tCard.getUserName());//用户名
            map.put("perPayMoney",tCard.getPerPayMoney());//历史余额
            // Editing reuses updateElectricity keyed by cardNo; a count of 0 is reported as
            // failure.
            int i = tCardService.updateElectricity(map);
            if(i>0){
                return ResultUtil.success("修改充电卡信息成功");
            }
            return ResultUtil.error("修改信息失败");
        }catch (Exception e){
            return ResultUtil.error("系统异常");
        }
    }

    /**
     * 批量充电卡Excel上传
     */
    @RequestMapping("uploadICExcel")
    @ResponseBody
    public ResultUtil uploadICExcel(MultipartFile file, HttpServletRequest request){
        // Name of the subfolder under the web app's /upload directory.
        String filePathString = "ICAll";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            if (file!=null) {
                String originalFilename = file.getOriginalFilename();//文件的原名
                // Takes the text after the last dot, so "cards.XLSX" gives "XLSX", which passes
                // the case-insensitive check; a name with no dot yields the whole name.
                String suffix = originalFilename.substring(originalFilename.lastIndexOf(".")+1);
                if (!"xls".equalsIgnoreCase(suffix) && !"xlsx".equalsIgnoreCase(suffix)) {
                    return ResultUtil.error("只支持Excel文件");
                }
                // The stored file is named from the current time in yyyyMMddHHmmss form, with the
                // checked suffix added.
                String fileNameNew = simpleDateFormat.format(new Date());
                String filePath = ( request.getServletContext().getRealPath("/upload")+ "/" + filePathString + "/" + fileNameNew + "." + suffix );
                // Backslashes from getRealPath are turned into forward slashes.
                filePath = filePath.replace("\\", "/");
                System.out.println(filePath);
                //获取excel的文件
                File fileExcel = new File(filePath);
                // Creates the upload folders on first use.
                if(!fileExcel.getParentFile().exists()){
                    fileExcel.getParentFile().mkdirs();
                }
                //执行上传
                file.transferTo(fileExcel);
                //解析Excel表里的数据
                FileInputStream fileInputStream = new FileInputStream(fileExcel);
                List<Map<String, Object>> cardRows = ExcelPOIUtil.getBankListByCardExcel(fileInputStream, file.getOriginalFilename());
                // The set holds every card number seen so far in the file. A row is a duplicate
                // when adding its number does not make the set bigger.
                LinkedHashSet<String> seenCardNos = new LinkedHashSet<String>();
                for(Map cardMap:cardRows){
                    int seenCount = seenCardNos.size();
                    //判空
                    if(cardMap.get("cardNo")==null){
                        return ResultUtil.error("卡号不能为空");
                    }
                    //判断卡号是否已存在
                    Map map = new HashMap();
                    map.put("cardNo",cardMap.get("cardNo"));
                    // Numbers already stored are rejected before the check for duplicates inside
                    // the file.
                    List<Map> cardList = tCardService.findCardList(map);
                    if(cardList.size()>0){
                        return ResultUtil.error(cardMap.get("cardNo")+":该卡号已存在");
                    }
                    //判断该文档有无重复卡号
                    seenCardNos.add(cardMap.get("cardNo").toString());
                    // For rows A, B, A, the third add leaves the size at 2, equal to seenCount, so
                    // the file is rejected.
                    if(seenCount==seenCardNos.size()){
                        return ResultUtil.error(cardMap.get("cardNo")+"："+"文档有重复卡号");
                    }
                    //判断用户名是否为空
                    if(cardMap.get("userName")==null){//判空
                        return ResultUtil.error("用户名不能为空");
                    }
                    //判断余额格式是否正常
                    if(!ExcelPOIUtil.isDouble(cardMap.get("cardCash").toString())){
                        return ResultUtil.error("余额格式错误");
                    }
                    //判断支付金额格式是否正常
                    if(!ExcelPOIUtil.isDouble(cardMap.get("realityPayMoney").toString())){
                        return ResultUtil.error("支付金额格式错误");
                    }
                    //判断赠送金额格式是否正常
                    if(!ExcelPOIUtil.isDouble(cardMap.get("giveMoney").toString())){
                        return ResultUtil.error("赠送金额格式错误");
                    }
                }
                //批量添加IC卡
                DbAdminUser adminUser = (DbAdminUser) request.getAttribute("adminUser");
                if(cardRows!=null){
                    // batchAddIC gets the parsed rows and the importing admin's id; a result of 0
                    // is reported as failure.
                    int i = tCardService.batchAddIC(cardRows, adminUser.getId());//将数据插入数据库
                    if(i>0){
                        return ResultUtil.success("批量添加充电卡成功");

                    }
                }
                return ResultUtil.error("批量添加充电卡失败");
            }

        } catch (Exception e) {
            e.printStackTrace();
            return ResultUtil.error("系统异常");
        }

        // Reached only when no file was sent.
        return ResultUtil.success();
    }

}
