// Stand-in for the search index's filter field: matches an index doc (=, != and like with % wildcards; several values = any; or groups).
package kd.scm.common.es.storage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;

public class EsFilterField {

    private final String field;
    private final String op;
    private final Object[] values;
    private final List<EsFilterField> ors = new ArrayList<>();

    public EsFilterField(String field, String op, Object[] values) {
        this.field = field;
        this.op = op;
        this.values = values;
    }

    public EsFilterField or(EsFilterField other) {
        ors.add(other);
        return this;
    }

    public boolean matches(Map<String, Object> doc) {
        boolean not = "!=".equals(op);
        boolean any = Arrays.stream(values).anyMatch(v -> new QFilter(field, not ? "=" : op, v).test(doc::get));
        return any != not || ors.stream().anyMatch(f -> f.matches(doc));
    }
}
