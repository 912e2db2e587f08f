/*
 * Serves the mall home page's web API. Most public methods take a request parameter map and return
 * an ApiResult built from one of several sources: the two service fields, remote pmm business
 * services reached through DispatchServiceHelper, cart helpers, or the org-switch service. The
 * only shared state is those two service objects, created once per instance. Each call also reads
 * the current organization, account and user from RequestContext. Scene-scheme add-to-cart splits
 * the scheme's goods by source, screens the self-run ones with checkProdStatusAndOrg, then adds
 * each one and counts failures. Business exceptions are turned into an error-page URL, and other
 * exceptions into a failed result carrying the stack trace.
 */
package kd.scm.mal.webapi.api;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.api.ApiResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.util.StringUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.url.UrlService;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.enums.ProductSourceEnum;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.common.webApi.IWebApiService;
import kd.scm.mal.business.factory.MalBusinessFactory;
import kd.scm.mal.business.model.menu.BussinessCard;
import kd.scm.mal.business.model.menu.MenuItem;
import kd.scm.mal.business.org.service.MalOrgSwitchService;
import kd.scm.mal.business.service.MalNewShopCenterService;
import kd.scm.mal.business.shopcart.service.MalShopCartService;
import kd.scm.mal.common.addcart.MalAddToCartHelper;
import kd.scm.mal.common.addcart.impl.MalSelfAddToCart;
import kd.scm.mal.domain.service.DomainServiceFactory;
import kd.scm.mal.domain.service.MalEsSearchService;
import kd.scm.mal.webapi.dto.MainPageConfigDto;
import kd.scm.mal.webapi.dto.PurchaseingCenter;
import kd.scm.mal.webapi.dto.SiteNav;
import kd.scm.mal.webapi.service.IMainPageConfigService;
import kd.scm.mal.webapi.service.IMainPageService;
import kd.scm.mal.webapi.service.impl.MainPageConfigServiceImplNew;
import kd.scm.mal.webapi.service.impl.MainPageServiceImplNew;

import net.sf.json.JSONObject;

/**
 * The interface method service returns null; every endpoint here is a separately named public
 * method that takes the parameter map.
 */
public class MainPageApiNew implements IWebApiService {
    /**
     * JSON key under which getMainPageConfig returns the error-page URL when a business exception
     * occurs.
     */
    private static final String REDIRECT = "redirect";
    private final IMainPageConfigService mainPageConfigService;  // 商城首页配置服务
    /**
     * Backs the content loaders (JD products, swiper, bottom box, store body, card body,
     * navigation), each keyed by a rank or source string.
     */
    private final IMainPageService mainPageService = new MainPageServiceImplNew();
    private static final Log log = LogFactory.getLog(MainPageApiNew.class.getName());

    public MainPageApiNew(){
        this.mainPageConfigService = new MainPageConfigServiceImplNew();
    }

    /**
     * 获取首页配置内容
     *
     * @param map
     * @return
     */
    public ApiResult getMainPageConfig(Map<String,Object> map)
    {
        // A KDBizException is not reported as a failure. It comes back as a success whose data
        // holds only the redirect URL, so the caller gets a page to open rather than an error
        // status. Any other exception yields a failed result containing the full stack trace.
        try{

            MainPageConfigDto mainPageConfigDto = mainPageConfigService.getMainPageConfig();

            return ApiResult.success(JSONObject.fromObject(mainPageConfigDto));
        }catch (KDBizException kde){
            final JSONObject redirectJo = new JSONObject();
            // The URL opens the error_403 form in a new window. It carries the exception message
            // as cancelMessage and the current account id.
            redirectJo.put(REDIRECT,
                    UrlService.getDomainContextUrl()
                            + "/index.html?formId=error_403&cancelMessage="+kde.getMessage()+"&opentype="+ ShowType.NewWindow +"&accountId="+ RequestContext.get().getAccountId());
            log.error(ExceptionUtil.getStackTrace(kde));
            return ApiResult.success(redirectJo);
        } catch (Exception e) {
            log.error(ExceptionUtil.getStackTrace(e));
            return ApiResult.fail(ExceptionUtil.getStackTrace(e));
        }
    }

