/*
 * Turns series episodes, standalone videos and saved history records into VideoParam objects for
 * the player, finds an episode's index in a list, opens a share chooser and sends play reports.
 * Each converter returns null for a null input. A media flag of true marks a series episode, which
 * carries the media id, media name and episode number. False marks a standalone video, which
 * carries only its video fields. The two report methods mirror this split with vt "1" for series
 * and "2" for videos, and every method is static and stateless.
 */
package com.obrilor.kuaikan.playcontrol;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.obrilor.http.FSHttpParams;
import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.kuaikan.play.VideoParam;
import com.obrilor.video.config.FSConfig;
import com.obrilor.video.db.FSDbHistoryEntity;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.entity.FSMediaEpisodeEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.report.FSReporter;

import java.util.List;

public class PlayUtil
{
    /**
     * TV剧集转化为VideoParam
     */
    public static VideoParam episodeToVideoParam(FSMediaEpisodeEntity.Episode episode, String mediaName, String mediaId, int historyPosition, String channelCode)
    {
        // A null episode yields null, so callers must check the result before handing it to the
        // player.
        if (episode == null) {
            return null;
        }
        VideoParam videoParam = new VideoParam();
        videoParam.setMediaId(mediaId);
        videoParam.setMediaName(mediaName);
        videoParam.setSubjectVideoId(episode.getId());
        videoParam.setSubjectVideoName(episode.getName());
        videoParam.setEpisodeNum(episode.getNum());
        videoParam.setChannelCode(channelCode);
        // True routes the parameter down the series path, which is reported through reportMedia.
        videoParam.setMediaFlag(true);
        videoParam.setHistoryPosition(historyPosition);
        return videoParam;
    }
    
    /**
     * Video实体转换为VideoParam
     */
    public static VideoParam videoToVideoParam(FSBaseEntity.Video video, int historyPosition, String channelCode)
    {
        if (video == null) {
            return null;
        }
        VideoParam videoParam = new VideoParam();
        videoParam.setSubjectVideoId(video.getId());
        videoParam.setSubjectVideoName(video.getName());
        videoParam.setChannelCode(channelCode);
        // No media id, media name or episode number is set, so those fields keep VideoParam's own
        // defaults.
        videoParam.setMediaFlag(false);
        videoParam.setHistoryPosition(historyPosition);
        return videoParam;
    }
    
    /**
     * 电视剧历史记录转化为VideoParam，接近播放结束时从头开始播放
     */
    public static VideoParam MediaHistoryToVideoParam(FSDbHistoryEntity historyEntity)
    {
        if (historyEntity == null) {
            return null;
        }
        VideoParam videoParam = new VideoParam();
        videoParam.setMediaId(historyEntity.getMediaID());
        videoParam.setMediaName(historyEntity.getMediaName());
        videoParam.setSubjectVideoId(historyEntity.getEpisodeID());
        videoParam.setSubjectVideoName(historyEntity.getEpisodeName());
        videoParam.setEpisodeNum(historyEntity.getEpisodeNum());
        videoParam.setChannelCode(historyEntity.getChannel());
        videoParam.setMediaFlag(true);
        // The threshold comes from the config entry's default value, not the runtime config, and
        // is turned from seconds into milliseconds. parseInt throws if that default is not a plain
        // integer.
        int maxLeaveTimeMillis = Integer.parseInt(FSConfig.ConfigID.LOCALIZE_HISTORY_COMPLETE_TIME_RANGE_SECONDS.getDefaultValue()) * 1000;
        // If the time left is within the threshold, playback restarts from 0; for example, with a
        // 30 s threshold, a duration of 1,800,000 and a position of 1,790,000 leave 10,000 ≤
        // 30,000, so the position becomes 0.
        if (historyEntity.getMediaTime() - historyEntity.getPlayPos() <= maxLeaveTimeMillis) {
            videoParam.setHistoryPosition(0);
        } else {
            videoParam.setHistoryPosition(historyEntity.getPlayPos());
        }
        return videoParam;
    }
    
