/*
 * Builds and caches OkHttpClient instances for the rest of the package; obtainClient is the single
 * synchronized entry point. It clamps the timeouts, then either builds a new client on every call
 * (isNewWay) or, through selectClient, returns one of the cached clients, which are the gateway,
 * pooled, pooled-proxy, default and proxy clients. A cached client is rebuilt when its recorded
 * timeouts or proxy hash no longer match the request. The private builders read and write the
 * static fields without their own locking and rely on the class lock held by obtainClient.
 * enablePooling switches on the pooled branches once and fixes the pool size.
 */
package com.zaltatro.common.network;

import com.zaltatro.common.network.proxy.ProxyAuthenticator;
import com.zaltatro.common.network.proxy.ProxyConfig;
import com.zaltatro.common.network.proxy.ProxyInfo;
import com.zaltatro.common.network.proxy.ProxyRoutes;
import com.zaltatro.common.network.networkutils.NetworkLog;

import java.net.Authenticator;
import java.net.Proxy;
import java.security.GeneralSecurityException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

import org.apache.http.HttpHost;

public class OkHttpClientFactory {
    private static volatile OkHttpClient defaultClient;
    private static volatile OkHttpClient gatewayClient;
    private static volatile OkHttpClient gatewayProxyClient;
    private static volatile OkHttpClient pooledClient;
    private static volatile OkHttpClient pooledProxyClient;
    private static volatile OkHttpClient fallbackClient;
    private static volatile OkHttpClient proxyClient;
    /**
     * Created lazily by createPool and then shared by every pooled client, including those built
     * on the isNewWay path.
     */
    private static ConnectionPool pooledConnectionPool;
    /**
     * Hash of the last applied proxy info, where 0 means none is recorded. rebuildProxyClient
     * sets it.
     */
    private static int proxyHash;
    /**
     * Proxy hash that gatewayProxyClient was built with. selectClient compares it with the hash of
     * the incoming config.
     */
    private static int gatewayProxyHash;
    /**
     * Shared by defaultClient and proxyClient, and written by both rebuildDefaultClient and
     * rebuildProxyClient.
     */
    private static int lastConnectTimeout;
    private static int lastReadTimeout;
    /**
     * Proxy hash that pooledProxyClient was built with. pooledProxyChanged resets it to 0 when it
     * is given a null config.
     */
    private static int pooledProxyHash;
    /**
     * Shared by pooledClient and pooledProxyClient, and written by both pooled rebuild methods.
     */
    private static int pooledConnectTimeout;
    private static int pooledReadTimeout;
    /**
     * Cached after the first successful creation. It stays null, and creation is tried again,
     * while no platform trust manager can be obtained.
     */
    private static SSLSocketFactory sslSocketFactory;
    private static X509TrustManager trustManager;
    /**
     * Volatile so that the unsynchronized check in enablePooling and the reads in isPoolingEnabled
     * see the latest value. poolSize is written before it, so a reader that sees true also sees
     * the size.
     */
    private static volatile boolean poolingEnabled;
    private static volatile int poolSize;
    /**
     * Set by createBuilderWithPool when it had to start from an empty builder. obtainClient then
     * keeps the built client as fallbackClient and clears the flag.
     */
    private static boolean clientCreated;
    static {
        // Installs the shared ProxyAuthenticator as the JVM-wide default when the class loads,
        // before applyProxy can store credentials in it.
        Authenticator.setDefault(ProxyAuthenticator.getInstance());
    }

    /**
     * Up to 5 idle connections, each kept for 10 seconds. Non-pooled clients use this pool.
     */
    public static ConnectionPool shortLivedPool = new ConnectionPool(5, 10, TimeUnit.SECONDS);
    /**
     * Up to 2 idle connections, each kept for 5 minutes. Only the gateway clients use this pool.
     */
    public static ConnectionPool longLivedPool = new ConnectionPool(2, 5, TimeUnit.MINUTES);