    /**
     * 场景方案商品加入购物车
     *
     * @param map
     * @return
     */
    public ApiResult sceneseAddToCart(Map<String,Object> map)
    {
        // sceneseid is required and must be non-null; without it the call fails before any query
        // runs.
        if (!map.containsKey("sceneseid") || map.get("sceneseid")==null)
            return ApiResult.fail(ResManager.loadKDString("加入购物车失败。", "MainPageApiNew_0", "scm-mal-webapi"));
        String sceneseid = map.get("sceneseid").toString();
        String tagid = null;

        // tagid is optional. When it is supplied as a non-empty string, the query below is
        // narrowed to scheme entries carrying that scenario tag.
        if (map.containsKey("tagid") && !StringUtil.isEmpty((String) map.get("tagid")))
            tagid = map.get("tagid").toString();
        List<Long> selfprodIds = new ArrayList<>(64);
        List<Long> mallprodIds = new ArrayList<>(64);
        // sceneseid and tagid must be numeric text; Long.parseLong throws NumberFormatException
        // otherwise, and this method does not catch it.
        QFilter filter = new QFilter("id", "=",Long.parseLong(sceneseid));
        if(StringUtils.isNotBlank(tagid))
            filter.and("entryentity.scenariotag.id", "=",Long.parseLong(tagid));

        // Selecting entry fields yields one row per scheme entry, so entries.size() is the number
        // of goods rows and is later used as the total attempted.
        DynamicObjectCollection entries =QueryServiceHelper.query("pmm_scenarioscheme",
                "id,entryentity.goods,entryentity.source,entryentity.goods.id,entryentity.goods.number", filter.toArray());
        int failgoodscount = 0;
        // Rows whose entry source is pmm_prodmanage are self-run products and take their id from
        // entryentity.goods. Every other row is treated as a mall good and takes
        // entryentity.goods.id.
        for (DynamicObject entry : entries)
        {
            if("pmm_prodmanage".equals(entry.getString("entryentity.source")))
            {
                selfprodIds.add(entry.getLong("entryentity.goods"));
            }
            else
                mallprodIds.add(entry.getLong("entryentity.goods.id"));
        }

        // Self-run products are screened against the current org before any cart call. An id that
        // fails the screen is counted as a failure and never sent to the cart.
        List<Long> failIds = checkProdStatusAndOrg(selfprodIds,RequestContext.get().getOrgId());
        for (Long pk : selfprodIds) {
            if (failIds.contains(pk))
            {
                failgoodscount++;
                continue;
            }
            // addCartNew reports failure by returning false rather than throwing, so each false
            // adds one to the failure count.
            boolean flag = MalAddToCartHelper.addCartNew(pk, ProductSourceEnum.PRODUCTSOURCE_SELF.getVal());
            if (!flag)
            {
                failgoodscount++;
            }
        }

        // Mall goods get no pre-check; only the return value of addCartNew decides whether they
        // count as failed.
        for (Long pk : mallprodIds) {
            boolean flag = MalAddToCartHelper.addCartNew(pk,"pbd_mallgoods");
            if (!flag)
            {
                failgoodscount++;
            }
        }

        // The success count is total rows minus failures. For example, 5 rows with 2 failures
        // gives a message of 3 succeeded and 2 failed. Partial failure is still ApiResult.success,
        // with issuccess=false inside the data.
        if(failgoodscount > 0)
        {
            String error = String.format(ResManager.loadKDString("成功加入 %1$s件商品，失败%2$s件（存在已下架、不可售或无库存的商品）"
                    + "件商品。", "MainPageApiNew_14", "scm-mal-webapi"),(entries.size()-failgoodscount),failgoodscount);
            Map<String,Object> data = new HashMap<>(3);
            data.put("message",error);
            data.put("issuccess",false);
            // The cart number is read after all adds, from the self-source cart service, whatever
            // mix of sources was added.
            data.put("carnumber", MalAddToCartHelper.getAddToCartService(ProductSourceEnum.PRODUCTSOURCE_SELF.getVal()).getShopCartNum());
            return ApiResult.success(data);
        }else  {
            Map<String,Object> data = new HashMap<>(3);
            data.put("issuccess",true);
            data.put("message", ResManager.loadKDString("加入购物车成功。", "MainPageApiNew_15", "scm-mal-webapi"));
            data.put("carnumber", MalAddToCartHelper.getAddToCartService(ProductSourceEnum.PRODUCTSOURCE_SELF.getVal()).getShopCartNum());
            return ApiResult.success(data);
        }

    }

