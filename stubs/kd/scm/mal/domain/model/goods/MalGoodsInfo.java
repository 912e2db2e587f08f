// Stand-in for the mall domain's goods detail view: what a goods detail page shows.
package kd.scm.mal.domain.model.goods;

import java.math.BigDecimal;
import java.util.Map;

public class MalGoodsInfo {
    private final long id;
    private final String number, name, platform, thumbnail, supplier;
    private final BigDecimal qty, price;
    private final boolean onSale;
    private String specification;
    private Map<?, ?> ladderPriceRange;

    MalGoodsInfo(MalGoods g) {
        id = g.getId();
        number = g.getSku();
        name = g.getName();
        platform = g.getPlatform();
        thumbnail = g.getThumbnail();
        supplier = g.getSupplierName();
        qty = g.getQty();
        price = g.getTaxPrice();
        onSale = g.isOnSale();
    }

    public long getId() { return id; }
    public String getNumber() { return number; }
    public String getName() { return name; }
    public String getPlatform() { return platform; }
    public String getThumbnail() { return thumbnail; }
    public String getSupplier() { return supplier; }
    public BigDecimal getQty() { return qty; }
    public BigDecimal getPrice() { return price; }
    public boolean isOnSale() { return onSale; }
    public String getSpecification() { return specification; }
    public void setSpecification(String specification) { this.specification = specification; }
    public Map<?, ?> getLadderPriceRange() { return ladderPriceRange; }
    public void setLadderPriceRange(Map<?, ?> ladderPriceRange) { this.ladderPriceRange = ladderPriceRange; }
}
