/*
 * Keeps one shared looping background track that the game starts, pauses, rewinds and stops
 * through static calls. init stores the game model and creates the player. The other control
 * methods act only while a model is set, it reports sound on and a player exists; otherwise they
 * do nothing.
 */
package com.soltara.galaxirstar.sound;

import android.media.MediaPlayer;

import com.soltara.galaxirstar.R;
import com.soltara.galaxirstar.game.GameModel;

public class SoundManager {
	private static MediaPlayer mpLoopMusic;
	
	private static GameModel mModel;
	
	public static void init(GameModel _model){
		mModel = _model;
		// The player is created at most once, and only if sound is on when init runs. If sound was
		// off at that moment, later calls find no player and stay silent.
		if(mpLoopMusic == null && _model.isSoundOn()){				
			mpLoopMusic = MediaPlayer.create(mModel.getGalaxIRActivity(), R.raw.battle);
			mpLoopMusic.setLooping(true);
		}
	}
	
	
	/********************/
	/**  Play  music   **/
	/********************/
	public static void playMusic(){
		if(!mModel.isSoundOn())return;		
	}
	
	public static void playLoopMusic(){
		if(mModel!=null && mModel.isSoundOn() && mpLoopMusic!=null)
			mpLoopMusic.start();
	}
	public static void pauseLoopMusic(){
		if(mModel!=null && mModel.isSoundOn() && mpLoopMusic!=null && mpLoopMusic.isPlaying())			
			mpLoopMusic.pause();
	}
	
	public static void resetLoopMusic(){
		if(mModel!=null && mModel.isSoundOn() && mpLoopMusic!=null)
			mpLoopMusic.seekTo(0);	
	}
	
	public static void stopLoopMusic(){
		if(mModel!=null && mModel.isSoundOn() && mpLoopMusic!=null)
			mpLoopMusic.stop();
	}
	
}
