// Stand-in for the mall business module's cart item view (also the selected item of a checkout, bound from JSON).
package kd.scm.mal.business.shopcart.vo;

import java.math.BigDecimal;

import kd.scm.mal.domain.model.goods.MalGoods;

public class MalCartItemVo {
    private Long goodsId;
    private String goodsNumber, name, platform;
    private BigDecimal qty, price;

    public MalCartItemVo() {
    }

    public MalCartItemVo(MalGoods goods, BigDecimal qty) {
        goodsId = goods.getId();
        goodsNumber = goods.getSku();
        name = goods.getName();
        platform = goods.getPlatform();
        price = goods.getTaxPrice();
        this.qty = qty;
    }

    public Long getGoodsId() { return goodsId; }
    public void setGoodsId(Long goodsId) { this.goodsId = goodsId; }
    public String getGoodsNumber() { return goodsNumber; }
    public void setGoodsNumber(String goodsNumber) { this.goodsNumber = goodsNumber; }
    public String getPlatform() { return platform; }
    public void setPlatform(String platform) { this.platform = platform; }
    public BigDecimal getQty() { return qty; }
    public void setQty(BigDecimal qty) { this.qty = qty; }
    public String getName() { return name; }
    public BigDecimal getPrice() { return price; }
    public BigDecimal getAmount() { return price.multiply(qty); }
}
