/*
 * Builds one RestTemplate in a static initializer, backed by a pooled Apache HttpClient, and hands
 * that same instance to every caller of template().
 */
package me.kiwi.gen.kit;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

public class RestTemplates {// NOSONAR

    private static RestTemplate rest;

    static {// NOSONAR
        // All three timeouts are 180000 ms, three minutes each: waiting for a pooled connection,
        // opening it, and waiting for data on the socket.
        RequestConfig config = RequestConfig.custom()
                .setConnectionRequestTimeout(180000)
                .setConnectTimeout(180000)
                .setSocketTimeout(180000)
                .build()
                ;

        PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager();
        // At most 100 concurrent connections to one route and 1000 in all; callers beyond that
        // wait up to the connection-request timeout.
        connectionManager.setDefaultMaxPerRoute(100);
        connectionManager.setMaxTotal(1000);

        // Retries an I/O failure up to 5 times, but because of the false flag it does not retry a
        // request that was already sent.
        HttpClientBuilder builder = HttpClientBuilder.create()
                .setConnectionManager(connectionManager)
                .setDefaultRequestConfig(config)
                .setRetryHandler(new DefaultHttpRequestRetryHandler(5, false))
                ;

        HttpClient httpClient = builder.build();

        ClientHttpRequestFactory requestFactory =
                new HttpComponentsClientHttpRequestFactory(httpClient);

        rest = new RestTemplate(requestFactory);
    }

    public static RestTemplate template() {
        return rest;
    }

}
