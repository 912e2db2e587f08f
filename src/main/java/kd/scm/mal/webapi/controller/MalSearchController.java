/*
 * Exposes product search through the open API under the "search" mapping. Four endpoints build a
 * MalSearchParam, either from a request body or from query parameters, and pass it with a null
 * second argument to the MalSearchService supplied by MalBusinessFactory. Each of them then sets
 * fields of the result to null before wrapping it in CustomApiResult.success. A fifth endpoint
 * returns the configured search options directly from MalEsSearchService. The controller keeps no
 * state between calls, and every endpoint looks up its service again on each request.
 */
package kd.scm.mal.webapi.controller;

import java.io.Serializable;
import java.util.List;

import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiGetMapping;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.scm.mal.business.factory.MalBusinessFactory;
import kd.scm.mal.business.search.service.MalSearchService;
import kd.scm.mal.domain.model.search.MalSearchParam;
import kd.scm.mal.domain.model.search.MalSearchResult;
import kd.scm.mal.domain.model.search.SearchOption;
import kd.scm.mal.domain.service.DomainServiceFactory;
import kd.scm.mal.domain.service.MalEsSearchService;

/**
 * 商品查询服务
 *
 */
@ApiController(value = "mal", desc = "商城搜索服务")
@ApiMapping(value = "search")
public class MalSearchController implements Serializable {


    /**
     * 根据搜索参数查询商品
     *
     * @param malSearchParam 搜索参数
     */
    @ApiPostMapping("searchByParam")
    public CustomApiResult<MalSearchResult> searchByParam(@ApiRequestBody(value = "搜索参数") MalSearchParam malSearchParam) {
        // The service is fetched from the factory on every call instead of being held in a field,
        // so the Serializable controller carries no fields at all.
        MalSearchService malSearchService = MalBusinessFactory.serviceOf(MalSearchService.class);
        // Every search endpoint in this controller passes null as the second argument of search.
        MalSearchResult result = malSearchService.search(malSearchParam, null);
        // This endpoint clears both MalNewSearchDyn and EsResultVo. The other search endpoints
        // clear only MalNewSearchDyn, so their responses still carry EsResultVo.
        result.setMalNewSearchDyn(null);// 清空搜索结果
        result.setEsResultVo(null);
        return CustomApiResult.success(result);
    }

    /**
     * 根据搜索字段查询商品
     *
     * @param searchField 搜索字段
     * @param searchText  搜索文本
     * @param pageNum     页码
     * @param pageSize    页大小
     * @param sort        排序
     */
    @ApiGetMapping("searchByField")
    public CustomApiResult<MalSearchResult> searchByField(@ApiParam(value = "搜索字段", required = true, example = "goods") String searchField,
                                             @ApiParam(value = "搜索值", required = true, example = "测试") String searchText,
                                             @ApiParam(value = "排序,以‘_’分割,比如price_true，左边为排序字段，右边为true或者false,表示升序或者降序", example = "price_true") String sort,
                                             @ApiParam(value = "页码", required = true, example = "0") int pageNum,
                                             @ApiParam(value = "页大小", required = true, example = "2") int pageSize) {
        // Only the five fields set below are filled in, and every other MalSearchParam field keeps
        // its default. Per the annotation, sort joins a field and a direction with an underscore:
        // "price_true" sorts by price ascending and "price_false" sorts it descending.
        MalSearchParam malSearchParam = new MalSearchParam();
        malSearchParam.setSearchField(searchField);
        malSearchParam.setSearchText(searchText);
        malSearchParam.setPageNum(pageNum);
        malSearchParam.setPageSize(pageSize);
        // sort has no required flag, so it can arrive here as null.
        malSearchParam.setSort(sort);
        MalSearchService malSearchService = MalBusinessFactory.serviceOf(MalSearchService.class);
        MalSearchResult result = malSearchService.search(malSearchParam, null);
        // EsResultVo is not cleared here, unlike in searchByParam, so it stays in the response.
        result.setMalNewSearchDyn(null);// 清空搜索结果
        return CustomApiResult.success(result);
    }

    /**
     * 根据商品获取方案查询商品
     *
     * @param pageNum          页码
     * @param pageSize         页大小
     * @param productObtainId  商品获取方案id
     */
    @ApiGetMapping("searchByProdObtain")
    public CustomApiResult<MalSearchResult> searchByProductObtain(@ApiParam(value = "页码", required = true, example = "0") int pageNum,
                                                      @ApiParam(value = "页大小", required = true, example = "2") int pageSize,
                                                      @ApiParam(value = "商品获取方案id", required = true) Long productObtainId) {
        // The request sets only paging and the product-obtain plan id, with no search text, search
        // field or sort.
        MalSearchParam malSearchParam = new MalSearchParam();
        malSearchParam.setPageSize(pageSize);
        malSearchParam.setPageNum(pageNum);
        malSearchParam.setProductObtainId(productObtainId);
        MalSearchService malSearchService = MalBusinessFactory.serviceOf(MalSearchService.class);
        MalSearchResult res = malSearchService.search(malSearchParam, null);
        res.setMalNewSearchDyn(null);
        return CustomApiResult.success(res);
    }

    /**
     * 根据分类长编码查询商品
     *
     * @param pageNum             页码
     * @param pageSize            页大小
     * @param categoryLongNumber  分类长编码
     * @param source              电商平台
     * @param level               级次
     * @param sort                排序
     */
    @ApiGetMapping("searchByCategoryLongNumber")
    public CustomApiResult<MalSearchResult> searchByCategoryLongNumber(@ApiParam(value = "页码", required = true, example = "0") int pageNum,
                                              @ApiParam(value = "页大小", required = true, example = "2") int pageSize,
                                              @ApiParam(value = "分类长编码", required = true, example = "1001.1.1002.1004") String categoryLongNumber,
                                              @ApiParam(value = "电商平台", required = true, example = "1") String source,
                                              @ApiParam(value = "级次", required = true, example = "3") int level,
                                              @ApiParam(value = "排序", example = "price_true") String sort) {
        // The single platform string goes into setSources. The dot-separated long code, such as
        // 1001.1.1002.1004, is paired with the caller-supplied level (example 3).
        MalSearchParam malSearchParam = new MalSearchParam();
        malSearchParam.setPageNum(pageNum);
        malSearchParam.setPageSize(pageSize);
        malSearchParam.setSources(source);
        malSearchParam.setSort(sort);
        malSearchParam.setCategoryNumber(categoryLongNumber);
        malSearchParam.setCategoryLevel(level);
        MalSearchService malSearchService = MalBusinessFactory.serviceOf(MalSearchService.class);
        MalSearchResult result = malSearchService.search(malSearchParam, null);
        result.setMalNewSearchDyn(null);// 清空搜索结果
        return CustomApiResult.success(result);
    }

    /**
     * 获取设置的搜索选项信息
     */
    @ApiGetMapping("getSearchOption")
    public CustomApiResult<List<SearchOption>> getSearchOption() {
        // Options come from the domain-layer DomainServiceFactory rather than from
        // MalBusinessFactory, and the list is returned unchanged.
        MalEsSearchService malEsSearchService = DomainServiceFactory.serviceOf(MalEsSearchService.class);
        return CustomApiResult.success(malEsSearchService.getSearchOption());
    }


}
