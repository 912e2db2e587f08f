// Stand-in for the mall business module's cart view: the user's items, their total and the chosen receipt address.
package kd.scm.mal.business.shopcart.vo;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public record MalCartVo(List<MalCartItemVo> items, Map<String, Object> receipt) {
    public BigDecimal getTotalAmount() {
        return items.stream().map(MalCartItemVo::getAmount).reduce(BigDecimal.ZERO, BigDecimal::add);
    }
}
