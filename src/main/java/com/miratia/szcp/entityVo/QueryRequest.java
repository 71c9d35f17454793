package com.miratia.szcp.entityVo;

import lombok.Data;

/**
 * Paging parameters (1-based page number and page size).
 */
@Data
public class QueryRequest {
    private int pageNum = 1;
    private int pageSize = 10;
}
