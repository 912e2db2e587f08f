// Stand-in for the mall domain's similar goods: the goods of one model, by sale attribute value.
package kd.scm.mal.domain.model.goods;

import java.util.List;

public record MalSimilarGoods(String model, List<MalSaleAttr> malSaleAttrs) {
    public List<MalSaleAttr> getMalSaleAttrs() { return malSaleAttrs; }
}
