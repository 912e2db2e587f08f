// Stand-in for the mall business module's placed order view.
package kd.scm.mal.business.placeorder.vo;

import java.math.BigDecimal;

public record MalPlaceOrderVo(long orderId, String billno, BigDecimal amount) {
}
