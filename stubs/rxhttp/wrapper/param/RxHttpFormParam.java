/* Stand-in for the unserved RxHttp client: one request with its form fields and headers (v add,
 * i add header, w add all), read as an Observable of a Gson-parsed class (asClass) or of a parser (asParser). */
package rxhttp.wrapper.param;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import rxhttp.wrapper.parse.SimpleParser;

public class RxHttpFormParam {
    private final String method;
    private final String url;
    private final Map<String, Object> fields = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();

    RxHttpFormParam(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public RxHttpFormParam v(String key, Object value) {
        fields.put(key, value);
        return this;
    }

    public RxHttpFormParam i(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public RxHttpFormParam w(Map<String, ?> map) {
        fields.putAll(map);
        return this;
    }

    public <T> Observable<T> asClass(Class<T> type) {
        return Observable.fromCallable(() -> new Gson().fromJson(execute(), type)).subscribeOn(Schedulers.io());
    }

    public <T> Observable<T> asParser(SimpleParser<T> parser) {
        return Observable.fromCallable(() -> parser.onParse(execute())).subscribeOn(Schedulers.io());
    }

    private String execute() throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(field.getValue()), "UTF-8"));
        }
        boolean post = method.equals("POST");
        String target = post || form.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + form;
        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        connection.setRequestMethod(method);
        headers.forEach(connection::setRequestProperty);
        if (post) {
            connection.setDoOutput(true);
            if (!headers.containsKey("Content-Type")) {
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        // Any status outside 2xx fails the Observable with a plain IOException naming the status
        // and URL; RxHttp fails with its own HttpStatusCodeException instead.
        if (status / 100 != 2) {
            throw new IOException("HTTP " + status + " for " + target);
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The body is always read as UTF-8, whatever charset the response declares; OkHttp,
            // under RxHttp, honours the declared charset.
            in.transferTo(body);
            return body.toString(StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
