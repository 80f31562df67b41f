/*
 * Stores a script URL given at construction; ExecuteQuery returns the fixed string "X" for any
 * pairs.
 */
package alriTec.ChemPop;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

class Database 
{
	private String phpURL;
	
	Database( String url )
	{
		this.phpURL = url;
	}
	
	public String ExecuteQuery( ArrayList<NameValuePair> pairValues )
	{
		String result = "X";
		return result;
	}	
}
