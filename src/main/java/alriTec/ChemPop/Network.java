/*
 * Implements the game's UDP messaging: the type codes, socket setup, a small packet builder, and a
 * receive routine that decodes packets and writes them straight into shared static state in
 * GameData, OpenGLRenderer and Gameplay. Start must run first, because the other methods send on
 * the static udpSocketMain. ConnectToMainServers and HolePunchGameStartup each send one request
 * and then call Recv with a short timeout. Recv dispatches on the int at byte 0 of the packet. All
 * buffers use the device's native byte order, so both ends must share it.
 */
package alriTec.ChemPop;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class Network {
	/**
	 * Each code is the int at byte 0 of a packet; Recv compares the received value against these.
	 */
	static final int MSG_IM_ONLINE = 1;
	static final int RE_MSG_IM_ONLINE = 2;
	static final int MSG_JOIN_RANDOM_GAME = 3;
	static final int RE_MSG_JOIN_RANDOM_GAME = 4;
	static final int MSG_UPDATE = 5;
	static final int MSG_BLOCK_PLACED = 6;
	static final int MSG_STATUS_SITTING = 7;
	static final int RE_MSG_STATUS_SITTING = 8;
	static final int MSG_CHECK_IN = 9;
	static final int MSG_SCREEN_SHOT = 10;
	static final int MSG_SCREEN_SHOT_DONE = 11;
	static final int MSG_CHECK_MY_FRIENDS = 12;
	static final int RE_MSG_CHECK_MY_FRIENDS = 13;
	static final int MSG_DROP_POWERUP = 14;
	static final int RE_MSG_DROP_POWERUP = 15;
	static final int MSG_TORNADO_PICKUP = 16;
	static final int RE_MSG_TORNADO_PICKUP = 17;
	static final int MSG_LIGHTNING_START = 18;
	static final int RE_MSG_LIGHTNING_START = 19;
	static final int MSG_SYNC_BOARD = 20;
	static final int RE_MSG_SYNC_BOARD = 21;
	static final int MSG_DROPBLACK_BLOCKS = 22;
	static final int RE_MSG_DROPBLACK_BLOCKS = 23;
	
	/**
	 * Next local port to bind, raised after each socket opens: Start takes 35000 to 35003, and
	 * each HolePunchGameStartup call then takes the next port.
	 */
	private int lastPortOpened = 35000;
    /**
     * Opened by Start; methods that send on them throw NullPointerException before Start runs, and
     * the send paths catch it.
     */
    public static DatagramSocket udpSocketMain;
    public static DatagramSocket udpSocketGame;
    public static DatagramSocket udpSocket2;
    public static DatagramSocket udpSocket3;	
	
	public void Stop()
	{
		
	}
	public void Start()
	{		
		try {
			// The game socket binds 35000 and the main socket 35001; the next line then points
			// udpSocketGame at the main socket too.
			udpSocketGame = new DatagramSocket(lastPortOpened++);  
			udpSocketMain = new DatagramSocket(lastPortOpened++);  
			udpSocketGame = udpSocketMain; 
			udpSocket2 = new DatagramSocket(lastPortOpened++);
			udpSocket3 = new DatagramSocket(lastPortOpened++);
			// A timeout of 0 makes receive block indefinitely, but Recv sets its own timeout
			// before each receive.
			udpSocketMain.setSoTimeout(0);		
		} catch (Exception e){ ErrorLog.Print("Network", "Start: " + e); }		
	} 	
 	public void ConnectToMainServers(String serverIP)
 	{
 		try {
			// The packet is always 100 bytes: the type int at 0, then the user name written as
			// chars from offset 4, with the bytes from 19 set after it.
			ByteBuffer msg = ByteBuffer.allocate(100); 
			msg.order(ByteOrder.nativeOrder());
			msg.putInt(0, MSG_IM_ONLINE);
			for(int i=0;i<GameData.myUserName.length();i++)
			{
				msg.putChar(i+4, GameData.myUserName.charAt(i));
			}
			msg.putChar(19, (char)0);
			msg.putChar(20, (char)1); //im online!

		    
            // The same buffer goes to the main server and to serverIP on port 4647, both from
            // udpSocketMain, so replies from either arrive on that socket.
            DatagramPacket sendData = new DatagramPacket(msg.array(), 100,InetAddress.getByName(GameData.MAIN_SERVER_IP),
            	 GameData.MAIN_SERVER_PORT);   //Send to main server         
            udpSocketMain.send(sendData);

            sendData = new DatagramPacket(msg.array(), 100,InetAddress.getByName(serverIP),
            	 4647);   //Send to the given server               	
            udpSocketMain.send(sendData);
        
			// Waits 200 ms for whichever packet comes first, and Recv applies it. A
			// RE_MSG_IM_ONLINE reply updates GameData.numPlayersOnline; a timeout is caught and
			// changes nothing.
			Recv(200, udpSocketMain);     //wait briefly for a reply 								
		} catch (Exception e) {}	
 	}	
 	public boolean HolePunchGameStartup()
 	{
 		// The join request goes out on a new socket that try-with-resources closes on return, so
 		// only the reply read here on that socket is seen.
 		try(DatagramSocket joinSocket = new DatagramSocket(lastPortOpened++)){ 			
 			udpSocketGame = udpSocketMain;
 			
 			// The packet holds the type, the user name and a zero byte, with no payload.
 			Send(joinSocket, GameData.MAIN_SERVER_IP, GameData.MAIN_SERVER_PORT, MSG_JOIN_RANDOM_GAME, null, 0, true);
 			// Recv waits only 5 ms. True means Recv already stored the enemy's name, IP and port,
 			// sent MSG_CHECK_IN, and switched to STATE_QUEUE_GAME; a timeout returns -1 and so
 			// false.
 			if(Recv(5, joinSocket) == RE_MSG_JOIN_RANDOM_GAME) 
 			{
 				
 				return true;
 			}
 		} catch (Exception e){  }	
 		return false;
 	} 	 	
 	public void SendSnapshot(String IP, int port, ByteBuffer data_snapshot, int size, int sectionID) 
 	{
		try 
		{
			// Layout: MSG_SCREEN_SHOT, then sectionID, then the first size bytes of
			// data_snapshot's backing array. size+8 bytes are sent, for example 1008 when size is
			// 1000.
			ByteBuffer send_bytes = ByteBuffer.allocate(size+4+4+4);
			send_bytes.order(ByteOrder.nativeOrder());  
			send_bytes.putInt(MSG_SCREEN_SHOT);   
			send_bytes.putInt(sectionID);
			send_bytes.put(data_snapshot.array(), 0, size);	

			DatagramPacket sendData = new DatagramPacket(send_bytes.array(), size+4+4,
					InetAddress.getByName(IP), port);  
			udpSocketMain.send(sendData);			
		}
		catch (Exception e){
		}
 	} 		
 	/**
 	 * Builds a packet of at most 100 bytes: the type at 0, then, if usePacketHeader is set, the
 	 * user name ending in a zero byte, then optional_size bytes read from optional_msg by absolute
 	 * index from 0.
 	 */
 	public void Send(DatagramSocket socket, String IP, int port, int message, ByteBuffer optional_msg, int optional_size, boolean usePacketHeader)
 	{	 		
 		try {
 			// pos is both the next write offset and the length sent. With the name "abc", a header
 			// and no payload, it ends at 4+3+1 = 8.
 			int pos = 0;
			ByteBuffer msg = ByteBuffer.allocate(100); 
			msg.order(ByteOrder.nativeOrder());  
			msg.putInt(pos, message);
			pos += 4;
			
			if(usePacketHeader)
			{
				for(int i=0;i<GameData.myUserName.length();i++)
				{
					msg.putChar(pos, GameData.myUserName.charAt(i));
					pos++;   					
				}    			
				msg.put(pos,(byte) 0); 
				pos++;
			}
			if(optional_msg != null)
			{
				for(int i=0;i<optional_size;i++)
				{		
					msg.put(pos, optional_msg.get(i));  //send meta 
					pos++;					
				}
			}
			
            // If the contents run past 100 bytes, the put throws, the catch swallows it, and
            // nothing is sent.
            DatagramPacket sendData = new DatagramPacket(msg.array(), pos,
                    InetAddress.getByName(IP), port);          
            socket.send(sendData);
		}
		catch (Exception e){ } 
 	}  	
 	/**
 	 * Waits up to timeout ms for one packet of at most 200 bytes, applies it by type, and returns
 	 * its type code. The code is returned even for types it does not handle. It returns -1 when
 	 * receive times out or throws.
 	 */
 	public int Recv(int timeout, DatagramSocket socket)
 	{
 		int returnMessage = -1;
 		try {
 			socket.setSoTimeout(timeout);
 			ByteBuffer recv_msg = ByteBuffer.allocate(200);
 			recv_msg.order(ByteOrder.nativeOrder());     
 			recv_msg.putInt(0, 666);
 			DatagramPacket msg = new DatagramPacket(recv_msg.array(), 200);    		
 			socket.receive(msg);
 	
 			returnMessage = recv_msg.getInt(0);  
 			if(returnMessage == RE_MSG_IM_ONLINE){
 				GameData.numPlayersOnline = recv_msg.getInt(4);  
 			} else if(returnMessage == RE_MSG_JOIN_RANDOM_GAME) {
 				// While an online game is running, a join reply is returned with no state changed.
 				if(GameState.gamestate == GameState.STATE_IN_GAME_ONLINE) //ignore this while already in an online game
 					return returnMessage; 
 				
 				String name = new String();   				
 				// The name is read as single-byte chars from bytes 4 to 19, and the IP from up to
 				// 20 bytes starting at 20. Each stops at the first zero byte. The port is the int
 				// at 36.
 				for(int i=0;i<16;i++)
 				{
 					char temp = (char) recv_msg.get(i+4);
 					if(temp == 0) break;
 					else name += temp;
 				}
 				String IP = new String(); 
 				for(int i=0;i<20;i++)
 				{
 					char temp = (char) recv_msg.get(i+20);
 					if(temp == 0) break;
 					else IP += temp; 					
 				}
 				int portnum = recv_msg.getInt(36);  
 				GameData.IP_OF_ENEMY = IP;
 				GameData.PORT_OF_ENEMY = portnum;  
 				GameData.enemyName = name;  			 				 
 				
 				//contact the enemy directly
 				ByteBuffer send_data = ByteBuffer.allocate(100);    		    
 				send_data.order(ByteOrder.nativeOrder()); 		 
 				send_data.putInt(0, MSG_CHECK_IN);
 				DatagramPacket sendData = new DatagramPacket(send_data.array(), 100,
 						InetAddress.getByName(IP), portnum);     
 				udpSocketMain.send(sendData);
 				
 				Gameplay.ChangeGameState(GameState.STATE_QUEUE_GAME);   
 				return returnMessage;
 			}
 			else if(returnMessage == MSG_UPDATE)
 			{
 				// Flags are at bytes 4 and 5. Each piece has color, then x and y as fractions of
 				// the window, grid x, grid y and nextLowestGridY: piece 0 at 6 to 29, piece 1 at
 				// 30 to 53. The drop speed float is at 54. A piece changes only if its flag is 1
 				// and its color indexes Assets.sprites.
 				byte dropping0 = recv_msg.get(4); 	//enemy's dropping pieces
 				byte dropping1 = recv_msg.get(5);
 				if(dropping0 == 1 && inRange(recv_msg.getInt(6), Assets.sprites.length))
 				{
 					if(OpenGLRenderer.enemyDropPieces[0] == null)
 						OpenGLRenderer.enemyDropPieces[0] = new Block();
 					
 					OpenGLRenderer.enemyDropPieces[0].color = recv_msg.getInt(6);
 					// The fraction scales by window width and is then shifted by
 					// translateCoordinatesX(347f). For example, 0.5 on a 1280-wide window gives
 					// 640 plus that offset.
 					OpenGLRenderer.enemyDropPieces[0].pos.x = OpenGLRenderer.mWindowWidth*recv_msg.getFloat(10) + OpenGLRenderer.translateCoordinatesX(347f);   //normalize 
 					OpenGLRenderer.enemyDropPieces[0].pos.y = OpenGLRenderer.mWindowHeight*recv_msg.getFloat(14);
 					OpenGLRenderer.enemyDropPieces[0].gridPos.x = recv_msg.getFloat(18);
 					OpenGLRenderer.enemyDropPieces[0].gridPos.y = recv_msg.getFloat(22);
 					OpenGLRenderer.enemyDropPieces[0].nextLowestGridY = recv_msg.getInt(26);
 					OpenGLRenderer.enemyDropPieces[0].sprite = Assets.sprites[OpenGLRenderer.enemyDropPieces[0].color];
 				}
 				if(dropping1 == 1 && inRange(recv_msg.getInt(30), Assets.sprites.length))
 				{
 					if(OpenGLRenderer.enemyDropPieces[1] == null)
 						OpenGLRenderer.enemyDropPieces[1] = new Block();
 					
 					OpenGLRenderer.enemyDropPieces[1].color = recv_msg.getInt(30);
 					OpenGLRenderer.enemyDropPieces[1].pos.x = OpenGLRenderer.mWindowWidth*recv_msg.getFloat(34) + OpenGLRenderer.translateCoordinatesX(347f);    //normalize 
 					OpenGLRenderer.enemyDropPieces[1].pos.y = OpenGLRenderer.mWindowHeight*recv_msg.getFloat(38);
 					OpenGLRenderer.enemyDropPieces[1].gridPos.x = recv_msg.getFloat(42);
 					OpenGLRenderer.enemyDropPieces[1].gridPos.y = recv_msg.getFloat(46);
 					OpenGLRenderer.enemyDropPieces[1].nextLowestGridY = recv_msg.getInt(50);
 					OpenGLRenderer.enemyDropPieces[1].sprite = Assets.sprites[OpenGLRenderer.enemyDropPieces[1].color];
 				}
 				
 				OpenGLRenderer.enemyDropSpeed = recv_msg.getFloat(54);
 			}
 			else if(returnMessage == MSG_BLOCK_PLACED)
 			{  
 				// The color, x, y and piece-index ints sit at 4, 8, 12 and 16. If any one is out
 				// of range, the whole message is dropped, leaving board 1 and the drop pieces
 				// untouched.
 				int color = recv_msg.getInt(4);   				
 				int x = recv_msg.getInt(8);
 				int y = recv_msg.getInt(12);
 				int blocknum = recv_msg.getInt(16);
 				if(!inRange(y, OpenGLRenderer.p_Board[1].length) || !inRange(x, OpenGLRenderer.p_Board[1][y].length)
 						|| !inRange(color, Assets.sprites.length) || !inRange(blocknum, OpenGLRenderer.enemyDropPieces.length))
 					return returnMessage;
 				OpenGLRenderer.p_Board[1][y][x].color = color;
 				OpenGLRenderer.p_Board[1][y][x].sprite = Assets.sprites[color]; 
 				OpenGLRenderer.enemyDropPieces[blocknum] = null;
 				SoundManager.get().playSound("sound_placed",0);
 			}  
 			else if(returnMessage == MSG_DROP_POWERUP)
 			{   				
 				// The column int at 8 must fit board 0's first row. The piece then starts at grid
 				// row 12 with nextLowestGridY 11, at that column's screen x.
 				if(!inRange(recv_msg.getInt(8), OpenGLRenderer.p_Board[0][0].length))
 					return returnMessage;
 				OpenGLRenderer.powerDropPieces[1].nextLowestGridY = 11;
 				OpenGLRenderer.powerDropPieces[1].color = recv_msg.getInt(4);  

 				int gridx = recv_msg.getInt(8);
 				OpenGLRenderer.powerDropPieces[1].gridPos = new Vec2(gridx,12f);			
 				OpenGLRenderer.powerDropPieces[1].pos = new Vec2(
 						OpenGLRenderer.p_Board[0][0][gridx].pos.x, 
 						OpenGLRenderer.translateCoordinatesY(600f));	
 				
 				
 				OpenGLRenderer.powerDropPieces[1].falling = true;
 			}
 			else if(returnMessage == MSG_TORNADO_PICKUP)
 			{ 				
 				// The column and row ints at 4 and 8 go to every online Tornado in Gameplay's
 				// effect list; other effects are skipped.
 				for(int i=0;i<Gameplay.GetEffects().size();i++)  
 				{
 					Tornado tornado = Gameplay.GetEffects().get(i) instanceof Tornado ? (Tornado)Gameplay.GetEffects().get(i) : null;
 					if(tornado != null)
 					{
 	 					if(tornado.isOnline())
 	 					{
 	 						int col = recv_msg.getInt(4);
 	 						int row = recv_msg.getInt(8);
 	 						tornado.PickupOnlineBlock(col, row); 
 	 					}
 	 				}
 				}
 			}
 			else if(returnMessage == MSG_LIGHTNING_START)
 			{ 
 				// The effect is added before any coordinates are read, so a message whose first
 				// pair is -1 still adds a lightning effect with no blocks.
 				LightningEffect lightning = new LightningEffect(0, true);
 				Gameplay.AddEffect(lightning); 
 				// Up to five (x, y) int pairs, pair i at 4+8i, so pair 2 is at 20 and 24. The
 				// first -1 or out-of-range pair ends the loop, and earlier blocks stay added.
 				for(int i=0;i<5;i++)
 				{
 					int x = recv_msg.getInt((i*8)+4);
 					int y = recv_msg.getInt((i*8)+4+4);
 					if(x == -1 || y == -1)
 					{
 						return returnMessage;
 					}
 					if(!inRange(y, OpenGLRenderer.p_Board[0].length) || !inRange(x, OpenGLRenderer.p_Board[0][y].length))
 					{
 						return returnMessage;
 					}
 					lightning.AddBlock(OpenGLRenderer.p_Board[0][y][x]);  
 				} 				 				
 			}
 			else if(returnMessage == MSG_SYNC_BOARD)
 			{ 
 				// Board 1 is read row by row, 12 rows of 6 cells, one byte each from offset 4;
 				// loop equals y*6+x. A byte of -1 empties a cell. Any other byte outside the
 				// sprite range leaves the cell unchanged. For example, y=2, x=3 reads byte 19.
 				int loop = 0;
 							
 				for(int y=0;y<12;y++)
 				{
 					for(int x=0;x<6;x++)
 					{
 						byte color = recv_msg.get(loop+4);
 						if(color != -1 && !inRange(color, Assets.sprites.length))
 						{
 							loop++;
 							continue;
 						}
 						OpenGLRenderer.p_Board[1][y][x].color = color;
 						
 						if(OpenGLRenderer.p_Board[1][y][x].color == -1)
 							OpenGLRenderer.p_Board[1][y][x].sprite = null;
 						else
 							OpenGLRenderer.p_Board[1][y][x].sprite = Assets.sprites[color]; 
 							
 						loop++;
 					}   					 
 				}
 			}
 		} catch (Exception e){ 
 		}
 		
 		
 		
 		return returnMessage;
 	}
 	/**
 	 * True only for 0 to length-1, so a length of 0 rejects every value.
 	 */
 	private static boolean inRange(int value, int length)
 	{
 		return value >= 0 && value < length;
 	}
}
