// Stand-in for the mall domain's goods selection service of one select mode (see DomainServiceFactory).
package kd.scm.mal.domain.service;

import java.util.List;

import kd.scm.mal.domain.model.goods.MalGoodsSelectStrategyParam;

public interface MalGoodsSelectService {

    List<Long> loadMalGoods(MalGoodsSelectStrategyParam param);
}
