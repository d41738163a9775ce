/* Stand-in for the unserved RxHttp client: form POST and GET requests over HttpURLConnection.
 * Every request, relative or absolute, goes to the one server address of the app's setting
 * (App.getServer(), as the real client takes the app's default domain), keeping its path and query. */
package rxhttp.wrapper.param;

import com.norvafen.edit.montage.App;

import java.net.URI;

public final class RxHttp {
    public static RxHttpFormParam postForm(String url) {
        return new RxHttpFormParam("POST", route(url));
    }

    public static RxHttpFormParam get(String url) {
        return new RxHttpFormParam("GET", route(url));
    }

    static String route(String url) {
        URI uri = URI.create(url);
        String path = uri.getRawPath() == null ? "" : uri.getRawPath().replaceFirst("^/", "");
        return App.getServer() + path + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
    }
}
