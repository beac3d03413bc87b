/*
 * Lazily created singleton owning one SoundPool that plays up to 10 streams at once on the music
 * stream; loadSound returns the id that play needs.
 */
package net.alrinex.android.dhqq.util;

import android.media.AudioManager;
import android.media.SoundPool;

/**
 * 播放短音效的工具类（SoundPool）
 */
public class PlaySoundsUtil {

	private static PlaySoundsUtil instance;

	private SoundPool soundPool;

	private PlaySoundsUtil() {
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
	}

	public static PlaySoundsUtil getInstance() {
		if (instance == null) {
			synchronized (PlaySoundsUtil.class) {
				if (instance == null) {
					instance = new PlaySoundsUtil();
				}
			}
		}
		return instance;
	}

	/**
	 * 加载声音文件
	 *
	 * @return 声音id，用于 play
	 */
	public int loadSound(String path) {
		return soundPool.load(path, 1);
	}

	/**
	 * 播放声音
	 *
	 * @param loop 循环次数，0 不循环，-1 一直循环
	 */
	public void play(int soundId, int loop) {
		// Arguments after soundId: full left and right volume, priority 1, then loop, then normal
		// playback rate 1.
		soundPool.play(soundId, 1, 1, 1, loop, 1);
	}
}