    /**
     * 商品加入购物车
     *
     * @param map
     * @return
     */
    public ApiResult addToCart(Map<String, Object> map) {
        // Both pk and source must be present as keys. pk is parsed as a long, so non-numeric text
        // throws before the try block.
        if (!map.containsKey("pk") || !map.containsKey("source"))
            return ApiResult.fail(ResManager.loadKDString("加入购物车失败。", "MainPageApiNew_0", "scm-mal-webapi"));

        long pk = Long.parseLong(map.get("pk").toString());
        String source = (String) map.get("source");
        // The quantity is always one. Any exception from the cart service becomes a failed result
        // carrying only its message.
        try {
            MalShopCartService service = MalBusinessFactory.serviceOf(MalShopCartService.class);
            service.addToCart(pk, source, BigDecimal.ONE);
        } catch (Exception e) {
            return ApiResult.fail(e.getMessage());
        }
        // The returned cart count comes from the cart service matching the same source as the
        // added product.
        return ApiResult.success(MalAddToCartHelper.getAddToCartService(source).getShopCartNum());
    }

    /**
     * 获取购物车数量
     *
     * @param map
     * @return
     */
    public ApiResult getCartNum(Map<String, Object> map) {
        // Always counts the self-source cart, regardless of any parameters.
        return ApiResult.success(new MalSelfAddToCart().getShopCartNum());
    }

    /**
     * 加载京东渠道商品
     *
     * @param map
     * @return
     */
    public ApiResult loadJdProducts(Map<String, Object> map) {
        // This rank check is shared by every content loader below (getNavJo checks source
        // instead). A missing or null key yields the generic load-failed result; any other value
        // is passed on through String.valueOf.
        Object rank = map.get("rank");
        if (rank != null)
            return ApiResult.success(mainPageService.loadJdProducts(String.valueOf(rank)));

        return ApiResult.fail(ResManager.loadKDString("加载失败", "MainPageApiNew_1", "scm-mal-webapi"));
    }

    /**
     * 获取头部导航栏
     *
     * @param map
     * @return
     */
    public ApiResult getNavJo(Map<String, Object> map) {
        Object source = map.get("source");
        if (source != null)
            return ApiResult.success(mainPageService.getNavJo(String.valueOf(source)));

        return ApiResult.fail(ResManager.loadKDString("加载失败", "MainPageApiNew_1", "scm-mal-webapi"));
    }

    /**
     * 加载京东渠道轮播图
     *
     * @param map
     * @return
     */
    public ApiResult loadMalSwiper(Map<String, Object> map) {
        Object rank = map.get("rank");
        if (rank != null)
            return ApiResult.success(mainPageService.loadMalSwiper(String.valueOf(rank)));
        return ApiResult.fail(ResManager.loadKDString("加载失败", "MainPageApiNew_1", "scm-mal-webapi"));
    }

    /**
     * 页尾内容加载
     *
     * @param map
     * @return
     */
    public ApiResult loadBottombox(Map<String, Object> map) {
        Object rank = map.get("rank");
        if (rank != null)
            return ApiResult.success(mainPageService.loadBottombox(String.valueOf(rank)));
        return ApiResult.fail(ResManager.loadKDString("加载失败", "MainPageApiNew_1", "scm-mal-webapi"));
    }


