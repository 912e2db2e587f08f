/*
 * Builds the JSON configuration that a mall main page is assembled from: constants, the default
 * goods source, logo, top menu, cart, category navigation, store body, swiper, promotion cards and
 * category floors. Each conf method overrides the abstract service and gets the page's component
 * DataSet ds, and the component-based methods filter a copy of it so ds stays whole for the
 * others. confCardBody and confCatGoodsShowJo share the per-instance strategy map keyed by select
 * mode, so registerGoodsAutoLoadStrategy must be called on the same instance before they run.
 * Product JSON is built the same way in every branch: prices become two-decimal strings, and
 * relative image paths are expanded to full URLs.
 */
package kd.scm.mal.webapi.service.impl;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.url.UrlService;
import kd.scm.common.ecapi.entity.GoodsInfo;
import kd.scm.common.enums.ProductSourceEnum;
import kd.scm.mal.common.service.IGoodsAutoLoadStrategy;
import kd.scm.mal.common.service.impl.SelectByNewStrategy;
import kd.scm.mal.common.service.impl.SelectBySalesStrategy;
import kd.scm.mal.common.util.MainPageUtils;
import kd.scm.mal.webapi.util.MainPageConfigUtil;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.map.HashedMap;

/**
 * 框架主页配置类
 */
@Deprecated
public class MainPageConfigServiceImpl extends AbstractMainPageConfigService {

    /**
     * Ids of preset promotion components. Only these get the static svg path in confCardBody.
     */
    private static final Set<Long> preInDataId = new HashSet<>();

    /**
     * Built once per instance during construction, so a strategy registered on one instance is not
     * seen by any other instance.
     */
    private final Map<String, IGoodsAutoLoadStrategy> goodsAutoLoadStrategyMap = initGoodsAutoLoadStrategy();

    static {
        // Filled once when the class loads. confCardBody compares these values with the
        // promotion's own id, not with the component id in ds.
        preInDataId.add(752222931878269952L);
        preInDataId.add(753323794625484800L);
        preInDataId.add(753323794625484801L);
        preInDataId.add(753323794625484802L);
        preInDataId.add(753323794625484803L);
        preInDataId.add(753508173083592704L);
        preInDataId.add(753511461619255296L);
        preInDataId.add(753511461619255297L);
        preInDataId.add(753511461619255298L);
        preInDataId.add(738099446205740032L);
        preInDataId.add(738100561697688576L);
        preInDataId.add(738384140084183040L);
        preInDataId.add(743332591133885440L);
        preInDataId.add(752215081751767040L);
    }

    /**
     * 上架商品方式
     */
    private Map<String, IGoodsAutoLoadStrategy> initGoodsAutoLoadStrategy() {
        // The keys are the selectmode values stored on promotion and category entries. Mode A
        // means goods configured by hand and is never looked up here.
        Map<String, IGoodsAutoLoadStrategy> goodsAutoLoadStrategyMap = new HashedMap();
        goodsAutoLoadStrategyMap.put("B", new SelectBySalesStrategy());
        goodsAutoLoadStrategyMap.put("C", new SelectByNewStrategy());
        return goodsAutoLoadStrategyMap;
    }

    /**
     * Returns the live map rather than a copy, so a put through this getter changes which
     * strategies this instance uses.
     */
    public Map<String, IGoodsAutoLoadStrategy> getGoodsAutoLoadStrategyMap() {
        return goodsAutoLoadStrategyMap;
    }

    /**
     * 注册新的上架商品方式策略
     */
    public void registerGoodsAutoLoadStrategy(String strategyKey, IGoodsAutoLoadStrategy goodsAutoLoadStrategy) {
        // Map.put replaces any strategy already held under the key, so registering "B" or "C"
        // overrides the default sales or new-goods strategy.
        getGoodsAutoLoadStrategyMap().put(strategyKey, goodsAutoLoadStrategy);
    }

    @Override
    public JSONObject confConstant() {
        return MainPageConfigUtil.setConstant(0);
    }

    @Override
    public JSONObject confSource() {
        JSONObject sourceJo = new JSONObject();
        // Only the value of the default mall enum is sent. isShowJd is always true in this
        // implementation.
        sourceJo.put("defaultsource", MainPageUtils.getDefaultMal().getVal());
        sourceJo.put("isShowJd", Boolean.TRUE);
        return sourceJo;
    }

