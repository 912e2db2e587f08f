// Platform stand-in: the variables of an operation.
package kd.bos.dataentity;

public class OperateOption {

    public static OperateOption create() {
        return new OperateOption();
    }

    /** The operations of this stand-in read no variables. */
    public void setVariableValue(String name, String value) {
    }
}
