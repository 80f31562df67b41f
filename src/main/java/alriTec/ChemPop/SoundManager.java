/*
 * Plays the game's audio through one shared instance: short effects go through a SoundPool keyed
 * by name, and background music goes through a single looping MediaPlayer. initSounds must run
 * before any effect call, because it creates the pool, the name-to-sample map and the AudioManager
 * that playSound reads. playSound records the newest stream id for each name so that stopSound can
 * halt it, and playBGSound replaces whatever music was running.
 */
package alriTec.ChemPop;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundManager
{
	private MediaPlayer mediaPlayer;
	/**
	 * Created eagerly when the class loads, and get() hands this same object to every caller.
	 */
	private static SoundManager sInstance = new SoundManager();
	private int mLoadIndex = 1;
	
	private SoundPool mSoundPool;
	private HashMap<String, Integer> mSoundPoolMap;
	private HashMap<String, Integer> mSoundsPlaying;
	private Context mContext;
	private AudioManager mAudioManager;
	
	
	public static SoundManager get()
	{
		return sInstance;
	}
	
	public void Destroy()
	{
		if( mediaPlayer != null )
		{
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	public void initSounds(Context theContext)
	{ 
		mContext = theContext;
		
        // At most 8 pool streams sound at once, all on the music stream.
        mSoundPool = new SoundPool(8,AudioManager.STREAM_MUSIC, 0);
        mSoundPoolMap = new HashMap<String, Integer>();
        mSoundsPlaying = new HashMap<String, Integer>();
        mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        
        addSound( "sound_rotate",R.raw.sound_rotate ); 
        addSound( "sound_placed",R.raw.sound_placed );
        
        addSound( "sound_tornado",R.raw.sound_tornado );
        addSound( "sound_electricity",R.raw.sound_electricity );
        addSound( "sound_bomb",R.raw.sound_bomb );
        addSound( "sound_ice",R.raw.sound_ice );
        
        addSound( "sound_menu",R.raw.sound_menu );
	}	
	
	public void addSound(String name,int SoundID ) 
	{ 
		// Stores the pool's sample id under the name, so adding the same name twice keeps only the
		// later sample.
		mSoundPoolMap.put(name, mSoundPool.load(mContext, SoundID, 1)); 
	}
	
	public int playSound( String name, int looped )
	{
	        float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	        streamVolume = streamVolume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	        // sounds are always played at full volume
	        streamVolume = 1.0f;
	        int streamId = 0;
	        
	        
	        // An unregistered name makes the map return null, and unboxing that null throws. The
	        // looped value is the pool's loop count: 0 plays once and -1 repeats until stopped.
	        streamId = mSoundPool.play( mSoundPoolMap.get(name), streamVolume, streamVolume, 1, looped, 1f );
	        // Only the newest stream per name is kept, so stopSound halts the last play of that
	        // name and not earlier overlapping ones.
	        mSoundsPlaying.put(name, streamId);
	        return streamId;
	}
	
	public void playBGSound( int resId )
	{
		if( mediaPlayer != null )
		{
			mediaPlayer.stop();
			mediaPlayer.release();
		}
		mediaPlayer = MediaPlayer.create( ChemPopActivity.getContext(), resId );
		mediaPlayer.setLooping(true);
		mediaPlayer.start();
	}
	
	public void stopSound( String name )
	{
		Integer streamId = mSoundsPlaying.get(name);
		if( streamId != null )
		{
			mSoundPool.stop( streamId );
		}
	}
	
	public void playLoopedSound( String sound )
	{
		float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        streamVolume = streamVolume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // sounds are always played at full volume
        streamVolume = 1.0f;
        
        mSoundPool.play( mSoundPoolMap.get( sound ), streamVolume, streamVolume, 1, -1, 1f );
	}
	
};
