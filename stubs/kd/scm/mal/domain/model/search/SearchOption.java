// Stand-in for a configured search option (the index field searched and its label).
package kd.scm.mal.domain.model.search;

public class SearchOption {

    private final String key;
    private final String name;

    public SearchOption(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }
}
