/* Test-only: gives the store stand-in a receipt, as if the product had been bought. */
package tv.ouya.console.api;

public class PaidStore
{
	public static void pay(String identifier)
	{
		OuyaFacade.getInstance().receipts.add(identifier);
	}

	public static void clear()
	{
		OuyaFacade.getInstance().receipts.clear();
	}
}
