// Platform stand-in: the resource manager; texts are given in the code itself.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String app, Object... args) {
        return text;
    }
}
