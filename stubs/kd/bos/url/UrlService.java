// Platform stand-in: the addresses of this host (the mal.url setting, else http://localhost:<mal.port>).
package kd.bos.url;

public class UrlService {

    public static String getDomainContextUrl() {
        return System.getProperty("mal.url", "http://localhost:" + System.getProperty("mal.port", "8080"));
    }

    public static String getImageFullUrl(String path) {
        return getDomainContextUrl() + "/images/" + path;
    }
}
