/*
 * Request body for paged org queries: field/text filters, a flag choosing OR instead of AND
 * between them, and 1-based paging.
 */
package kd.scm.mal.webapi.dto;

import java.util.List;

/**
 * 查询组织参数（页码从1开始）
 */
public class QueryOrgsParam {
    private List<ParamFilter> paramFilterList;
    private boolean or;
    /**
     * These defaults remain when the JSON omits pageNum or pageSize, because Jackson only calls
     * the setters of fields that are present.
     */
    private int pageNum = 1;
    private int pageSize = 10;

    public List<ParamFilter> getParamFilterList() {
        return paramFilterList;
    }

    public void setParamFilterList(List<ParamFilter> paramFilterList) {
        this.paramFilterList = paramFilterList;
    }

    public boolean isOr() {
        return or;
    }

    public void setOr(boolean or) {
        this.or = or;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
