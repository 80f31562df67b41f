/*
 * Stand-in for the console SDK's store facade (the console's store can't be reached here). It
 * answers as a store where nothing was bought: the receipts list is empty, and a purchase request
 * fails, as the store does without a signed request from a registered game.
 */
package tv.ouya.console.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class OuyaFacade
{
	public static final int ERROR_PURCHASE_REFUSED = 2001;

	private static final OuyaFacade sInstance = new OuyaFacade();

	/** Identifiers of the products bought; the store here holds none. */
	protected final List<String> receipts = new ArrayList<String>();
	private Context context;

	public static OuyaFacade getInstance()
	{
		return sInstance;
	}

	public void init(Context context)
	{
		this.context = context;
	}

	public boolean isInitialized()
	{
		return context != null;
	}

	public void shutdown()
	{
		context = null;
	}

	public void requestReceipts(OuyaResponseListener<List<String>> listener)
	{
		if (!isInitialized())
			listener.onFailure(ERROR_PURCHASE_REFUSED, "store not initialised", null);
		else
			listener.onSuccess(new ArrayList<String>(receipts));
	}

	public void requestPurchase(Product product, String signedRequest, OuyaResponseListener<String> listener)
	{
		listener.onFailure(ERROR_PURCHASE_REFUSED, "purchase of " + product.getIdentifier() + " refused", null);
	}
}
