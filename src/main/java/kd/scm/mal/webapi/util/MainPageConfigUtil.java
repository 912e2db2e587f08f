/*
 * Builds the JSON pieces of a mall main page from configuration records: top bar labels and links,
 * carousel, footer, promoted stores, category goods, promotion cards and the logo. Each set method
 * loads one configuration entity by id through QueryServiceHelper, usually limited to enabled rows
 * by getFilter, and copies its fields into JSONObject and JSONArray values. Goods come either from
 * manually listed entries (mode A), resolved through pmm_prodmanage or pbd_mallgoods and mapped by
 * setproduct or setgoods, or from the auto-load strategies held in a static map under keys B and
 * C. The static state is filled once at class load and only read afterwards: preInDataId picks
 * records whose "img/..." paths are turned into static page resource URLs carrying the current
 * account id, while other relative paths go through UrlService.getImageFullUrl.
 */
package kd.scm.mal.webapi.util;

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
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.url.UrlService;
import kd.scm.common.ecapi.entity.GoodsInfo;
import kd.scm.common.helper.apiconnector.api.util.EcApiUtil;
import kd.scm.common.util.ParamUtil;
import kd.scm.mal.common.service.IGoodsAutoLoadStrategy;
import kd.scm.mal.common.service.impl.SelectByNewStrategy;
import kd.scm.mal.common.service.impl.SelectBySalesStrategyNew;
import kd.scm.mal.common.util.MainPageUtils;
import kd.scm.mal.domain.service.DomainServiceFactory;
import kd.scm.mal.domain.service.MalVersionSwitchService;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.map.HashedMap;

@Deprecated
public class MainPageConfigUtil {
	public static final String preUrl = "";
	/**
	 * Selection modes stored in entryentity.selectmode or selectmode: A means goods listed by hand
	 * in the entries, while B and C are the keys of goodsAutoLoadStrategyMap.
	 */
	public static final String SELECTMODEA = "A";
	public static final String SELECTMODEB = "B";
	public static final String SELECTMODEC = "C";

	/**
	 * Compared with the first segment of a picture path split on "/", so "img/a.png" gives "img"
	 * and matches, while "/img/a.png" gives an empty first segment and does not.
	 */
	private static final String PREURL_START = "img";
    /**
     * Record ids whose image paths are rewritten when they start with PREURL_START. setSwiper
     * checks the entry id, while setStoreBody, setCardBody and setLogo check the header id. The
     * set is filled only by the static block below.
     */
    private static final Set<Long> preInDataId = new HashSet<>();

    // 初始化一些固定数据
    static {
        preInDataId.add(1014394717556753408L);
        preInDataId.add(1014394717556753409L);
        preInDataId.add(1014394717556753410L);
        preInDataId.add(1014394717556753411L);

        preInDataId.add(1014395861578335232L);
        preInDataId.add(1014395861578335233L);
        preInDataId.add(1014395861578335234L);

        preInDataId.add(1014396189606461440L);
        preInDataId.add(1014396189606461441L);
        preInDataId.add(1014396189606461442L);

        preInDataId.add(1014396368384475136L);
        preInDataId.add(1014396368384475137L);
        preInDataId.add(1014396368384475138L);

        preInDataId.add(1013719349661284352L);

        preInDataId.add(1013723636583950336L);
        preInDataId.add(1013723894843979776L);
        preInDataId.add(1013724179544991744L);
        preInDataId.add(1013724432411146240L);
        preInDataId.add(1013724785202489344L);
        preInDataId.add(1013725009614485504L);

        preInDataId.add(1013735165500909568L);
        preInDataId.add(1013735571769583616L);
        preInDataId.add(1013738496986200064L);
    }

	/**
	 * Built once when the class loads. Lookups for A or any other unregistered mode return null,
	 * which callers treat as "no auto-loaded goods".
	 */
	private static final Map<String, IGoodsAutoLoadStrategy> goodsAutoLoadStrategyMap = initGoodsAutoLoadStrategy();

	/**
	 * Uses the commons-collections HashedMap and registers exactly two strategies, sales-based
	 * under B and newest-based under C.
	 */
	private static Map<String, IGoodsAutoLoadStrategy> initGoodsAutoLoadStrategy() {
		Map<String, IGoodsAutoLoadStrategy> goodsAutoLoadStrategyMap = new HashedMap();
		goodsAutoLoadStrategyMap.put(SELECTMODEB, new SelectBySalesStrategyNew());
		goodsAutoLoadStrategyMap.put(SELECTMODEC, new SelectByNewStrategy());
		return goodsAutoLoadStrategyMap;
	}

	/**
	 * Returns the shared static map itself, so a change made through it alters the lookups done by
	 * getselectmode and setCardBody for every caller.
	 */
	public static Map<String, IGoodsAutoLoadStrategy> getGoodsAutoLoadStrategyMap() {
		return goodsAutoLoadStrategyMap;
	}

	/**
	 * Always throws KDBizException, so strategies can only come from initGoodsAutoLoadStrategy.
	 */
	public void registerGoodsAutoLoadStrategy(String strategyKey, IGoodsAutoLoadStrategy goodsAutoLoadStrategy) {
		throw new KDBizException("registerGoodsAutoLoadStrategy not support");
	}

