// Stand-in for the domain's index search parameter: wraps the index query.
package kd.scm.mal.domain.model.search;

import kd.scm.common.es.storage.EsSearchParam;

public class MalEsSearchParam {

    private EsSearchParam esSearchParam;

    public EsSearchParam getEsSearchParam() {
        return esSearchParam;
    }

    public void setEsSearchParam(EsSearchParam esSearchParam) {
        this.esSearchParam = esSearchParam;
    }
}
