/*
 * Serves product detail, similar goods, ladder prices and recommendations for the mall under the
 * product mapping. Most endpoints build a MalGoods through MalGoods.of from a MalMatGoodsInitParam
 * carrying the current request org, then read the part they need. Ladder prices come directly from
 * MalGoods.batchGetLadderPrice. Recommendations chain two services: MalConverRuleService turns a
 * rule holding the goods into a SearchParam, and MalEsSearchService runs a filtered search built
 * from it. Nothing is shared between calls.
 */
package kd.scm.mal.webapi.controller;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiGetMapping;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.scm.common.es.storage.EsFilterField;
import kd.scm.common.es.storage.EsSearchParam;
import kd.scm.mal.domain.model.goods.MalGoods;
import kd.scm.mal.domain.model.goods.MalGoodsInfo;
import kd.scm.mal.domain.model.goods.MalMatGoodsInitParam;
import kd.scm.mal.domain.model.goods.MalSaleAttr;
import kd.scm.mal.domain.model.goods.MalSimilarGoods;
import kd.scm.mal.domain.model.recommend.RecommendRule;
import kd.scm.mal.domain.model.recommend.SearchParam;
import kd.scm.mal.domain.model.search.MalEsSearchParam;
import kd.scm.mal.domain.model.search.MalSearchResult;
import kd.scm.mal.domain.service.DomainServiceFactory;
import kd.scm.mal.domain.service.MalConverRuleService;
import kd.scm.mal.domain.service.MalEsSearchService;
import kd.scm.malcore.domain.LadderPriceInfo;

@ApiController(value = "mal", desc = "商城搜索服务")
@ApiMapping("product")
public class MalProductController implements Serializable {

    private static final Log log = LogFactory.getLog(MalProductController.class.getName());

    /**
     * 获取商品详情
     *
     * @param productId 商品id
     * @param platform  电商平台
     * @param qty       商品数量
     * @return 商品详情
     */
    @ApiGetMapping("getDetail")
    public CustomApiResult<MalGoodsInfo> getDetail(
            @ApiParam(value = "商品id", required = true, example = "1718241682136516608") Long productId,
            @ApiParam(value = "电商平台", required = true, example = "1") String platform,
            @ApiParam(value = "商品数量,影响阶梯价", example = "1") java.math.BigDecimal qty,
            @ApiParam(value = "行政区划id，影响库存", example = "1218127639441748993") String admindivisionId) {
        //创建商城商品对象
        MalGoods malGoods = MalGoods.of(MalMatGoodsInitParam.buildGeneralParam(productId, platform, qty, admindivisionId, RequestContext.get().getOrgId()), true, true);
        // The specification is copied from the goods object into the info so the response carries
        // it. The ladder price range is replaced with an empty map, leaving ladder prices to
        // getLadderPrice.
        MalGoodsInfo goodsInfo = malGoods.getGoodsInfo();
        goodsInfo.setSpecification(malGoods.getSpecification());
        goodsInfo.setLadderPriceRange(new HashMap<>());
        return CustomApiResult.success(goodsInfo);
    }

    /**
     * 根据商品编码获取商品详情
     *
     * @param productNumber 商品编码
     * @param platform      电商平台
     * @param qty           商品数量
     * @return 商品详情
     */
    @ApiGetMapping("getDetailByProductNumber")
    public CustomApiResult<MalGoodsInfo> getDetailByProductNumber(
            @ApiParam(value = "商品编码", required = true, example = "SP-00000017") String productNumber,
            @ApiParam(value = "电商平台", required = true, example = "1") String platform,
            @ApiParam(value = "商品数量,影响阶梯价", example = "1") java.math.BigDecimal qty,
            @ApiParam(value = "行政区划id，影响库存", example = "1218127639441748993") String admindivisionId) {
        //创建商城商品对象
        MalGoods malGoods = MalGoods.of(MalMatGoodsInitParam.buildGeneralParamWithSku(0L, productNumber, platform, qty, admindivisionId, RequestContext.get().getOrgId()), true, true);
        // Same assembly as getDetail, except that the product id is 0L and the product number
        // identifies the goods.
        MalGoodsInfo goodsInfo = malGoods.getGoodsInfo();
        goodsInfo.setSpecification(malGoods.getSpecification());
        goodsInfo.setLadderPriceRange(new HashMap<>());
        return CustomApiResult.success(goodsInfo);
    }


    /**
     * 获取同款同型号商品
     *
     * @param productId 商品id
     * @param platform  电商平台
     * @return 同款同型号商品信息
     */
    @ApiGetMapping("getMalSimilarGoods")
    public CustomApiResult<List<MalSimilarGoods>> getMalSimilarGoods(
            @ApiParam(value = "商品id", required = true, example = "1718241682136516608") Long productId,
            @ApiParam(value = "电商平台", required = true, example = "1") String platform) {
        //创建商城商品对象
        MalGoods malGoods = MalGoods.of(MalMatGoodsInitParam.buildGeneralParam(productId, platform, BigDecimal.ONE, null, RequestContext.get().getOrgId()), false, false);
        List<MalSimilarGoods> malSimilarGoodsList = malGoods.getMalSimilarGoodsList();
        //skuId转成String
        for (MalSimilarGoods malSimilarGoods : malSimilarGoodsList) {
            for (MalSaleAttr malSaleAttr : malSimilarGoods.getMalSaleAttrs()) {
                // Each sale attribute's sku ids are rebuilt as strings in a new set sized to the
                // old one. Because it is a set, ids that print the same merge: 42L and "42" become
                // one entry "42".
                Set<Object> skuIds = new HashSet<>(malSaleAttr.getSkuIds().size());
                for (Object skuId : malSaleAttr.getSkuIds()) {
                    skuIds.add(String.valueOf(skuId));
                }
                // The converted set replaces the old one on the attribute, so the objects in the
                // returned list are changed in place.
                malSaleAttr.setSkuIds(skuIds);
            }
        }
        return CustomApiResult.success(malSimilarGoodsList);
    }

