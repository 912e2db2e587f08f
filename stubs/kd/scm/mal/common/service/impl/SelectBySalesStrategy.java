// Stand-in for the mall module's auto-load by sales: on-sale goods of a category, best sold first.
package kd.scm.mal.common.service.impl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.ecapi.entity.GoodsInfo;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.mal.common.service.IGoodsAutoLoadStrategy;

public class SelectBySalesStrategy implements IGoodsAutoLoadStrategy {

    public static final String BY_SALES = "salesvolume desc";
    public static final String BY_NEWEST = "createtime desc";

    @Override
    public List<GoodsInfo> loadGoods(int count, String categoryLongNumber) {
        return load(count, categoryLongNumber, BY_SALES);
    }

    static List<GoodsInfo> load(int count, String categoryLongNumber, String orderBy) {
        List<GoodsInfo> goodsInfos = new ArrayList<>();
        for (DynamicObject goods : onSaleGoods(EcPlatformEnum.ECPLATFORM_SELF.getVal(), count, categoryLongNumber, orderBy)) {
            GoodsInfo info = new GoodsInfo();
            info.setProductId(goods.getString("id"));
            info.setProductNumber(goods.getString("number"));
            info.setProductSource(goods.getString("source"));
            info.setProductName(goods.getString("name"));
            info.setShopPrice(goods.getBigDecimal("shopprice"));
            info.setProductImgPath(goods.getString("thumbnail"));
            info.setSupplier(goods.getString("supplier.name"));
            info.setCentralpurtype(goods.getString("centralpurtype"));
            goodsInfos.add(info);
        }
        return goodsInfos;
    }

    /** The on-sale goods of a source in a category long number or below it ("" = all), first count in order:
     *  self-run goods approved and on sale, e-commerce goods (pbd_mallgoods) with a status row of mallstatus "1". */
    public static DynamicObjectCollection onSaleGoods(String source, int count, String categoryLongNumber, String orderBy) {
        boolean self = EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(source);
        List<Long> onSaleMallGoods = new ArrayList<>();
        if (!self) {
            QueryServiceHelper.query("pbd_mallgoods_status", "mallgoods", new QFilter("mallstatus", "=", "1").toArray())
                    .forEach(s -> onSaleMallGoods.add(s.getLong("mallgoods")));
        }
        QFilter filter = (self ? new QFilter("status", "=", "C").and("mallstatus", "=", "B")
                : new QFilter("id", "in", onSaleMallGoods)).and("source", "=", source);
        if (StringUtils.isNotBlank(categoryLongNumber)) {
            filter.and(new QFilter("category.longnumber", "=", categoryLongNumber)
                    .or("category.longnumber", "like", categoryLongNumber + ".%"));
        }
        return QueryServiceHelper.query(self ? "pmm_prodmanage" : "pbd_mallgoods",
                "id,number,source,name,shopprice,thumbnail,supplier.name,centralpurtype", filter.toArray(), orderBy, count);
    }
}
