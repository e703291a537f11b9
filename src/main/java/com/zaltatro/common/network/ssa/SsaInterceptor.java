/*
 * OkHttp interceptor that checks requests tagged Boolean.TRUE whose response has an SSA-CODE
 * header: it asks the checker to verify the code and, on a pass, retries with the checker's extra
 * headers. One lock serialises verification. The request that gets it runs verifyCode, which
 * stores the result in checkPassed and then releases the lock. Concurrent requests block until
 * then and retry only if that result passed. RequestLimiter caps verification attempts at three
 * per ten minutes.
 */
package com.zaltatro.common.network.ssa;

import com.zaltatro.common.network.networkutils.UrlUtils;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class SsaInterceptor implements Interceptor {

	private Set<String> whitelist = new HashSet<>();
	private final Lock lock = new ReentrantLock();

	private boolean ssaEnabled = false;
	private SsaCodeChecker checker;
	private AtomicBoolean checkPassed = new AtomicBoolean(false);

	public SsaInterceptor() {
	}

	@Override
	public Response intercept(Interceptor.Chain chain) throws IOException {
		Request request = chain.request();
		Response response = chain.proceed(request);
		// Only requests marked as supporting SSA (tagged Boolean.TRUE) are examined; the others
		// pass through unchanged.
		boolean isCheckPoint = Boolean.TRUE.equals(request.tag(Boolean.class));
		if (isCheckPoint) {
			String ssaCode = response.header("SSA-CODE");
			if (ssaCode != null) {
				response = handleSsaResponse(chain, response, ssaCode);
			}
		}
		return response;
	}

	private Response handleSsaResponse(Interceptor.Chain chain, Response response, String ssaCode) throws IOException {
		Request request = chain.request();
		// Only one request verifies at a time; verifyCode releases this lock in its finally on
		// every path, so no unlock follows here.
		if(getLock().tryLock()) {
			// Cleared first so that an early false from verifyCode leaves waiters seeing false
			// rather than an earlier pass.
			resetCheckPassed();
			if (verifyCode(request.url().toString(), ssaCode, getChecker())) {
				Headers.Builder builder =
						request.headers().newBuilder();
				Headers newHeaders = getChecker().getHeaders();
				if (newHeaders != null) {
					builder.addAll(newHeaders);
				}
				response.close();
				response = chain.proceed(request.newBuilder().headers(builder.build()).build());
				String nextSsaCode = response.header("SSA-CODE");
				// A retry answered with another code recurses; the reentrant lock is taken again,
				// and the limiter's three-per-window cap bounds the depth.
				if (nextSsaCode != null) {
					response = handleSsaResponse(chain, response, nextSsaCode);
				}
			}
		}else {
			// another request is verifying; wait for it and retry if it passed
			getLock().lock();
			// Taking the lock waits until the verifying request has finished and stored its
			// result.
			boolean checkPassed = isCheckPassed();
			getLock().unlock();
			if(checkPassed) {
				response.close();
				response =  chain.proceed(request.newBuilder().build());
			}
		}
		return response;
	}

	public static SsaInterceptor getInstance() {
		return InstanceHolder.instance;
	}

	private static class InstanceHolder {
		static SsaInterceptor instance = new SsaInterceptor();
	}

	private boolean inWhitelist(String host) {
		return whitelist.contains(host);
	}


	public Lock getLock() {
		return lock;
	}

	public boolean isCheckPassed() {
		return checkPassed.get();
	}

	public void resetCheckPassed() {
		checkPassed.set(false);
	}

	/**
	 * Precondition: the caller holds lock, which the finally releases. Verification is skipped
	 * when the limiter refuses, or when SSA is disabled and the URL's host is not whitelisted.
	 */
	public boolean verifyCode(String url, String ssaCode, SsaCodeChecker checker) {
		try {
			if (!RequestLimiter.getInstance().tryAcquire()) {
				return false;
			}
				if (!ssaEnabled && !inWhitelist(UrlUtils.getHost(url))) {
				return false;
			}

			boolean pass = checker.checkCode(url, ssaCode);
			checkPassed.set(pass);
			return pass;
		} finally {
			lock.unlock();
		}
	}

	public SsaCodeChecker getChecker() {
		return checker;
	}



}
