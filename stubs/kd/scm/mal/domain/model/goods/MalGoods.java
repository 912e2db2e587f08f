// Stand-in for the mall domain's goods: a self-run (pmm_prodmanage) or e-commerce (pbd_mallgoods) goods from the entity store, priced for a quantity and org.
package kd.scm.mal.domain.model.goods;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.url.UrlService;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.helper.apiconnector.api.util.EcApiUtil;
import kd.scm.malcore.domain.LadderPriceInfo;

public class MalGoods {
    private static final String SELF = "pmm_prodmanage", MALL = "pbd_mallgoods";
    private static final String COMMON = "id,number,name,source,model,saleattr,specification,";
    private final DynamicObject row;
    private final boolean self;
    private final BigDecimal qty, taxPrice;

    private MalGoods(DynamicObject row, boolean self, BigDecimal qty, long orgId, boolean ladderPrice) {
        this.row = row;
        this.self = self;
        this.qty = qty;
        BigDecimal price = self ? row.getBigDecimal("shopprice") : mallPrice(getId());
        if (ladderPrice) {
            for (LadderPriceInfo l : batchGetLadderPrice(List.of(getId()), orgId).get(getId())) {
                if (l.qtyFrom().compareTo(qty) <= 0) price = l.price();
            }
        }
        taxPrice = price;
    }

    private static String fields(boolean self) {
        return COMMON + (self ? "shopprice,thumbnail,supplier.name,status,mallstatus" : "mainpic");
    }

    // Platform "1" is a self-run goods (pmm_prodmanage), any other platform an e-commerce goods (pbd_mallgoods of that source).
    // ladderPrice: the price for the quantity from the org's ladder prices, else the list price; stock is not kept.
    public static MalGoods of(MalMatGoodsInitParam p, boolean ladderPrice, boolean stock) {
        boolean self = EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(p.platform);
        boolean byId = p.id != null && p.id != 0;
        Object key = byId ? p.id : p.sku;
        QFilter f = new QFilter(byId ? "id" : "number", "=", key).and("source", "=", p.platform);
        DynamicObject row = QueryServiceHelper.queryOne(self ? SELF : MALL, fields(self), f.toArray());
        if (row == null) throw new KDBizException(String.format("Goods %s of platform %s does not exist.", key, p.platform));
        return new MalGoods(row, self, p.qty, p.orgId, ladderPrice);
    }

    // Ids of either source: looked up in pmm_prodmanage, then pbd_mallgoods; unknown ids are left out.
    public static Map<Long, MalGoods> batchInstance(Set<Long> ids, boolean ladderPrice, boolean stock) {
        Map<Long, MalGoods> map = new HashMap<>();
        for (boolean self : new boolean[]{true, false}) {
            for (DynamicObject r : QueryServiceHelper.query(self ? SELF : MALL, fields(self), new QFilter("id", "in", ids).toArray())) {
                map.putIfAbsent(r.getLong("id"), new MalGoods(r, self, BigDecimal.ONE, RequestContext.get().getOrgId(), ladderPrice));
            }
        }
        return map;
    }

    // mal_ladderprice rows (goods id, org id, qtyfrom, price) of the org, by quantity; an empty list for goods without.
    public static Map<Long, List<LadderPriceInfo>> batchGetLadderPrice(List<Long> ids, long orgId) {
        Map<Long, List<LadderPriceInfo>> map = new HashMap<>();
        ids.forEach(id -> map.put(id, new ArrayList<>()));
        QFilter f = new QFilter("goods", "in", ids).and("org", "=", orgId);
        for (DynamicObject r : QueryServiceHelper.query("mal_ladderprice", "goods,qtyfrom,price", f.toArray(), "qtyfrom asc")) {
            map.get(r.getLong("goods")).add(new LadderPriceInfo(r.getBigDecimal("qtyfrom"), r.getBigDecimal("price")));
        }
        return map;
    }

    private static BigDecimal mallPrice(long id) {
        DynamicObject p = QueryServiceHelper.queryOne("pbd_mallgoods_price", "price", new QFilter("mallgoods", "=", id).toArray());
        return p == null ? BigDecimal.ZERO : p.getBigDecimal("price");
    }

    // Self-run: approved (status "C") and on sale (mallstatus "B"); e-commerce: a pbd_mallgoods_status row with mallstatus "1".
    public boolean isOnSale() {
        return self ? "C".equals(row.getString("status")) && "B".equals(row.getString("mallstatus"))
                : QueryServiceHelper.queryOne("pbd_mallgoods_status", "id",
                        new QFilter("mallgoods", "=", getId()).and("mallstatus", "=", "1").toArray()) != null;
    }

    public MalGoodsInfo getGoodsInfo() {
        return new MalGoodsInfo(this);
    }

    // One group: the goods of the same source and model, by sale attribute value; none without a model.
    public List<MalSimilarGoods> getMalSimilarGoodsList() {
        String model = row.getString("model");
        List<MalSimilarGoods> list = new ArrayList<>();
        if (model == null || model.isEmpty()) return list;
        Map<String, Set<Object>> skuIds = new LinkedHashMap<>();
        QFilter f = new QFilter("model", "=", model).and("source", "=", getPlatform());
        for (DynamicObject r : QueryServiceHelper.query(self ? SELF : MALL, "id,saleattr", f.toArray(), "id asc")) {
            skuIds.computeIfAbsent(r.getString("saleattr"), k -> new LinkedHashSet<>()).add(r.getLong("id"));
        }
        List<MalSaleAttr> attrs = new ArrayList<>();
        skuIds.forEach((value, ids) -> attrs.add(new MalSaleAttr(value, ids)));
        list.add(new MalSimilarGoods(model, attrs));
        return list;
    }

    public long getId() { return row.getLong("id"); }
    public String getSku() { return row.getString("number"); }
    public String getPlatform() { return row.getString("source"); }
    public String getName() { return row.getString("name"); }
    public String getSpecification() { return row.getString("specification"); }
    public BigDecimal getTaxPrice() { return taxPrice; }
    BigDecimal getQty() { return qty; }

    public String getThumbnail() {
        String pic = row.getString(self ? "thumbnail" : "mainpic");
        return pic == null || pic.startsWith("http") ? pic : UrlService.getImageFullUrl(pic);
    }

    // E-commerce goods are supplied by their mall (mal_ecplatform of that number).
    public String getSupplierName() {
        return self ? row.getString("supplier.name") : EcApiUtil.getMalName(getPlatform());
    }
}
