// Stand-in for the domain's recommendation rule converter: the first rule's goods gives the search (source, category number, name, id).
package kd.scm.mal.domain.service;

import java.util.List;
import java.util.Map;

import kd.bos.host.EntityStore;
import kd.scm.mal.domain.model.goods.MalGoods;
import kd.scm.mal.domain.model.recommend.RecommendRule;
import kd.scm.mal.domain.model.recommend.SearchParam;

public class MalConverRuleService {

    public SearchParam converRuleToSearchParam(List<RecommendRule> rules) {
        MalGoods goods = rules.get(0).getMalGoods();
        Map<String, Object> row = EntityStore.byId("1".equals(goods.getPlatform()) ? "pmm_prodmanage" : "pbd_mallgoods", goods.getId());
        return new SearchParam(goods.getPlatform(), (String) EntityStore.path(row, "category.number"), goods.getName(), goods.getId());
    }
}
