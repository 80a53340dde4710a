/*
 * Runs HTTP requests against one URL with a bounded retry loop, in a synchronous and a
 * background-download form. The synchronous path builds an AQuery AjaxCallback from the instance
 * settings and runs it through one shared AQuery. It repeats with a longer timeout until it gets a
 * 2xx status or the retry limit is reached, then returns the typed result or null. The download
 * path runs on a shared three-thread pool and fetches the file with an Apache HttpClient. It
 * streams the body to disk, reports progress, and posts success or failure to the listener from
 * setListener on the main looper.
 */
package com.ixtazo.twipe_sdk.old.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixtazo.twipe_sdk.old.api.model.error.TWApiException;
import com.ixtazo.twipe_sdk.old.api.ssl.TlsSniSocketFactory;
import com.ixtazo.twipe_sdk.old.utils.ReplicaLightController;
import com.ixtazo.twipe_sdk.old.utils.TWUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class RecurrentAndroidQuery<T> {

	private static final String TAG = "RecurrenAndroidQuery";

	/**
	 * Allows up to three attempts: retryCount 0, 1 and 2, and the response at retryCount 2 is
	 * treated as final whatever its status.
	 */
	private static final int MAX_RETRIES = 2;
	/**
	 * Base timeout in milliseconds; attempt n (counted from 0) uses TIMEOUT_INTERVAL * (n + 1),
	 * giving 5000, 10000 and 15000.
	 */
	private static final int TIMEOUT_INTERVAL = 5000;
	/**
	 * Created on the first getAQuery call and then shared by every instance, so it keeps the
	 * context passed on that first call.
	 */
	private static AQuery mAQuery;
	/**
	 * Shared by all instances, so at most three downloads run at once and further ones wait in the
	 * pool's queue.
	 */
	private static ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
	
	public final static int HTTP_STATUS_TOO_MANY_REQUESTS = 429;

	private Context mContext;
	private Class<T> mType;
	private String mContentType;
	private Map<String, Object> mParams;
	private String mUrl;
	private RecurrentQueryListener<T> mListener;
	
	private int mTimeoutInterval = TIMEOUT_INTERVAL;
	/**
	 * The value -1 means the setting is left off the callback; mProgress uses the same sentinel.
	 */
	private int mExpiration = -1;
	private boolean mCache;
	private int mProgress = -1;
	private String mCallback;
	private Object mHandler;
	
	private RecurrentProgressListener mProgressListener;

	public RecurrentAndroidQuery(Context context, Class<T> type, String url) {
		this(context, type, null, url, null, -1);
	}
	
	public RecurrentAndroidQuery(Context context, Class<T> type, String contentType, String url, Map<String, Object> map, int expire) {
		this.mContext = context;
		this.mType = type;
		this.mUrl = url;
		this.mParams = map;
		this.mContentType = contentType;
		this.mExpiration = expire;
	}
	
	/**
	 * Once the shared instance exists, the context argument is ignored.
	 */
	public static AQuery getAQuery(Context context){
		if (mAQuery == null){
			mAQuery = new AQuery(context);
		}
		return mAQuery;
	}
	
	public void setListener(RecurrentQueryListener<T> listener){
		this.mListener = listener;
	}

	public T sync() throws TWApiException {
		return sync(0);
	}
	
	public void downloadAsync(FileDescription description, File file, String contentType) throws TWApiException {
		download(description, 0, file, contentType);
	}
	
	/**
	 * Recursive retry: each failed, non-final attempt calls itself with retryCount + 1. For
	 * example, statuses 500, 500, 500 on attempts 0, 1 and 2 end with null, while a 200 on attempt
	 * 1 returns that callback's result.
	 */
	private T sync(int retryCount) throws TWApiException {
		// The timeout grows with each retry
		int timeout = mTimeoutInterval * (retryCount + 1);

        SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
        sslSocketFactory.setHostnameVerifier(new BrowserCompatHostnameVerifier());

		AjaxCallback<T> callback = new AjaxCallback<T>();
		
		fillAjaxCallback(callback, timeout);

		AjaxCallback.setTimeout(100000);
		
		getAQuery(mContext).sync(callback);

		AjaxStatus status = callback.getStatus();
		
		// A 429 status ends the request at once with an exception instead of being retried.
		if (status.getCode() == HTTP_STATUS_TOO_MANY_REQUESTS) {
			throw new TWApiException(HTTP_STATUS_TOO_MANY_REQUESTS, "Too many requests");
		}
			
		boolean result = status.getCode() < 300 && status.getCode() >= 200;

		boolean finalResponse = result || retryCount >= MAX_RETRIES;
		
		Log.d(TAG, "sync execute: timeout: " + timeout + " retry: " + retryCount + " isFinalResponse: " + finalResponse);

		return result ? callback.getResult() : finalResponse ? null : sync(retryCount + 1);
	}
	
	/**
	 * Any exception from downloadFileSync, or having no network connection, becomes
	 * onQueryFailure. On success the File is passed through an unchecked cast to T, so download
	 * callers use File as T.
	 */
	private void download(final FileDescription fileDescription, final int retryCount, final File file, final String contentType) throws TWApiException {
		EXECUTOR.submit(new Runnable() {
			
			@Override
			public void run() {
				boolean fResult = false;
				try {
					Log.v("RecurrentAndroidQuery", "download(" + mUrl + ")");
					if (TWUtils.haveNetworkConnection(mContext)) {
						downloadFileSync(fileDescription, retryCount, file, contentType);					
						fResult = true;
					}
				} catch (Exception e) {} 
				final boolean result = fResult;
				
				// The result is posted to the main looper so the listener callbacks run on the UI
				// thread rather than on a pool thread.
				new Handler(mContext.getMainLooper()).post(new Runnable() {
					
					@Override
					public void run() {
						if (result) {
							mListener.onQuerySuccess((T) file);
						} else {
							mListener.onQueryFailure();					
						}
					}
				});
			}
		});
	}

	/**
	 * Retries by recursion like sync, and also stops retrying after a 429. When the last attempt
	 * fails, its exception message is rethrown as a TWApiException.
	 */
	private void downloadFileSync(FileDescription fileDescription, int retryCount, File file, String contentType) throws TWApiException {
		int timeout = mTimeoutInterval * (retryCount + 1);

		Exception exception = null;
		int statusCode = 0;

		String url = mUrl;
		// With a description, the URL is built from mUrl plus path segments, and the controller's
		// light flag picks which image dimensions go into it.
		if (fileDescription != null) url = fileDescription.getFileUrl(url, ReplicaLightController.getInstance().getLight());

		try {
			HttpGet httpget = new HttpGet(url);
			
			// Set up the HTTP parameters 
			HttpParams httpParameters = new BasicHttpParams();
			
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
			// Set the timeout in milliseconds until a connection is established.
			// The default value is zero, that means the timeout is not used.
			HttpConnectionParams.setSoTimeout(httpParameters, timeout);
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			
			
			HttpParams params = new BasicHttpParams();
			ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(25));
			HttpConnectionParams.setSocketBufferSize(params, 8192);
			
			//setup client
			
			
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			// HTTPS connections on port 443 are opened through TlsSniSocketFactory, while plain
			// HTTP uses the default socket factory.
			registry.register(new Scheme("https", TlsSniSocketFactory.getSocketFactory(), 443));
			
			ClientConnectionManager manager = new ThreadSafeClientConnManager(params, registry);
			
			DefaultHttpClient httpClient = new DefaultHttpClient(manager, params);
			 // The client then uses httpParameters, which carry the per-attempt connection and
			 // read timeouts.
			 httpClient.setParams(httpParameters);
			
			
			// Open a connection to the page and get an input stream
			HttpResponse response = httpClient.execute(httpget);
			HttpEntity entity = response.getEntity();

			// Check if we encountered a successful response from the server
			statusCode = response.getStatusLine().getStatusCode();
			// A non-2xx status throws here and is caught below, which leads to another attempt
			// unless this response is final.
			if (statusCode < 200 || statusCode >= 300) {
				throw new TWApiException("Failed status: " + statusCode);
			} else {
				Header[] contentTypes = response.getHeaders("Content-Type");
				String ct = contentTypes[0].getValue();
				Log.d(TAG, "WANT contentType " + contentType + " GOT contentType " + ct);
				// A prefix match, so a requested "image/jpeg" accepts "image/jpeg;
				// charset=binary". A mismatching type throws and counts as a failed attempt.
				if (ct.startsWith(contentType)) {
					
					Header[] contentLengths = response.getHeaders("Content-Length");
					if (contentLengths != null && contentLengths.length > 0) {
						// The total size is reported once, before streaming starts, and only when
						// the response has a Content-Length header.
						int totalLength = Integer.parseInt(contentLengths[0].getValue());
						if (mProgressListener != null) {
							mProgressListener.onObtainedSize(totalLength);
						}
					}
					
					InputStream in = entity.getContent();

					// download the file
					file.getParentFile().mkdirs();

					if (!file.exists()) {
						try {
							file.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}				
					// FileOutputStream truncates an existing file, so a retry overwrites whatever
					// a failed attempt left behind.
					OutputStream output = new FileOutputStream(file);

					byte data[] = new byte[1024];
					long total = 0;
					int count;
					// Each read returns at most 1024 bytes. The per-chunk count is recorded with
					// the controller, and the running total goes to the progress listener after
					// every chunk.
					while ((count = in.read(data)) > 0) {
						total += count;
						ReplicaLightController.getInstance().registerDownloadedDataSize(count);
						if (mProgressListener != null) {
							mProgressListener.onProgressChanged((int) total);
						}
						output.write(data, 0, count);
					}

					// flushing output
					output.flush();

					// closing streams
					output.close();
					in.close();
					
				} else {
					throw new TWApiException("error downloading " + url + " -- wrong header " + ct);
				}
				
			}
		} catch (Exception e) {
			exception = e;
			e.printStackTrace();
		}

		boolean result = exception == null;

		// A run ends on success, on the third attempt, or on a 429. Otherwise it recurses with a
		// timeout one step longer.
		boolean finalResponse = result || retryCount >= MAX_RETRIES || statusCode == HTTP_STATUS_TOO_MANY_REQUESTS;
		Log.d(TAG, "download file sync " + url + " timeout: " + timeout + " retry: " + retryCount + " isFinalResponse: " + finalResponse);

		if (!finalResponse) {
			downloadFileSync(fileDescription, retryCount + 1, file, contentType);
		} else if (exception != null) {
			throw new TWApiException(exception.getMessage());
		}
	}

	/**
	 * Copies the instance settings onto the callback, applying each optional setting only when it
	 * is set. The weak handler is attached only when both the handler and the callback name are
	 * present.
	 */
	private void fillAjaxCallback(AjaxCallback<T> cb, int timeout){
		cb.url(mUrl);
		cb.timeout(timeout);
		cb.retry(-1);
		AjaxCallback.setSSF(new TlsSniSocketFactory());
		
		if (mProgress != -1){
			cb.progress(Integer.valueOf(mProgress));
		}
		if (mCache){
			cb.fileCache(mCache);
		}
		if (mExpiration != -1){
			cb.expire(mExpiration);
		}
		if (mType != null){
			cb.type(mType);
		}
		if (mHandler != null && mCallback != null){
			cb.weakHandler(mHandler, mCallback);
		}
		if (mParams != null){
			cb.params(mParams);
		}
		if (mContentType != null){
			cb.header("Content-Type", mContentType);
		}
	}
	
	/**
	 * Receives the outcome of downloadAsync on the main thread, either the written file or a
	 * failure with no detail.
	 */
	public interface RecurrentQueryListener<T> {
		void onQuerySuccess(T data);

		void onQueryFailure();
	}
	
	/**
	 * Receives byte counts during a download: the total size once, then the running total after
	 * each chunk.
	 */
	public interface RecurrentProgressListener {
		void onObtainedSize(long bytes);
		void onProgressChanged(long bytes);		
	}
	
	public static class FileDescription {
		private String mImageWidth;
		private String mImageHeight;
		private String mImageLightWidth;
		private String mImageLightHeight;
		private String mContentItemId;
		private String mVersion;
		private String mSessionId;
		private String mUserId;
		private String mDownloadId;
		
		public FileDescription(String width, String height, String lightWidth,
				String lightHeight, String itemId, String version, String sessionId,
				String userId, String downloadId) {
			this.mImageWidth = width;
			this.mImageHeight = height;
			this.mImageLightWidth = lightWidth;
			this.mImageLightHeight = lightHeight;
			this.mContentItemId = itemId;
			this.mVersion = version;
			this.mSessionId = sessionId;
			this.mUserId = userId;
			this.mDownloadId = downloadId;
		} 
		
		public String getFileUrl(String url, boolean light) {
			String fileUrl = url;
			fileUrl += (light ? mImageLightWidth : mImageWidth) + "/" + (light ? mImageLightHeight : mImageHeight) + "/" + mContentItemId;
			fileUrl += (mVersion != null ? ("/" + mVersion) : "");
			fileUrl += (mSessionId != null ? ("/" + mSessionId) : "");
			fileUrl += (mUserId != null ? ("/" + mUserId) : "");
			fileUrl += (mDownloadId != null ? ("/" + mDownloadId) : "");
			return fileUrl;
		}
	}
}