	/**
	 * Fills productJo only when a pbd_mallgoods_status row with mallstatus "1" exists for the
	 * goods. Otherwise productJo stays empty, which setCatGoodsShowJo reads as "skip this goods".
	 * goodsId must parse as a long or Long.parseLong throws NumberFormatException.
	 */
	public static void setMalGoods(String goodsId, DynamicObject query, String malsource, JSONObject productJo) {
		QFilter stQfilter = new QFilter("mallgoods", "=", Long.parseLong(goodsId)).and(new QFilter("mallstatus", "=", "1"));
		DynamicObject queryStatus = QueryServiceHelper.queryOne("pbd_mallgoods_status", "id",
				new QFilter[]{stQfilter});
		if (queryStatus != null) {
			QFilter malQfilter = new QFilter("id", "=", Long.parseLong(goodsId));
			DynamicObject queryOne = QueryServiceHelper.queryOne("pbd_mallgoods", "id,number,name,mainpic,source",
					new QFilter[]{malQfilter});

			// The price is looked up by mallgoods id. If there is no row, query becomes null and
			// setproduct writes a zero price.
			QFilter qFilters = new QFilter("mallgoods", "=", queryOne.getLong("id"));
			query = QueryServiceHelper.queryOne("pbd_mallgoods_price", "price", new QFilter[]{qFilters});

			setproduct(queryOne, query, productJo);
		}
	}

	/**
	 * The branch follows the row's source value: "1" reads thumbnail, supplier.name and shopprice
	 * from the row itself. Any other source reads mainpic, takes the supplier name from
	 * EcApiUtil.getMalName(source) and takes the price from the separate query row. Callers must
	 * therefore select the matching field set.
	 */
	public static void setproduct(DynamicObject goods, DynamicObject query, JSONObject productJo) {
		String source = goods.getString("source");
		productJo.put("productId", goods.getString("id"));
		productJo.put("productnumber", goods.getString("number"));
		productJo.put("source", source);
		productJo.put("productName", goods.getString("name"));

		String thumbnail = null;
		if ("1".equals(source)) {
			thumbnail = goods.getString("thumbnail");
			productJo.put("supplier", goods.getString("supplier.name"));
			// Rounded half up to two places, so 12.345 becomes 12.35 and 12.344 becomes 12.34.
			productJo.put("shopPrice", goods.getBigDecimal("shopprice").setScale(2, BigDecimal.ROUND_HALF_UP));
		} else {
			thumbnail = goods.getString("mainpic");
			productJo.put("supplier", EcApiUtil.getMalName(source));
			// A missing price row gives BigDecimal.ZERO at scale 0, while a found price is scaled
			// to two places, e.g. 5 becomes 5.00.
			productJo.put("shopPrice", query == null ? BigDecimal.ZERO : query.getBigDecimal("price").setScale(2, BigDecimal.ROUND_HALF_UP));
		}

		// Any value starting with "http" (which includes "https") is kept. A relative path such as
		// "goods/1.png" is expanded to a full image URL.
		if (thumbnail != null && !thumbnail.startsWith("http") && !thumbnail.startsWith("https")) {
			thumbnail = UrlService.getImageFullUrl(thumbnail);
		}
		productJo.put("productImgPath", thumbnail);
	}

	/**
	 * Same field mapping as setproduct, plus an empty "tags" string. setCardBody adds the filled
	 * productJo to its five-item rows after this call returns; the two array parameters are not
	 * read here.
	 */
	public static void setgoods(DynamicObject goods, DynamicObject query, JSONObject productJo, JSONArray productJa,
			JSONArray goodsSliderJa) {
		String goodsImgUrl = null;
		String source = goods.getString("source");

		productJo.put("productId", goods.getString("id"));
		productJo.put("source", source);
		if ("1".equals(source)) {
			productJo.put("shopPrice", goods.getBigDecimal("shopprice").setScale(2, BigDecimal.ROUND_HALF_UP));
			productJo.put("supplier", goods.getString("supplier.name"));
			goodsImgUrl = goods.getString("thumbnail");

		} else {
			productJo.put("shopPrice", query == null ? BigDecimal.ZERO : query.getBigDecimal("price").setScale(2, BigDecimal.ROUND_HALF_UP));
			productJo.put("supplier", EcApiUtil.getMalName(source));
			goodsImgUrl = goods.getString("mainpic");

		}

		productJo.put("productnumber", goods.getString("number"));
		productJo.put("productName", goods.getString("name"));
		if (goodsImgUrl != null && !goodsImgUrl.startsWith("http") && !goodsImgUrl.startsWith("https")) {
			goodsImgUrl = UrlService.getImageFullUrl(goodsImgUrl);
		}
		productJo.put("productImgPath", goodsImgUrl);
		productJo.put("tags", "");
	}

	/**
	 * Works on a copy of ds, so the caller's DataSet is not consumed by this filter. name is
	 * inserted into the filter expression inside single quotes. Returns the component id of the
	 * first matching row, or null when none match, and closes the filtered copy before returning.
	 */
	public static Long getComponentId(DataSet ds, String name) {
		DataSet componentDs = ds.copy().filter("entryentity.component.group.compobject.number = '" + name + "' ");
		Iterator<Row> componentIterator = componentDs.iterator();

		Long id = null;
		if (componentIterator.hasNext()) {
			Row row = componentIterator.next();
			id = row.getLong("entryentity.component.id");
		}
		componentDs.close();
		return id;

	}

