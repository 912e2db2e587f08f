/*
 * Serves single homepage parts per channel. Each load method runs onChannel, which queries the
 * enabled new-style component rows whose rank equals the given string and passes that DataSet to a
 * MainPageConfigUtil builder, usually together with the id of the matching component code.
 * getNavJo does not depend on rank: it builds the category navigation for a goods source.
 */
package kd.scm.mal.webapi.service.impl;

import java.util.function.Function;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.scm.common.util.ParamUtil;
import kd.scm.mal.common.util.MainPageUtils;
import kd.scm.mal.webapi.service.IMainPageService;
import kd.scm.mal.webapi.util.MainPageConfigUtil;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 新版商城首页按频道加载：排序号选出启用的新版频道，构建该频道的组件内容
 */
public class MainPageServiceImplNew implements IMainPageService {

    @Override
    public JSONObject loadJdProducts(String rank) {
        return onChannel(rank, ds -> MainPageConfigUtil.setCatGoodsShowJo(
                MainPageConfigUtil.getComponentId(ds, "pmm_categorygoods"), "pmm_categorygoods"));
    }

    @Override
    public JSONObject getNavJo(String source) {
        JSONObject navJo = new JSONObject();
        // The switch is true only when the system parameter is exactly the string "1"; any other
        // value, including null, gives false, because the literal is the receiver of equals.
        navJo.put("isShowAlways", "1".equals(ParamUtil.getSysCtrlParam("UUPIH+47DAK", "isshowalways")));
        navJo.put("navItems", MainPageUtils.getCategory(source));
        navJo.put("source", source);
        return navJo;
    }

    @Override
    public JSONObject loadMalSwiper(String rank) {
        return onChannel(rank, ds -> MainPageConfigUtil.setSwiper(
                MainPageConfigUtil.getComponentId(ds, "pmm_carousel"), "pmm_carousel", 1));
    }

    @Override
    public JSONObject loadBottombox(String rank) {
        return onChannel(rank, ds -> MainPageConfigUtil.setBottombox(MainPageConfigUtil.getComponentId(ds, "pmm_link"),
                "pmm_link", MainPageConfigUtil.getComponentId(ds, "pmm_enterprise"), "pmm_enterprise"));
    }

    @Override
    public JSONObject loadStoreBody(String rank) {
        return onChannel(rank, ds -> MainPageConfigUtil.setStoreBody(
                MainPageConfigUtil.getComponentId(ds, "pmm_qualitystore"), "pmm_qualitystore", 1));
    }

    @Override
    public JSONArray loadCardBody(String rank) {
        return onChannel(rank, MainPageConfigUtil::setCardBody);
    }

    /**
     * 排序号对应的启用新版频道的组件行；未知排序号无组件行，各部分为空
     */
    private static <T> T onChannel(String rank, Function<DataSet, T> builder) {
        // Uses the same enable and isnew conditions as the full-page builder, narrowed to a single
        // channel by its rank.
        QFilter filter = new QFilter("enable", "=", "1").and("isnew", "=", Boolean.TRUE).and("rank", "=", rank);
        // The DataSet is closed when this returns, so each builder must finish reading it inside
        // apply.
        try (DataSet ds = AbstractMainPageConfigServiceNew.queryComponents(filter)) {
            return builder.apply(ds);
        }
    }
}
