// Stand-in for the search a recommendation rule turns into: source, category number, name and id of the rule's goods.
package kd.scm.mal.domain.model.recommend;

public class SearchParam {

    private final String source;
    private final String categoryNumber;
    private final String productName;
    private final Object productId;

    public SearchParam(String source, String categoryNumber, String productName, Object productId) {
        this.source = source;
        this.categoryNumber = categoryNumber;
        this.productName = productName;
        this.productId = productId;
    }

    public String getSource() {
        return source;
    }

    public String getCategoryNumber() {
        return categoryNumber;
    }

    public String getProductName() {
        return productName;
    }

    public Object getProductId() {
        return productId;
    }
}