    /**
     * 本店精推内容加载
     *
     * @param map
     * @return
     */
    public ApiResult loadStoreBody(Map<String, Object> map) {
        Object rank = map.get("rank");
        if (rank != null)
            return ApiResult.success(mainPageService.loadStoreBody(String.valueOf(rank)));
        return ApiResult.fail(ResManager.loadKDString("加载失败", "MainPageApiNew_1", "scm-mal-webapi"));
    }

    /**
     * 个人中心卡片内容加载
     *
     * @param map
     * @return
     */
    public ApiResult loadCardBody(Map<String, Object> map) {
        Object rank = map.get("rank");
        if (rank != null)
            return ApiResult.success(mainPageService.loadCardBody(String.valueOf(rank)));
        return ApiResult.fail(ResManager.loadKDString("加载失败", "MainPageApiNew_1", "scm-mal-webapi"));
    }

    @Override
    public ApiResult service(Map<String, Object> map) {
        return null;
    }


    /**
     * 获取首页楼层资源
     *
     * @param map
     * @return
     */
    public ApiResult getFloors(Map<String, Object> map) {
        // Forwards getConfigId's result plus start and size, unchecked and as given, to the remote
        // pmm getFloors service, then parses its JSON string. There is no try block, so a
        // KDBizException from getConfigId reaches the caller.
        String floorsStr = (String) DispatchServiceHelper.invokeBizService("scm", "pmm",
                "PmmMainPageConfigService", "getFloors",
                new Object[] { getConfigId(map), map.get("start"), map.get("size") });
        return ApiResult.success(JSONObject.fromObject(floorsStr));
    }


    /**
     * 获取首页基础配置内容
     *
     * @param map
     * @return
     */
    public ApiResult getBaseMainPageConfig(Map<String, Object> map)
    {
        // Unlike getMainPageConfig, a business exception here produces a failed result whose
        // message is the error-page URL, and exceptions are logged at warn level.
        try{
            Long configId = getConfigId(map);
            String baseMainPageConfig = (String) DispatchServiceHelper.invokeBizService("scm", "pmm",
                    "PmmMainPageConfigService", "getBaseMainPageConfig",
                    new Object[] { configId });
            JSONObject data = JSONObject.fromObject(baseMainPageConfig);

            return ApiResult.success(data);
        }catch (KDBizException kde){
            log.warn(ExceptionUtil.getStackTrace(kde));
            return ApiResult.fail(UrlService.getDomainContextUrl()
                    + "/index.html?formId=error_403&cancelMessage="+kde.getMessage()+"&opentype="+ ShowType.NewWindow +"&accountId="+ RequestContext.get().getAccountId());
        } catch (Exception e) {
            log.warn(ExceptionUtil.getStackTrace(e));
            return ApiResult.fail(ExceptionUtil.getStackTrace(e));
        }
    }


    /**
     * 获取当前租户下的配置Id
     *
     * @param map
     * @return
     */
    private Long getConfigId(Map<String, Object> map) {
        //接口调用传入id
        Object configId=map.get("configId");
        // An explicit configId in the map wins. A null or blank value falls back to the single
        // enabled config flagged isonhomepage, read through the cache.
        if (StringUtils.isBlank(configId)) {
            //查找配置单据
            QFilter filter = new QFilter("enable", "=", "1").and(new QFilter("isonhomepage", "=", true));
            DynamicObject configDyn = BusinessDataServiceHelper.loadSingleFromCache(
                    "pmm_compconfig", new QFilter[] { filter });
            // With no enabled home-page config, a KDBizException tells the user where to enable
            // one; getBaseMainPageConfig turns it into the error-page URL.
            if (configDyn == null) {
                throw new KDBizException(
                        ResManager.loadKDString("请到“商城管理-基础设置-商城首页配置”中启用首页配置频道。",
                                "MainPageApiNew_13", "scm-mal-webapi"));
            }
            configId = configDyn.getLong("id");
        }
        // Going through String.valueOf accepts a Long, Integer or numeric String; for example
        // Integer 12345 becomes "12345" and then 12345L. Non-numeric text throws
        // NumberFormatException.
        return Long.valueOf(String.valueOf(configId));
    }

