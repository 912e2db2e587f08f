/*
 * Builds the JSON configuration that the new mall home page reads: top menus, cart, category
 * navigation, enabled home-page sections, logo, carousel, store, footer, category goods floors and
 * promotion cards. Menu and cart entries are links into shop forms, and each link carries the
 * current account id from RequestContext. Section builders get a component id from the inherited
 * getComponentId and pass it to MainPageConfigUtil. The goods floors and promotion cards query
 * their own records and collect goods ids per category or promotion. They then load those goods
 * with MalGoods.batchInstance and turn each one into a product object.
 */
package kd.scm.mal.webapi.service.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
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
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.url.UrlService;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.enums.LogisticsStatusEnum;
import kd.scm.common.helper.apiconnector.api.util.EcApiUtil;
import kd.scm.common.util.ParamUtil;
import kd.scm.mal.common.util.EntityMetaDataUtil;
import kd.scm.mal.common.util.MainPageUtils;
import kd.scm.mal.common.util.MalProductUtil;
import kd.scm.mal.domain.model.goods.MalGoods;
import kd.scm.mal.domain.model.goods.MalGoodsSelectStrategyParam;
import kd.scm.mal.domain.service.DomainServiceFactory;
import kd.scm.mal.domain.service.MalGoodsSelectService;
import kd.scm.mal.domain.service.MalVersionSwitchService;
import kd.scm.mal.webapi.util.MainPageConfigUtil;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class MainPageConfigServiceImplNew extends AbstractMainPageConfigServiceNew {

	/**
	 * Form type codes that getUrl places in the formType query parameter; the top menu uses BILL
	 * for most entries, DYNAMICFORM for the reconciliation filter and REPORT for invoicing.
	 */
	private static final String BILL = "1";
	private static final String DYNAMICFORM = "2";
	private static final String REPORT = "3";
	/**
	 * Used as the url of the menu header that only groups children, as one logistics-status value
	 * in the pending-receipt filter, and as the blank long number passed when loading promotion
	 * goods.
	 */
	private static final String EMPTY = "";
	/** 预置图片相对路径的前缀 **/
	private static final String PRE_URL_START = "img";
	/**
	 * 所有预存的数据编号
	 */
	private static final Set<Long> preInDataId = new HashSet<>();

	static {
		// Ids of promotion records whose left image may be stored as a relative path; confCardBody
		// checks this set before rewriting such a path.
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
	 * Resolved once per instance, when the service object is constructed.
	 */
	private final String centralpurtypeName = EntityMetaDataUtil.getFieldName("pmm_prodmanage", "centralpurtype");

	@Override
	public JSONObject confConstant() {
		return MainPageConfigUtil.setConstant(1);
	}

	@Override
	public JSONArray confTopMenuItem() {

		// key is incremented before every entry, so the fourteen entries across the three menus
		// and their children get the distinct keys 1 to 14 in the order they are built.
		int key = 0;
		JSONArray ja = new JSONArray();
		JSONObject orderJo = new JSONObject();
		key++;
		orderJo.put("key", key);
		orderJo.put("name", ResManager.loadKDString("我的订单", "MainPageConfigServiceImplNew_2", "scm-mal-webapi"));
		orderJo.put("url", getUrl("mal_order", ResManager.loadKDString("我的订单", "MainPageConfigServiceImplNew_2", "scm-mal-webapi"), BILL));
		JSONArray menuItems = new JSONArray();

		JSONObject toReceiptItemJo = new JSONObject();
		key++;
		toReceiptItemJo.put("key", key);
		toReceiptItemJo.put("name", ResManager.loadKDString("待收货订单", "MainPageConfigServiceImplNew_15", "scm-mal-webapi"));
		// Statuses that count as still awaiting receipt. The empty string is included so that
		// orders with no logistics status also match. The set is serialized as a JSON array into
		// the logStatus parameter.
		Set<String> logStatus = new HashSet<String>();
		logStatus.add(LogisticsStatusEnum.CONFIRM.getVal());
		logStatus.add(LogisticsStatusEnum.ALLOUTSTOCK.getVal());
		logStatus.add(LogisticsStatusEnum.PARTOUTSTOCK.getVal());
		logStatus.add(LogisticsStatusEnum.PARTRECIPT.getVal());
		logStatus.add(LogisticsStatusEnum.PARTINSTOCK.getVal());
		logStatus.add(EMPTY);
		String caption = ResManager.loadKDString("待收货订单", "MainPageConfigServiceImplNew_15", "scm-mal-webapi");
		// Unlike getUrl, this link adds a logStatus filter. The whole path, with the caption and
		// the serialized statuses, goes through ResManager, and BILL and the account id are
		// appended afterwards.
		toReceiptItemJo.put("url", UrlService.getDomainContextUrl() + ResManager.loadKDString(
				"/index.html?formId=mal_newshopcenter&showFormId=mal_order&formCaption=" + caption + "&logStatus="
						+ JSONArray.fromObject(logStatus) + "&formType=",
						"MainPageConfigServiceImplNew_16", "scm-mal-webapi")
				+ BILL + "&accountId=" + RequestContext.get().getAccountId());
		menuItems.add(toReceiptItemJo);

		JSONObject receiptItemJo = new JSONObject();
		key++;
		receiptItemJo.put("key", key);
		receiptItemJo.put("name", ResManager.loadKDString("收货查询", "MainPageConfigServiceImplNew_3", "scm-mal-webapi"));
		receiptItemJo.put("url", getUrl("pur_receipt", ResManager.loadKDString("收货查询", "MainPageConfigServiceImplNew_3", "scm-mal-webapi"), BILL));
		menuItems.add(receiptItemJo);

		JSONObject inStockItemJo = new JSONObject();
		key++;
		inStockItemJo.put("key", key);
		inStockItemJo.put("name", ResManager.loadKDString("入库查询", "MainPageConfigServiceImplNew_4", "scm-mal-webapi"));
		inStockItemJo.put("url", getUrl("pur_instock", ResManager.loadKDString("入库查询", "MainPageConfigServiceImplNew_4", "scm-mal-webapi"), BILL));
		menuItems.add(inStockItemJo);

		orderJo.put("menuItems", menuItems);

		JSONObject afterSaleJo = new JSONObject();
		key++;
		afterSaleJo.put("key", key);
		afterSaleJo.put("name", ResManager.loadKDString("申请售后", "MainPageConfigServiceImplNew_0", "scm-mal-webapi"));

		// Adds aftersaleReq=1 to the order list link. The fixed path is localized as one string,
		// and BILL and the account id are appended after it.
		String msg = ResManager.loadKDString("/index.html?formId=mal_newshopcenter&showFormId=mal_order&formCaption=申请售后&aftersaleReq=1&formType=",
				"MainPageConfigServiceImplNew_5", "scm-mal-webapi");
		afterSaleJo.put("url",
				UrlService.getDomainContextUrl() + msg + BILL + "&accountId=" + RequestContext.get().getAccountId());

		JSONArray afterSaleMenuItems = new JSONArray();
		afterSaleJo.put("menuItems", afterSaleMenuItems);

		JSONObject afterSaleItemJo = new JSONObject();
		key++;
		afterSaleItemJo.put("key", key);
		afterSaleItemJo.put("name", ResManager.loadKDString("售后查询", "MainPageConfigServiceImplNew_6", "scm-mal-webapi"));
		afterSaleItemJo.put("url", getUrl("mal_returnreq", ResManager.loadKDString("售后查询", "MainPageConfigServiceImplNew_6", "scm-mal-webapi"), BILL));
		afterSaleMenuItems.add(afterSaleItemJo);

		JSONObject receiptReturnItemJo = new JSONObject();
		key++;
		receiptReturnItemJo.put("key", key);
		receiptReturnItemJo.put("name", ResManager.loadKDString("退货查询", "MainPageConfigServiceImplNew_7", "scm-mal-webapi"));
		receiptReturnItemJo.put("url", getUrl("pur_receipt_return", ResManager.loadKDString("退货查询", "MainPageConfigServiceImplNew_7", "scm-mal-webapi"), BILL));
		afterSaleMenuItems.add(receiptReturnItemJo);

		JSONObject returnItemJo = new JSONObject();
		key++;
		returnItemJo.put("key", key);
		returnItemJo.put("name", ResManager.loadKDString("退库查询", "MainPageConfigServiceImplNew_8", "scm-mal-webapi"));
		returnItemJo.put("url", getUrl("pur_return", ResManager.loadKDString("退库查询", "MainPageConfigServiceImplNew_8", "scm-mal-webapi"), BILL));
		afterSaleMenuItems.add(returnItemJo);

		afterSaleJo.put("menuItems", afterSaleMenuItems);

		JSONObject moreJo = new JSONObject();
		key++;
		moreJo.put("key", key);
		moreJo.put("name", ResManager.loadKDString("我的商城", "MainPageConfigServiceImplNew_9", "scm-mal-webapi"));
		// This header has no link of its own; only its child entries carry urls.
		moreJo.put("url", EMPTY);
		JSONArray moreJoMenuItems = new JSONArray();
		moreJo.put("menuItems", moreJoMenuItems);

		JSONObject addressJo = new JSONObject();
		key++;
		addressJo.put("key", key);
		addressJo.put("name", ResManager.loadKDString("我的地址", "MainPageConfigServiceImplNew_10", "scm-mal-webapi"));
		addressJo.put("url", getUrl("mal_address", ResManager.loadKDString("我的地址", "MainPageConfigServiceImplNew_10", "scm-mal-webapi"), BILL));
		moreJoMenuItems.add(addressJo);

		JSONObject invoiceReqJo = new JSONObject();
		key++;
		invoiceReqJo.put("key", key);
		invoiceReqJo.put("name", ResManager.loadKDString("电商开票", "MainPageConfigServiceImplNew_11", "scm-mal-webapi"));
		invoiceReqJo.put("url",
				getUrl("pur_invoicerequest", ResManager.loadKDString("电商开票", "MainPageConfigServiceImplNew_11", "scm-mal-webapi"), REPORT));
		moreJoMenuItems.add(invoiceReqJo);

		JSONObject thirdDataItemJo = new JSONObject();
		key++;
		thirdDataItemJo.put("key", key);
		thirdDataItemJo.put("name", ResManager.loadKDString("对账数据", "MainPageConfigServiceImplNew_12", "scm-mal-webapi"));
		thirdDataItemJo.put("url", getUrl("pur_thirddata", ResManager.loadKDString("对账数据", "MainPageConfigServiceImplNew_12", "scm-mal-webapi"), BILL));
		moreJoMenuItems.add(thirdDataItemJo);

		JSONObject thirdDataFilterItemJo = new JSONObject();
		key++;
		thirdDataFilterItemJo.put("key", key);
		thirdDataFilterItemJo.put("name", ResManager.loadKDString("电商对账", "MainPageConfigServiceImplNew_13", "scm-mal-webapi"));
		thirdDataFilterItemJo.put("url", getUrl("pur_thirddatafilter", ResManager.loadKDString("电商对账", "MainPageConfigServiceImplNew_13", "scm-mal-webapi"),
				DYNAMICFORM));
		moreJoMenuItems.add(thirdDataFilterItemJo);

		JSONObject invoiceItemJo = new JSONObject();
		key++;
		invoiceItemJo.put("key", key);
		invoiceItemJo.put("name", ResManager.loadKDString("发票签收", "MainPageConfigServiceImplNew_14", "scm-mal-webapi"));
		invoiceItemJo.put("url", getUrl("pur_invoice", ResManager.loadKDString("发票签收", "MainPageConfigServiceImplNew_14", "scm-mal-webapi"),
				BILL));
		moreJoMenuItems.add(invoiceItemJo);

		moreJo.put("menuItems", moreJoMenuItems);

		// Top-level order is orders, after-sale, then my mall.
		ja.add(orderJo);
		ja.add(afterSaleJo);
		ja.add(moreJo);

		return ja;
	}

	/**
	 * Builds a link that opens formId inside mal_newshopcenter. For example, getUrl("mal_address",
	 * caption, "1") yields the domain context url followed by
	 * /index.html?formId=mal_newshopcenter&showFormId=mal_address&formCaption=<caption>&formType=1&accountId=<current
	 * account>. The caption is appended as given.
	 */
	protected String getUrl(String formId, String caption, String formType) {
		return UrlService.getDomainContextUrl() + "/index.html?formId=mal_newshopcenter" + "&showFormId=" + formId + "&formCaption=" + caption + "&formType="
				+ formType + "&accountId=" + RequestContext.get().getAccountId();
	}

	@Override
	public JSONObject confCartJo() {
		JSONObject cartJo = new JSONObject();
		cartJo.put("icon", "img/cart.png");
		cartJo.put("name", ResManager.loadKDString("购物车", "MainPageConfigServiceImplNew_1", "scm-mal-webapi"));
		// The cart opens mal_newshopcart directly, with ShowType.NewWindow in opentype, rather
		// than going through the shop center.
		cartJo.put("url", UrlService.getDomainContextUrl() + "/index.html?formId=mal_newshopcart&opentype=" + ShowType.NewWindow + "&accountId="
				+ RequestContext.get().getAccountId());
		return cartJo;
	}

	@Override
	public JSONObject confNavJo() {
		JSONObject navJo = new JSONObject();
		// Enabled, new-style home page configurations in rank order; only the first row decides
		// the source.
		DynamicObjectCollection query = QueryServiceHelper.query("pmm_compconfig", "goodsclass", new QFilter[] { new QFilter("enable", "=", Boolean.TRUE).and(new QFilter("isnew", "=", Boolean.TRUE)) }, "rank asc");
		String source = "1";
		// Every iteration reads row 0, so after the loop source is the goodsclass of the row with
		// the lowest rank. It stays "1" when the query returns no rows.
		for (int i = 0; i < query.size(); i++) {
			source = query.get(0).getString("goodsclass");
		}
		// A configuration row with a blank goodsclass falls back to
		// EcPlatformEnum.ECPLATFORM_SELF.
		if (StringUtils.isEmpty(source)) {
			source = EcPlatformEnum.ECPLATFORM_SELF.getVal();
		}
		// isShowAlways is true only when the system control parameter is exactly "1"; null or any
		// other value gives false.
		String isshowalways = ParamUtil.getSysCtrlParam("UUPIH+47DAK", "isshowalways");
		if ("1".equals(isshowalways)) {
			navJo.put("isShowAlways", Boolean.TRUE);
		} else {
			navJo.put("isShowAlways", Boolean.FALSE);
		}
		// Categories are loaded for the chosen source, and the source is returned next to them.
		navJo.put("navItems", MainPageUtils.getCategory(source));
		navJo.put("source", source);
		return navJo;
	}

	@Override
	public JSONObject confshowMainPage() {
		JSONObject showMainPageJo = new JSONObject();
		JSONArray showMainPagearr = new JSONArray();
		// Uses the same filter and rank order as confNavJo, but every enabled row becomes one
		// entry with its name, rank and goods source. An empty query yields an empty showMainPage
		// array.
		DynamicObjectCollection queryRank = QueryServiceHelper.query("pmm_compconfig", "name,goodsclass,rank", new QFilter[] { new QFilter("enable", "=", Boolean.TRUE).and(new QFilter("isnew", "=", Boolean.TRUE)) }, "rank asc");
		for (DynamicObject dyn : queryRank) {
			JSONObject showmainJo = new JSONObject();
			showmainJo.put("name", dyn.getString("name"));
			showmainJo.put("rank", dyn.getString("rank"));
			showmainJo.put("source", dyn.getString("goodsclass"));
			showMainPagearr.add(showmainJo);
		}
		showMainPageJo.put("showMainPage", showMainPagearr);

		return showMainPageJo;
	}
	
	@Override
	public JSONObject confLogoJo(DataSet ds) {
		// The logo component id comes from getComponentId, and MainPageConfigUtil builds the JSON
		// from it.
		return MainPageConfigUtil.setLogo(getComponentId("pmm_logo"), "pmm_logo");
	}

	@Override
	public JSONObject confMalSwiper(DataSet ds) {
		return MainPageConfigUtil.setSwiper(getComponentId("pmm_carousel"), "pmm_carousel", 1);
	}

	@Override
	public JSONObject confStoreBody(DataSet ds) {
		return MainPageConfigUtil.setStoreBody(getComponentId("pmm_qualitystore"), "pmm_qualitystore", 1);
	}

	@Override
	public JSONObject confBottombox(DataSet ds) {
		Long linkid = getComponentId("pmm_link");
		Long enterpriseid = getComponentId("pmm_enterprise");
		// The footer combines the pmm_link and pmm_enterprise components, each looked up by its
		// own form id.
		return MainPageConfigUtil.setBottombox(linkid, "pmm_link", enterpriseid, "pmm_enterprise");
	}
	
	@Override
	public JSONObject confCatGoodsShowJo(DataSet ds) {
		// Delegates to initCatGoodShowJo, which also fills the component map from ds.
		return initCatGoodShowJo(ds);
	}

	/**
	 * Builds the category goods floors in two passes over pmm_categorygoods rows. There is one row
	 * per goods subentry, sorted by entry sequence. The first pass gathers manually chosen goods
	 * ids so they can be checked against the product pool in one query. The second pass builds one
	 * category object and one goods id list per category id. Goods details are attached afterwards
	 * by fillGoodsForCategoryGoodsMap.
	 */
	private JSONObject initCatGoodShowJo(DataSet ds) {

		// The name-to-id map is filled from ds before getComponentId is read on the next line.
		initComponentNameIdMap(ds);
		Long categorygoodsId = getComponentId("pmm_categorygoods");

		JSONObject catGoodsShowJo = new JSONObject();
		JSONArray categoryGoodsJa = new JSONArray();

		// 商品分类
		String selectFields = "id,name,number,entryentity.selectmode,maxscrollnum,entryentity.subentryentity.source,entryentity.category.id,entryentity.category.standard,entryentity.subentryentity.goods.id,entryentity.category.name,entryentity.category.number,entryentity.category.longnumber,entryentity.category.level";
		QFilter qFilter = new QFilter("enable", QCP.equals, "1").and(new QFilter("id", QCP.equals, categorygoodsId));
		DynamicObjectCollection categoryGoodsCol = QueryServiceHelper.query("pmm_categorygoods", selectFields,
				new QFilter[] { qFilter }, "entryentity.seq");
		// LinkedHashMap keeps categories in the order of their first row. Putting an existing key
		// again does not move it, so the output follows entry sequence.
		Map<String, JSONObject> categoryGoodsMap = new LinkedHashMap<>(categoryGoodsCol.size());
		Map<String, List<Long>> categoryGoodsIdMap = new HashMap<>(categoryGoodsCol.size());

		List<Long> prodIds = new ArrayList<>(1024);
		// categoryGoodsMap is not filled until the second pass, so this pass skips every row whose
		// select mode is not "A".
		for (DynamicObject categoryGoodsDyn : categoryGoodsCol) {
			String catId = categoryGoodsDyn.getString("entryentity.category.id");
			// 非手动添加的跳过，只收集手动添加的商品
			if (!"A".equals(categoryGoodsDyn.getString("entryentity.selectmode"))
					&& categoryGoodsMap.get(catId) == null) {
				continue;
			}
			if (categoryGoodsDyn.getLong("entryentity.subentryentity.goods.id") != 0) {
				// categoryGoodsIdMap is still empty here, so goodsIds is a fresh one-element list
				// and each manual goods id reaches prodIds once per row; a zero id means the row
				// has no goods.
				List<Long> goodsIds = categoryGoodsIdMap.getOrDefault(catId, new ArrayList<>());
				goodsIds.add(categoryGoodsDyn.getLong("entryentity.subentryentity.goods.id"));
				prodIds.addAll(goodsIds);
			}
		}

		// Narrows prodIds to goods whose product pool entry has mallstatus B, so the second pass
		// can drop pmm_prodmanage goods outside that state. With no manual goods, prodIds stays
		// empty and the pool query is not run.
		if (prodIds.size() > 0) {
			QFilter prodQFilter = new QFilter("goods.id", QCP.in, prodIds);
			prodQFilter.and(new QFilter("mallstatus", QCP.in, "B"));
			List<DynamicObject> prodPools = MalProductUtil.getProdPools(prodQFilter.toArray(),
					"mallstatus,goods.id,goods.number");
			prodIds.clear();
			for (DynamicObject info : prodPools) {
				prodIds.add(info.getLong("goods.id"));
			}
		}

		for (DynamicObject categoryGoodsDyn : categoryGoodsCol) {
			String catId = categoryGoodsDyn.getString("entryentity.category.id");

			JSONObject categoryGoodsJo = new JSONObject();

			// 自动加载
			if (!"A".equals(categoryGoodsDyn.getString("entryentity.selectmode"))
					&& categoryGoodsMap.get(catId) == null) {

				// The select mode picks the MalGoodsSelectService implementation. That service
				// returns goods ids for the category's platform source and long number, with 4
				// passed as the second argument.
				MalGoodsSelectService malGoodsAutoLoadService = DomainServiceFactory
						.serviceOf(MalGoodsSelectService.class,
								categoryGoodsDyn.getString("entryentity.selectmode"));

				categoryGoodsJo.put("category", getCategoryJo(categoryGoodsDyn));
				categoryGoodsMap.put(catId, categoryGoodsJo);
				List<Long> malGoodsIdList = malGoodsAutoLoadService
						.loadMalGoods(new MalGoodsSelectStrategyParam(
								categoryGoodsJo.getJSONObject("category").getString("source"),
								4, categoryGoodsDyn
										.getString("entryentity.category.longnumber")));
				categoryGoodsMap.put(catId, categoryGoodsJo);
				categoryGoodsIdMap.put(catId, malGoodsIdList);
			} else {
				// A row whose goods id is 0 still registers its category, so a manual category
				// with no goods appears without a goods key.
				if (categoryGoodsDyn.getLong("entryentity.subentryentity.goods.id") != 0) {
					// 手动加载
					String source = categoryGoodsDyn.getString("entryentity.subentryentity.source");
					// 中台类型商品 处理
					if ("pmm_prodmanage".equals(source)
							&& !prodIds.contains(categoryGoodsDyn.getLong("entryentity.subentryentity.goods.id"))) {
						continue;
					}
					// getOrDefault followed by put appends to the category's list, so goods keep
					// row order. For an auto-loaded category this appends to the list the strategy
					// returned.
					List<Long> goodsIds = categoryGoodsIdMap.getOrDefault(catId, new ArrayList<>());
					goodsIds.add(categoryGoodsDyn.getLong("entryentity.subentryentity.goods.id"));
					categoryGoodsIdMap.put(catId, goodsIds);
				}

				// Replaces any object already stored for the category with a new one; its position
				// in the map stays the same.
				categoryGoodsJo.put("category", getCategoryJo(categoryGoodsDyn));
				categoryGoodsMap.put(catId, categoryGoodsJo);
			}
		}

		fillGoodsForCategoryGoodsMap(categoryGoodsIdMap, categoryGoodsMap);

		categoryGoodsMap.forEach((cat, categoryGoodsJo) -> {
			if (categoryGoodsJo != null) {
				categoryGoodsJa.add(categoryGoodsJo);
			}
		});
		catGoodsShowJo.put("categoryGoods", categoryGoodsJa);
		return catGoodsShowJo;
	}
	
	/**
	 * Attaches a goods array to each category that has ids, loading one category's goods per batch
	 * call. The ids are passed as a set, so duplicates load once, but the loop walks the list, so
	 * output order and duplicates follow goodsIds. An id the batch does not return becomes an
	 * empty product object.
	 */
	private void fillGoodsForCategoryGoodsMap(Map<String, List<Long>> categoryGoodsIdMap, Map<String, JSONObject> categoryGoodsMap) {

		categoryGoodsIdMap.forEach((catId, goodsIds) -> {

			JSONObject categoryGoodsJo = categoryGoodsMap.get(catId);
			// Categories with no ids, or with no object in categoryGoodsMap, get no goods key at
			// all.
			if (ObjectUtils.isEmpty(goodsIds) || categoryGoodsJo == null) {
				return;
			}

			Map<Long, MalGoods> malGoodsMap = MalGoods.batchInstance(new HashSet<>(goodsIds), false, false);

			JSONArray productJa = new JSONArray();
			for (Long goodsId : goodsIds) {
				productJa.add(getProductJo(malGoodsMap.get(goodsId)));
			}
			categoryGoodsJo.put("goods", productJa);
		});
	}

	/**
	 * Maps a MalGoods to the fields the page reads. For null it returns an empty object, so
	 * callers can add the result without a check; contract is always an empty array here.
	 */
	private JSONObject getProductJo(MalGoods malGoods) {
		JSONObject productJo = new JSONObject();
		if (malGoods != null) {
			// 商品基本信息
			productJo.put("productId", String.valueOf(malGoods.getId()));
			productJo.put("productnumber", malGoods.getSku());
			productJo.put("source", malGoods.getPlatform());
			productJo.put("productName", malGoods.getName());
			productJo.put("shopPrice", malGoods.getTaxPrice());
			productJo.put("productImgPath", malGoods.getThumbnail());
			productJo.put("supplier", malGoods.getSupplierName());
			// 合约
			JSONArray contractJa = new JSONArray();
			productJo.put("contract", contractJa);
		}
		return productJo;
	}

	/**
	 * The category's standard is converted to a platform source by EcApiUtil.getSource;
	 * initCatGoodShowJo reads this source back when it auto-loads goods.
	 */
	private JSONObject getCategoryJo(DynamicObject categoryGoodsDyn) {
		JSONObject categoryJo = new JSONObject();
		categoryJo.put("id", categoryGoodsDyn.getString("entryentity.category.id"));
		categoryJo.put("name", categoryGoodsDyn.getString("entryentity.category.name"));
		categoryJo.put("number", categoryGoodsDyn.getString("entryentity.category.number"));
		categoryJo.put("longNumber", categoryGoodsDyn.getString("entryentity.category.longnumber"));
		categoryJo.put("level", categoryGoodsDyn.getString("entryentity.category.level"));
		String source = categoryGoodsDyn.getString("entryentity.category.standard");
		categoryJo.put("source", EcApiUtil.getSource(source));
		return categoryJo;
	}

	/**
	 * Builds one card per promotion component row in ds. Each card carries the left image, a more
	 * link and the promotion id, and fillGoodsGroup later adds its goods in groups of five. A card
	 * is added only when an enabled promotion record with that id is found.
	 */
	@Override
	public JSONArray confCardBody(DataSet ds) {

		JSONArray cardBodyJa = new JSONArray();

		// 楼层数据
		Map<Long, List<Long>> promotionIdGoodsIdsMap = new HashMap<>(16);

		// Works on a copy of ds filtered to rows whose component belongs to pmm_promotion. The
		// copy is closed in finally, even when a query throws.
		DataSet cardBodyDs = ds.copy()
				.filter("entryentity.component.group.compobject.number = 'pmm_promotion'");
		try {
			for (Row cardBody : cardBodyDs) {

				// The goodsclass of the configuration row is the platform source, used both for
				// loading goods and in the more link.
				String source = cardBody.getString("goodsclass");
				JSONObject cardBodyJo = new JSONObject();

				QFilter filter = new QFilter("enable", QCP.equals, "1").and("id", QCP.equals,
						cardBody.getLong("entryentity.component.id"));
				String selectFields = "id,name,number,leftimg,selectmode,entryentity.source,entryentity.goods.id";
				DynamicObjectCollection promotionDynCol = QueryServiceHelper.query("pmm_promotion", selectFields,
						new QFilter[] { filter }, "entryentity.seq");
				
				if(!promotionDynCol.isEmpty()) {
					
					JSONObject optionJo = new JSONObject();
					List<Long> goodsIds = new ArrayList<>();
					// Each row of one promotion overwrites leftImg, moreUrl and goodsIds, so the
					// values from the last row are the ones kept.
					for (DynamicObject promotionDyn : promotionDynCol) {
						
						String leftImg = promotionDyn.getString("leftimg");
						// Only the first path segment is checked. For example, a preset record
						// with leftimg "img/banner.png" becomes the domain context url plus
						// /kingdee/scm/mainpagenew/img/banner.png?accountId=<account>; any other
						// value goes through UrlService.getImageFullUrl.
						if (preInDataId.contains(promotionDyn.getLong("id"))
								&& PRE_URL_START.equals(leftImg.split("/")[0])) {
							// 兼容前端路径
							leftImg = UrlService.getDomainContextUrl()
									+ "/kingdee/scm/mainpagenew/"
									+ leftImg + "?accountId="
									+ RequestContext.get().getAccountId();
						} else {
							leftImg = UrlService.getImageFullUrl(leftImg);
						}
						optionJo.put("leftImg", leftImg);
	
						String selectMode = promotionDyn.getString("selectmode");
						MalGoodsSelectService malGoodsAutoLoadService = DomainServiceFactory
								.serviceOf(MalGoodsSelectService.class, selectMode);
	
						// When serviceOf returns null, goodsIds keeps its earlier value, which for
						// the first row is the empty list.
						if (malGoodsAutoLoadService != null) {
							// Loads goods by the promotion id and pmm_promotion, with 15 passed
							// and an empty long number.
							goodsIds = malGoodsAutoLoadService.loadMalGoods(new MalGoodsSelectStrategyParam(source,
									15, EMPTY,
									promotionDyn.getLong("id"), "pmm_promotion"));
						}
	
						// The more link opens the search form that MalVersionSwitchService names,
						// carrying the strategy, platform and promotion id.
						optionJo.put("moreUrl", UrlService.getDomainContextUrl() + "/index.html?formId="
								+ DomainServiceFactory.serviceOf(MalVersionSwitchService.class).getMalNewSearchKey() + "&strategy="
								+ selectMode + "&platform=" + source + "&promotionId=" + promotionDyn.getLong("id")
								+ "&accountId=" + RequestContext.get().getAccountId());
					}
					
					cardBodyJo.put("cardOption", optionJo);
					// All rows share the promotion id, so the first row is used as the key that
					// fillGoodsGroup matches on.
					cardBodyJo.put("promotionId", promotionDynCol.get(0).getLong("id"));
					promotionIdGoodsIdsMap.put(promotionDynCol.get(0).getLong("id"), goodsIds);
					cardBodyJa.add(cardBodyJo);
				}
			}
			// Runs after every card exists, so the goods for all promotions load in a single
			// batch.
			fillGoodsGroup(promotionIdGoodsIdsMap, cardBodyJa);
		}finally {
			if (cardBodyDs != null) {
				cardBodyDs.close();
			}
		}
		return cardBodyJa;
	}
	
	/**
	 * Collects the goods ids of all promotions, loads them in one MalGoods.batchInstance call,
	 * then splits each card's goods into groups of at most five. For example, 12 found goods give
	 * groups of 5, 5 and 2: the sixth goods pushes the full first group and starts a new one, and
	 * the last partial group is added after the loop.
	 */
	private void fillGoodsGroup(Map<Long, List<Long>> promotionIdGoodsIdsMap, JSONArray cardBodyJa) {

		List<Long> allGoodsIds = new ArrayList<>(32);
		promotionIdGoodsIdsMap.forEach((promotionId, goodsIds) -> {
			allGoodsIds.addAll(goodsIds);
		});

		Map<Long, MalGoods> malGoodsMap = MalGoods.batchInstance(new HashSet<>(allGoodsIds), false, false);

		for (int i = 0; i < cardBodyJa.size(); i++) {
			JSONObject cardBodyJo = cardBodyJa.getJSONObject(i);
			JSONArray goodsSliderJa = new JSONArray();
			JSONArray productJa = new JSONArray();
			// A card whose promotion has no goods ids is skipped and gets no goodsGroup key.
			List<Long> goodsIds = promotionIdGoodsIdsMap.get(cardBodyJo.getLong("promotionId"));
			if (ObjectUtils.isEmpty(goodsIds)) {
				continue;
			}
			for (Long goodsId : goodsIds) {
				MalGoods malGoods = malGoodsMap.get(goodsId);
				// Ids missing from the batch are dropped; when none are found, goodsGroup is [[]],
				// a single empty group.
				if (malGoods != null) {
					JSONObject productJo = getProductJo(malGoods);
					if (productJa.size() < 5) {
						productJa.add(productJo);
					} else {
						goodsSliderJa.add(productJa);
						productJa = new JSONArray();
						productJa.add(productJo);
					}
				}
			}
			goodsSliderJa.add(productJa);
			cardBodyJo.put("goodsGroup", goodsSliderJa);
		}
	}

}