    @Override
    public JSONObject confLogoJo(DataSet ds) {
        JSONObject logoJo = new JSONObject();
        logoJo.put("imgSrc", "img/kingdeelogo.png");
        // Appending the current request's account id keeps the logo link on the same account.
        logoJo.put("url", UrlService.getDomainContextUrl() + "/index.html?accountId=" + RequestContext.get().getAccountId());
        logoJo.put("target", "_blank");
        return logoJo;
    }

    @Override
    public JSONArray confTopMenuItem(DataSet ds) {
        // Three fixed entries with keys "2", "3" and "4". Each URL opens a list form in a new
        // window for the current account, and the order of the add calls below sets the display
        // order.
        JSONArray ja = new JSONArray();
        JSONObject orderJo = new JSONObject();
        orderJo.put("key", "2");
        orderJo.put("icon", "img/order.svg");
        // The label is loaded through ResManager by resource key and project, so it follows the
        // user's language.
        orderJo.put("name", ResManager.loadKDString("我的订单", "MainPageConfigServiceImpl_0", "scm-mal-webapi"));
        orderJo.put("url", UrlService.getDomainContextUrl() +
                "/index.html?billFormId=mal_order&type=list&opentype=" + ShowType.NewWindow + "&accountId=" + RequestContext.get().getAccountId());

        JSONObject aftersaleJo = new JSONObject();
        aftersaleJo.put("key", "3");
        aftersaleJo.put("icon", "img/aftersale.svg");
        aftersaleJo.put("name", ResManager.loadKDString("售后查询", "MainPageConfigServiceImpl_1", "scm-mal-webapi"));
        aftersaleJo.put("url", UrlService.getDomainContextUrl() +
                "/index.html?billFormId=mal_returnreq&type=list&opentype=" + ShowType.NewWindow + "&accountId=" + RequestContext.get().getAccountId());

        JSONObject addressJo = new JSONObject();
        addressJo.put("key", "4");
        addressJo.put("icon", "img/address.svg");
        addressJo.put("name", ResManager.loadKDString("收货地址", "MainPageConfigServiceImpl_2", "scm-mal-webapi"));
        addressJo.put("url", UrlService.getDomainContextUrl() +
                "/index.html?billFormId=mal_address&type=list&opentype=" + ShowType.NewWindow + "&accountId=" + RequestContext.get().getAccountId());

        ja.add(orderJo);
        ja.add(aftersaleJo);
        ja.add(addressJo);

        return ja;
    }

    @Override
    public JSONObject confCartJo(DataSet ds) {
        JSONObject cartJo = new JSONObject();
        cartJo.put("icon", "img/cart.svg");
        cartJo.put("name", ResManager.loadKDString("购物车", "MainPageConfigServiceImpl_3", "scm-mal-webapi"));
        // Unlike the menu entries, the cart opens a form by formId rather than a list by
        // billFormId.
        cartJo.put("url", UrlService.getDomainContextUrl() +
                "/index.html?formId=mal_shopcart&opentype=" + ShowType.NewWindow + "&accountId=" + RequestContext.get().getAccountId());
        return cartJo;
    }

    @Override
    public JSONObject confNavJo(DataSet ds) {
        JSONObject navJo = new JSONObject();
        // The navigation categories are read only for the self-operated product source.
        navJo.put("isShowAlways", Boolean.FALSE);
        // 获取分类信息
        navJo.put("navItems", MainPageUtils.getCategory(ProductSourceEnum.PRODUCTSOURCE_SELF.getVal()));
        return navJo;
    }

    @Override
    public JSONObject confStoreBody(DataSet ds) {
        // Resolves the id of the component whose number matches, then builds the store body from
        // that id.
        Long id = MainPageConfigUtil.getComponentId(ds, "pmm_qualitystore_0");
        return MainPageConfigUtil.setStoreBody(id, "pmm_qualitystore", 0);
    }