	/**
	 * Base filter for configuration headers: enable equal to "1" and the given id. Several callers
	 * add a second enable = TRUE condition on top.
	 */
	public static QFilter getFilter(Long id) {
		return new QFilter("enable", "=", "1").and(new QFilter("id", "=", id));
	}

	// 标签
	public static JSONArray getTags(GoodsInfo goodsInfo) {
		JSONArray ja = new JSONArray();
		if (goodsInfo.isPriceDown()) {
			ja.add(ResManager.loadKDString("降", "MainPageConfigUtil_0", "scm-mal-webapi"));
		}
		return ja;
	}

	/**
	 * Adds the contract tag only when centralpurtype is exactly "1"; any other value, including
	 * null, gives an empty array.
	 */
	public static JSONArray getContractTags(GoodsInfo goodsInfo) {
		JSONArray ja = new JSONArray();
		if ("1".equals(goodsInfo.getCentralpurtype())) {
			ja.add(ResManager.loadKDString("签约商品", "MainPageConfigUtil_1", "scm-mal-webapi"));
		}
		return ja;
	}

	// 顶部栏常量
	public static JSONObject setConstant(int index) {
		String domainContextUrl = UrlService.getDomainContextUrl();
		JSONObject consJo = new JSONObject();
		consJo.put("more", ResManager.loadKDString("更多", "MainPageConfigUtil_2", "scm-mal-webapi"));
		// The parameter object is cast to a Map without a check. currencySymbol is written only
		// when the parameter exists, so the key can be missing.
		Map<String, Object> defaultCurrency = (Map<String, Object>) ParamUtil.getParamObj("UUPIH+47DAK", "defaultcurrency");
		if (defaultCurrency != null) {
			consJo.put("currencySymbol", defaultCurrency.get("sign"));
		}
		consJo.put("allCategory", ResManager.loadKDString("全部商品分类", "MainPageConfigUtil_3", "scm-mal-webapi"));
		consJo.put("jd", ResManager.loadKDString("京东商城", "MainPageConfigUtil_4", "scm-mal-webapi"));
		consJo.put("self", ResManager.loadKDString("自建商城", "MainPageConfigUtil_5", "scm-mal-webapi"));
		consJo.put("addToCart", ResManager.loadKDString("加入购物车", "MainPageConfigUtil_6", "scm-mal-webapi"));
		consJo.put("addToCartSuccess",
				" " + ResManager.loadKDString("加入购物车成功。", "MainPageConfigUtil_7", "scm-mal-webapi"));
		consJo.put("addToCartFail",
				" " + ResManager.loadKDString("加入购物车失败。", "MainPageConfigUtil_8", "scm-mal-webapi"));
		consJo.put("toSearch", ResManager.loadKDString("搜一下", "MainPageConfigUtil_9", "scm-mal-webapi"));
		consJo.put("searchPlaceHolder",
				ResManager.loadKDString("请搜索商品编码/商品名称/商家。", "MainPageConfigUtil_10", "scm-mal-webapi"));
		consJo.put("title", ResManager.loadKDString("购物商城", "MainPageConfigUtil_11", "scm-mal-webapi"));
		// Callers passing 0 get no link entries at all, and allCategory keeps the longer label set
		// above.
		if (index == 0) {
			return consJo;
		}

		consJo.put("allCategory", ResManager.loadKDString("商品分类", "MainPageConfigUtil_12", "scm-mal-webapi"));
		consJo.put("searchPlaceHolder", ResManager.loadKDString("请搜索商品/商家。", "MainPageConfigUtil_13", "scm-mal-webapi"));

		consJo.put("ordername", ResManager.loadKDString("我的订单", "MainPageConfigUtil_14", "scm-mal-webapi"));
		consJo.put("ordericon", "img/order.png");
		consJo.put("orderurl", domainContextUrl + "/index.html?billFormId=mal_order&type=list&accountId="
				+ RequestContext.get().getAccountId());
		consJo.put("addressname", ResManager.loadKDString("我的地址", "MainPageConfigUtil_15", "scm-mal-webapi"));
		consJo.put("addressurl", domainContextUrl + "/index.html?billFormId=mal_address&type=list&accountId="
				+ RequestContext.get().getAccountId());
		consJo.put("returnreqname", ResManager.loadKDString("售后查询", "MainPageConfigUtil_16", "scm-mal-webapi"));
		consJo.put("returnrequrl", domainContextUrl + "/index.html?billFormId=mal_returnreq&type=list&accountId="
				+ RequestContext.get().getAccountId());

		consJo.put("cxname", ResManager.loadKDString("促销商品", "MainPageConfigUtil_17", "scm-mal-webapi"));
		consJo.put("yzname", ResManager.loadKDString("优质店铺", "MainPageConfigUtil_18", "scm-mal-webapi"));
		consJo.put("tsname", ResManager.loadKDString("特色好物", "MainPageConfigUtil_19", "scm-mal-webapi"));
		consJo.put("homename", ResManager.loadKDString("我的商城", "MainPageConfigUtil_20", "scm-mal-webapi"));
		consJo.put("homeurl", domainContextUrl + "/kingdee/scm/mainpagenew/mainpage.html#/?accountId="
				+ RequestContext.get().getAccountId());

		consJo.put("tname", ResManager.loadKDString("我的退货", "MainPageConfigUtil_21", "scm-mal-webapi"));
		consJo.put("turl",
				domainContextUrl + "/index.html?billFormId=pur_receipt_return&type=list&accountId="
						+ RequestContext.get().getAccountId());

		consJo.put("sname", ResManager.loadKDString("我的收货", "MainPageConfigUtil_22", "scm-mal-webapi"));
		consJo.put("surl", domainContextUrl + "/index.html?billFormId=pur_receipt&type=list&accountId="
				+ RequestContext.get().getAccountId());
		// Unlike the list links, which use billFormId with type=list, the statement, invoicing and
		// import-filter links open a form through formId.
		consJo.put("statementname", ResManager.loadKDString("电商对账", "MainPageConfigUtil_23", "scm-mal-webapi"));
		consJo.put("statementurl", domainContextUrl + "/index.html?formId=pur_thirddatafilter&accountId="
				+ RequestContext.get().getAccountId());

		consJo.put("makename", ResManager.loadKDString("电商开票", "MainPageConfigUtil_24", "scm-mal-webapi"));
		consJo.put("makeurl", domainContextUrl + "/index.html?formId=pur_invoicerequest&accountId="
				+ RequestContext.get().getAccountId());

		consJo.put("importname", ResManager.loadKDString("电商对账数据导入", "MainPageConfigUtil_25", "scm-mal-webapi"));
		consJo.put("importurl", domainContextUrl + "/index.html?billFormId=pur_thirddata&type=list&accountId="
				+ RequestContext.get().getAccountId());

		consJo.put("invoicename", ResManager.loadKDString("发票签收", "MainPageConfigUtil_26", "scm-mal-webapi"));
		consJo.put("invoiceurl", domainContextUrl + "/index.html?billFormId=pur_invoice&type=list&accountId="
				+ RequestContext.get().getAccountId());
		return consJo;
	}

