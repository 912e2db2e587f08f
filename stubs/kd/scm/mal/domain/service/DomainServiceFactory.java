// Stand-in for the mall domain's service factory: a service by its class, and the goods selection service of a select mode.
package kd.scm.mal.domain.service;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.mal.common.service.impl.SelectBySalesStrategy;
import kd.scm.mal.domain.model.goods.MalGoods;

public class DomainServiceFactory {

    /** A: the goods configured on the bill that are on sale, B: best sold, C: newest. */
    private static final Map<String, MalGoodsSelectService> SELECT_MODES = Map.of(
            "A", p -> onSale(ids(QueryServiceHelper.query(p.getEntity(), "entryentity.goods.id",
                    new QFilter("id", "=", p.getPromotionId()).toArray(), "entryentity.seq"), "entryentity.goods.id"), p.getCount()),
            "B", p -> ids(SelectBySalesStrategy.onSaleGoods(p.getSource(), p.getCount(), p.getCategoryLongNumber(),
                    SelectBySalesStrategy.BY_SALES), "id"),
            "C", p -> ids(SelectBySalesStrategy.onSaleGoods(p.getSource(), p.getCount(), p.getCategoryLongNumber(),
                    SelectBySalesStrategy.BY_NEWEST), "id"));

    public static <T> T serviceOf(Class<T> serviceClass) {
        try {
            return serviceClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T> T serviceOf(Class<T> serviceClass, String key) {
        return serviceClass == MalGoodsSelectService.class ? serviceClass.cast(SELECT_MODES.get(String.valueOf(key))) : null;
    }

    private static List<Long> onSale(List<Long> ids, int count) {
        Map<Long, MalGoods> goods = MalGoods.batchInstance(new HashSet<>(ids), false, false);
        return ids.stream().filter(id -> goods.containsKey(id) && goods.get(id).isOnSale()).limit(count).collect(Collectors.toList());
    }

    private static List<Long> ids(DynamicObjectCollection rows, String field) {
        List<Long> ids = new ArrayList<>();
        rows.forEach(row -> {
            if (row.getLong(field) != 0) {
                ids.add(row.getLong(field));
            }
        });
        return ids;
    }
}
