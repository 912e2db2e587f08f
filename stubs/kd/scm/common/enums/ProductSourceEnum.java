// Stand-in for the common module's product source enum: the entity of the self-run goods.
package kd.scm.common.enums;

public enum ProductSourceEnum {
    PRODUCTSOURCE_SELF("pmm_prodmanage");

    private final String val;

    ProductSourceEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