	// 轮播图
	public static JSONObject setSwiper(Long id, String name, int index) {
		JSONObject swiperJo = new JSONObject();
		JSONArray swiperSlideJa = new JSONArray();
		JSONObject optionJo = new JSONObject();
		boolean isOptionJoInit = false;
		String selectFields = "id,name,number,delay,speed,isautoplay,entryentity.id,entryentity.url,entryentity.picture";
		DynamicObjectCollection swipquery = QueryServiceHelper.query(name, selectFields, new QFilter[]{getFilter(id)},
				"entryentity.seq");
		for (int i = 0; i < swipquery.size(); i++){
			DynamicObject slider = swipquery.get(i);
			// autoplay, delay and speed are taken from the first row only. With no rows, option is
			// an empty object and swiperSlide an empty array.
			if (!isOptionJoInit) {
				optionJo.put("autoplay", slider.getBoolean("isautoplay"));
				optionJo.put("delay", slider.getInt("delay"));
				optionJo.put("speed", slider.getInt("speed"));
				isOptionJoInit = true;
			}
			JSONObject sliderJo = new JSONObject();
			String picture = slider.getString("entryentity.picture");
			// Entries without a picture are left out of swiperSlide entirely, with their url as
			// well.
			if (null != picture) {
				// Only a preset entry whose path starts with "img/" is turned into a static
				// resource URL. index 0 uses the older mainpage folder and any other index the
				// mainpagenew folder; both append the account id.
				if (preInDataId.contains(slider.getLong("entryentity.id")) && PREURL_START.equals(picture.split("/")[0])) {
					if (index == 0) {
						picture = UrlService.getDomainContextUrl() + "/isv/kingdee/scm/mainpage/" + picture + "?accountId=" +RequestContext.get().getAccountId();
					} else {
						picture = UrlService.getDomainContextUrl() + "/kingdee/scm/mainpagenew/" + picture + "?accountId=" +RequestContext.get().getAccountId();
					}
				}
				// getPictureUrl then expands only values that contain no "http".
				sliderJo.put("imgSrc", getPictureUrl(picture));
				sliderJo.put("url", slider.getString("entryentity.url"));
				swiperSlideJa.add(sliderJo);
			}
		}
		swiperJo.put("option", optionJo);
		swiperJo.put("swiperSlide", swiperSlideJa);

		return swiperJo;
	}

	/**
	 * Null or empty input comes back unchanged. A value containing "http" anywhere, not just at
	 * the start, is also returned as is. Anything else is expanded, e.g. "banner/1.png" becomes a
	 * full image URL.
	 */
	private static String getPictureUrl(String pictureUrl) {
		if (StringUtils.isEmpty(pictureUrl) || pictureUrl.contains("http") || pictureUrl.contains("https")) {
			return pictureUrl;
		}
		return UrlService.getImageFullUrl(pictureUrl);
	}

