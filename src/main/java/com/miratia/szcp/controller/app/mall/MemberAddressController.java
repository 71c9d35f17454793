/*
 * Serves a member's addresses over HTTP under /app/address: list, fetch one, insert or update, and
 * soft-delete. Every handler reads the member id from the request, returns Result.fail501 when it
 * is absent, and filters each MemberAddressService query by that userId. Reads also require
 * deleted to be false, and deletion only sets that flag, so rows stay in the table. Saving an
 * address marked as default first clears the default flag on the member's other rows.
 */
package com.miratia.szcp.controller.app.mall;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.miratia.szcp.config.jwt.JwtIgnore;
import com.miratia.szcp.entity.mall.MemberAddress;
import com.miratia.szcp.service.mall.MemberAddressService;
import com.miratia.szcp.utils.Result;

import java.util.Arrays;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 *
 * 会员地址 Controller
 *
 */
@Controller
@RequestMapping("/app/address")
@SuppressWarnings("all")
public class MemberAddressController {

    @Autowired
    private MemberAddressService memberAddressService;

    @GetMapping("/list")
    @JwtIgnore
    @ResponseBody
    public Result list(Integer userId){
        if(userId==null){
            return Result.fail501();
        }
        // Returns an empty list, not an error, when the member has no live addresses.
        List<MemberAddress> memberAddresses = memberAddressService.list(new QueryWrapper<MemberAddress>().lambda().eq(MemberAddress::getUserId,userId).eq(MemberAddress::getDeleted,false));
        return Result.ok(memberAddresses);
    }

    @GetMapping("/detail")
    @JwtIgnore
    @ResponseBody
    public Result detail(Integer userId, @NotNull Integer id){
        if(userId==null){
            return Result.fail501();
        }
        // The userId filter makes an id owned by another member return no row, so it gets the same
        // 402 as an unknown id.
        MemberAddress memberAddress = memberAddressService.getOne(new QueryWrapper<MemberAddress>().lambda().eq(MemberAddress::getId, id).eq(MemberAddress::getUserId, userId).eq(MemberAddress::getDeleted, false));
        if(memberAddress==null){
            return Result.failMy(402,"参数值不对");
        }
        return Result.ok(memberAddress);
    }

    @PostMapping
    @JwtIgnore
    @ResponseBody
    public Result save(@RequestBody @Valid MemberAddress memberAddress){
        if(memberAddress.getUserId()==null){
            return Result.fail501();
        }
        if(memberAddress.getIsDefault()){
            // This query has no deleted filter, so soft-deleted rows are reset too, and each row
            // is written back by its own updateById call.
            List<MemberAddress> memberAddresses = memberAddressService.list(new QueryWrapper<MemberAddress>().lambda().eq(MemberAddress::getUserId, memberAddress.getUserId()));
            memberAddresses.forEach(userAddress -> {
                userAddress.setIsDefault(false);
                memberAddressService.updateById(userAddress);
            });
        }
        // A null id means insert. Otherwise only a row with both that id and that userId is
        // updated, and no matching row gives 402: id 5 owned by member 2, sent with userId 3,
        // fails.
        if(memberAddress.getId()==null){
            memberAddressService.save(memberAddress);
        }else if(!memberAddressService.update(memberAddress,new QueryWrapper<MemberAddress>().lambda().eq(MemberAddress::getId, memberAddress.getId()).eq(MemberAddress::getUserId, memberAddress.getUserId()))){
            return Result.failMy(402,"参数值不对");
        }
        return Result.ok();
    }

    @DeleteMapping
    @JwtIgnore
    @ResponseBody
    public Result delete(Integer userId, @NotBlank(message = "{required}") String ids){
        if(userId==null){
            return Result.fail501();
        }
        // An ids value of "3,7" becomes ["3","7"]. Ids owned by another member are skipped by the
        // userId filter, and the call returns ok however many rows changed.
        List<String> list = Arrays.asList(ids.split(","));
        MemberAddress memberAddress =new MemberAddress();
        memberAddress.setDeleted(true);;
        memberAddressService.update(memberAddress,new QueryWrapper<MemberAddress>().lambda().in(MemberAddress::getId, list).eq(MemberAddress::getUserId, userId));
        return Result.ok();
    }
}