    static final ThreadLocal<String> threadTag = new ThreadLocal();
    static final ThreadLocal<String> threadUrl = new ThreadLocal();
    static synchronized OkHttpClient obtainClient(String urlStr, boolean isNewWay, int connectTimeout, int readTimeout, boolean supportProxy, ProxyConfig cfg, long callTimeout, boolean fromConnectionPool, boolean isDeskLyric) {
        // The warning checks the values as passed, before clamping, so a 0 timeout is logged too.
        if (connectTimeout < 10000 || readTimeout < 10000) {
            NetworkLog.log("the timeout value was set too short!");
        }
        // Desk lyric callers keep any positive timeout and only replace values of 0 or less. With
        // 3000 a desk lyric call keeps 3000, while other callers are raised to 5000. A desk lyric
        // call with 0 gets 5000.
        if (isDeskLyric) {
            if (connectTimeout<=0)
                connectTimeout = 5000;
            if (readTimeout<=0)
                readTimeout = 5000;
        } else {
            if (connectTimeout < 5000)
                connectTimeout = 5000;
            if (readTimeout < 5000)
                readTimeout = 5000;
        }



        // This path builds a new client on every call and never stores it in the cached fields,
        // except for the fallbackClient case below.
        if (isNewWay) {
            OkHttpClient.Builder builder = null;
            if (poolingEnabled && fromConnectionPool) {
                builder = createBuilderWithPool(connectTimeout, readTimeout, cfg, supportProxy, callTimeout);
            } else {
                builder = createBuilder(connectTimeout, readTimeout, cfg);
            }
            if (poolingEnabled && fromConnectionPool) {
                builder.connectionPool(createPool());
            } else {
                builder.connectionPool(shortLivedPool);
            }
            if (poolingEnabled && fromConnectionPool) {
                OkHttpClient client = builder.build();
                // The first client built from scratch becomes fallbackClient, so later pooled
                // builds copy it instead of starting from an empty builder.
                if (clientCreated) {
                    fallbackClient = client;
                    clientCreated = false;
                }
                return client;
            }
            return builder.build();
        }
        return selectClient(urlStr, connectTimeout, readTimeout, supportProxy, cfg, callTimeout, fromConnectionPool);
    }

    /**
     * Any URL containing "gateway" goes to the gateway clients, whatever the pooling flags. There
     * is no proxy when cfg is null or supportProxy is false; in that case the returned clients are
     * built without applyProxy, or with a null proxy.
     */
    private static OkHttpClient selectClient(String url, int connectTimeout, int readTimeout, boolean supportProxy, ProxyConfig cfg, long callTimeout, boolean fromConnectionPool) {
        boolean noProxy = (cfg == null || !supportProxy);
        if (url.contains("gateway")) {
            if (noProxy) {
                // The plain gateway client is built once and never rebuilt. Its builder sets no
                // timeouts, so OkHttp's defaults apply.
                if (gatewayClient == null) {
                    buildGatewayClient(null);
                }
                return gatewayClient;
            }
            if (gatewayProxyClient == null || gatewayProxyHash != hashOf(cfg)) {
                buildGatewayClient(cfg);
            }
            return gatewayProxyClient;
        }

        if (poolingEnabled && fromConnectionPool) {
            if (noProxy) {
                if (pooledClient == null || pooledConnectTimeout != connectTimeout || pooledReadTimeout != readTimeout) {
                    rebuildPooledClient(connectTimeout, readTimeout, callTimeout);
                }
                return pooledClient;
            }
            if (pooledProxyClient == null || pooledProxyChanged(cfg) || pooledConnectTimeout != connectTimeout || pooledReadTimeout != readTimeout) {
                rebuildPooledProxyClient(connectTimeout, readTimeout, cfg, callTimeout);
            }
            return pooledProxyClient;
        }

        if (noProxy) {
            if (defaultClient == null || lastConnectTimeout != connectTimeout || lastReadTimeout != readTimeout) {
                rebuildDefaultClient(connectTimeout, readTimeout);
            }
            return defaultClient;
        }

        if (proxyClient == null || proxyChanged(cfg) || lastConnectTimeout != connectTimeout || lastReadTimeout != readTimeout) {
            rebuildProxyClient(connectTimeout, readTimeout, cfg);
        }
        return proxyClient;
    }

