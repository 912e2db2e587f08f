// Stand-in for the mall business module's place-order service: a mal_order (header + entries) from the checked items.
package kd.scm.mal.business.placeorder.service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.bos.host.EntityStore;
import kd.scm.mal.business.placeorder.entity.MalToPlaceOrderItem;
import kd.scm.mal.business.placeorder.entity.MalToPlaceOrderParam;
import kd.scm.mal.business.placeorder.vo.MalPlaceOrderVo;
import kd.scm.mal.business.shopcart.service.MalShopCartService;
import kd.scm.mal.domain.model.goods.MalGoods;

public class MalPlaceOrderService {

    // The receipt address must be the user's; every goods saleable as for the cart, priced for the ordering org.
    public MalPlaceOrderVo toPlaceOrder(MalToPlaceOrderParam param) {
        MalShopCartService cart = new MalShopCartService();
        if (param.getReceiptId() == null || cart.address(param.getReceiptId()) == null) {
            throw new KDBizException(String.format("Receipt address %s does not exist.", param.getReceiptId()));
        }
        List<Map<String, Object>> entries = new ArrayList<>();
        List<Long> goodsIds = new ArrayList<>();
        BigDecimal amount = BigDecimal.ZERO;
        for (MalToPlaceOrderItem item : param.getMalToPlaceOrderItemList()) {
            MalGoods goods = cart.saleable(item.getGoodsId(), item.getGoodsNumber(), item.getPlatform(), item.getQty(), param.getDptOrgId());
            BigDecimal line = goods.getTaxPrice().multiply(item.getQty());
            entries.add(new LinkedHashMap<>(Map.of("id", EntityStore.newId(), "seq", entries.size() + 1, "goods", goods.getId(),
                    "platform", goods.getPlatform(), "qty", item.getQty(), "price", goods.getTaxPrice(), "amount", line)));
            goodsIds.add(goods.getId());
            amount = amount.add(line);
        }
        long id = EntityStore.newId();
        String billno = String.format("MO-%05d", EntityStore.rows("mal_order").size() + 1);
        EntityStore.rows("mal_order").add(new LinkedHashMap<>(Map.of("id", id, "billno", billno, "user", RequestContext.get().getCurrUserId(),
                "org", param.getDptOrgId(), "receipt", param.getReceiptId(), "amount", amount, "entryentity", entries)));
        cart.deleteCartItems(goodsIds);
        return new MalPlaceOrderVo(id, billno, amount);
    }
}