	// 底部栏
	public static JSONObject setBottombox(Long linkid, String link, Long enterpriseid, String enterprise) {
		JSONObject bottomboxJo = new JSONObject();
		JSONObject enterprisejo = new JSONObject();
		JSONArray linkJa = new JSONArray();
		String linkFields = "id,name,number,entryentity.title,entryentity.url";
		DynamicObjectCollection linkquery = QueryServiceHelper.query(link, linkFields,
				new QFilter[]{getFilter(linkid).and("enable", "=", Boolean.TRUE)}, "entryentity.seq");
		for (DynamicObject catNotice : linkquery) {
			JSONObject noticeJo = new JSONObject();
			noticeJo.put("name", catNotice.getString("entryentity.title"));
			noticeJo.put("url", catNotice.getString("entryentity.url"));
			linkJa.add(noticeJo);
		}
		String selectFields = "id,name,number,entryentity.information";
		DynamicObjectCollection enterprisequery = QueryServiceHelper.query(enterprise, selectFields,
				new QFilter[]{getFilter(enterpriseid).and("enable", "=", Boolean.TRUE)}, "entryentity.seq", 1);

		if (enterprisequery.size() > 0) {
			enterprisejo.put("introduce", enterprisequery.get(0).getString("entryentity.information"));
		}

		bottomboxJo.put("enterprise", enterprisejo);
		bottomboxJo.put("link", linkJa);
		return bottomboxJo;
	}

	// 商家推广位
	public static JSONObject setStoreBody(Long id, String name, int index) {
		JSONObject storeBodyJo = new JSONObject();
		JSONObject storeOptionJo = new JSONObject();
		JSONArray shopsJa = new JSONArray();
		boolean isOptionJoInit = false;
		String selectFields = "id,name,number,leftimg,entryentity.url,entryentity.picture";
		DynamicObjectCollection query = QueryServiceHelper.query("pmm_qualitystore", selectFields,
				new QFilter[]{getFilter(id)}, "entryentity.seq");
		for (DynamicObject queryRow : query) {
			String leftImg = queryRow.getString("leftimg");
			// The left image is computed on every row, but only the first row's value is kept in
			// storeOption. A preset header with an "img/" path gets a static resource URL chosen
			// by index; every other value, absolute or not, goes through getImageFullUrl.
			if (preInDataId.contains(queryRow.getLong("id")) && PREURL_START.equals(leftImg.split("/")[0])) {
				if (index == 0) {
					leftImg = UrlService.getDomainContextUrl() + "/isv/kingdee/scm/mainpage/" + leftImg + "?accountId=" +RequestContext.get().getAccountId();
				} else {
					leftImg = UrlService.getDomainContextUrl() + "/kingdee/scm/mainpagenew/" + leftImg + "?accountId=" +RequestContext.get().getAccountId();
				}
			} else {
				leftImg = UrlService.getImageFullUrl(leftImg);
			}

			if (!isOptionJoInit) {
				storeOptionJo.put("leftImg", leftImg);
				isOptionJoInit = true;
			}
			String picture = queryRow.getString("entryentity.picture");
			if(picture != null) {
				// Entry pictures of a preset header are always mapped to the mainpagenew folder,
				// whatever index is. Other entry pictures are written unexpanded, and entries with
				// a null picture are skipped.
				if (preInDataId.contains(queryRow.getLong("id")) && PREURL_START.equals(picture.split("/")[0])) {
					picture = UrlService.getDomainContextUrl() + "/kingdee/scm/mainpagenew/" + picture + "?accountId=" +RequestContext.get().getAccountId();
				}
				JSONObject shopJo = new JSONObject();
				shopJo.put("imgSrc", picture);
				shopJo.put("url", queryRow.getString("entryentity.url"));
				shopsJa.add(shopJo);
			}
			// These puts repeat on every row with the same objects, so the result holds all
			// collected shops. With no rows, neither key is present.
			storeBodyJo.put("storeOption", storeOptionJo);
			storeBodyJo.put("shops", shopsJa);
		}
		return storeBodyJo;
	}

