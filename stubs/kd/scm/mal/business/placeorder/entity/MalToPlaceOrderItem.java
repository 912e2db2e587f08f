// Stand-in for the mall business module's order item parameter: a goods and its quantity.
package kd.scm.mal.business.placeorder.entity;

import java.math.BigDecimal;

public class MalToPlaceOrderItem {
    private BigDecimal qty;
    private Long goodsId;
    private String goodsNumber, platform;

    public BigDecimal getQty() { return qty; }
    public void setQty(BigDecimal qty) { this.qty = qty; }
    public Long getGoodsId() { return goodsId; }
    public void setGoodsId(Long goodsId) { this.goodsId = goodsId; }
    public String getGoodsNumber() { return goodsNumber; }
    public void setGoodsNumber(String goodsNumber) { this.goodsNumber = goodsNumber; }
    public String getPlatform() { return platform; }
    public void setPlatform(String platform) { this.platform = platform; }
}
