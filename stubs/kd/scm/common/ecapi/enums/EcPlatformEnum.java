// Stand-in for the common module's e-commerce platform enum: the source value of the self-run mall.
package kd.scm.common.ecapi.enums;

public enum EcPlatformEnum {
    ECPLATFORM_SELF("1");

    private final String val;

    EcPlatformEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
