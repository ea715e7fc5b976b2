/*
 * Runs actions over HTTP: sync performs the request on the calling thread and returns the status,
 * while async queues it on a Volley queue whose callbacks reach the same per-request product.
 */
package com.lorbeto;

import android.content.Context;
import android.os.StrictMode;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

final class LorbetoHttpClient {
	private static final String TAG = LorbetoHttpClient.class.getName();

	private final LorbetoApp _app;
	private final RequestQueue _volley;

	LorbetoHttpClient(Context context, LorbetoApp app) {
		_app = app;
		_volley = Volley.newRequestQueue(context);
		_volley.start();

		// permitAll lifts StrictMode checks for the thread that builds the client, so a blocking
		// sync call there is not rejected for doing network work.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
	}

	void load() {
	}
	
	StatusCodes sync(LorbetoActionBase action) {
		return new LorbetoHttpProduct(_app, action).sync();
	}

	void async(LorbetoActionBase action) {
		LorbetoHttpProduct product = new LorbetoHttpProduct(_app, action);
		_volley.add(new LorbetoVolleyRequest(product));
	}						 

	class LorbetoVolleyRequest extends JsonRequest<LorbetoHttpResponse> {
		private final LorbetoHttpProduct _product;

		public LorbetoVolleyRequest(LorbetoHttpProduct product) {
			// The product serves as both success and error listener, and its body is serialized to
			// JSON once, here.
			super(
					product.getRequest().getMethod(),
					product.getRequest().getUrl(),
					product.getRequestBodyJsonAsString(),
					product,
					product);

					_product = product;
		}

		@Override
		public Map<String, String> getHeaders() throws AuthFailureError {
			return _product.getRequest().getHeaders();
		}

		@Override
		protected Response<LorbetoHttpResponse> parseNetworkResponse(NetworkResponse response) {
			// Every reply parsed here is delivered as a success; the product's onResponse then
			// judges failure from the body's status field.
			LorbetoHttpResponse ret = LorbetoUtil.parseNetworkResponse(_product, response);
			return Response.success(ret, HttpHeaderParser.parseCacheHeaders(response));
		}

		@Override
		protected VolleyError parseNetworkError(VolleyError volleyError) {
			return volleyError;
		}
	}
}