	// 品类商品推广位
	public static JSONObject setCatGoodsShowJo(Long id, String name) {
		JSONObject catGoodsShowJo = new JSONObject();
		JSONArray categoryGoodsJa = new JSONArray();
		Map<String, JSONObject> catProductMap = new LinkedHashMap<>();
		getselectmode(id, catProductMap, catGoodsShowJo);
		String selectFields = "id,name,number,maxscrollnum,entryentity.subentryentity.source,entryentity.category.id,entryentity.category.standard,entryentity.subentryentity.goods.id,entryentity.category.name,entryentity.category.number,entryentity.category.longnumber,entryentity.category.level";
		QFilter filter = getFilter(id).and(new QFilter("entryentity.selectmode", "=", "A"));
		DynamicObjectCollection malquery = QueryServiceHelper.query(name, selectFields,
				new QFilter[]{filter}, "entryentity.seq,entryentity.subentryentity.seq");
		for (DynamicObject catProduct : malquery) {
			JSONObject productJo = new JSONObject();
			catGoodsShowJo.put("maxScrollNum", catProduct.getInt("maxscrollnum"));
			String source = catProduct.getString("entryentity.subentryentity.source");
			String catId = catProduct.getString("entryentity.category.id");
			String goodsId = catProduct.getString("entryentity.subentryentity.goods.id");
			String malsource = null;
			// pmm_prodmanage goods count only with mallstatus "B". Any other source goes through
			// setMalGoods, which needs mallstatus "1". A goods not found leaves productJo empty,
			// and nothing is added.
			if ("pmm_prodmanage".equals(source)) {
				if (goodsId != null) {
					QFilter qFilter = new QFilter("id", "=", Long.parseLong(goodsId))
							.and(new QFilter("mallstatus", "=", "B"));
					DynamicObject goods = QueryServiceHelper.queryOne("pmm_prodmanage",
							"id,name,number,supplier.name,thumbnail,shopprice,source", new QFilter[]{qFilter});
					if (null != goods) {
						setproduct(goods, null, productJo);
					}
				}

			} else {
				if (goodsId != null) {
					setMalGoods(goodsId, null, malsource, productJo);
				}
			}
			//添加品类下的商品
			if (productJo.size() > 0) {
				// A category already holding an object, from auto-loading or an earlier row, gets
				// the goods appended. Otherwise a new category object is created with this goods.
				// E.g. two rows for one category with goods g1 and g2 give {category, goods:[g1,
				// g2]}.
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
					categoryJo.put("level", catProduct.getString("entryentity.category.level"));
					categoryJo.put("longNumber", catProduct.getString("entryentity.category.longnumber"));
					categoryJo.put("source",
							EcApiUtil.getSource(catProduct.getString("entryentity.category.standard")));
					categoryGoodsJo.put("category", categoryJo);
					catProductMap.put(catId, categoryGoodsJo);
				}
			}
		}
		// 添加的顺序为配置中品类顺序
		catProductMap.forEach((key, value) -> {
			if (value != null) {
				categoryGoodsJa.add(value);
			}
		});

