/*
 * Loads every image, sprite animation and the tornado model into static fields that other classes
 * read directly as Assets.X. LoadAssets must run before any of these are used; until then the
 * single textures are null and the arrays hold only null entries. Block colors double as indexes
 * into sprites, so a block's color value picks its animation. bossDialogueImage is the exception:
 * LoadAssets never sets it, and BossDialogue fills it lazily.
 */
package alriTec.ChemPop;

class Assets
{
	public static Texture Purchase = null;
	public static Texture paused = null;
	
	/**
	 * One animation per block color 0-5; index 5 is a single still frame that Block assigns when a
	 * color-2 power block converts pieces.
	 */
	public static SpriteAnimation[] sprites = new SpriteAnimation[6];
	/**
	 * Built once when the class is initialised, not in LoadAssets, so it is the only animation
	 * object a later LoadAssets call does not replace.
	 */
	public static SpriteAnimation explosionSprite = new SpriteAnimation(6);
	
	/**
	 * Indexed [color][image]: the first index is the block color 0-4, the second one of five
	 * images read from consecutive ids.
	 */
	public static Texture bars[][] = new Texture[5][5];
	public static Texture bossPortraits[] = new Texture[5];
	public static Texture bossSelected = null;
	
	/**
	 * Left null here; BossDialogue.LoadImage creates it on the first dialogue and later only
	 * updates its contents.
	 */
	public static Texture bossDialogueImage = null;
	
	public static Texture backgroundImage = null;
	public static Texture iceOverlay = null;
	public static Texture board = null;
	public static Texture enemyBoard = null;
	public static Texture connectionFail = null;
	public static Texture singlePlayIcon = null;
	public static Texture multiPlayIcon = null;
	public static Texture tutorialIcon = null;
	public static Texture chooseLevelIcon = null;
	public static Texture replayIcon = null;
	public static Texture credits = null;
	public static Texture mainMenuIcon = null;
	public static Texture unknownPortrait = null;
	public static Texture powerupIcons[] = new Texture[5];
	public static Texture powerupLightning = null;
	public static Texture keyboardBufferImage = null;
	public static Texture keyboardBackImage = null;
	public static Texture okButtonImage = null;
	
	/**
	 * One texture per letter, filled from consecutive ids by the loop below.
	 */
	public static Texture letterslow[] = new Texture[26];
	/**
	 * Eleven entries, filled from consecutive ids by the loop below.
	 */
	public static Texture numbers[] = new Texture[11];
	
	public static Texture tornadoTex = null;
	public static Model tornadoModel = null;
	
	public static Texture friendOnline = null;
	public static Texture friendOffline = null;
	public static Texture friendPlaying = null;
	public static Texture friendText = null;
	
	public static Texture facebookLogo = null;
	public static Texture randomGame = null;
	public static Texture facebookHint = null;
	public static Texture addFriend = null;
	public static Texture splitScreen = null;
	public static Texture onlineButton = null;
	
	public static Texture searchPlayer = null;
	
