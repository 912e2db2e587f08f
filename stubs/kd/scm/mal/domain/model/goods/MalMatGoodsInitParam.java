// Stand-in for the mall domain's goods loading parameter: which goods (id, else number), for what quantity and org.
package kd.scm.mal.domain.model.goods;

import java.math.BigDecimal;

public class MalMatGoodsInitParam {
    Long id;
    String sku;
    String platform;
    BigDecimal qty;
    long orgId;

    public static MalMatGoodsInitParam buildGeneralParam(Long id, String platform, BigDecimal qty, String admindivisionId, long orgId) {
        return buildGeneralParamWithSku(id == null ? 0L : id, null, platform, qty, admindivisionId, orgId);
    }

    // admindivisionId only matters for stock, which the stand-in does not keep.
    public static MalMatGoodsInitParam buildGeneralParamWithSku(long id, String sku, String platform, BigDecimal qty, String admindivisionId, long orgId) {
        MalMatGoodsInitParam p = new MalMatGoodsInitParam();
        p.id = id;
        p.sku = sku;
        p.platform = platform;
        p.qty = qty == null ? BigDecimal.ONE : qty;
        p.orgId = orgId;
        return p;
    }
}
