package com.miratia.szcp.entityVo.dto;

import lombok.Data;

import java.util.List;

/**
 * 分类选项 {value, label, children} for a two-level category picker.
 */
@Data
public class CatVo {
    private Integer value;
    private String label;
    private List<CatVo> children;
}
