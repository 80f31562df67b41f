/*
 * Stores a script URL given at construction; ExecuteQuery POSTs the pairs to it form-encoded and
 * returns the reply body, or "" when the script can't be reached. The chempop.server setting
 * (GameData.SERVER) replaces the URL's host.
 */
package alriTec.ChemPop;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

class Database 
{
	private String phpURL;
	
	Database( String url )
	{
		this.phpURL = GameData.SERVER == null ? url : url.replaceFirst("//[^/]+", "//" + GameData.SERVER);
	}
	
	public String ExecuteQuery( ArrayList<NameValuePair> pairValues )
	{
		String result = "";
		try {
			StringBuilder form = new StringBuilder();
			for (NameValuePair pair : pairValues)
			{
				if (form.length() > 0)
					form.append('&');
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(phpURL).openConnection();
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(3000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n = in.read(buffer); n != -1; n = in.read(buffer))
				body.write(buffer, 0, n);
			in.close();
			result = body.toString("UTF-8");
		} catch (Exception e) {
			ErrorLog.Print("Database", phpURL + ": " + e);
		}
		return result;
	}	
}