    /**
     * 内部获取商家卡片信息（商家店铺）
     *
     * @return
     */
    private List<BussinessCard> innerGetBussinessCards() {
        // A new shop-center service is created on each call; nothing is cached between requests.
        MalNewShopCenterService malShopCenterService = new MalNewShopCenterService();
        List<BussinessCard> bussinessCards = malShopCenterService.getBussinessCards();
        return bussinessCards;
    }

    /**
     * 获取商家卡片信息（商家店铺）
     *
     * @param map
     * @return
     */
    public ApiResult getBussinessCards(Map<String, Object> map) {
        return  ApiResult.success(innerGetBussinessCards());
    }

    /**
     * 获取头部导航菜单
     *
     * @param map
     * @return
     */
    public ApiResult getSiteNav(Map<String, Object> map) {
        return ApiResult.success(this.getSiteNav());

    }

    /**
     * Builds the header: the purchasing center is the current org, and its name is set only if
     * bos_org returns a record. Then comes a fixed menu tree: key 1 returns to the app center, key
     * 3 (personal center) holds 4–6, and key 7 (settlement) holds 8–11. Every submenu item is a
     * dropdown.
     */
    public SiteNav getSiteNav() {
        SiteNav siteNav = new SiteNav();
        PurchaseingCenter purchaseingCenter = new PurchaseingCenter();
        purchaseingCenter.setOrgId(RequestContext.get().getOrgId());
        DynamicObject orgDyn = BusinessDataServiceHelper.loadSingleFromCache(RequestContext.get().getOrgId(), "bos_org");
        if (orgDyn != null) {
            purchaseingCenter.setName(orgDyn.getString("name"));
        }

        siteNav.setPurchaseingCenter(purchaseingCenter);

        List<MenuItem> menuItems = new ArrayList<>();
        MenuItem appMenuItem = new MenuItem();
        appMenuItem.setKey(1L);
        appMenuItem.setName(ResManager.loadKDString("返回应用中心", "MainPageApiNew_2", "scm-mal-webapi"));
        // The app-center link is the domain root with only the account id appended.
        appMenuItem.setUrl(UrlService.getDomainContextUrl()+ "?accountId=" + RequestContext.get().getAccountId());
        menuItems.add(appMenuItem);

        MenuItem shopCenterMenuItem = new MenuItem();
        shopCenterMenuItem.setName(ResManager.loadKDString("个人中心", "MainPageApiNew_4", "scm-mal-webapi"));
        shopCenterMenuItem.setKey(3L);

        List<MenuItem> subMenuItems = new ArrayList<>();
        MenuItem orderMenuItem = new MenuItem();
        orderMenuItem.setDropdown(true);
        orderMenuItem.setName(ResManager.loadKDString("我的订单", "MainPageApiNew_5", "scm-mal-webapi"));
        // Each submenu URL passes the same localized label as formCaption, so the caption of the
        // opened page matches the menu text.
        orderMenuItem.setUrl(getUrl("mal_order", ResManager.loadKDString("我的订单", "MainPageApiNew_5", "scm-mal-webapi")));
        orderMenuItem.setKey(4L);
        subMenuItems.add(orderMenuItem);

        MenuItem afterSaleMenuItem = new MenuItem();
        afterSaleMenuItem.setDropdown(true);
        afterSaleMenuItem.setName(ResManager.loadKDString("我的售后", "MainPageApiNew_6", "scm-mal-webapi"));
        afterSaleMenuItem.setKey(5L);
        afterSaleMenuItem.setUrl(getUrl("mal_returnreq", ResManager.loadKDString("我的售后", "MainPageApiNew_6", "scm-mal-webapi")));
        subMenuItems.add(afterSaleMenuItem);

        MenuItem addrMenuItem = new MenuItem();
        addrMenuItem.setDropdown(true);
        addrMenuItem.setName(ResManager.loadKDString("地址管理", "MainPageApiNew_7", "scm-mal-webapi"));
        addrMenuItem.setKey(6L);
        addrMenuItem.setUrl(getUrl("mal_address", ResManager.loadKDString("地址管理", "MainPageApiNew_7", "scm-mal-webapi")));
        subMenuItems.add(addrMenuItem);

        shopCenterMenuItem.setSubMenuItems(subMenuItems);
        menuItems.add(shopCenterMenuItem);

        MenuItem accountMenuItem = new MenuItem();
        accountMenuItem.setName(ResManager.loadKDString("电商结算", "MainPageApiNew_8", "scm-mal-webapi"));
        accountMenuItem.setKey(7L);

        List<MenuItem> subAccountMenuItems = new ArrayList<>();
        MenuItem accountDataMenuItem = new MenuItem();
        accountDataMenuItem.setDropdown(true);
        accountDataMenuItem.setName(ResManager.loadKDString("对账数据", "MainPageApiNew_9", "scm-mal-webapi"));
        accountDataMenuItem.setKey(8L);
        // Reusing getName() for the caption keeps the label and the page caption from a single
        // localized lookup.
        accountDataMenuItem.setUrl(getUrl("pur_thirddata", accountDataMenuItem.getName()));
        subAccountMenuItems.add(accountDataMenuItem);

        MenuItem ecAccountMenuItem = new MenuItem();
        ecAccountMenuItem.setDropdown(true);
        ecAccountMenuItem.setName(ResManager.loadKDString("电商对账", "MainPageApiNew_10", "scm-mal-webapi"));
        ecAccountMenuItem.setKey(9L);
        ecAccountMenuItem.setUrl(getUrl("pur_thirdcheckorder", ecAccountMenuItem.getName()));
        subAccountMenuItems.add(ecAccountMenuItem);

        MenuItem ecInvoiceRequestMenuItem = new MenuItem();
        ecInvoiceRequestMenuItem.setDropdown(true);
        ecInvoiceRequestMenuItem.setName(ResManager.loadKDString("电商开票", "MainPageApiNew_11", "scm-mal-webapi"));
        ecInvoiceRequestMenuItem.setKey(10L);
        ecInvoiceRequestMenuItem.setUrl(getUrl("pur_invoicerequest", ecInvoiceRequestMenuItem.getName()));
        subAccountMenuItems.add(ecInvoiceRequestMenuItem);

        MenuItem invoiceMenuItem = new MenuItem();
        invoiceMenuItem.setDropdown(true);
        invoiceMenuItem.setName(ResManager.loadKDString("发票签收", "MainPageApiNew_12", "scm-mal-webapi"));
        invoiceMenuItem.setKey(11L);
        invoiceMenuItem.setUrl(getUrl("pur_invoice", invoiceMenuItem.getName()));
        subAccountMenuItems.add(invoiceMenuItem);

        accountMenuItem.setSubMenuItems(subAccountMenuItems);
        menuItems.add(accountMenuItem);

        siteNav.setMenuItems(menuItems);
        return siteNav;
    }

