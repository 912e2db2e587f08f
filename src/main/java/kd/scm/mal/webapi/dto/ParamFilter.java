package kd.scm.mal.webapi.dto;

/**
 * 查询过滤条件: JSON {"searchField": ..., "searchText": ...}
 */
public class ParamFilter {
    private String searchField;
    // Named after the getter so that the JSON written ("serarchText") reads back; "searchText" binds through the setter.
    private String serarchText;

    public String getSearchField() {
        return searchField;
    }

    public void setSearchField(String searchField) {
        this.searchField = searchField;
    }

    public String getSerarchText() {
        return serarchText;
    }

    public void setSearchText(String searchText) {
        this.serarchText = searchText;
    }
}
