/*
 * Drives the detail, similar-goods and ladder-price calls of MalProductController against the
 * sample store, which is reloaded before each test. The org id is read from the shared
 * RequestContext when the test object is built and written back after each test. This is needed
 * because getLadderPriceOfTheCurrentOrg switches the org, and RequestContext.get() returns one
 * static instance to every later caller.
 */
package kd.scm.mal.webapi.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.bos.host.EntityStore;
import kd.scm.mal.domain.model.goods.MalGoodsInfo;

class MalProductControllerTest {
    private final MalProductController controller = new MalProductController();

    private final long org = RequestContext.get().getOrgId();

    @BeforeEach
    void reset() {
        EntityStore.reset();
    }

    @AfterEach
    void restoreOrg() {
        RequestContext.get().setOrgId(org);
    }

    @Test
    void getDetailPricesTheQuantity() {
        // A quantity of 60 reaches the rung that starts at 50, so 22.5 is expected. With no
        // quantity the price is 25.5. Goods 2001 asked for under source "1" is refused with a
        // KDBizException.
        MalGoodsInfo info = controller.getDetail(1001L, "1", new BigDecimal(60), null).getData();
        assertEquals("A4, 70g, 500 sheets", info.getSpecification());
        assertEquals("22.5", info.getPrice().toPlainString());
        assertEquals("25.5", controller.getDetail(1001L, "1", null, null).getData().getPrice().toPlainString());
        assertThrows(KDBizException.class, () -> controller.getDetail(2001L, "1", null, null));
    }

    @Test
    void getDetailByProductNumber() {
        MalGoodsInfo info = controller.getDetailByProductNumber("JD-1001", "2", new BigDecimal(5), null).getData();
        assertEquals(2001L, info.getId());
        assertEquals("5799", info.getPrice().toPlainString());
        assertEquals("JD mall", info.getSupplier());
    }

    @Test
    void getMalSimilarGoodsGroupsTheModelBySaleAttr() {
        // Each sale attribute value lists the sku ids that have it: 16G for 2001 and 32G for 2002.
        assertEquals("[16G=[2001], 32G=[2002]]", controller.getMalSimilarGoods(2001L, "2").getData().get(0).getMalSaleAttrs()
                .stream().map(a -> a.getValue() + "=" + a.getSkuIds()).toList().toString());
    }

    @Test
    void getLadderPriceOfTheCurrentOrg() {
        assertEquals("[10:24, 50:22.5]", controller.getLadderPrice(1001L).getData().stream()
                .map(l -> l.qtyFrom() + ":" + l.price()).toList().toString());
        // Under org 100004 the same goods shows a single rung, so the ladder depends on the
        // current org.
        RequestContext.get().setOrgId(100004L);
        assertEquals(1, controller.getLadderPrice(1001L).getData().size());
    }
}
