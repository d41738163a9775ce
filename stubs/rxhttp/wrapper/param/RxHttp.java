/* Stand-in for the unserved RxHttp client: form POST and GET requests over HttpURLConnection.
 * Every request, relative or absolute, goes to the one server address of the app's setting,
 * keeping its path and query. */
package rxhttp.wrapper.param;

import java.net.URI;

public final class RxHttp {
    private static volatile String server = "http://127.0.0.1/";

    public static void setServer(String url) {
        server = url.endsWith("/") ? url : url + "/";
    }

    /** The server address of the app's setting, ending in "/". */
    public static String getServer() {
        return server;
    }

    public static u postForm(String url) {
        return new u("POST", route(url));
    }

    public static u m(String url) {
        return new u("GET", route(url));
    }

    static String route(String url) {
        URI uri = URI.create(url);
        String path = uri.getRawPath() == null ? "" : uri.getRawPath().replaceFirst("^/", "");
        return server + path + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
    }
}
