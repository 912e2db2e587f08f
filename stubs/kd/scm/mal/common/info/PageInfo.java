// Stand-in for the mall common module's page info: one page of rows with the total count.
package kd.scm.mal.common.info;

import java.util.List;
import java.util.Map;

public class PageInfo {
    private final List<Map<String, Object>> list;
    private final int total;
    private final int pageNum;
    private final int pageSize;

    public PageInfo(List<Map<String, Object>> list, int total, int pageNum, int pageSize) {
        this.list = list;
        this.total = total;
        this.pageNum = pageNum;
        this.pageSize = pageSize;
    }

    public List<Map<String, Object>> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    public int getPageNum() {
        return pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }
}
