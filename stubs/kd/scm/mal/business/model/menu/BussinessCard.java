// Stand-in for the mall business module's merchant card: a supplier's shop with its goods on sale.
package kd.scm.mal.business.model.menu;

import java.util.ArrayList;
import java.util.List;

public class BussinessCard {
    private final long supplierId;
    private final String name;
    private final List<String> goodsNames = new ArrayList<>();
    private final List<String> thumbnails = new ArrayList<>();
    private int goodsCount;

    public BussinessCard(long supplierId, String name) {
        this.supplierId = supplierId;
        this.name = name;
    }

    /** Counts a goods on sale; the first three are shown on the card. */
    public void addGoods(String goodsName, String thumbnail) {
        if (++goodsCount <= 3) {
            goodsNames.add(goodsName);
            thumbnails.add(thumbnail);
        }
    }

    public long getSupplierId() {
        return supplierId;
    }

    public String getName() {
        return name;
    }

    public int getGoodsCount() {
        return goodsCount;
    }

    public List<String> getGoodsNames() {
        return goodsNames;
    }

    public List<String> getThumbnails() {
        return thumbnails;
    }
}
