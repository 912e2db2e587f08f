// Stand-in for the common module's exception helpers.
package kd.scm.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

public class ExceptionUtil {

    public static String getStackTrace(Exception e) {
        StringWriter out = new StringWriter();
        e.printStackTrace(new PrintWriter(out));
        return out.toString();
    }

    public static String getErrorInfoDetails(List<String> errors) {
        return errors == null ? null : String.join("; ", errors);
    }
}
