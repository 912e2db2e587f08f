// Stand-in for the mall module's goods auto-load strategy: loads goods of a category for a main page part.
package kd.scm.mal.common.service;

import java.util.List;

import kd.scm.common.ecapi.entity.GoodsInfo;

public interface IGoodsAutoLoadStrategy {

    List<GoodsInfo> loadGoods(int count, String categoryLongNumber);
}
