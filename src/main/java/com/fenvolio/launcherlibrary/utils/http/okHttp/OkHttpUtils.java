/*
 * Starts GET or POST builders that collect a url, headers and string params and turn them into an
 * OkHttpRequest on the shared client. A GET puts the params into the url's query; a POST
 * form-encodes them into its body, or sends an empty body when there are none.
 */
package com.fenvolio.launcherlibrary.utils.http.okHttp;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the app's GET and POST requests on one shared client.
 */
public final class OkHttpUtils {

    /**
     * Created once per process; OkHttpRequest clones it only when a request sets its own timeouts.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private OkHttpUtils() {
    }

    /**
     * The client every request goes through; interceptors added here apply to all of them.
     */
    public static OkHttpClient getClient() {
        return client;
    }

    public static RequestBuilder get() {
        return new RequestBuilder(false);
    }

    public static RequestBuilder post() {
        return new RequestBuilder(true);
    }

    /**
     * Params go into the query string of a GET and into the form body of a POST.
     */
    public static final class RequestBuilder {
        private final boolean post;
        private String url;
        private final Headers.Builder headers = new Headers.Builder();
        /**
         * Insertion-ordered, so params go out in the order added; adding a name again replaces its
         * value but keeps its first place.
         */
        private final Map<String, String> params = new LinkedHashMap<>();

        private RequestBuilder(boolean post) {
            this.post = post;
        }

        public RequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder addHeader(String name, String value) {
            headers.add(name, value);
            return this;
        }

        public RequestBuilder addParams(String name, String value) {
            params.put(name, value);
            return this;
        }

        public RequestBuilder params(Map<String, String> params) {
            this.params.putAll(params);
            return this;
        }

        public OkHttpRequest build() {
            Request.Builder builder = new Request.Builder().headers(headers.build());
            if (post) {
                RequestBody body;
                if (params.isEmpty()) {
                    // OkHttp requires a body for a POST, so no params still sends a zero-byte one,
                    // with no content type.
                    body = RequestBody.create(null, new byte[0]);
                } else {
                    FormEncodingBuilder form = new FormEncodingBuilder();
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        form.add(param.getKey(), param.getValue());
                    }
                    body = form.build();
                }
                builder.url(url).post(body);
            } else {
                HttpUrl.Builder query = HttpUrl.parse(url).newBuilder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    query.addQueryParameter(param.getKey(), param.getValue());
                }
                builder.url(query.build());
            }
            return new OkHttpRequest(builder.build());
        }
    }
}
