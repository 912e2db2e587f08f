// Stand-in for the mall business search service: turns the search parameters into an index search of the on-sale goods.
package kd.scm.mal.business.search.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.es.storage.EsFilterField;
import kd.scm.common.es.storage.EsSearchParam;
import kd.scm.mal.domain.model.search.MalEsSearchParam;
import kd.scm.mal.domain.model.search.MalSearchParam;
import kd.scm.mal.domain.model.search.MalSearchResult;
import kd.scm.mal.domain.service.MalEsSearchService;

public class MalSearchService {

    /** The second argument (extra options) is not needed by this stand-in: every caller passes null. */
    public MalSearchResult search(MalSearchParam param, Object options) {
        List<EsFilterField> filters = new ArrayList<>();
        filters.add(new EsFilterField("mallstatus", "=", new Object[]{"B", "1"}));
        String text = param.getSearchText();
        if (StringUtils.isNotBlank(text)) {
            String field = param.getSearchField();
            Object[] like = {"%" + text + "%"};
            // "goods" (or no field) searches name or number; any other value names the index field itself.
            boolean goods = StringUtils.isBlank(field) || "goods".equals(field);
            EsFilterField filter = new EsFilterField(goods ? "name" : field, "like", like);
            filters.add(goods ? filter.or(new EsFilterField("number", "like", like)) : filter);
        }
        if (StringUtils.isNotBlank(param.getSources())) {
            filters.add(new EsFilterField("source", "=", param.getSources().trim().split("\\s*,\\s*")));
        }
        String category = param.getCategoryNumber();
        if (StringUtils.isNotBlank(category)) {
            // The long number alone places the category; its level is implied by it.
            filters.add(new EsFilterField("classlongnumber", "=", new Object[]{category})
                    .or(new EsFilterField("classlongnumber", "like", new Object[]{category + ".%"})));
        }
        if (param.getProductObtainId() != null) {
            Object[] goods = QueryServiceHelper.query("pmm_prodobtain", "entryentity.goods",
                    new QFilter("id", "=", param.getProductObtainId()).toArray()).stream().map(g -> g.get("entryentity.goods")).toArray();
            filters.add(new EsFilterField("goodsid", "=", goods));
        }
        EsSearchParam esParam = new EsSearchParam();
        esParam.setEsFilterFields(filters);
        esParam.setPageNum(param.getPageNum());
        esParam.setPageSize(param.getPageSize());
        esParam.setSort(param.getSort());
        MalEsSearchParam malEsSearchParam = new MalEsSearchParam();
        malEsSearchParam.setEsSearchParam(esParam);
        return new MalEsSearchService().search(malEsSearchParam);
    }
}
