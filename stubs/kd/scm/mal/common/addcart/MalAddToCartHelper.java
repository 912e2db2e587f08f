// Stand-in for the mall common module's add-to-cart helper: adds goods through the shop cart service.
package kd.scm.mal.common.addcart;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.enums.ProductSourceEnum;
import kd.scm.mal.business.factory.MalBusinessFactory;
import kd.scm.mal.business.shopcart.service.MalShopCartService;
import kd.scm.mal.common.addcart.impl.MalSelfAddToCart;

public class MalAddToCartHelper {

    // One unit of a goods of pmm_prodmanage (self-run, platform "1") or pbd_mallgoods (platform = its source); false when refused.
    public static boolean addCartNew(Long pk, String sourceEntity) {
        String platform = EcPlatformEnum.ECPLATFORM_SELF.getVal();
        if (!ProductSourceEnum.PRODUCTSOURCE_SELF.getVal().equals(sourceEntity)) {
            DynamicObject goods = QueryServiceHelper.queryOne(sourceEntity, "source", new QFilter("id", "=", pk).toArray());
            if (goods == null) return false;
            platform = goods.getString("source");
        }
        try {
            MalBusinessFactory.serviceOf(MalShopCartService.class).addToCart(pk, platform, BigDecimal.ONE);
            return true;
        } catch (KDBizException e) {
            return false;
        }
    }

    // One cart per user holds the goods of every source, so each source (entity or platform) counts the same cart.
    public static MalSelfAddToCart getAddToCartService(String source) {
        return new MalSelfAddToCart();
    }
}