    /**
     * Starts from an empty builder, so it sets no TLS socket factory and no call timeout, and
     * OkHttp's defaults apply. The proxy follows cfg alone, regardless of supportProxy.
     */
    private static OkHttpClient.Builder createBuilder(int connectTimeout, int readTimeout, ProxyConfig cfg) {
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        okHttpBuilder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        okHttpBuilder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
        okHttpBuilder.writeTimeout(readTimeout, TimeUnit.MILLISECONDS);
        applyProxy(cfg, okHttpBuilder);
        okHttpBuilder.dns(DnsProvider.getInstance().getDns());
        okHttpBuilder.eventListener(ClientHookProvider.getInstance().getHook());
        return okHttpBuilder;
    }

    /**
     * supportProxy only chooses which cached client to copy; the proxy actually set still follows
     * cfg through applyProxy. A copied builder keeps the origin's connection pool, dispatcher and
     * TLS settings until obtainClient overrides the pool.
     */
    private static OkHttpClient.Builder createBuilderWithPool(int connectTimeout, int readTimeout, ProxyConfig cfg, boolean supportProxy, long callTimeout) {
        OkHttpClient origin = (cfg == null || !supportProxy) ? pooledClient : pooledProxyClient;
        if (origin == null) {
            origin = fallbackClient;
        }
        clientCreated = false;
        OkHttpClient.Builder okHttpBuilder = null;
        if (origin == null) {
            okHttpBuilder = new OkHttpClient.Builder();
            SSLSocketFactory f = getSslSocketFactory();
            X509TrustManager m = getTrustManager();
            if (f != null && m != null) {
                okHttpBuilder.sslSocketFactory(f, m);
            }
            clientCreated = true;
        } else {
            okHttpBuilder = origin.newBuilder();
        }

        okHttpBuilder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        okHttpBuilder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
        okHttpBuilder.writeTimeout(readTimeout, TimeUnit.MILLISECONDS);
        // The builder may come from an existing client's newBuilder, so it can carry that client's
        // call timeout. Setting 0 clears it and leaves the call with no overall timeout.
        if (callTimeout > 0) {
            okHttpBuilder.callTimeout(callTimeout, TimeUnit.MILLISECONDS);
        } else {
            okHttpBuilder.callTimeout(0, TimeUnit.MILLISECONDS);
        }
        applyProxy(cfg, okHttpBuilder);
        okHttpBuilder.dns(DnsProvider.getInstance().getDns());
        okHttpBuilder.eventListener(ClientHookProvider.getInstance().getHook());
        return okHttpBuilder;
    }

    /**
     * The new proxyClient reuses the old one's dispatcher, so calls on the old client keep working.
     * rebuildDefaultClient replaces defaultClient without any shutdown.
     */
    private static void rebuildProxyClient(int connectTimeout, int readTimeout, ProxyConfig cfg) {
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        okHttpBuilder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        okHttpBuilder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
        okHttpBuilder.writeTimeout(readTimeout, TimeUnit.MILLISECONDS);
        lastConnectTimeout = connectTimeout;
        lastReadTimeout = readTimeout;
        applyProxy(cfg, okHttpBuilder);
        okHttpBuilder.dns(DnsProvider.getInstance().getDns());
        okHttpBuilder.eventListener(ClientHookProvider.getInstance().getHook());
        proxyHash = hashOf(cfg);
        OkHttpClient oldClient = proxyClient;
        if (oldClient != null) {
            okHttpBuilder.dispatcher(oldClient.dispatcher());
        }
        // The proxy client always uses the short-lived pool.
        proxyClient = okHttpBuilder.connectionPool(shortLivedPool).build();
    }

