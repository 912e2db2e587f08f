// Platform stand-in: a read-only set of query rows that can be copied and filtered.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.orm.query.QFilter;

public class DataSet implements Iterable<Row>, AutoCloseable {

    private static final Pattern TOKEN = Pattern.compile("\\s*('(?:[^']|'')*'|[()=,]|!=|[^\\s()=,!<>']+)");
    private final List<Row> rows;

    public DataSet(List<Row> rows) {
        this.rows = rows;
    }

    public DataSet copy() {
        return new DataSet(new ArrayList<>(rows));
    }

    /** Keeps the rows matching an expression such as "a.b = 'x' and c in (1,2)" (a QFilter's toString). */
    public DataSet filter(String expression) {
        List<String> tokens = new ArrayList<>();
        Matcher m = TOKEN.matcher(expression);
        while (m.find()) {
            tokens.add(m.group(1));
        }
        QFilter filter = parse(tokens, new int[]{0});
        List<Row> kept = new ArrayList<>();
        for (Row row : rows) {
            if (filter.test(row::get)) {
                kept.add(row);
            }
        }
        return new DataSet(kept);
    }

    private static QFilter parse(List<String> t, int[] pos) {
        QFilter result = term(t, pos);
        while (pos[0] < t.size() && !")".equals(t.get(pos[0]))) {
            String op = t.get(pos[0]++).toLowerCase();
            QFilter next = term(t, pos);
            result = "or".equals(op) ? result.or(next) : result.and(next);
        }
        return result;
    }

    private static QFilter term(List<String> t, int[] pos) {
        if ("(".equals(t.get(pos[0]))) {
            pos[0]++;
            QFilter inner = parse(t, pos);
            pos[0]++;
            return inner;
        }
        String field = t.get(pos[0]++);
        String cp = t.get(pos[0]++).toLowerCase();
        if ("in".equals(cp)) {
            List<Object> values = new ArrayList<>();
            pos[0]++;
            while (!")".equals(t.get(pos[0]))) {
                String v = t.get(pos[0]++);
                if (!",".equals(v)) {
                    values.add(value(v));
                }
            }
            pos[0]++;
            return new QFilter(field, cp, values);
        }
        return new QFilter(field, cp, value(t.get(pos[0]++)));
    }

    private static Object value(String token) {
        return token.startsWith("'") ? token.substring(1, token.length() - 1).replace("''", "'") : token;
    }

    @Override
    public Iterator<Row> iterator() {
        return rows.iterator();
    }

    @Override
    public void close() {
    }
}