    @Override
    public JSONObject confMalSwiper(DataSet ds) {
        // Same lookup-then-build flow as confStoreBody, for the carousel component.
        Long id = MainPageConfigUtil.getComponentId(ds, "pmm_carousel_0");
        return MainPageConfigUtil.setSwiper(id, "pmm_carousel_0", 0);
    }

    /**
     * 热销推荐位热销推荐-轮播
     */
    @Override
    public JSONArray confCardBody(DataSet ds) {
        // One element per promotion component row that ends up with at least one goods group.
        JSONArray cardBodyJa = new JSONArray();
        // 在组件配置构建轮播组
        DataSet cardBodyDs = ds.copy()
                .filter("entryentity.component.group.compobject.number = 'pmm_promotion_0'");
        // 构建轮播组
        try (cardBodyDs) {
            // cardBodyDs is a filtered copy, so ds itself is left unfiltered for the other conf
            // methods, and the try block closes the copy when the loop ends or throws.
            Iterator<Row> cardBodyIterator = cardBodyDs.iterator();
            while (cardBodyIterator.hasNext()) {
                JSONObject cardBodyJo = new JSONObject();
                Row row = cardBodyIterator.next();
                // Only an enabled promotion with this component id matches. Its goods entries come
                // back one row each, sorted by entry seq.
                QFilter enableFilter = new QFilter("enable", "=", "1");
                QFilter idFilter = new QFilter("id", "=", row.getLong("entryentity.component.id"));
                String selectFields = "id,name,number,leftimg,"
                        + "selectmode,entryentity.goods.id,"
                        + "entryentity.goods.source,"
                        + "entryentity.goods.number," + "entryentity.goods.name,"
                        + "entryentity.goods.thumbnail," + "entryentity.goods.supplier.name,"
                        + "entryentity.goods.shopprice," + "entryentity.goods.mallstatus";
                // Header fields such as leftimg and selectmode repeat on every row, so reading
                // them from the first row is enough.
                DataSet goodsDs = QueryServiceHelper.queryDataSet(this.getClass().getName(), "pmm_promotion_0",
                        selectFields, new QFilter[]{enableFilter, idFilter}, "entryentity.seq");
                // 获取轮播组配置
                JSONObject optionJo = new JSONObject();
                JSONArray goodsSliderJa = new JSONArray();
                JSONArray productJa = new JSONArray();
                // Iterating a copy leaves goodsDs unread, so the mode A branch below can still
                // filter it.
                DataSet swipDs = goodsDs.copy();
                Iterator<Row> swipIterator = swipDs.iterator();
                // Stays empty when the query returns no rows. Neither branch then runs and no card
                // is added.
                String selectmode = "";
                if (swipIterator.hasNext()) {
                    Row good = swipIterator.next();
                    // 轮播图设置
                    optionJo.put("autoplay", "0");
                    // These are sent to the front end as strings, not numbers.
                    optionJo.put("delay", "3000");
                    optionJo.put("speed", "1000");
                    // Ids in preInDataId with an svg image are mapped to the static main page
                    // resource path for the current account. Any other value that does not start
                    // with http goes through getImageFullUrl. A value that already starts with
                    // http, such as a full image link, is kept as is.
                    String leftImg = good.getString("leftimg");
                    if (preInDataId.contains(good.getLong("id")) && leftImg.contains("svg")) {
                        // 预置组件的svg图片取主页静态资源路径
                        leftImg = UrlService.getDomainContextUrl() + "/isv/kingdee/scm/mainpage/" + leftImg
                                + "?accountId=" + RequestContext.get().getAccountId();
                    } else if (!leftImg.startsWith("http")) {
                        leftImg = UrlService.getImageFullUrl(leftImg);
                    }
                    optionJo.put("leftImg", leftImg);
                    selectmode = good.getString("selectmode");
                    // Any selectmode other than A is resolved through the strategy map. B and C
                    // are registered by default. Other modes need registerGoodsAutoLoadStrategy on
                    // this instance before this runs, else the card loads no goods and is omitted.
                    if (!"A".equals(selectmode)) {
                        IGoodsAutoLoadStrategy goodsAutoLoadStrategy =
                                this.getGoodsAutoLoadStrategyMap().get(good.getString("selectmode"));
                        // Only modes C and B get a "more" link, pointing at the search form with
                        // strategy=new or strategy=sales. Any other registered mode gets no
                        // moreUrl.
                        if ("C".equals(selectmode)) {
                            optionJo.put("moreUrl",
                                    UrlService.getDomainContextUrl() + "/index.html?formId=mal_search&opentype="
                                            + ShowType.NewWindow + "&strategy=new&searchText=+"
                                            + "&searchFields=[\"strategy\"]&accountId=" + RequestContext.get().getAccountId());
                        }
                        if ("B".equals(selectmode)) {
                            optionJo.put("moreUrl",
                                    UrlService.getDomainContextUrl() + "/index.html?formId=mal_search&opentype="
                                            + ShowType.NewWindow + "&strategy=sales&searchText=+"
                                            + "&searchFields=[\"strategy\"]&accountId=" + RequestContext.get().getAccountId());
                        }
                        // 获取商品
                        int queryCount = 12;
                        // Asks the strategy for 12 goods. An unregistered mode gives an empty list
                        // here instead of a failed call.
                        List<GoodsInfo> goodsInfos = goodsAutoLoadStrategy == null ? Collections.emptyList()
                                : goodsAutoLoadStrategy.loadGoods(queryCount, "");
                        // 设置是否降价标签
                        MainPageUtils.isPriceDown(goodsInfos);
                        for (GoodsInfo goodsInfo : goodsInfos) {
                            JSONObject productJo = new JSONObject();
                            productJo.put("productId", goodsInfo.getProductId());
                            productJo.put("source", goodsInfo.getProductSource());
                            productJo.put("productName", goodsInfo.getProductName());
                            BigDecimal shopprice = goodsInfo.getShopPrice();
                            // A null price is shown as 0.00. Rounding is half-up to two places, so
                            // 12.345 becomes "12.35" and 7 becomes "7.00".
                            productJo.put("shopPrice", String.valueOf((shopprice == null ? BigDecimal.ZERO : shopprice).setScale(
                                    2,
                                    BigDecimal.ROUND_HALF_UP)));
                            String thumbnail = goodsInfo.getProductImgPath();
                            if (thumbnail != null && !thumbnail.startsWith("http")) {
                                thumbnail = UrlService.getImageFullUrl(thumbnail);
                            }
                            productJo.put("productImgPath", thumbnail);
                            productJo.put("supplier", goodsInfo.getSupplier());
                            JSONArray tagJa = getTags(goodsInfo);
                            productJo.put("tags", tagJa);
                            // Products are grouped four to a slide. With 10 goods, the fifth and
                            // ninth products each push a full group and start a new one, and the
                            // two left over are added after the loop, giving slides of 4, 4 and 2.
                            if (productJa.size() < 4) {
                                productJa.add(productJo);
                            } else {
                                goodsSliderJa.add(productJa);
                                productJa = new JSONArray();
                                productJa.add(productJo);
                            }
                        }
                    }
                }
                // Manual mode uses the goods configured on the promotion itself, keeping only rows
                // whose mallstatus is B. The QFilter is passed to the DataSet filter as its string
                // form.
                if ("A".equals(selectmode)) {
                    QFilter mallstatusFilter = new QFilter("entryentity.goods.mallstatus", "=", "B");
                    DataSet goodsFilterDs = goodsDs.filter(mallstatusFilter.toString());
                    Iterator<Row> goodsIterator = goodsFilterDs.iterator();
                    while (goodsIterator.hasNext()) {
                        Row good = goodsIterator.next();
                        JSONObject productJo = new JSONObject();
                        productJo.put("productId", good.getString("entryentity.goods.id"));
                        productJo.put("source", good.getString("entryentity.goods.source"));
                        productJo.put("productName", good.getString("entryentity.goods.name"));
                        BigDecimal shopprice = good.getBigDecimal("entryentity.goods.shopprice");
                        productJo.put("shopPrice",
                                String.valueOf((shopprice == null ? BigDecimal.ZERO : shopprice)
                                        .setScale(2,
                                                BigDecimal.ROUND_HALF_UP)));
                        String goodsImgUrl = good.getString("entryentity.goods.thumbnail");
                        if (goodsImgUrl != null && !goodsImgUrl.startsWith("http")) {
                            goodsImgUrl = UrlService.getImageFullUrl(goodsImgUrl);
                        }
                        productJo.put("productImgPath", goodsImgUrl);
                        productJo.put("supplier", good.getString("entryentity.goods.supplier.name"));
                        // Manual goods get an empty string for tags, while strategy goods get an
                        // array from getTags.
                        productJo.put("tags", "");
                        if (productJa.size() < 4) {
                            productJa.add(productJo);
                        } else {
                            goodsSliderJa.add(productJa);
                            productJa = new JSONArray();
                            productJa.add(productJo);
                        }
                    }
                    // The filtered set is created only in this branch, so it is closed here rather
                    // than with the others.
                    goodsFilterDs.close();
                }
                // Both per-promotion sets are closed before the next component row is read.
                swipDs.close();
                goodsDs.close();
                // Flushes the last group, which holds one to four products, so the last products
                // are not lost.
                if (productJa.size() > 0) {
                    goodsSliderJa.add(productJa);
                }
                // A promotion with no goods is left out, so the front end never gets an empty
                // goodsGroup.
                if (goodsSliderJa.size() > 0) {
                    cardBodyJo.put("cardOption", optionJo);
                    cardBodyJo.put("goodsGroup", goodsSliderJa);
                    cardBodyJa.add(cardBodyJo);
                }
            }
        }
        return cardBodyJa;
    }

