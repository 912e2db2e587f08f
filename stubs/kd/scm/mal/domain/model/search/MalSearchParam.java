// Stand-in for the mall search parameters (also bound from a JSON body).
package kd.scm.mal.domain.model.search;

public class MalSearchParam {

    private String searchField;
    private String searchText;
    private int pageNum;
    private int pageSize;
    private String sort;
    private Long productObtainId;
    private String sources;
    private String categoryNumber;
    private int categoryLevel;

    public String getSearchField() {
        return searchField;
    }

    public void setSearchField(String searchField) {
        this.searchField = searchField;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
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

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public Long getProductObtainId() {
        return productObtainId;
    }

    public void setProductObtainId(Long productObtainId) {
        this.productObtainId = productObtainId;
    }

    public String getSources() {
        return sources;
    }

    public void setSources(String sources) {
        this.sources = sources;
    }

    public String getCategoryNumber() {
        return categoryNumber;
    }

    public void setCategoryNumber(String categoryNumber) {
        this.categoryNumber = categoryNumber;
    }

    public void setCategoryLevel(int categoryLevel) {
        this.categoryLevel = categoryLevel;
    }
}