    /**
     * 获取阶梯价
     *
     * @param productId 商品id
     * @return 阶梯价格信息
     */
    @ApiGetMapping("getLadderPrice")
    public CustomApiResult<List<LadderPriceInfo>> getLadderPrice(@ApiParam(value = "商品id", required = true, example = "1710991854566177792") Long productId) {
        //获取该商品的阶梯价
        Map<Long, List<LadderPriceInfo>> ladderPriceMap = MalGoods.batchGetLadderPrice(Collections.singletonList(productId), RequestContext.get().getOrgId());
        // The map is keyed by the requested id. When it has no entry for that id, the success
        // result carries null data rather than an empty list.
        return CustomApiResult.success(ladderPriceMap.get(productId));
    }

    /**
     * 获取推荐商品列表
     *
     * @param productId 商品id
     * @param platform  电商平台
     * @return 推荐商品信息
     */
    @ApiGetMapping("getRecommendedGoods")
    public CustomApiResult<MalSearchResult> getRecommendedGoods(@ApiParam(value = "商品id", required = true, example = "1718241682136516608") Long productId,
                                                                @ApiParam(value = "电商平台", required = true, example = "1") String platform) {
        //创建商城商品对象
        MalGoods malGoods = MalGoods.of(MalMatGoodsInitParam.buildGeneralParam(productId, platform, BigDecimal.ONE, null, RequestContext.get().getOrgId()), false, false);
        //创建推荐规则
        RecommendRule recommendRule = new RecommendRule();
        // A single rule wrapping this product is the only input to the conversion, so the search
        // parameters come from this product alone.
        recommendRule.setMalGoods(malGoods);
        List<RecommendRule> recommendRuleList = new ArrayList<>();
        recommendRuleList.add(recommendRule);
        MalConverRuleService malConverRuleService = DomainServiceFactory.serviceOf(MalConverRuleService.class);
        SearchParam searchParam = malConverRuleService.converRuleToSearchParam(recommendRuleList);
        MalEsSearchParam malEsSearchParam = new MalEsSearchParam();
        EsSearchParam esSearchParam = new EsSearchParam();
        // Requests page 0 with 60 hits per page.
        esSearchParam.setPageNum(0);
        esSearchParam.setPageSize(60);
        // The conditions gathered into this list are: same source, same category number, a name
        // containing the product's name, not the product itself, and a listed mallstatus.
        EsFilterField sourceEsFilter = new EsFilterField("source", "=", new Object[]{searchParam.getSource()});
        List<EsFilterField> esFilterFields = new ArrayList<>();
        esFilterFields.add(sourceEsFilter);

        EsFilterField categoryNumberFilter = new EsFilterField("classnumber", "=", new Object[]{searchParam.getCategoryNumber()});
        esFilterFields.add(categoryNumberFilter);
        EsFilterField goodsNameEsFilter = new EsFilterField("name", "like", new Object[]{"%" + searchParam.getProductName() + "%"});
        esFilterFields.add(goodsNameEsFilter);

        // Leaves the source product out of its own recommendations by excluding its goods id.
        EsFilterField notItselfFilter = new EsFilterField("goodsid", "!=", new Object[]{searchParam.getProductId()});
        esFilterFields.add(notItselfFilter);
        // Adds the mallstatus condition built in getMallstatusFilter as one more entry in the
        // list.
        EsFilterField mallstatusFilter = getMallstatusFilter();
        esFilterFields.add(mallstatusFilter);
        esSearchParam.setEsFilterFields(esFilterFields);
        malEsSearchParam.setEsSearchParam(esSearchParam);
        MalEsSearchService malEsSearchService = DomainServiceFactory.serviceOf(MalEsSearchService.class);
        MalSearchResult malSearchResult = malEsSearchService.search(malEsSearchParam);

        //置空不用的数据
        malSearchResult.setMalNewSearchDyn(null);
        malSearchResult.setMalFilterBars(null);
        return CustomApiResult.success(malSearchResult);
    }

    /**
     * 获取上架状态
     *
     * @return ES的上架状态条件
     */
    private EsFilterField getMallstatusFilter() {
        //上架状态为 B 或 1
        EsFilterField firstFilter = new EsFilterField("mallstatus", "=", new Object[]{"B"});
        // The two equality conditions are merged with or, so a hit needs either status value. The
        // merged result is one condition, added to the list like the others.
        EsFilterField secondFilter = new EsFilterField("mallstatus", "=", new Object[]{"1"});
        return firstFilter.or(secondFilter);
    }


}