    /**
     * 楼层组
     */
    @Override
    public JSONObject confCatGoodsShowJo(DataSet ds) {

        // Returned empty when ds has no category goods component.
        JSONObject catGoodsShowJo = new JSONObject();
        DataSet cgDs = ds.copy()
                .filter("entryentity.component.group.compobject.number = 'pmm_categorygoods_0'");
        try (cgDs) {
            // 楼层展示组
            Iterator<Row> cgIterator = cgDs.iterator();
            // Only the first matching component row is used, because this is an if rather than a
            // loop.
            if (cgIterator.hasNext()) {
                // Keyed by category id in insertion order. The copy below seeds every configured
                // category with null before any goods are loaded, so the output follows the entry
                // sequence of the component, whichever branch later fills a category.
                Map<String, JSONObject> catProductMap = new LinkedHashMap<>(); // category id -> category goods
                JSONArray categoryGoodsJa = new JSONArray();
                Row row = cgIterator.next();
                QFilter enableFilter = new QFilter("enable", "=", "1");
                QFilter idFilter = new QFilter("id", "=", row.getLong("entryentity.component.id"));
                // This first query serves the entries whose goods come from a strategy. Manual
                // entries are read by the second query below.
                String autoLoadSelectFields = "id,name,number,maxscrollnum,"
                        + "entryentity.selectmode," + "entryentity.category.id,"
                        + "entryentity.category.name," + "entryentity.category.number,"
                        + "entryentity.category.longnumber";

                // Excludes manual mode A and the single-space value, so only entries with a real
                // strategy mode reach the lookup.
                QFilter selectmodeFilter = new QFilter("entryentity.selectmode", "!=", "A").and(new QFilter(
                        "entryentity.selectmode", "!=", " "));

                DataSet categoryDs = QueryServiceHelper.queryDataSet(this.getClass().getName(), "pmm_categorygoods_0",
                        autoLoadSelectFields, new QFilter[]{enableFilter, idFilter}, "entryentity.seq");
                // copyDs reads every entry, including manual ones, to seed the map before
                // categoryDs is filtered. The try closes both sets.
                try (categoryDs; DataSet copyDs = categoryDs.copy()) {
                    copyDs.forEach(copyRow -> catProductMap.put(copyRow.getString("entryentity.category.id"), null));
                    Iterator<Row> categoryItr = categoryDs.filter(selectmodeFilter.toString()).iterator();
                    while (categoryItr.hasNext()) {

                        Row categoryRow = categoryItr.next();
                        // Overwritten on every row. All rows come from the same component header,
                        // so each write stores the same value, and the second query writes it
                        // again.
                        catGoodsShowJo.put("maxScrollNum", categoryRow.getInteger("maxscrollnum"));
                        // An entry whose mode has no registered strategy is skipped. Its category
                        // keeps its null seed and is dropped at the end.
                        IGoodsAutoLoadStrategy goodsAutoLoadStrategy =
                                this.getGoodsAutoLoadStrategyMap().get(categoryRow.getString("entryentity.selectmode"));

                        if (goodsAutoLoadStrategy != null) {
                            // 获取的商品数量
                            int queryCount = 3;
                            // Three goods per category, selected by the category long number.
                            List<GoodsInfo> goodsInfos = goodsAutoLoadStrategy.loadGoods(queryCount,
                                    categoryRow.getString("entryentity.category.longnumber"));
                            String catId = categoryRow.getString("entryentity.category.id");
                            // A category entry is created only when the strategy returned goods
                            // and the slot is still the null seed. A second row for the same
                            // category appends to the existing entry in the loop below instead of
                            // replacing it.
                            if (goodsInfos.size() > 0 && null == catProductMap.get(catId)) {
                                // 没有配置商品的不展示，查询后决定显示影藏，否则Array长度可能为0
                                JSONObject categoryGoodsJo = new JSONObject();
                                JSONObject categoryJo = new JSONObject();
                                categoryJo.put("id", categoryRow.getString("entryentity.category.id"));
                                categoryJo.put("name", categoryRow.getString("entryentity.category.name"));
                                categoryJo.put("number", categoryRow.getString("entryentity.category.number"));
                                categoryJo.put("longNumber", categoryRow.getString("entryentity.category.longnumber"));
                                categoryGoodsJo.put("category", categoryJo);
                                JSONArray productJa = new JSONArray();
                                categoryGoodsJo.put("goods", productJa);
                                catProductMap.put(catId, categoryGoodsJo);
                            }
                            // Products are appended only when the category already has an entry.
                            // When the list is empty the loop does nothing and the null seed
                            // stays.
                            for (GoodsInfo goodsInfo : goodsInfos) {
                                JSONObject productJo = new JSONObject();
                                productJo.put("productId", goodsInfo.getProductId());
                                productJo.put("source", goodsInfo.getProductSource());
                                productJo.put("productName", goodsInfo.getProductName());
                                BigDecimal shopprice = goodsInfo.getShopPrice();
                                productJo.put("shopPrice", String.valueOf((shopprice == null ? BigDecimal.ZERO : shopprice).setScale(
                                        2,
                                        BigDecimal.ROUND_HALF_UP)));
                                String thumbnail = goodsInfo.getProductImgPath();
                                if (thumbnail != null && !thumbnail.startsWith("http")) {
                                    thumbnail = UrlService.getImageFullUrl(thumbnail);
                                }
                                productJo.put("productImgPath", thumbnail);
                                productJo.put("supplier", goodsInfo.getSupplier());
                                JSONObject jsonObject = catProductMap.get(catId);
                                if (jsonObject != null) {
                                    jsonObject.getJSONArray("goods").add(productJo);
                                }
                            }
                        }
                    }
                }
                // Second pass: manual entries, whose goods sit on subentries and are kept only
                // when their mallstatus is B. Results are sorted by entry seq, then subentry seq,
                // so goods appear in the order they were configured.
                selectmodeFilter = new QFilter("entryentity.selectmode", "=", "A");
                QFilter mallstatusFilter =
                        new QFilter("entryentity.subentryentity.goods.mallstatus", "=", "B");
                String selectFields = "id,name,number,maxscrollnum,"
                        + "entryentity.category.id,"
                        + "entryentity.category.name," + "entryentity.category.number,"
                        + "entryentity.category.longnumber,"
                        + "entryentity.subentryentity.goods.id,"
                        + "entryentity.subentryentity.goods.source,"
                        + "entryentity.subentryentity.goods.number," + "entryentity.subentryentity.goods.name,"
                        + "entryentity.subentryentity.goods.thumbnail,"
                        + "entryentity.subentryentity.goods.shopprice,"
                        + "entryentity.subentryentity.goods.supplier.name,"
                        + "entryentity.subentryentity.goods.supplier.id,"
                        + "entryentity.subentryentity.goods.supplier.number," + "entryentity.seq";
                // One row per subentry goods. A row can carry a null goods id, which the check
                // below skips.
                DataSet goodsDs = QueryServiceHelper.queryDataSet(this.getClass().getName(), "pmm_categorygoods_0",
                        selectFields, new QFilter[]{enableFilter, idFilter, selectmodeFilter, mallstatusFilter},
                        "entryentity.seq,entryentity.subentryentity.seq");
                try (goodsDs) {
                    Iterator<Row> goodsIterator = goodsDs.iterator();
                    while (goodsIterator.hasNext()) {
                        JSONObject productJo = new JSONObject();
                        Row catProduct = goodsIterator.next();
                        catGoodsShowJo.put("maxScrollNum", catProduct.getInteger("maxscrollnum"));
                        // 显示顺序
                        log.info("@@entryentity.seq:" + catProduct.getString("entryentity.seq"));
                        if (catProduct.getString("entryentity.subentryentity.goods.id") != null) {
                            String catId = catProduct.getString("entryentity.category.id");
                            productJo.put("productId", catProduct.getString("entryentity.subentryentity.goods.id"));
                            productJo.put("source", catProduct.getString("entryentity.subentryentity.goods.source"));
                            productJo.put("productName",
                                    catProduct.getString("entryentity.subentryentity.goods.name"));
                            BigDecimal shopprice =
                                    catProduct.getBigDecimal("entryentity.subentryentity.goods.shopprice");
                            productJo.put("shopPrice", String.valueOf((shopprice == null ? BigDecimal.ZERO : shopprice).setScale(
                                    2,
                                    BigDecimal.ROUND_HALF_UP)));
                            String thumbnail = catProduct.getString("entryentity.subentryentity.goods.thumbnail");
                            if (thumbnail != null && !thumbnail.startsWith("http")) {
                                thumbnail = UrlService.getImageFullUrl(thumbnail);
                            }
                            productJo.put("productImgPath", thumbnail);
                            productJo.put("supplier",
                                    catProduct.getString("entryentity.subentryentity.goods.supplier.name"));
                            // Appends to an existing category, or creates it in place of the null
                            // seed. LinkedHashMap keeps a key's original position when its value
                            // is replaced: with entries X (auto), Y (manual), Z (auto), a filled Y
                            // still comes out between X and Z. A category missing from the seed
                            // would be appended at the end.
                            if (catProductMap.get(catId) != null) {
                                catProductMap.get(catId).getJSONArray("goods").add(productJo);
                            } else {

                                JSONObject categoryGoodsJo = new JSONObject();
                                JSONArray productJa = new JSONArray();
                                productJa.add(productJo);
                                categoryGoodsJo.put("goods", productJa);

                                JSONObject categoryJo = new JSONObject();
                                categoryJo.put("id", catProduct.getString("entryentity.category.id"));
                                categoryJo.put("name", catProduct.getString("entryentity.category.name"));
                                categoryJo.put("number", catProduct.getString("entryentity.category.number"));
                                categoryJo.put("longNumber", catProduct.getString("entryentity.category.longnumber"));
                                categoryGoodsJo.put("category", categoryJo);
                                catProductMap.put(catId, categoryGoodsJo);

                            }
                        }
                    }
                }
                // Categories still holding their null seed have no goods and are left out of the
                // output.
                catProductMap.forEach(((key, value) -> {
                    if (value != null) {
                        categoryGoodsJa.add(value);
                    }
                }));
                // categoryGoods is always present once a component row exists, even when it is
                // empty.
                catGoodsShowJo.put("categoryGoods", categoryGoodsJa);
            }
        }
        return catGoodsShowJo;
    }

    /**
     * Returns at most two labels: price-down first, then signed goods when centralpurtype is "1".
     * If neither applies, the array is empty.
     */
    public JSONArray getTags(GoodsInfo goodsInfo) {
        JSONArray ja = new JSONArray();
        if (goodsInfo.isPriceDown()) {
            ja.add(ResManager.loadKDString("降价", "MainPageConfigServiceImpl_4", "scm-mal-webapi"));
        }
        if ("1".equals(goodsInfo.getCentralpurtype())) {
            ja.add(ResManager.loadKDString("签约商品", "MainPageConfigServiceImpl_5", "scm-mal-webapi"));
        }
        return ja;
    }
}
