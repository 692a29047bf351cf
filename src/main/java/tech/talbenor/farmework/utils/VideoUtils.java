/*
 * Plays a video file from the tvideo folder under the app root on a given SurfaceView and keeps at
 * most one MediaPlayer alive. playerVideo releases any earlier player before it builds a new one.
 * monitoringStop then attaches a completion callback to the current player, and videoDestruction
 * stops and frees it.
 */
package tech.talbenor.farmework.utils;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import tech.talbenor.talbenor4pad.MainiCoachPad;
import tech.talbenor.modules.download.ICallback;

public class VideoUtils {

	private MediaPlayer player;
	private MainiCoachPad mainiCoachPad;
	private SurfaceHolder holder;
	private String rootDir;
	private String filePath;
	private SurfaceView surfaceView;
	
	public String getRootDir(){return rootDir;}

	public VideoUtils(MainiCoachPad mainiCoachPad,SurfaceView surfaceView) {

		this.mainiCoachPad = mainiCoachPad;
		
		this.rootDir = MyUtils.getRootDir(this.mainiCoachPad);
		this.surfaceView = surfaceView;
	}

	public void playerVideo(String newFilePath) {
		try {

			// A blank argument replays the last file path.
			if (MyUtils.isNotBlank(newFilePath))this.filePath = newFilePath;

			String rootDir = MyUtils.getRootDir(mainiCoachPad);

			holder=this.surfaceView.getHolder();

			MyUtils.print("教学语音: = " + rootDir + "/tvideo/" + this.filePath);

			videoDestruction();

			player = new MediaPlayer();

			player.setDataSource(rootDir + "/tvideo/" + this.filePath);

			player.prepare();

			// Binding the surface, setting the volume and starting playback all happen inside the
			// prepared callback.
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					player.setDisplay(holder);// 在播放器和surfaceView之间建立联系 播放
					player.setVolume(0.9f, 0.9f);
					player.start();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
			// 播放失败时释放播放器，结束回调随即执行
			videoDestruction();
		}
	}

	/**
	 * Call this after playerVideo, because it replaces any earlier completion listener; when no
	 * player exists, for example after a failed start released it, the callback runs at once on
	 * the calling thread.
	 */
	public void monitoringStop(final ICallback callback) {
		if(MyUtils.isNotBlank(player))
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer arg0) {
					MyUtils.print("视频播放结束");
					callback.callBack();
				}
			});
		else {
			callback.callBack();
		}
	}
/**
 * 销毁视频流
 * */
	public void videoDestruction() {
		if (MyUtils.isNotBlank(player)) {
			if (player.isPlaying())
				player.stop();
			player.release();
			// Clearing the field makes repeated calls do nothing.
			player = null;
		}
	}


}
