// Stand-in for the common module's order logistics status enum.
package kd.scm.common.enums;

public enum LogisticsStatusEnum {
    CONFIRM("A"),
    PARTOUTSTOCK("B"),
    ALLOUTSTOCK("C"),
    PARTRECIPT("D"),
    PARTINSTOCK("E");

    private final String val;

    LogisticsStatusEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
