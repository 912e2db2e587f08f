// Platform stand-in: the in-memory entity store behind the query and data helpers, read from the JSON data file.
package kd.bos.host;

import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.orm.query.QFilter;

public final class EntityStore {

    private static Map<String, Object> data;
    private static final AtomicLong ids = new AtomicLong(System.currentTimeMillis() * 1000);

    private EntityStore() {
    }

    /** Reads the data file: the mal.data setting, else the classpath sample. */
    @SuppressWarnings("unchecked")
    public static synchronized void reset() {
        String file = System.getProperty("mal.data");
        ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS);
        try (InputStream in = file != null ? new java.io.FileInputStream(new File(file))
                : EntityStore.class.getResourceAsStream("/sample-data.json")) {
            data = mapper.readValue(in, LinkedHashMap.class);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read data file " + (file == null ? "sample-data.json" : file), e);
        }
    }

    @SuppressWarnings("unchecked")
    public static synchronized List<Map<String, Object>> rows(String entity) {
        if (data == null) {
            reset();
        }
        Object rows = data.get(entity);
        if (!(rows instanceof List)) {
            rows = new ArrayList<>();
            data.put(entity, rows);
        }
        return (List<Map<String, Object>>) rows;
    }

    public static Map<String, Object> byId(String entity, Object id) {
        for (Map<String, Object> row : rows(entity)) {
            if (same(row.get("id"), id)) {
                return row;
            }
        }
        return null;
    }

    public static long newId() {
        return ids.incrementAndGet();
    }

    /** Runs a query: one result row per entry crossed by the paths, keyed by the selected fields. */
    public static List<Map<String, Object>> select(String entity, String fields, QFilter[] filters, String orderBy, int top) {
        List<String> selected = split(fields);
        List<String> order = split(orderBy);
        Set<String> paths = new LinkedHashSet<>(selected);
        List<QFilter> filterList = new ArrayList<>();
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null) {
                    filterList.add(filter);
                    filter.collectFields(paths);
                }
            }
        }
        for (String o : order) {
            paths.add(o.split("\\s+")[0]);
        }
        List<Map<String, Object>> result = new ArrayList<>();
        List<Map<String, Object>> keys = new ArrayList<>();
        for (Map<String, Object> head : new ArrayList<>(rows(entity))) {
            for (Map<String, Object> bind : expand(head, paths)) {
                Function<String, Object> value = p -> resolve(head, bind, p);
                if (filterList.stream().allMatch(f -> f.test(value))) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    selected.forEach(f -> row.put(f, value.apply(f)));
                    Map<String, Object> key = new HashMap<>();
                    order.forEach(o -> key.put(o, value.apply(o.split("\\s+")[0])));
                    result.add(row);
                    keys.add(key);
                }
            }
        }
        if (!order.isEmpty()) {
            List<Integer> idx = new ArrayList<>();
            for (int i = 0; i < result.size(); i++) {
                idx.add(i);
            }
            Comparator<Integer> cmp = (a, b) -> 0;
            for (String o : order) {
                Comparator<Integer> c = (a, b) -> compare(keys.get(a).get(o), keys.get(b).get(o));
                cmp = cmp.thenComparing(o.toLowerCase().endsWith(" desc") ? c.reversed() : c);
            }
            idx.sort(cmp);
            List<Map<String, Object>> sorted = new ArrayList<>();
            idx.forEach(i -> sorted.add(result.get(i)));
            result.clear();
            result.addAll(sorted);
        }
        return top >= 0 && result.size() > top ? new ArrayList<>(result.subList(0, top)) : result;
    }

    /** Reads a dotted path on a raw row: references are followed and a collection gives its first element. */
    public static Object path(Map<String, Object> row, String path) {
        return resolve(row, new HashMap<>(), path);
    }

    private static List<String> split(String list) {
        List<String> out = new ArrayList<>();
        if (list != null) {
            for (String s : list.split(",")) {
                if (!s.trim().isEmpty()) {
                    out.add(s.trim());
                }
            }
        }
        return out;
    }

    /** One binding (collection path -> chosen element) per combination of entries the paths cross. */
    private static List<Map<String, Object>> expand(Map<String, Object> head, Collection<String> paths) {
        List<Map<String, Object>> binds = new ArrayList<>();
        binds.add(new HashMap<>());
        for (String path : paths) {
            List<Map<String, Object>> next = new ArrayList<>();
            for (Map<String, Object> bind : binds) {
                expandPath(head, path.split("\\."), bind, next);
            }
            binds = next;
        }
        return binds;
    }

    private static void expandPath(Map<String, Object> head, String[] seg, Map<String, Object> bind, List<Map<String, Object>> out) {
        Object cur = head;
        String prefix = "";
        for (String s : seg) {
            Map<String, Object> m = deref(cur);
            if (m == null) {
                break;
            }
            prefix = prefix.isEmpty() ? s : prefix + "." + s;
            cur = m.get(s);
            if (cur instanceof List<?> list) {
                if (bind.containsKey(prefix)) {
                    cur = bind.get(prefix);
                    continue;
                }
                List<Object> elements = list.isEmpty() ? java.util.Collections.singletonList(null) : new ArrayList<>(list);
                for (Object element : elements) {
                    Map<String, Object> nb = new HashMap<>(bind);
                    nb.put(prefix, element);
                    expandPath(head, seg, nb, out);
                }
                return;
            }
        }
        out.add(bind);
    }

    private static Object resolve(Map<String, Object> head, Map<String, Object> bind, String path) {
        Object cur = head;
        String prefix = "";
        for (String s : path.split("\\.")) {
            Map<String, Object> m = deref(cur);
            if (m == null) {
                return null;
            }
            prefix = prefix.isEmpty() ? s : prefix + "." + s;
            cur = m.get(s);
            if (cur instanceof List<?> list) {
                cur = bind.containsKey(prefix) ? bind.get(prefix) : (list.isEmpty() ? null : list.get(0));
            }
        }
        return cur instanceof Map<?, ?> ref ? ref.get("id") : cur;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> deref(Object o) {
        if (!(o instanceof Map)) {
            return null;
        }
        Map<String, Object> m = (Map<String, Object>) o;
        if (m.get("_entity") != null) {
            Map<String, Object> target = byId(String.valueOf(m.get("_entity")), m.get("id"));
            return target == null ? m : target;
        }
        return m;
    }

    private static String norm(Object o) {
        if (o == null) {
            return "";
        }
        if (o instanceof Boolean b) {
            return b ? "1" : "0";
        }
        if (o instanceof Map<?, ?> ref) {
            return norm(ref.get("id"));
        }
        String s = o.toString();
        if (o instanceof Number || s.matches("-?\\d+(\\.\\d+)?")) {
            return new BigDecimal(s).stripTrailingZeros().toPlainString();
        }
        return s;
    }

    /** The equality of queries: null equals "", true "1", false "0", numbers by value. */
    public static boolean same(Object a, Object b) {
        return norm(a).equals(norm(b));
    }

    public static int compare(Object a, Object b) {
        String x = norm(a);
        String y = norm(b);
        if (x.matches("-?\\d+(\\.\\d+)?") && y.matches("-?\\d+(\\.\\d+)?")) {
            return new BigDecimal(x).compareTo(new BigDecimal(y));
        }
        return x.compareTo(y);
    }

    public static Long toLong(Object o) {
        String s = norm(o);
        return s.isEmpty() ? null : new BigDecimal(s).longValue();
    }

    public static BigDecimal toDecimal(Object o) {
        String s = norm(o);
        return s.isEmpty() ? null : new BigDecimal(s);
    }

    public static boolean toBool(Object o) {
        return "1".equals(norm(o)) || "true".equalsIgnoreCase(norm(o));
    }
}
