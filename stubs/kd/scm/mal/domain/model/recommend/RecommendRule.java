// Stand-in for a goods recommendation rule: recommends goods like the rule's goods.
package kd.scm.mal.domain.model.recommend;

import kd.scm.mal.domain.model.goods.MalGoods;

public class RecommendRule {

    private MalGoods malGoods;

    public MalGoods getMalGoods() {
        return malGoods;
    }

    public void setMalGoods(MalGoods malGoods) {
        this.malGoods = malGoods;
    }
}
