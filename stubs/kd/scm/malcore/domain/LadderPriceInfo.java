// Stand-in for the mall core's ladder price: from this quantity on, the goods costs this price.
package kd.scm.malcore.domain;

import java.math.BigDecimal;

public record LadderPriceInfo(BigDecimal qtyFrom, BigDecimal price) {
}