    /**
     * Every personal-center and settlement link opens mal_newshopcenter and names the target form
     * in showFormId. The caption is appended exactly as given.
     */
    private String getUrl(String formId, String caption) {
        return UrlService.getDomainContextUrl()
                + "/index.html?formId=mal_newshopcenter&showFormId="+formId+"&formCaption="+caption+"&accountId="+RequestContext.get().getAccountId();
    }

    public ApiResult getSearchOption(Map<String, Object> map) {
        // Search options come from the domain-layer ES search service; the map is not read.
        MalEsSearchService service = DomainServiceFactory.serviceOf(MalEsSearchService.class);
        return ApiResult.success(service.getSearchOption());
    }

    /**
     * 获取购物车数量及购物车地址
     *
     *
     * @return
     */
    public ApiResult getCart(Map<String, Object> map) {
        // Returns the self-source cart count together with a link that opens the new shopping-cart
        // form in a new window.
        Map<String,Object> res = new HashMap<>();
        res.put("count",new MalSelfAddToCart().getShopCartNum());
        res.put("url",UrlService.getDomainContextUrl()+"/index.html?formId=mal_newshopcart&opentype="+ShowType.NewWindow+"&accountId="+RequestContext.get().getAccountId());
        return ApiResult.success(res);
    }

    /**
     * 获取公司列表
     *
     *
     * @return
     */
    public ApiResult getOrgs(Map<String, Object> map) {
        // pageSize and current must be present as Integers; a missing key fails when unboxing
        // null, and another numeric type fails the cast.
        int pageSize = (Integer)map.get("pageSize");
        int current = (Integer)map.get("current");
        long userId = RequestContext.get().getCurrUserId();

        List<Map<String,Object>> paramFilters = (List<Map<String,Object>>)map.get("filters");

        // Every search starts from enable=1. Each orgName filter adds a name LIKE %text% condition
        // and each orgNumber filter adds a number LIKE condition, all ANDed together. Other
        // searchField values are ignored.
        QFilter customFilter = new QFilter("enable", "=", "1");
        if(!ObjectUtils.isEmpty(paramFilters)){
            for(Map<String, Object> paramFilter : paramFilters){
                String searchField = (String)paramFilter.get("searchField");
                Object searchText = paramFilter.get("searchText");
                if(StringUtils.isNotBlank(searchField) && "orgName".equals(searchField)){
                    customFilter.and("name","like","%"+searchText+"%");
                }
                if(StringUtils.isNotBlank(searchField) && "orgNumber".equals(searchField)){
                    customFilter.and("number","like","%"+searchText+"%");
                }
            }
        }

        // The org list is scoped to the current user and paged by current and pageSize.
        return ApiResult.success(MalBusinessFactory
                        .serviceOf(MalOrgSwitchService.class)
                        .getOrgs(userId,current,pageSize,customFilter)
                );
    }

