/*
 * Stand-in for the game's UDP main server that can't be had here. It reads Network's packets (an
 * int message in native byte order, then the sender's name as bytes ending in 0): MSG_IM_ONLINE
 * (1) is answered with RE_MSG_IM_ONLINE (2) and the number of names seen online; MSG_JOIN_RANDOM_GAME
 * (3) queues the sender, and once a second player joins both get RE_MSG_JOIN_RANDOM_GAME (4) with
 * the other's name at byte 4, IP at byte 20 and port as an int at byte 36, as Network.Recv reads.
 */
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashSet;
import java.util.Set;

public class MainServer extends Thread
{
	private final DatagramSocket socket;
	public final Set<String> online = new HashSet<>();
	private String waitingName = null;
	private InetSocketAddress waitingAddress = null;

	public MainServer(int port) throws IOException
	{
		socket = new DatagramSocket(port, InetAddress.getByName("127.0.0.1"));
		setDaemon(true);
		start();
	}

	@Override
	public void run()
	{
		byte[] data = new byte[200];
		while (true)
		{
			try
			{
				DatagramPacket packet = new DatagramPacket(data, data.length);
				socket.receive(packet);
				ByteBuffer in = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());
				String name = "";
				for (int i = 4; i < packet.getLength() && data[i] != 0; i++)
					name += (char) data[i];
				InetSocketAddress from = (InetSocketAddress) packet.getSocketAddress();
				if (in.getInt(0) == 1)
				{
					online.add(name);
					send(from, reply(2).putInt(4, online.size()));
				}
				else if (in.getInt(0) == 3)
				{
					if (waitingName == null || waitingName.equals(name))
					{
						waitingName = name;
						waitingAddress = from;
						continue;
					}
					send(from, joined(waitingName, waitingAddress));
					send(waitingAddress, joined(name, from));
					waitingName = null;
				}
			}
			catch (IOException e)
			{
				return;
			}
		}
	}

	private static ByteBuffer reply(int message)
	{
		return ByteBuffer.allocate(100).order(ByteOrder.nativeOrder()).putInt(0, message);
	}

	private static ByteBuffer joined(String name, InetSocketAddress address)
	{
		ByteBuffer out = reply(4);
		byte[] nameBytes = name.getBytes();
		byte[] ipBytes = address.getAddress().getHostAddress().getBytes();
		out.put(4, nameBytes, 0, Math.min(nameBytes.length, 15));
		out.put(20, ipBytes, 0, Math.min(ipBytes.length, 15));
		return out.putInt(36, address.getPort());
	}

	private void send(SocketAddress to, ByteBuffer message) throws IOException
	{
		socket.send(new DatagramPacket(message.array(), 100, to));
	}
}
