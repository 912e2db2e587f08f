// Stand-in for the mall business module's shop center service: merchant cards of the suppliers with self-run goods on sale.
package kd.scm.mal.business.service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.url.UrlService;
import kd.scm.mal.business.model.menu.BussinessCard;

public class MalNewShopCenterService {

    /** One card per supplier of approved self-run goods on sale, best sellers first. */
    public List<BussinessCard> getBussinessCards() {
        QFilter onSale = new QFilter("status", "=", "C").and("mallstatus", "=", "B");
        Map<Long, BussinessCard> cards = new LinkedHashMap<>();
        for (DynamicObject g : QueryServiceHelper.query("pmm_prodmanage", "name,thumbnail,supplier.id,supplier.name",
                onSale.toArray(), "supplier.id, salesvolume desc")) {
            cards.computeIfAbsent(g.getLong("supplier.id"), id -> new BussinessCard(id, g.getString("supplier.name")))
                    .addGoods(g.getString("name"), UrlService.getImageFullUrl(g.getString("thumbnail")));
        }
        return new ArrayList<>(cards.values());
    }
}