    /**
     * 视频历史记录转化为VideoParam
     */
    public static VideoParam videoHistoryToVideoParam(FSDbHistoryEntity historyEntity)
    {
        if (historyEntity == null) {
            return null;
        }
        VideoParam videoParam = new VideoParam();
        // For a standalone video the record's media id and name fill the video id and name fields.
        videoParam.setSubjectVideoId(historyEntity.getMediaID());
        videoParam.setSubjectVideoName(historyEntity.getMediaName());
        videoParam.setChannelCode(historyEntity.getChannel());
        videoParam.setMediaFlag(false);
        int maxLeaveTimeMillis = Integer.parseInt(FSConfig.ConfigID.LOCALIZE_HISTORY_COMPLETE_TIME_RANGE_SECONDS.getDefaultValue()) * 1000;
        // This uses the same near-end rule as MediaHistoryToVideoParam: an almost-finished video
        // starts again from the beginning.
        if (historyEntity.getMediaTime() - historyEntity.getPlayPos() <= maxLeaveTimeMillis) {
            videoParam.setHistoryPosition(0);
        } else {
            videoParam.setHistoryPosition(historyEntity.getPlayPos());
        }
        return videoParam;
    }

    /**
     * 根据剧集id，获取到剧集在集合中的位置
     */
    public static int getPositionByEpisodes(String eId, List<FSMediaEpisodeEntity.Episode> episodes)
    {
        // A null id or list returns 0, which is the same value as "not found" and as a real match
        // at index 0. Callers cannot tell these cases apart.
        if ((episodes == null) || (eId == null)) {
            return 0;
        }
        int episodeSize = episodes.size();
        for (int i = 0; i < episodeSize; i++) {
            // The first episode whose id equals eId wins, so any later duplicate ids are never
            // returned.
            if (eId.equals(episodes.get(i).getId())) {
                return i;
            }
        }
        return 0;
    }
    
    /**
     * 根据剧集num，获取到剧集在集合中的位置
     */
    public static int getPositionByNum(String num, List<FSMediaEpisodeEntity.Episode> episodes)
    {
        // This uses the same rules as getPositionByEpisodes, but matches on the episode number
        // string instead of the id.
        if ((episodes == null) || (num == null)) {
            return 0;
        }
        int episodeSize = episodes.size();
        for (int i = 0; i < episodeSize; i++) {
            if (num.equals(episodes.get(i).getNum())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 分享
     * 
     * @param name 视频名称
     */
    public static void share(Activity from, String name, String URL)
    {
        // A null name or URL aborts silently. Empty strings still share, but they leave out the
        // matching part of the text.
        if (name == null || URL == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(from.getString(R.string.program_share));
        if (!TextUtils.isEmpty(name)) {
            // For example, the name X appends 《X》！ after the share prefix.
            builder.append("《").append(name).append("》！");
        }
        if (!TextUtils.isEmpty(URL)) {
            builder.append(from.getString(R.string.program_watch_address)).append(URL).append("。");
        }
        // The app download address is always appended. It is read from the runtime config, unlike
        // the history threshold.
        builder.append(from.getString(R.string.app_download_address)).append(FSConfig.getInstance().getString(FSConfig.ConfigID.APK_OBRILOR_VIDEO_PHONE_URL));

        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);
        share_intent.setType("text/plain");
        share_intent.putExtra(Intent.EXTRA_SUBJECT, from.getString(R.string.program_share_title));//设置分享标题
        share_intent.putExtra(Intent.EXTRA_TEXT, builder.toString());//设置分享内容
        share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The send intent is wrapped in a system chooser titled with the calling activity's title.
        from.startActivity(Intent.createChooser(share_intent, from.getTitle()));
    }

    /**
     * 视频数据上报
     * 
     * @param isClick true为点击，false为连播
     */
    public static void reportVideo(VideoParam param, boolean isClick)
    {
        try {
            if (null != param) {
                // For a video report, mid and eid stay empty and vid carries the video id. The
                // action is "click" for a user tap and "lian" for autoplay.
                FSReporter.getInstance().report(FSReporter.Type.PLAY, FSHttpParams.newParams().put("mid", "").put("eid", "").put("vid", param.subjectVideoId)
                        .put("vt", "2").put("action", isClick ? "click" : "lian"));
            }
        } catch (Exception e) {
            // Failures are only logged, so a reporting error never reaches the playback code.
            FSLogcat.e("PlayUtil", "reportVideo", e);
        }
    }

    /**
     * 电视剧数据上报
     * 
     * @param isClick true为点击，false为连播
     */
    public static void reportMedia(VideoParam param, boolean isClick)
    {
        try {
            if (null != param) {
                // For a series report, mid is the media id, eid is the episode id and vid stays
                // empty.
                FSReporter.getInstance().report(FSReporter.Type.PLAY, FSHttpParams.newParams().put("mid", param.mediaId).put("eid", param.subjectVideoId)
                        .put("vid", "").put("vt", "1").put("action", isClick ? "click" : "lian"));
            }
        } catch (Exception e) {
            FSLogcat.e("PlayUtil", "reportMedia", e);
        }
    }
}
