/*
 * Caches MediaPlayer instances keyed by file path or raw-resource name and drives playback through
 * those keys. A caller loads a sound with addMediaPlayer or addMediaPlayerFromRaw, then calls
 * play, pause or stop with the same key. Keys that are not in the map are ignored. clearAll
 * releases every cached player and empties the map, after which each key must be loaded again
 * before it will play.
 */
package com.braletra.smacx.app.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.velbevel.bulbul.R;
import com.braletra.smacx.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Mp3Loader {

	/**
	 * Each key maps to a player; only keys present here can be played, paused or stopped.
	 */
	private Map<String, MediaPlayer> players = new HashMap<String, MediaPlayer>();

	Context context;
	ExecutorService executorService;

	public Mp3Loader(Context context) {
		this.context = context;
		executorService = Executors.newFixedThreadPool(12);
	}

	/**
	 * Does nothing if the path is already cached or no file exists. A player is cached only when
	 * setDataSource and prepare succeeded; a failed one is never played or stopped later.
	 */
	public void addMediaPlayer(String filePath) {
		if (!players.containsKey(filePath)) {
			File sound = new File(filePath);
			if (sound.exists()) {
				MediaPlayer player = new MediaPlayer();
				try {
					player.setDataSource(filePath);
					player.prepare();
					players.put(filePath, player);
				} catch (IllegalArgumentException e) {
					Logger.logStackTrace(e);
				} catch (IllegalStateException e) {
					Logger.logStackTrace(e);
				} catch (IOException e) {
					Logger.logStackTrace(e);
				}
			}
		}
	}

	/**
	 * True once either add method has cached the key, and false again after clearAll.
	 */
	public boolean isExist(String key) {
		return players.containsKey(key);
	}

	/**
	 * Looks up key as a resource name, in the resource type named by R.string.raw, within this
	 * package. getIdentifier returns 0 when nothing matches, and then nothing is cached.
	 */
	public void addMediaPlayerFromRaw(String key) {
		if (!players.containsKey(key) && context != null) {
			int resId = context.getResources().getIdentifier(key,
					context.getResources().getString(R.string.raw),
					context.getPackageName());
			Logger.info("url:" + key + ",resId:" + resId);
			if (resId != 0) {
				MediaPlayer player = MediaPlayer.create(context, resId);

				try {
					player.setDataSource(key);
					player.prepare();
				} catch (IllegalArgumentException e) {
					Logger.logStackTrace(e);
				} catch (IllegalStateException e) {
					Logger.logStackTrace(e);
				} catch (IOException e) {
					Logger.logStackTrace(e);
				}
				// put comes after the try, so the player is cached whether or not the calls inside
				// it threw.
				players.put(key, player);
			}
		}
	}

	/**
	 * Pauses only the players that are playing; a later play on the same key resumes from the
	 * paused position.
	 */
	public void pauseAll() {
		if (players != null) {
			for (MediaPlayer player : players.values()) {
				if (player != null && player.isPlaying()) {
					player.pause();
				}

			}
		}
	}

	public void pause(String key) {
		if (players != null) {
			MediaPlayer player = players.get(key);
			if (player != null && player.isPlaying()) {
				player.pause();
			}
		}
	}

	/**
	 * A stopped MediaPlayer must be prepared again before it can start, and no method here
	 * prepares a player that is already cached.
	 */
	public void stop(String key) {
		if (players != null) {
			MediaPlayer player = players.get(key);
			if (player != null && player.isPlaying()) {
				player.stop();
			}
		}
	}

	/**
	 * Starts the player only when it is not already playing, so repeated calls do not restart the
	 * sound.
	 */
	public void play(String key) {
		if (players != null) {
			MediaPlayer player = players.get(key);
			if (player != null && !player.isPlaying()) {
				Logger.info("v2k--" + key + " Playing " + player);
				player.start();

			}
		}
	}

	/**
	 * Copies the key set into a list so the loop walks a fixed sequence. Each player is paused,
	 * stopped and released, which frees its native resources. A released player cannot be reused,
	 * so the map is then emptied and replaced.
	 */
	public void clearAll() {
		if (players != null) {
			List<String> playerList = new ArrayList<String>(players.keySet());
			for (int i = 0; i < playerList.size(); i++) {
				Log.d("Stopping", "Stopping player " + i);
				players.get(playerList.get(i)).pause();
				players.get(playerList.get(i)).stop();
				players.get(playerList.get(i)).release();
			}
			Collection<MediaPlayer> tempStack = players.values();
			Log.d("Stopping", "Clearing stack of " + tempStack.size());
			players.clear();
			players = new HashMap<String, MediaPlayer>();
		}
	}
}
