/*
 * Builds the homepage from the enabled old-style channel rows (isnew false). It runs one component
 * query, hands the same DataSet to each subclass conf* hook in a fixed order, and packs the
 * results into a MainPageConfigDto. The constant and source hooks take no data, and showMainPage
 * and bottombox are never set here.
 */
package kd.scm.mal.webapi.service.impl;

import kd.bos.algo.DataSet;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.scm.mal.webapi.dto.MainPageConfigDto;
import kd.scm.mal.webapi.service.IMainPageConfigService;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 旧版商城首页配置：按启用的旧版频道（_0 组件）构建首页
 */
@Deprecated
public abstract class AbstractMainPageConfigService implements IMainPageConfigService {

    protected static final Log log = LogFactory.getLog(AbstractMainPageConfigService.class.getName());

    public abstract JSONObject confConstant();

    public abstract JSONObject confSource();

    public abstract JSONObject confLogoJo(DataSet ds);

    public abstract JSONArray confTopMenuItem(DataSet ds);

    public abstract JSONObject confCartJo(DataSet ds);

    public abstract JSONObject confNavJo(DataSet ds);

    public abstract JSONObject confStoreBody(DataSet ds);

    public abstract JSONObject confMalSwiper(DataSet ds);

    public abstract JSONArray confCardBody(DataSet ds);

    public abstract JSONObject confCatGoodsShowJo(DataSet ds);

    @Override
    public MainPageConfigDto getMainPageConfig() {
        // Boolean.FALSE on isnew keeps these rows apart from the new-style channels, which
        // AbstractMainPageConfigServiceNew reads with TRUE.
        QFilter filter = new QFilter("enable", "=", "1").and("isnew", "=", Boolean.FALSE);
        // try-with-resources closes the DataSet once every hook has returned, so no hook can keep
        // it for later reading.
        try (DataSet ds = AbstractMainPageConfigServiceNew.queryComponents(filter)) {
            MainPageConfigDto dto = new MainPageConfigDto();
            dto.setConstant(confConstant());
            dto.setSource(confSource());
            dto.setLogo(confLogoJo(ds));
            dto.setTopMenuItem(confTopMenuItem(ds));
            dto.setCart(confCartJo(ds));
            dto.setNav(confNavJo(ds));
            dto.setStoreBody(confStoreBody(ds));
            dto.setSwiper(confMalSwiper(ds));
            dto.setCardBody(confCardBody(ds));
            dto.setCatGoodsShow(confCatGoodsShowJo(ds));
            return dto;
        }
    }
}