		catGoodsShowJo.put("categoryGoods", categoryGoodsJa);
		return catGoodsShowJo;
	}

	/**
	 * Changes catProductMap and catGoodsShowJo in place and returns the same map. For every entry
	 * whose mode is not A, it looks up the strategy by selectmode and skips modes without one. It
	 * calls loadGoods with 4 and the category's long number.
	 */
	public static Map<String, JSONObject> getselectmode(Long categorygoodsId, Map<String, JSONObject> catProductMap,
			JSONObject catGoodsShowJo) {
		String autoLoadFields = "id,name,number,maxscrollnum,entryentity.category.standard,entryentity.subentryentity.source,entryentity.selectmode,entryentity.category.id,entryentity.category.name,entryentity.category.number,entryentity.category.longnumber,entryentity.category.level";
		//品类设置中每个品类先设置为null，保证最终品类顺序和商品配置保持一致
		DynamicObjectCollection rowquery = QueryServiceHelper.query("pmm_categorygoods", autoLoadFields,
				new QFilter[]{getFilter(categorygoodsId)}, "entryentity.seq");
		for (DynamicObject row : rowquery) {
			// Every category, manual mode A ones included, is first put as a null key so the
			// LinkedHashMap fixes its position in entryentity.seq order. A later put for the same
			// key keeps that position. Categories that get no goods stay null and are skipped when
			// categoryGoods is built.
			catProductMap.put(row.getString("entryentity.category.id"),null);
		}
		// Matches every mode other than A, including values with no registered strategy.
		QFilter qFilter = getFilter(categorygoodsId)
				.and(new QFilter("entryentity.selectmode", "!=", SELECTMODEA));
		DynamicObjectCollection goodsquery = QueryServiceHelper.query("pmm_categorygoods", autoLoadFields,
				new QFilter[]{qFilter}, "entryentity.seq");
		for (DynamicObject dyn : goodsquery) {
			// As in setCatGoodsShowJo, the last row read sets maxScrollNum, and that method may
			// overwrite it again with its own rows.
			catGoodsShowJo.put("maxScrollNum", dyn.getInt("maxscrollnum"));
			IGoodsAutoLoadStrategy goodsAutoLoadStrategy = getGoodsAutoLoadStrategyMap()
					.get(dyn.getString("entryentity.selectmode"));
			if (goodsAutoLoadStrategy != null) {
				List<GoodsInfo> goodsInfos = goodsAutoLoadStrategy.loadGoods(4,
						dyn.getString("entryentity.category.longnumber"));
				String catId = dyn.getString("entryentity.category.id");
				// A category object is created only when goods were returned and none exists yet.
				// An empty result leaves the null placeholder, which setCatGoodsShowJo later
				// drops. A repeated category reuses the first object and gets its goods appended.
				if (goodsInfos.size() > 0 && null == catProductMap.get(catId)) {
					JSONObject categoryGoodsJo = new JSONObject();
					JSONObject categoryJo = new JSONObject();
					categoryJo.put("id", dyn.getString("entryentity.category.id"));
					categoryJo.put("name", dyn.getString("entryentity.category.name"));
					categoryJo.put("number", dyn.getString("entryentity.category.number"));
					categoryJo.put("longNumber", dyn.getString("entryentity.category.longnumber"));
					categoryJo.put("level", dyn.getString("entryentity.category.level"));
					String source = dyn.getString("entryentity.category.standard");
					categoryJo.put("source", EcApiUtil.getSource(source));
					categoryGoodsJo.put("category", categoryJo);
					JSONArray productJa = new JSONArray();
					categoryGoodsJo.put("goods", productJa);
					catProductMap.put(catId,categoryGoodsJo);
				}
				for (GoodsInfo goodsInfo : goodsInfos) {
					JSONObject productJo = new JSONObject();
					productJo.put("productId", goodsInfo.getProductId());
					productJo.put("productnumber", goodsInfo.getProductNumber());
					productJo.put("source", goodsInfo.getProductSource());
					productJo.put("productName", goodsInfo.getProductName());
					BigDecimal shopprice = goodsInfo.getShopPrice();
					// A missing shop price becomes zero; a present one is rounded half up to two
					// places.
					productJo.put("shopPrice", shopprice == null ? BigDecimal.ZERO : shopprice.setScale(2, BigDecimal.ROUND_HALF_UP));
					String thumbnail = goodsInfo.getProductImgPath();
					if (thumbnail != null && !thumbnail.startsWith("http") && !thumbnail.startsWith("https")) {
						thumbnail = UrlService.getImageFullUrl(thumbnail);
					}
					productJo.put("productImgPath", thumbnail);
					productJo.put("supplier", goodsInfo.getSupplier());
					JSONObject jsonObject = catProductMap.get(catId);
					if(jsonObject != null){
						jsonObject.getJSONArray("goods").add(productJo);
					}
				}
			}
		}
		return catProductMap;
	}

	// 特色营销自动加载配置
	public static JSONArray setCardBody(DataSet ds) {
		JSONArray cardBodyJa = new JSONArray();
		try (DataSet cardBodyDs = ds.copy().filter("entryentity.component.group.compobject.number = 'pmm_promotion'")){
			Iterator<Row> cardBodyIterator = cardBodyDs.iterator();
			while (cardBodyIterator.hasNext()) {
				JSONObject cardBodyJo = new JSONObject();
				Row row = cardBodyIterator.next();
				QFilter enableFilter = new QFilter("enable", "=", "1").and(new QFilter("id", "=", row.getLong("entryentity.component.id")));
				String selectFields = "id,name,number,leftimg,selectmode,entryentity.source,entryentity.goods.id";
				DynamicObjectCollection goodsDs = QueryServiceHelper.query("pmm_promotion", selectFields,
						new QFilter[]{enableFilter}, "entryentity.seq");
				if (goodsDs.size() > 0) {
					JSONObject optionJo = new JSONObject();
					JSONArray goodsSliderJa = new JSONArray();
					JSONArray productJa = new JSONArray();
					String selectmode = "";
					DynamicObject query = null;
					// Header fields such as leftimg and selectmode are read from the first row,
					// because each row repeats them.
					DynamicObject goodimg = goodsDs.get(0);
					String leftImg = goodimg.getString("leftimg");
					// A preset header with an "img/" path is always mapped to the mainpagenew
					// folder. Any other left image is expanded with getImageFullUrl.
					if (preInDataId.contains(goodimg.getLong("id")) && PREURL_START.equals(leftImg.split("/")[0])) {
						leftImg = UrlService.getDomainContextUrl() + "/kingdee/scm/mainpagenew/" + leftImg + "?accountId=" +RequestContext.get().getAccountId();
					} else {
						leftImg = UrlService.getImageFullUrl(leftImg);
					}
					optionJo.put("leftImg", leftImg);
					selectmode = goodimg.getString("selectmode");
					// Every non-A mode is auto-loaded. moreUrl is set only for C (strategy=new)
					// and B (strategy=sales), and a mode without a strategy yields an empty list.
					// loadGoods is called with 12 and an empty string.
					if (!SELECTMODEA.equals(selectmode)) {
						IGoodsAutoLoadStrategy goodsAutoLoadStrategy = getGoodsAutoLoadStrategyMap().get(selectmode);
						if (SELECTMODEC.equals(selectmode)) {
							optionJo.put("moreUrl", UrlService.getDomainContextUrl() + "/index.html?formId="
									+ DomainServiceFactory.serviceOf(MalVersionSwitchService.class).getMalNewSearchKey()
									+ "&strategy=new&accountId=" +RequestContext.get().getAccountId());
						}
						if (SELECTMODEB.equals(selectmode)) {
							optionJo.put("moreUrl", UrlService.getDomainContextUrl() + "/index.html?formId="
									+ DomainServiceFactory.serviceOf(MalVersionSwitchService.class).getMalNewSearchKey()
									+ "&strategy=sales&accountId=" +RequestContext.get().getAccountId());
						}
						List<GoodsInfo> goodsInfos = goodsAutoLoadStrategy == null ? Collections.emptyList()
								: goodsAutoLoadStrategy.loadGoods(12, "");
						MainPageUtils.isPriceDown(goodsInfos);
						for (GoodsInfo goodsInfo : goodsInfos) {
							JSONObject productJo = new JSONObject();
							productJo.put("productId", goodsInfo.getProductId());
							productJo.put("productnumber", goodsInfo.getProductNumber());
							productJo.put("source", goodsInfo.getProductSource());
							productJo.put("productName", goodsInfo.getProductName());
							BigDecimal shopprice = goodsInfo.getShopPrice();
							productJo.put("shopPrice", shopprice == null ? BigDecimal.ZERO : shopprice.setScale(2, BigDecimal.ROUND_HALF_UP));
							String thumbnail = goodsInfo.getProductImgPath();
							if (thumbnail != null && !thumbnail.startsWith("http") && !thumbnail.startsWith("https")) {
								thumbnail = UrlService.getImageFullUrl(thumbnail);
							}
							productJo.put("productImgPath", thumbnail);
							productJo.put("supplier", goodsInfo.getSupplier());
							JSONArray tagJa = getTags(goodsInfo);
							productJo.put("tags", tagJa);
							JSONArray contractJa = getContractTags(goodsInfo);
							productJo.put("contract", contractJa);
							// Rows hold at most five goods. When the current row is full it is
							// pushed to goodsSliderJa, and a new row starts with this goods. E.g.
							// 12 goods give rows of 5, 5 and 2; the last row is added after the
							// loop.
							if (productJa.size() < 5) {
								productJa.add(productJo);
							} else {
								goodsSliderJa.add(productJa);
								productJa = new JSONArray();
								productJa.add(productJo);
							}

						}
					}
					// Manual mode: every entry row is resolved on its own, in seq order.
					if (SELECTMODEA.equals(selectmode)) {
						String goodsid = null;
						for (int i=0;i<goodsDs.size();i++){
							DynamicObject good = goodsDs.get(i);
							goodsid = good.getString("entryentity.goods.id");
							// A promotion without entries, or an entry without goods, adds no goods.
							if (goodsid == null) {
								continue;
							}
							String source = good.getString("entryentity.source");
							if ("pmm_prodmanage".equals(source)) {
								JSONObject productJo = new JSONObject();
								// Only pmm_prodmanage goods with mallstatus "B" are shown; a miss
								// adds nothing.
								QFilter qFilter = new QFilter("id", "=", Long.parseLong(goodsid))
										.and(new QFilter("mallstatus", "=", "B"));
								DynamicObject goods = QueryServiceHelper.queryOne("pmm_prodmanage",
										"id,name,number,supplier.name,thumbnail,shopprice,source",
										new QFilter[]{qFilter});
								if (null != goods) {
									// query holds the price row of the last mall goods entry
									// resolved so far, or null before one. setgoods reads it only
									// when the goods source is not "1".
									setgoods(goods, query, productJo, productJa, goodsSliderJa);
									if (productJa.size() < 5) {
										productJa.add(productJo);
									} else {
										goodsSliderJa.add(productJa);
										productJa = new JSONArray();
										productJa.add(productJo);
									}
								}
							} else {
								// A mall goods needs a pbd_mallgoods_status row with mallstatus
								// "1" before its details and price are read.
								QFilter stQfilter = new QFilter("mallgoods", "=", Long.parseLong(goodsid))
										.and(new QFilter("mallstatus", "=", "1"));
								DynamicObject queryStatus = QueryServiceHelper.queryOne("pbd_mallgoods_status", "id",
										new QFilter[]{stQfilter});
								if (queryStatus != null) {
									JSONObject productJo = new JSONObject();
									QFilter malQfilter = new QFilter("id", "=", Long.parseLong(goodsid));
									DynamicObject queryOne = QueryServiceHelper.queryOne("pbd_mallgoods",
											"id,number,name,mainpic,source", new QFilter[]{malQfilter});
									QFilter qFilters = new QFilter("mallgoods", "=", queryOne.getLong("id"));
									query = QueryServiceHelper.queryOne("pbd_mallgoods_price", "price",
											new QFilter[]{qFilters});
									setgoods(queryOne, query, productJo, productJa, goodsSliderJa);
									if (productJa.size() < 5) {
										productJa.add(productJo);
									} else {
										goodsSliderJa.add(productJa);
										productJa = new JSONArray();
										productJa.add(productJo);
									}
								}
							}
						}
					}
					// The last row is always appended, even when empty, so a promotion without any
					// goods gets goodsGroup [[]].
					goodsSliderJa.add(productJa);
					cardBodyJo.put("cardOption", optionJo);
					cardBodyJo.put("goodsGroup", goodsSliderJa);
					cardBodyJa.add(cardBodyJo);
				}
			}
		}
		return cardBodyJa;
	}

	// Logo
	public static JSONObject setLogo(Long id, String name) {
		JSONObject logoJo = new JSONObject();
		DynamicObject queryOne = QueryServiceHelper.queryOne("pmm_logo", "id,name,number,picture",
				new QFilter[]{getFilter(id).and("enable", "=", Boolean.TRUE)});
		if (null != queryOne) {
			String picture = queryOne.getString("picture");
			// A preset record with an "img/" path gets a mainpagenew static resource URL. Values
			// starting with "http" are kept, and other relative paths are expanded.
			if (preInDataId.contains(queryOne.getLong("id")) && PREURL_START.equals(picture.split("/")[0])) {
				picture = UrlService.getDomainContextUrl() + "/kingdee/scm/mainpagenew/" + picture + "?accountId=" +RequestContext.get().getAccountId();
			} else if (!picture.startsWith("http") && !picture.startsWith("https")) {
				picture = UrlService.getImageFullUrl(picture);
			}
			logoJo.put("imgUrl", picture);
		}
		return logoJo;
	}

}
