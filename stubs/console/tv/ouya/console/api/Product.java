/*
 * Stand-in for the console SDK's store product: the identifier of something the store sells.
 */
package tv.ouya.console.api;

public class Product
{
	private final String identifier;

	public Product(String identifier)
	{
		this.identifier = identifier;
	}

	public String getIdentifier()
	{
		return identifier;
	}
}
