// Platform stand-in: the result of an operation with the reasons of its refusals.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {

    private final List<String> errors = new ArrayList<>();

    public boolean isSuccess() {
        return errors.isEmpty();
    }

    public void addError(String reason) {
        errors.add(reason);
    }

    public List<String> getAllErrorOrValidateInfo() {
        return errors;
    }
}
