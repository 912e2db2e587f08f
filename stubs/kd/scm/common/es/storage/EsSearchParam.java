// Stand-in for the search index's query: filter fields (all must match), sort (field_true|false, true ascending) and paging (page from 0).
package kd.scm.common.es.storage;

import java.util.ArrayList;
import java.util.List;

public class EsSearchParam {

    private int pageNum;
    private int pageSize;
    private String sort;
    private List<EsFilterField> esFilterFields = new ArrayList<>();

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

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public List<EsFilterField> getEsFilterFields() {
        return esFilterFields;
    }

    public void setEsFilterFields(List<EsFilterField> esFilterFields) {
        this.esFilterFields = esFilterFields;
    }
}
