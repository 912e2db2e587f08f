/*
 * Runs the add, view, change, delete and order calls of MalShopCartController on the reloaded
 * sample store, where the cart already holds 2 of goods 1006 at 49. The cart helper renders
 * getCart(null) as goodsIdxqty@price for each item, so a whole cart is compared as one string. The
 * item helper builds an order line from a goods id, a platform and a quantity.
 */
package kd.scm.mal.webapi.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.EntityStore;
import kd.scm.mal.business.placeorder.vo.MalPlaceOrderVo;
import kd.scm.mal.business.shopcart.vo.MalCartItemVo;
import kd.scm.mal.business.shopcart.vo.MalCartVo;

class MalShopCartControllerTest {
    private final MalShopCartController controller = new MalShopCartController();

    @BeforeEach
    void reset() {
        EntityStore.reset();
    }

    private static MalCartItemVo item(long goodsId, String platform, int qty) {
        MalCartItemVo item = new MalCartItemVo();
        item.setGoodsId(goodsId);
        item.setPlatform(platform);
        item.setQty(BigDecimal.valueOf(qty));
        return item;
    }

    private String cart() {
        return controller.getCart(null).getData().items().stream()
                .map(i -> i.getGoodsId() + "x" + i.getQty() + "@" + i.getPrice()).toList().toString();
    }

    @Test
    void addToCartAddsToTheSameRowAndPricesByLadder() {
        assertTrue(controller.addToCart(1001L, "1", new BigDecimal(4)).isStatus());
        // A second add of the same goods grows the existing row: 4 + 8 = 12. That total falls in
        // the rung starting at 10 with price 24, so the row is priced at 24.
        controller.addToCart(1001L, "1", new BigDecimal(8));
        assertEquals("[1006x2@49, 1001x12@24]", cart());
    }

    @Test
    void getCartShowsItemsTotalAndOwnReceiptOnly() {
        MalCartVo cart = controller.getCart(8201L).getData();
        assertEquals("SP-0006", cart.items().get(0).getGoodsNumber());
        // The total is 2 × 49 = 98. Receipt 8201 is returned, while 8202 gives none.
        assertEquals(0, new BigDecimal(98).compareTo(cart.getTotalAmount()));
        assertEquals("Li Lei", cart.receipt().get("consignee"));
        assertEquals(null, controller.getCart(8202L).getData().receipt());
    }

    @Test
    void modifyAndDeleteCartItems() {
        // Unlike addToCart, updateCartItemQty sets the quantity, so 2 becomes 5 rather than 7.
        controller.updateCartItemQty(1006L, "1", new BigDecimal(5));
        assertEquals("[1006x5@49]", cart());
        controller.deleteCartItems(List.of(1006L));
        assertEquals("[]", cart());
    }

    @Test
    void refusedAdds() {
        assertEquals("The quantity must be greater than zero.", controller.addToCart(2001L, "2", BigDecimal.ZERO).getMessage());
        assertEquals("Goods SP-0005 is off sale.", controller.addToCart(1005L, "1", BigDecimal.ONE).getMessage());
        assertEquals("Goods JD-1003 is off sale.", controller.addToCart(2003L, "2", BigDecimal.ONE).getMessage());
        assertEquals("400", controller.addToCart(2001L, "1", BigDecimal.ONE).getErrorCode());
        // Every refused add leaves the cart as it was.
        assertEquals("[1006x2@49]", cart());
    }

    @Test
    void toPlaceOrderCreatesTheOrderAndEmptiesThoseCartItems() {
        MalPlaceOrderVo order = controller.toPlaceOrder(List.of(item(1006, "1", 2), item(2001, "2", 5)), 8201L, null).getData();
        // 2 of 1006 cost 98, and 5 × 5799 = 28995 for 2001, which gives 29093. The stored order
        // row has the returned bill number, and the ordered items leave the cart.
        assertEquals(0, new BigDecimal("29093").compareTo(order.amount()));
        assertEquals(order.billno(), EntityStore.byId("mal_order", order.orderId()).get("billno"));
        assertEquals("[]", cart());
    }

    @Test
    void refusedOrders() {
        assertEquals("404", controller.toPlaceOrder(List.of(), 8201L, null).getErrorCode());
        assertEquals("Receipt address 8202 does not exist.", controller.toPlaceOrder(List.of(item(1006, "1", 1)), 8202L, null).getMessage());
        // One off-sale line refuses the whole order: no order row is written and the cart keeps
        // its items.
        assertEquals("Goods JD-1003 is off sale.", controller.toPlaceOrder(List.of(item(1006, "1", 1), item(2003, "2", 1)), 8201L, null).getMessage());
        assertTrue(EntityStore.rows("mal_order").isEmpty());
        assertEquals("[1006x2@49]", cart());
    }
}
