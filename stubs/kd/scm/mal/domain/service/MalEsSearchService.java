// Stand-in for the domain's search index service: a goods index built from the store's goods, filtered, sorted and paged; and the configured search options.
package kd.scm.mal.domain.service;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.host.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.helper.apiconnector.api.util.EcApiUtil;
import kd.scm.common.es.storage.EsSearchParam;
import kd.scm.mal.domain.model.search.MalEsSearchParam;
import kd.scm.mal.domain.model.search.MalSearchResult;
import kd.scm.mal.domain.model.search.SearchOption;

public class MalEsSearchService {

    public MalSearchResult search(MalEsSearchParam malEsSearchParam) {
        EsSearchParam param = malEsSearchParam.getEsSearchParam();
        List<Map<String, Object>> hits = index().stream()
                .filter(doc -> param.getEsFilterFields().stream().allMatch(f -> f.matches(doc)))
                .collect(Collectors.toList());
        String sort = param.getSort();
        if (sort != null && !sort.isBlank()) {
            String field = sort.replaceFirst("_(true|false)$", "");
            Comparator<Map<String, Object>> cmp = (a, b) -> EntityStore.compare(a.get(field), b.get(field));
            hits.sort(sort.endsWith("_false") ? cmp.reversed() : cmp);
        }
        int size = param.getPageSize();
        List<Map<String, Object>> page = size <= 0 ? hits
                : hits.stream().skip((long) param.getPageNum() * size).limit(size).collect(Collectors.toList());
        Map<String, Object> raw = new LinkedHashMap<>();
        raw.put("total", hits.size());
        raw.put("hits", page.stream().map(d -> d.get("goodsid")).collect(Collectors.toList()));
        Map<String, Long> categories = hits.stream().collect(Collectors.groupingBy(
                d -> String.valueOf(d.get("classnumber")), TreeMap::new, Collectors.counting()));
        List<Map<String, Object>> dyn = page.stream().map(LinkedHashMap::new).collect(Collectors.toList());
        return new MalSearchResult(hits.size(), page, raw, dyn, categories);
    }

    public List<SearchOption> getSearchOption() {
        List<SearchOption> options = new ArrayList<>();
        QueryServiceHelper.query("mal_searchoption", "key,name", new QFilter("enabled", "=", true).toArray(), "seq asc")
                .forEach(o -> options.add(new SearchOption(o.getString("key"), o.getString("name"))));
        return options;
    }

    /** The goods index: self-run goods (pmm_prodmanage) and e-commerce goods (pbd_mallgoods with status and price rows). */
    private static List<Map<String, Object>> index() {
        Map<Object, Object> status = byGoods("pbd_mallgoods_status", "mallstatus");
        Map<Object, Object> price = byGoods("pbd_mallgoods_price", "price");
        List<Map<String, Object>> docs = new ArrayList<>();
        for (String entity : List.of("pmm_prodmanage", "pbd_mallgoods")) {
            boolean self = "pmm_prodmanage".equals(entity);
            for (Map<String, Object> row : EntityStore.rows(entity)) {
                Long id = EntityStore.toLong(row.get("id"));
                Map<String, Object> doc = new LinkedHashMap<>();
                doc.put("goodsid", id);
                doc.put("number", row.get("number"));
                doc.put("name", row.get("name"));
                doc.put("source", row.get("source"));
                doc.put("classnumber", EntityStore.path(row, "category.number"));
                doc.put("classlongnumber", EntityStore.path(row, "category.longnumber"));
                // As in MalGoods.isOnSale, a self-run goods counts as on sale only when it is approved (status "C") too.
                Object selfStatus = "C".equals(row.get("status")) ? row.get("mallstatus") : null;
                doc.put("mallstatus", self ? selfStatus : status.get(id));
                doc.put("price", self ? row.get("shopprice") : price.get(id));
                doc.put("thumbnail", row.get(self ? "thumbnail" : "mainpic"));
                doc.put("supplier", self ? EntityStore.path(row, "supplier.name") : EcApiUtil.getMalName(String.valueOf(row.get("source"))));
                docs.add(doc);
            }
        }
        return docs;
    }

    private static Map<Object, Object> byGoods(String entity, String field) {
        Map<Object, Object> map = new HashMap<>();
        EntityStore.rows(entity).forEach(r -> map.put(EntityStore.toLong(EntityStore.path(r, "mallgoods")), r.get(field)));
        return map;
    }
}
