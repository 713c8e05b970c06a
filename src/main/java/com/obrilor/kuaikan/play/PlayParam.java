/*
 * Holds the ids and display name of the video being played, copied from a VideoParam. The
 * constructor and videoData2Curr apply the same mapping: the name comes from mediaName for media
 * items and from subjectVideoName otherwise.
 */
package com.obrilor.kuaikan.play;

public class PlayParam
{

    // video id
    public String subjectId;

    // 视频下面id
    public String mediaId;

    // video Name
    public String mediaName;

    public boolean isMedia;

    public PlayParam(VideoParam param)
    {
        // A null param leaves every field null and isMedia false.
        if (null != param)
        {
            subjectId = param.subjectVideoId;
            mediaId = param.mediaId;

            if (param.isMedia)
            {
                mediaName = param.mediaName;
                isMedia = true;
            }
            else
            {
                isMedia = false;
                mediaName = param.subjectVideoName;
            }
        }
    }

    /*
     * 当前播放信息赋值，参数为空时返回null
     */
    public PlayParam videoData2Curr(VideoParam param)
    {
        PlayParam result = this;
        // For a null param this returns null and leaves the current fields unchanged; otherwise it
        // updates this object and returns it.
        if (null == param)
        {
            result = null;
        }
        else
        {
            subjectId = param.subjectVideoId;
            mediaId = param.mediaId;

            if (param.isMedia)
            {
                mediaName = param.mediaName;
                isMedia = true;
            }
            else
            {
                isMedia = false;
                mediaName = param.subjectVideoName;
            }
        }
        return result;
    }

}
