/*
 * Stand-in for the score-script server that can't be had here: the bioblocks_change_status.php,
 * bioblocks_findfriend.php and bioblocks_friend_game.php scripts that Database POSTs to. It keeps
 * each NAME's STATUS and IP and answers in the "SUCCESS,..." forms the game parses; a room reply is
 * "SUCCESS,creator,creatorIp,joiner,joinerIp,room". Anything else gets "ERROR".
 */
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ScoreServer
{
	/** NAME -> { STATUS, IP } */
	public final Map<String, String[]> players = new ConcurrentHashMap<>();
	private final Map<String, String> waitingFor = new HashMap<>();
	private String randomWaiting = null;
	private int rooms = 0;
	private final HttpServer server;

	public ScoreServer() throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/Scripts/", this::handle);
		server.start();
	}

	public int port()
	{
		return server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
		{
			String[] nameValue = pair.split("=", 2);
			if (nameValue.length == 2)
				form.put(URLDecoder.decode(nameValue[0], "UTF-8"), URLDecoder.decode(nameValue[1], "UTF-8"));
		}
		String script = exchange.getRequestURI().getPath().substring("/Scripts/".length());
		byte[] reply = answer(script, form, exchange.getRemoteAddress().getAddress().getHostAddress()).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, reply.length);
		try (OutputStream out = exchange.getResponseBody()) { out.write(reply); }
	}

	synchronized String answer(String script, Map<String, String> form, String ip)
	{
		String name = form.getOrDefault("NAME", "");
		if (name.isEmpty())
			return "ERROR";
		if (script.equals("bioblocks_change_status.php") && form.containsKey("STATUS"))
		{
			players.put(name, new String[] { form.get("STATUS"), ip });
			if (!form.get("STATUS").equals("2"))
				return "SUCCESS";
			if (randomWaiting == null || randomWaiting.equals(name))
			{
				randomWaiting = name;
				return room(name, "");
			}
			String creator = randomWaiting;
			randomWaiting = null;
			return room(creator, name);
		}
		String friend = form.get("FRIEND");
		if (script.equals("bioblocks_findfriend.php") && friend != null)
			return players.containsKey(friend) ? "SUCCESS," + players.get(friend)[0] : "NOT FOUND";
		if (script.equals("bioblocks_friend_game.php") && friend != null)
		{
			players.put(name, new String[] { "3", ip });
			if (name.equals(waitingFor.get(friend)))
			{
				waitingFor.remove(friend);
				return room(friend, name);
			}
			waitingFor.put(name, friend);
			return room(name, "");
		}
		return "ERROR";
	}

	private String room(String creator, String joiner)
	{
		String joinerIp = joiner.isEmpty() ? "" : players.get(joiner)[1];
		return "SUCCESS," + creator + "," + players.get(creator)[1] + "," + joiner + "," + joinerIp + "," + (++rooms);
	}
}
