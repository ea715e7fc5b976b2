/*
 * Submits a Google in-app purchase for server verification. The signed purchase data and its
 * signature are POSTed to /inventory/iap/google/3 as "signed_data" and "signature". The response
 * goes through ActionInventoryBase, which refreshes the cached inventory on success, before the
 * target is notified.
 */
package com.lorbeto;

public class ActionInventoryGooglePurchase extends ActionInventoryBase<ActionInventoryGooglePurchase.ILorbeto> {

	private static final String URL = "/inventory/iap/google/3";
	private static final String TAG = ActionInventoryGooglePurchase.class.getName();

	private static String SIGNED_DATA = "signed_data";
	private static String SIGNATURE = "signature";

	private String _signature;
	private String _signed_data;


	public interface ILorbeto {
		void onActionInventoryGooglePurchase(ActionInventoryGooglePurchase action);
	}

	/**
	 * Parameter order matters: the signed data comes first and the signature second, and both are
	 * sent unchanged.
	 */
	public ActionInventoryGooglePurchase(LorbetoApp app, final String signed_data, final String signature)
	{
		super(app, LorbetoHttpRequest.POST, URL);
		_signature = signature;
		_signed_data = signed_data;
	}

	@Override
	protected void onRequest(LorbetoHttpRequest request) {
		super.onRequest(request);
		request.getBody().put(SIGNED_DATA, _signed_data);
		request.getBody().put(SIGNATURE, _signature);
	}

	@Override
	protected void onResponse(LorbetoHttpResponse response) {
		super.onResponse(response);
		if (hasTarget()) 
			getTarget().onActionInventoryGooglePurchase(this);

	}

}
