// Stand-in for the common module's e-commerce platform enum: the source values of the malls that the sample data names.
package kd.scm.common.ecapi.enums;

public enum EcPlatformEnum {
    ECPLATFORM_SELF("1"),
    ECPLATFORM_JD("2");

    private final String val;

    EcPlatformEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