    /**
     * Builds without applyProxy, so the builder's proxy setting is never changed.
     */
    private static void rebuildDefaultClient(int connectTimeout, int readTimeout) {
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        okHttpBuilder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        okHttpBuilder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
        okHttpBuilder.writeTimeout(readTimeout, TimeUnit.MILLISECONDS);
        lastConnectTimeout = connectTimeout;
        lastReadTimeout = readTimeout;
        okHttpBuilder.dns(DnsProvider.getInstance().getDns());
        okHttpBuilder.eventListener(ClientHookProvider.getInstance().getHook());
        defaultClient = okHttpBuilder.connectionPool(shortLivedPool).build();
    }

    /**
     * A non-null cfg fills gatewayProxyClient and records its hash. A null cfg fills
     * gatewayClient. Both use the long-lived pool and OkHttp's default timeouts.
     */
    private static void buildGatewayClient(ProxyConfig cfg) {
        boolean supportProxy = (cfg != null);
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        applyProxy(cfg, okHttpBuilder);
        okHttpBuilder.dns(DnsProvider.getInstance().getDns());
        okHttpBuilder.eventListener(ClientHookProvider.getInstance().getHook());

        if (supportProxy) {
            gatewayProxyHash = hashOf(cfg);
            gatewayProxyClient = okHttpBuilder.connectionPool(longLivedPool).build();
        } else {
            gatewayClient = okHttpBuilder.connectionPool(longLivedPool).build();
        }
    }

    /**
     * Sharing the old dispatcher lets calls queued on the replaced client keep running. The call
     * timeout is set only when positive, otherwise OkHttp's default of none is used.
     */
    private static void rebuildPooledProxyClient(int connectTimeout, int readTimeout, ProxyConfig cfg, long callTimeout) {
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        okHttpBuilder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        okHttpBuilder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
        okHttpBuilder.writeTimeout(readTimeout, TimeUnit.MILLISECONDS);
        pooledConnectTimeout = connectTimeout;
        pooledReadTimeout = readTimeout;
        applyProxy(cfg, okHttpBuilder);
        okHttpBuilder.dns(DnsProvider.getInstance().getDns());
        okHttpBuilder.eventListener(ClientHookProvider.getInstance().getHook());

        pooledProxyHash = hashOf(cfg);
        OkHttpClient oldClient = pooledProxyClient;
        if (oldClient != null) {
            okHttpBuilder.dispatcher(oldClient.dispatcher());
        }

        if (callTimeout > 0) {
            okHttpBuilder.callTimeout(callTimeout, TimeUnit.MILLISECONDS);
        }

        SSLSocketFactory f = getSslSocketFactory();
        X509TrustManager m = getTrustManager();
        // The custom TLS factory is set only when both parts exist. Otherwise OkHttp falls back to
        // its own platform defaults.
        if (f != null && m != null) {
            okHttpBuilder.sslSocketFactory(f, m);
        }

        pooledProxyClient = okHttpBuilder.connectionPool(createPool()).build();
    }

    /**
     * Unlike the proxy variant, this rebuild does not share the old dispatcher, and it does not
     * set a proxy.
     */
    private static void rebuildPooledClient(int connectTimeout, int readTimeout, long callTimeout) {
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        okHttpBuilder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        okHttpBuilder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
        okHttpBuilder.writeTimeout(readTimeout, TimeUnit.MILLISECONDS);
        pooledConnectTimeout = connectTimeout;
        pooledReadTimeout = readTimeout;
        okHttpBuilder.dns(DnsProvider.getInstance().getDns());
        okHttpBuilder.eventListener(ClientHookProvider.getInstance().getHook());

        if (callTimeout > 0) {
            okHttpBuilder.callTimeout(callTimeout, TimeUnit.MILLISECONDS);
        }

        SSLSocketFactory f = getSslSocketFactory();
        X509TrustManager m = getTrustManager();
        if (f != null && m != null) {
            okHttpBuilder.sslSocketFactory(f, m);
        }

        pooledClient = okHttpBuilder.connectionPool(createPool()).build();
    }

