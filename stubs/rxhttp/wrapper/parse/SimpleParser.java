/* Stand-in for the unserved RxHttp client: the parser base. A subclass names its result type as
 * the type argument, and the answer is read into that type with Gson. */
package rxhttp.wrapper.parse;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class SimpleParser<T> {
    private final Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];

    public T onParse(String body) {
        return new Gson().fromJson(body, type);
    }
}
