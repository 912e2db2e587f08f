// Stand-in for the mall module's auto-load of new goods: on-sale approved self-run goods of a category, newest first.
package kd.scm.mal.common.service.impl;

import java.util.List;

import kd.scm.common.ecapi.entity.GoodsInfo;
import kd.scm.mal.common.service.IGoodsAutoLoadStrategy;

public class SelectByNewStrategy implements IGoodsAutoLoadStrategy {

    @Override
    public List<GoodsInfo> loadGoods(int count, String categoryLongNumber) {
        return SelectBySalesStrategy.load(count, categoryLongNumber, SelectBySalesStrategy.BY_NEWEST);
    }
}
