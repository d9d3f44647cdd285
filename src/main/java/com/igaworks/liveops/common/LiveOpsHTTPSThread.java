/*
 * Performs one JSON POST through the keystore-backed HTTPS client on a worker thread and reports
 * the outcome to the callback. A response body arrives on the main thread as (body, null). A
 * missing entity or any exception is reported as (null, exception) directly on this worker thread.
 */
package com.igaworks.liveops.common;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

final class LiveOpsHTTPSThread extends Thread {
	private Context context;
	private String url = "";
	private String json;
	/**
	 * Kept as a field so the anonymous Runnable below can read the body after run assigns it.
	 */
	private String httpResponseString = "";
	private ILiveOpsHTTPSCallback listener;
	private int ssl_port = 443;

	public LiveOpsHTTPSThread(Context context, String url, String json, ILiveOpsHTTPSCallback listener, int ssl_port) {
		this.url = url;
		this.json = json;
		this.listener = listener;
		this.context = context;
		this.ssl_port = ssl_port;
	}

	@Override
	public void run() {
		try{
			// Bound to the main looper so the success callback runs on the UI thread.
			final Handler mainHandler = new Handler(context.getMainLooper());
			BasicHttpParams httpParams = new BasicHttpParams();
			// 5000 ms caps both connecting and each wait for data; a timeout throws and is
			// reported through the outer catch.
			HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
			HttpConnectionParams.setSoTimeout(httpParams, 5000);
			DefaultHttpClient httpClient = new AdBaasHTTPSClient(context, ssl_port, httpParams);

			HttpPost httpPost = new HttpPost(url);
			StringEntity stringEntity = new StringEntity(json, HTTP.UTF_8);
			stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
			httpPost.setEntity(stringEntity);
			httpPost.setHeader("Content-type", "application/json");
			httpPost.setHeader(HTTP.CONTENT_ENCODING, HTTP.UTF_8);

			HttpResponse response = httpClient.execute(httpPost);

			HttpEntity httpEntity = response.getEntity();


			// The HTTP status is not checked, so any response with a body, an error status
			// included, is delivered as (body, null).
			if(null != httpEntity)
			{
				// The body is read fully on the worker, so the main thread only receives the
				// finished string.
				httpResponseString = EntityUtils.toString(httpEntity, HTTP.UTF_8);
				try {
					// Deliver the response on the main thread
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.callback(httpResponseString, null);
						}
					});
				}catch(Exception ex){
					ex.printStackTrace();
					listener.callback(null, ex);
					Log.e("IGAWORKS_LiveOps >> LiveOpsHTTPSThread", "Internal Handler.post Error:" + ex.getMessage());
				}
			}else{
				Exception ex = new Exception("LiveOpsHTTPSThread Response >> httpEntity == null");
				listener.callback(null, ex);
				Log.e("IGAWORKS_LiveOps >> LiveOpsHTTPSThread", "LiveOpsHTTPSThread Response >> httpEntity == null");
			}
		}catch(Exception ex){
			listener.callback(null, ex);
			Log.e("IGAWORKS_LiveOps >> LiveOpsHTTPSThread", "LiveOpsHTTPSThread Exception : "+ex.getMessage());
		}
	}

}
