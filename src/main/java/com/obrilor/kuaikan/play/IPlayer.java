package com.obrilor.kuaikan.play;

import android.app.Activity;

/**
 * 
 * @info standard play
 * 
 */
public interface IPlayer {
    /**
     * Sets the size used in small screen mode.
     */
    public void setSmallScrnSize(int width, int height);
    /** * if the window has been created, apply new layout. */
    public void onResume();
    /** if the system fails to exit the invocation will free inner resources. or the normal exit interface of application performance. */
    public void onDestroy();

    /** the key interface for pause. */
    public void onPause();

    /**
     * @info play local video
     * @param filePath
     * @throws Exception
     */
    public void playLocal(String filePath) throws Exception;

    /**
     * @info play video through vod
     * @param param
     * @throws Exception
     */
    public void playVideo(VideoParam param) throws Exception;

    /**
     * @info play media through vod
     * @param param
     * @throws Exception
     */
    public void playMedia(VideoParam param) throws Exception;

    /**
     * @info play download task.
     * @param para
     * @throws Exception
     */
    public void playDownload(PlayDownloadData para) throws Exception;

    /**
     * @info description the current layout model is it full screen model
     * @param isFullScrn
     */
    public void setScreenMode(boolean isFullScrn);

    /**
     * the play custom button visible or none.
     * what is custom button: <br>
     * In addition to the default setting button for media type,others should be set.
     *
     * @param visible: custom button visible or none to close the conventional button.
     * @param isNext: when the button is visible, define whether button type are next on or next or not.
     */
    public void setSpecialBtnVisible(boolean visible, boolean isNext);

    /**
     * increase the speaker volume.
     */
    public void increaceVolume();

    /**
     * reduced sound speaker volume
     */
    public void reduceVolume();

    /**
     * internal a part of operations must set the Activity firstly..
     *
     * @param activity
     */
    public void setActivity(Activity activity);
    /**
     * setting the interface to callback to the current container.
     *
     * @param callback
     */
    public void setMessager(IPlayCallback callback);

    /**
     * before the video is played, another father layout can be used.
     *
     * @param type
     * @param isVisible
     */
    public void setParentViewVisible(IPlayCallback.ParentType type, boolean isVisible);

    /**
     * close the near type of layout.
     * 
     * @param type
     */
    public void dismissParentView(IPlayCallback.ParentType type);

    /**
     * whether to lock the screen.
     * 
     * @return
     */
    public boolean isLockedScreen();

    /**
     * if pay attention to the incident of the pause will call pause.
     */
    public void pause();
}