    /**
     * With proxy info, sets the builder's proxy; each cached client records its own proxy hash.
     * It also stores credentials in the shared authenticator when the proxy requires
     * them. Without proxy info, the builder gets a null Proxy.
     */
    private static void applyProxy(ProxyConfig cfg, OkHttpClient.Builder okHttpBuilder) {
        if (cfg != null) {
            ProxyInfo pInfo = cfg.getProxyInfo();
            if (pInfo != null) {
                HttpHost proxy = pInfo.getHost();
                okHttpBuilder.proxy(ProxyRoutes.createProxy(pInfo, proxy));

                if (pInfo.requiresAuth()) {
                    ProxyInfo.ProxyCredentials creds = pInfo.getCredentials();
                    ProxyAuthenticator.getInstance().setCredentials(proxy.getHostName(), proxy.getPort(), creds.getUsername(), creds.getPassword());
                }
                return;
            }
        }
        okHttpBuilder.proxy((Proxy)null);
    }

    /**
     * With a null cfg, the first call after a non-zero hash reports a change and resets the hash
     * to 0, and later calls report no change. With a non-null cfg, the result is a plain hash
     * comparison.
     */
    private static boolean proxyChanged(ProxyConfig cfg) {
        if (cfg == null) {
            if (proxyHash != 0) {
                proxyHash = 0;
                return true;
            }
            return false;
        }
        return proxyHash != hashOf(cfg);
    }

    private static boolean pooledProxyChanged(ProxyConfig cfg) {
        if (cfg == null) {
            if (pooledProxyHash != 0) {
                pooledProxyHash = 0;
                return true;
            }
            return false;
        }
        return pooledProxyHash != hashOf(cfg);
    }

    /**
     * A config with no proxy info hashes to 0, the same as a missing config, so switching between
     * the two does not count as a change.
     */
    private static int hashOf(ProxyConfig cfg) {
        ProxyInfo pInfo = (cfg == null) ? null : cfg.getProxyInfo();
        return (pInfo == null) ? 0 : pInfo.hashCode();
    }

    /**
     * Double-checked, so only the first call takes effect and later maxConnections values are
     * ignored.
     */
    static void enablePooling(int maxConnections) {
        if (!poolingEnabled) {
            synchronized (OkHttpClientFactory.class) {
                if (!poolingEnabled) {
                    poolSize = maxConnections;
                    poolingEnabled = true;
                }
            }
        }
    }

    static boolean isPoolingEnabled() {
        return poolingEnabled;
    }

    /**
     * The pool is created once, from poolSize clamped to the range 2 to 15, with a 5 minute
     * keep-alive. A size of 0 gives 2, 8 stays 8, and 32 gives 15.
     */
    private static ConnectionPool createPool() {
        if (pooledConnectionPool == null) {
            pooledConnectionPool = new ConnectionPool(
                Math.max(2, Math.min(15, poolSize)), 5, TimeUnit.MINUTES);
        }
        return pooledConnectionPool;
    }

    private static javax.net.ssl.SSLSocketFactory getSslSocketFactory() {
        if (sslSocketFactory == null) {
            X509TrustManager m = getTrustManager();
            if (m != null) {
                sslSocketFactory = createSocketFactory(m);
            }
        }
        return sslSocketFactory;
    }

    /**
     * Uses OkHttp's internal platformTrustManager. A failure is ignored and leaves the field null,
     * so the next call tries again.
     */
    private static X509TrustManager getTrustManager() {
        if (trustManager == null) {
            try {
                trustManager = okhttp3.internal.Util.platformTrustManager();
            } catch (Throwable ignored) {
                // ignore
            }
        }
        return trustManager;
    }

    /**
     * Initialises the platform SSLContext with only the given trust manager and default key
     * managers. Returns null when initialisation fails, and callers then skip setting a custom
     * factory.
     */
    private static SSLSocketFactory createSocketFactory(X509TrustManager trustManager) {
        try {
            SSLContext sSLContext = okhttp3.internal.platform.Platform.get().getSSLContext();
            sSLContext.init(null, new TrustManager[]{trustManager}, null);
            return sSLContext.getSocketFactory();
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

}