    /**
     * 切换公司
     *
     * @param map
     * @return
     */
    public ApiResult switchOrg(Map<String, Object> map) {
        // A missing orgId defaults to -1, meaning nothing to switch. The result is then a success
        // carrying the text "orgId is null". An orgId key present with a null value becomes the
        // text "null" and makes parseLong throw.
        long orgId = Long.parseLong(String.valueOf(map.getOrDefault("orgId", "-1")));
        // setDefault defaults to false when absent and is passed straight to the org-switch
        // service.
        Boolean setDefault = (Boolean)map.getOrDefault("setDefault",false);
        if(orgId!=-1){
            MalBusinessFactory
                    .serviceOf(MalOrgSwitchService.class)
                    .switchOrg(orgId,setDefault);
            return ApiResult.success("");
        }
        return ApiResult.success("orgId is null");
    }

    /**
     * Returns the ids that must not be added to the cart for orgId. Pool rows mark which products
     * have mallstatus "B" and whether the org may see them. Product rows list those whose status
     * is not "C". For a single pooled product, a failure returns the whole input list; otherwise
     * the matching ids are collected individually.
     */
    private List<Long> checkProdStatusAndOrg(List<Long> prodIds,Long orgId)
    {
        List<Long> failIds = new ArrayList<>();
        // The pool query is limited to self-platform goods. Entry fields give one row per org
        // entry, so one product can appear on several rows.
        QFilter qFilter = new QFilter("goods.id", "in", prodIds);
        qFilter.and(new QFilter("goods.source","=",EcPlatformEnum.ECPLATFORM_SELF.getVal()));
        String selectors = "entryentity.orgname,protocol.purmode,mallstatus,"
                + "goods.number,goods.id,isgoodvisible";
        DynamicObjectCollection pmmProdpools =  QueryServiceHelper.query("pmm_prodpool", selectors,
                qFilter.toArray());

        // 检查商品状态
        QFilter prodQFilter = new QFilter("id", "in", prodIds);
        prodQFilter.and(new QFilter("source","=",EcPlatformEnum.ECPLATFORM_SELF.getVal()));
        // Products whose status is anything other than "C" land in prodStatus_numberMap. Presence
        // in that map alone marks an id as failed in the multi-product path.
        prodQFilter.and(new QFilter("status","!=","C"));
        DynamicObjectCollection pmmProds =  QueryServiceHelper.query("pmm_prodmanage", "id,number",
                prodQFilter.toArray());
        Map<Long,String> prodStatus_numberMap = new HashMap<>(1024);
        for (DynamicObject prod : pmmProds) {
            Long id =  prod.getLong("id");
            String number = prod.getString("number");
            prodStatus_numberMap.put(id,number);
        }


        Set<Long> statusProdSet = new HashSet<>(1024);
        Map<Long,Set<Long>> orgIdMap = new HashMap<>(1024);
        Map<Long,String> prod_numberMap= new HashMap<>(1024);
        for (DynamicObject prodpool : pmmProdpools) {
            Long id = prodpool.getLong("goods.id");
            String number = prodpool.getString("goods.number");
            String mallstatus = prodpool.getString("mallstatus");
            prod_numberMap.put(id,number);
            // Only rows with mallstatus "B" record visibility. A product can appear in
            // prod_numberMap without ever entering statusProdSet.
            if ("B".equals(mallstatus)) {
                statusProdSet.add(id);
                long org = prodpool.getLong("entryentity.orgname");
                boolean isgoodvisible = prodpool.getBoolean("isgoodvisible");

                Set<Long> orgIdSet = orgIdMap.get(id);
                if (null == orgIdSet)
                    orgIdSet = new HashSet<>(1024);

                // The org set only ever holds the caller's orgId. It gets it if any "B" row is
                // visible to all (isgoodvisible) or lists exactly this org; sets merge across a
                // product's rows.
                if (isgoodvisible)
                    orgIdSet.add(orgId);
                else {
                    if(org==orgId)
                        orgIdSet.add(orgId);
                }

                orgIdMap.put(id, orgIdSet);
            }
        }

        // 单商品直接提示商品状态
        if(prodIds.size() == 1 && prod_numberMap.size() > 0)
        {
            if( orgIdMap.containsKey(prodIds.get(0)))
            {
                Set<Long> orgIdSet = orgIdMap.get(prodIds.get(0));
                if(!orgIdSet.contains(orgId))
                    return prodIds;
            }

            // Even with org access, the single product fails if no row had mallstatus "B" or its
            // status is not "C". Only a "B" product with status "C" yields an empty list.
            if(statusProdSet.size() == 0 || prodStatus_numberMap.size() > 0)
                return prodIds;
        }
        else {
            // Example with orgId 100: product 10 has a "B" row with isgoodvisible false and org
            // 200, and status "C". Its org set is empty, so it fails. Product 20 has a visible "B"
            // row and status "C", so it passes.
            for (Long prodId : prodIds) {
                if ((!statusProdSet.contains(prodId) && prod_numberMap.containsKey(prodId)) ||
                        prodStatus_numberMap.containsKey(prodId)) {
                    failIds.add(prodId);
                }
                Set<Long> orgIdSet = orgIdMap.get(prodId);
                if (null != orgIdSet) {
                    // An id can be added twice when both checks match; the caller only tests
                    // membership, so the duplicate is harmless there.
                    if (!orgIdSet.contains(orgId) && prod_numberMap.containsKey(prodId)) {
                        failIds.add(prodId);
                    }
                }
            }
        }
        return failIds;
    }
}
