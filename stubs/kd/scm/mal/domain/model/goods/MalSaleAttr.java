// Stand-in for the mall domain's sale attribute value of a goods style, with the goods (sku ids) carrying it.
package kd.scm.mal.domain.model.goods;

import java.util.Set;

public class MalSaleAttr {
    private final String value;
    private Set<Object> skuIds;

    MalSaleAttr(String value, Set<Object> skuIds) {
        this.value = value;
        this.skuIds = skuIds;
    }

    public String getValue() { return value; }
    public Set<Object> getSkuIds() { return skuIds; }
    public void setSkuIds(Set<Object> skuIds) { this.skuIds = skuIds; }
}
