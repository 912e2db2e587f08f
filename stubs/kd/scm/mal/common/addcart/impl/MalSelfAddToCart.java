// Stand-in for the mall common module's add-to-cart service: counts the current user's cart items.
package kd.scm.mal.common.addcart.impl;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class MalSelfAddToCart {
    public int getShopCartNum() {
        return QueryServiceHelper.query("mal_shopcart", "id",
                new QFilter("user", "=", RequestContext.get().getCurrUserId()).toArray()).size();
    }
}
