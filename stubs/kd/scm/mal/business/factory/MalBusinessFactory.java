// Stand-in for the mall business module's service factory: creates the stand-in services.
package kd.scm.mal.business.factory;

public class MalBusinessFactory {

    public static <T> T serviceOf(Class<T> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no service " + type.getName(), e);
        }
    }
}
