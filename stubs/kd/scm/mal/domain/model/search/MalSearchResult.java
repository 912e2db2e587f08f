// Stand-in for the mall search result: total and the page's goods, plus the raw hits, the hits as maps and the categories found.
package kd.scm.mal.domain.model.search;

import java.util.List;
import java.util.Map;

public class MalSearchResult {

    private final long total;
    private final List<Map<String, Object>> goods;
    private Object esResultVo;
    private List<Map<String, Object>> malNewSearchDyn;
    private Map<String, Long> malFilterBars;

    public MalSearchResult(long total, List<Map<String, Object>> goods, Object esResultVo,
                           List<Map<String, Object>> malNewSearchDyn, Map<String, Long> malFilterBars) {
        this.total = total;
        this.goods = goods;
        this.esResultVo = esResultVo;
        this.malNewSearchDyn = malNewSearchDyn;
        this.malFilterBars = malFilterBars;
    }

    public long getTotal() {
        return total;
    }

    public List<Map<String, Object>> getGoods() {
        return goods;
    }

    public Object getEsResultVo() {
        return esResultVo;
    }

    public void setEsResultVo(Object esResultVo) {
        this.esResultVo = esResultVo;
    }

    public List<Map<String, Object>> getMalNewSearchDyn() {
        return malNewSearchDyn;
    }

    public void setMalNewSearchDyn(List<Map<String, Object>> malNewSearchDyn) {
        this.malNewSearchDyn = malNewSearchDyn;
    }

    public Map<String, Long> getMalFilterBars() {
        return malFilterBars;
    }

    public void setMalFilterBars(Map<String, Long> malFilterBars) {
        this.malFilterBars = malFilterBars;
    }
}