	public static Texture stats = null;
	public static Texture winner = null;
	public static Texture promptusername = null;
	
	
	
	
	/**
	 * Each call builds new Texture objects and overwrites the fields, so anything that kept an old
	 * reference still holds the previous texture.
	 */
	public static void LoadAssets()
	{
		paused = new Texture(R.raw.paused);
		Purchase = new Texture(R.raw.purchase);
		
		// Frames 0-5 fill the six slots requested when explosionSprite was constructed.
		explosionSprite.AddSpriteTexture(0, new Texture(R.raw.explosion1));
		explosionSprite.AddSpriteTexture(1, new Texture(R.raw.explosion2));
		explosionSprite.AddSpriteTexture(2, new Texture(R.raw.explosion3));
		explosionSprite.AddSpriteTexture(3, new Texture(R.raw.explosion4));
		explosionSprite.AddSpriteTexture(4, new Texture(R.raw.explosion5));
		explosionSprite.AddSpriteTexture(5, new Texture(R.raw.explosion6));
		
		// The last argument names the animation that follows; here it is the four-letter string
		// "null", not a Java null, and the colour sprites' "Die" sets use it too.
		explosionSprite.AddAnimationSet("Explode", 0, 5, "null");
		explosionSprite.SetFrameRate(25);
		
		
		
		
		// Each color sprite uses frames 0-2 for its idle flash and frames 3-5 for its death.
		sprites[0] = new SpriteAnimation(6);
		sprites[0].AddSpriteTexture(0, new Texture(R.raw.color1));
		sprites[0].AddSpriteTexture(1, new Texture(R.raw.color1_2));
		sprites[0].AddSpriteTexture(2, new Texture(R.raw.color1_3));
		sprites[0].AddSpriteTexture(3, new Texture(R.raw.color1die_1));
		sprites[0].AddSpriteTexture(4, new Texture(R.raw.color1die_2));
		sprites[0].AddSpriteTexture(5, new Texture(R.raw.color1die_3));
		
		// Each of the two sets names the other as its follow-on, so the idle animation keeps
		// cycling: frames 0 to 2, then frame 1 alone, then back to 0 to 2.
		sprites[0].AddAnimationSet("FlashForward", 0, 2, "FlashBackward");
		sprites[0].AddAnimationSet("FlashBackward", 1, 1, "FlashForward");
		sprites[0].AddAnimationSet("Die", 3, 5, "null");
		
		
		sprites[1] = new SpriteAnimation(6);
		sprites[1].AddSpriteTexture(0, new Texture(R.raw.color2));
		sprites[1].AddSpriteTexture(1, new Texture(R.raw.color2_2));
		sprites[1].AddSpriteTexture(2, new Texture(R.raw.color2_3));
		sprites[1].AddSpriteTexture(3, new Texture(R.raw.color2die_1));
		sprites[1].AddSpriteTexture(4, new Texture(R.raw.color2die_2));
		sprites[1].AddSpriteTexture(5, new Texture(R.raw.color2die_3));
		
		sprites[1].AddAnimationSet("FlashForward", 0, 2, "FlashBackward");
		sprites[1].AddAnimationSet("FlashBackward", 1, 1, "FlashForward");
		sprites[1].AddAnimationSet("Die", 3, 5, "null");
		
		
		sprites[2] = new SpriteAnimation(6);
		sprites[2].AddSpriteTexture(0, new Texture(R.raw.color3));
		sprites[2].AddSpriteTexture(1, new Texture(R.raw.color3_2));
		sprites[2].AddSpriteTexture(2, new Texture(R.raw.color3_3));
		sprites[2].AddSpriteTexture(3, new Texture(R.raw.color3die_1));
		sprites[2].AddSpriteTexture(4, new Texture(R.raw.color3die_2));
		sprites[2].AddSpriteTexture(5, new Texture(R.raw.color3die_3));
		
		
		sprites[2].AddAnimationSet("FlashForward", 0, 2, "FlashBackward");
		sprites[2].AddAnimationSet("FlashBackward", 1, 1, "FlashForward");
		sprites[2].AddAnimationSet("Die", 3, 5, "null");
		
		
		sprites[3] = new SpriteAnimation(6);
		sprites[3].AddSpriteTexture(0, new Texture(R.raw.color4));
		sprites[3].AddSpriteTexture(1, new Texture(R.raw.color4_2));
		sprites[3].AddSpriteTexture(2, new Texture(R.raw.color4_3));
		sprites[3].AddSpriteTexture(3, new Texture(R.raw.color4die_1));
		sprites[3].AddSpriteTexture(4, new Texture(R.raw.color4die_2));
		sprites[3].AddSpriteTexture(5, new Texture(R.raw.color4die_3));
		
		sprites[3].AddAnimationSet("FlashForward", 0, 2, "FlashBackward");
		sprites[3].AddAnimationSet("FlashBackward", 1, 1, "FlashForward");
		sprites[3].AddAnimationSet("Die", 3, 5, "null");
		
		
		sprites[4] = new SpriteAnimation(6);
		sprites[4].AddSpriteTexture(0, new Texture(R.raw.color5));
		sprites[4].AddSpriteTexture(1, new Texture(R.raw.color5_2));
		sprites[4].AddSpriteTexture(2, new Texture(R.raw.color5_3));
		sprites[4].AddSpriteTexture(3, new Texture(R.raw.color5die_1));
		sprites[4].AddSpriteTexture(4, new Texture(R.raw.color5die_2));
		sprites[4].AddSpriteTexture(5, new Texture(R.raw.color5die_3));
		
		sprites[4].AddAnimationSet("FlashForward", 0, 2, "FlashBackward");
		sprites[4].AddAnimationSet("FlashBackward", 1, 1, "FlashForward");
		sprites[4].AddAnimationSet("Die", 3, 5, "null");
		
		// Only one frame and no animation sets, so this sprite is never started by the loop below.
		sprites[5] = new SpriteAnimation(1);
		sprites[5].AddSpriteTexture(0, new Texture(R.raw.colorblack));
		
		
		
		// Stops at 4 because sprites[5] has no "FlashForward" set to play.
		for(int i = 0; i < 5; i++)
		{
			sprites[i].PlayAnimation("FlashForward");
			// A much lower rate than the explosion's 25, so the idle flash changes slowly.
			sprites[i].SetFrameRate(3);
		}
		

		// Only this texture is shown loading right after the block sprites; the ordering of the
		// other loads here carries no stated dependency.
		bossSelected = new Texture(R.raw.bossselected);
		
		// boss portraits are consecutive raw resource ids
		for(int i = 0; i < 5; i++)
			bossPortraits[i] = new Texture(R.raw.bossportrait0 + i);
		unknownPortrait = new Texture(R.raw.bossunknown);
		
		// For each color, find the first bar resource and load it plus the next four ids; for i =
		// 2 that is color3bar through color3bar + 4 into bars[2][0..4].
		for(int i = 0; i < 5; i++)
		{
			// Every i from 0 to 4 hits exactly one branch below, so the 0 starting value is always
			// replaced before use.
			int colorStart = 0;
			
			if(i == 0)
				colorStart = R.raw.color1bar;
			if(i == 1)
				colorStart = R.raw.color2bar;
			if(i == 2)
				colorStart = R.raw.color3bar;
			if(i == 3)
				colorStart = R.raw.color4bar;
			if(i == 4)
				colorStart = R.raw.color5bar;
			
			for(int j = 0; j < 5; j++)
				bars[i][j] = new Texture(colorStart + j);
		}
		
		// powerup icons are consecutive raw resource ids
		for(int i = 0; i < 5; i++)
			powerupIcons[i] = new Texture(R.raw.powerup1 + i);
		
		
		// These single textures are each loaded once per LoadAssets call and read by other classes
		// through the fields above.
		powerupLightning = new Texture(R.raw.lightning);
		iceOverlay = new Texture(R.raw.iceoverlay);
		connectionFail = new Texture(R.raw.connectionfail);
		
		
		board = new Texture(R.raw.board);
		singlePlayIcon = new Texture(R.raw.singleplaybutton);
		multiPlayIcon = new Texture(R.raw.multiplaybutton);
		tutorialIcon = new Texture(R.raw.tutorialbutton);
		chooseLevelIcon = new Texture(R.raw.choose_level);
		credits = new Texture(R.raw.credits);
		
		// number images are consecutive raw resource ids
		for(int i = 0; i < 11; i++)
			numbers[i] = new Texture(R.raw.n00 + i);
		
		keyboardBufferImage = new Texture(R.raw.keyboardbuffer);
		keyboardBackImage = new Texture(R.raw.backbutton);
		okButtonImage = new Texture(R.raw.okbutton);
		
		// lowercase letter images are consecutive raw resource ids
		for(int i = 0; i < 26; i++)
			letterslow[i] = new Texture(R.raw.letterlowa + i);
		
		// The texture has to exist before the model is created and given it on the line after.
		tornadoTex = new Texture(R.raw.tornadotex);
		
		// setTexture receives tornadoTex, which must already hold the loaded texture.
		tornadoModel = new Model(R.raw.tornadomodel);
		tornadoModel.setTexture(tornadoTex);
		
		
		
		// Menu background and the opposing player's board image, loaded from the menu and
		// bossboard0 resources.
		backgroundImage = new Texture(R.raw.menu);
		enemyBoard = new Texture(R.raw.bossboard0);
		
		// Friend status icons and the label shown with them.
		friendOnline = new Texture(R.raw.friendonline);
		friendOffline = new Texture(R.raw.friendoffline);
		friendPlaying = new Texture(R.raw.friendplaying);
		friendText = new Texture(R.raw.friends);
		facebookLogo = new Texture(R.raw.facebook);
		randomGame = new Texture(R.raw.randomgame);
		
		facebookHint = new Texture(R.raw.facebookhint);
		addFriend = new Texture(R.raw.addfriend);
		
		splitScreen = new Texture(R.raw.splitscreen);
		onlineButton = new Texture(R.raw.onlinebutton);
		
		searchPlayer = new Texture(R.raw.searching);
		
		stats = new Texture(R.raw.stats);
		winner = new Texture(R.raw.winner);
		
		
		// Last texture loaded; after this every field above except bossDialogueImage is set.
		promptusername = new Texture(R.raw.usernameprompt);
	}
}
