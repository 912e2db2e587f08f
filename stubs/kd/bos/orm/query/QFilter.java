// Platform stand-in: the query filter of the in-memory entity store.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;
import java.util.function.Function;
import java.util.regex.Pattern;

import kd.bos.host.EntityStore;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{"and", filter});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{"or", filter});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public void collectFields(Set<String> fields) {
        fields.add(property);
        nests.forEach(n -> ((QFilter) n[1]).collectFields(fields));
    }

    /** Evaluates the filter left to right on a row given as field -> value. */
    public boolean test(Function<String, Object> row) {
        boolean result = matches(row.apply(property));
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(row);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    private boolean matches(Object actual) {
        switch (cp) {
            case "=":
                return EntityStore.same(actual, value);
            case "!=":
                return !EntityStore.same(actual, value);
            case "like":
                String regex = Pattern.quote(String.valueOf(value)).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
                return Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.DOTALL)
                        .matcher(actual == null ? "" : String.valueOf(actual)).matches();
            case "in":
                return values().stream().anyMatch(v -> EntityStore.same(actual, v));
            // Any compare type other than =, !=, like and in, such as the ordering comparisons of
            // the platform's QCP, throws here when a row is tested, while the platform's filter
            // accepts them.
            default:
                throw new IllegalArgumentException("unsupported compare type " + cp);
        }
    }

    private Collection<?> values() {
        // In this stub an array value is not spread into an in list and is taken as one value,
        // whereas the platform's filter also takes arrays as in lists.
        if (value instanceof Collection<?> c) {
            return c;
        }
        return List.of(value == null ? "" : value);
    }

    private static String literal(Object v) {
        if (v instanceof Number) {
            return v.toString();
        }
        if (v instanceof Boolean b) {
            return b ? "'1'" : "'0'";
        }
        return "'" + String.valueOf(v == null ? "" : v).replace("'", "''") + "'";
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(property).append(' ').append(cp).append(' ');
        if ("in".equals(cp)) {
            StringJoiner j = new StringJoiner(",", "(", ")");
            values().forEach(v -> j.add(literal(v)));
            sb.append(j);
        } else {
            sb.append(literal(value));
        }
        for (Object[] nest : nests) {
            QFilter f = (QFilter) nest[1];
            sb.append(' ').append(nest[0]).append(' ').append(f.nests.isEmpty() ? f.toString() : "(" + f + ")");
        }
        return sb.toString();
    }
}
