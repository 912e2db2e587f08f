/*
 * Builds the homepage from the enabled new-style channels (isnew true), and owns the component
 * query that the old-style builder and MainPageServiceImplNew reuse. getMainPageConfig reads the
 * component rows in rank order, stops with a KDBizException when there are none, then passes the
 * same DataSet to the subclass hooks. componentNameIdMap is per-instance state:
 * initComponentNameIdMap fills it and getComponentId reads it, so any hook that looks up ids
 * depends on the map having been filled for the current DataSet.
 */
package kd.scm.mal.webapi.service.impl;

import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.mal.webapi.dto.MainPageConfigDto;
import kd.scm.mal.webapi.service.IMainPageConfigService;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 新版商城首页配置：按启用的新版频道的组件构建首页
 */
public abstract class AbstractMainPageConfigServiceNew implements IMainPageConfigService {

    private static final String COMPONENT_ID = "entryentity.component.id";
    private static final String COMPONENT_NUMBER = "entryentity.component.group.compobject.number";

    /** 组件编码 -> 组件id，同一编码取排序靠前的频道 */
    private final Map<String, Long> componentNameIdMap = new HashMap<>();

    public abstract JSONObject confConstant();

    public abstract JSONArray confTopMenuItem();

    public abstract JSONObject confCartJo();

    public abstract JSONObject confNavJo();

    public abstract JSONObject confshowMainPage();

    public abstract JSONObject confLogoJo(DataSet ds);

    public abstract JSONObject confMalSwiper(DataSet ds);

    public abstract JSONObject confStoreBody(DataSet ds);

    public abstract JSONObject confBottombox(DataSet ds);

    public abstract JSONObject confCatGoodsShowJo(DataSet ds);

    public abstract JSONArray confCardBody(DataSet ds);

    @Override
    public MainPageConfigDto getMainPageConfig() {
        try (DataSet ds = queryComponents(new QFilter("enable", "=", "1").and("isnew", "=", Boolean.TRUE))) {
            // The emptiness probe iterates a copy and leaves ds itself to the hooks; with no row,
            // the localized hint telling the user to enable a channel becomes the exception
            // message.
            if (!ds.copy().iterator().hasNext()) {
                throw new KDBizException(ResManager.loadKDString("请到“商城管理-基础设置-商城首页配置”中启用首页配置频道。",
                        "AbstractMainPageConfigServiceNew_0", "scm-mal-webapi"));
            }
            MainPageConfigDto dto = new MainPageConfigDto();
            // 楼层商品先构建：它初始化组件映射，logo、轮播、店铺、页尾都读取该映射
            dto.setCatGoodsShow(confCatGoodsShowJo(ds));
            dto.setConstant(confConstant());
            dto.setTopMenuItem(confTopMenuItem());
            dto.setCart(confCartJo());
            dto.setNav(confNavJo());
            dto.setShowMainPage(confshowMainPage());
            dto.setLogo(confLogoJo(ds));
            dto.setSwiper(confMalSwiper(ds));
            dto.setStoreBody(confStoreBody(ds));
            dto.setBottombox(confBottombox(ds));
            dto.setCardBody(confCardBody(ds));
            return dto;
        }
    }

    /**
     * Returns null for a component code that is absent from the last filled map, and for every
     * code before the first fill.
     */
    protected Long getComponentId(String compobjectNumber) {
        return componentNameIdMap.get(compobjectNumber);
    }

    /**
     * Clearing first drops the codes of a previous page; iterating a copy leaves ds readable for
     * the hooks that follow.
     */
    protected void initComponentNameIdMap(DataSet ds) {
        componentNameIdMap.clear();
        for (Row row : ds.copy()) {
            componentNameIdMap.putIfAbsent(row.getString(COMPONENT_NUMBER), row.getLong(COMPONENT_ID));
        }
    }

    /**
     * 频道的组件行（每个组件一行），按频道排序号
     */
    static DataSet queryComponents(QFilter filter) {
        // The select list and the rank ordering are shared with the old-style builder and the
        // per-rank loader; goodsclass is selected alongside each component's id and group code.
        return QueryServiceHelper.queryDataSet(AbstractMainPageConfigServiceNew.class.getName(), "pmm_compconfig",
                "goodsclass," + COMPONENT_ID + "," + COMPONENT_NUMBER, filter.toArray(), "rank asc");
    }
}
