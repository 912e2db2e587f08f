// Stand-in for the mall module's main page util: the default mall, the category tree of a source and price-down flags.
package kd.scm.mal.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.ecapi.entity.GoodsInfo;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.enums.ProductSourceEnum;
import kd.scm.common.util.ParamUtil;

import net.sf.json.JSONArray;

public class MainPageUtils {

    /** The mall of the "defaultmal" parameter, the self-run mall when none matches. */
    public static EcPlatformEnum getDefaultMal() {
        String mal = ParamUtil.getSysCtrlParam("UUPIH+47DAK", "defaultmal");
        return Arrays.stream(EcPlatformEnum.values()).filter(e -> e.getVal().equals(mal)).findFirst()
                .orElse(EcPlatformEnum.ECPLATFORM_SELF);
    }

    /** The categories of a source (a platform number; the self-run goods entity means the self-run mall), nested by parent. */
    public static JSONArray getCategory(String source) {
        String mall = ProductSourceEnum.PRODUCTSOURCE_SELF.getVal().equals(source) ? EcPlatformEnum.ECPLATFORM_SELF.getVal() : source;
        List<Object> roots = new ArrayList<>();
        Map<Long, List<Object>> children = new HashMap<>();
        for (DynamicObject cat : QueryServiceHelper.query("mal_goodsclass", "id,name,number,longnumber,level,parent",
                new QFilter("standard.number", "=", mall).toArray(), "level asc, longnumber asc")) {
            List<Object> subs = new ArrayList<>();
            Map<String, Object> node = new LinkedHashMap<>();
            node.put("id", cat.getString("id"));
            node.put("name", cat.getString("name"));
            node.put("number", cat.getString("number"));
            node.put("longNumber", cat.getString("longnumber"));
            node.put("level", cat.getInt("level"));
            node.put("children", subs);
            children.put(cat.getLong("id"), subs);
            children.getOrDefault(cat.getLong("parent"), roots).add(node);
        }
        return JSONArray.fromObject(roots);
    }

    /** Flags the goods whose shop price is below their last price (pmm_prodmanage lastprice). */
    public static void isPriceDown(List<GoodsInfo> goodsInfos) {
        for (GoodsInfo goods : goodsInfos) {
            DynamicObject prod = QueryServiceHelper.queryOne("pmm_prodmanage", "lastprice",
                    new QFilter("id", "=", goods.getProductId()).toArray());
            goods.setPriceDown(prod != null && goods.getShopPrice() != null
                    && goods.getShopPrice().compareTo(prod.getBigDecimal("lastprice")) < 0);
        }
    }
}
