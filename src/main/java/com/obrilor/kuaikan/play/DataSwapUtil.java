/*
 * Converts playback data between the downloaded-task form and the online-request form, and reads
 * the download and history stores. checkMediaDownload returns a download entity only when it is
 * finished and its file exists, and online2Download turns such an entity plus a VideoParam into a
 * PlayDownloadData. download2PlayData maps the other way, and getMediaHistoryPos supplies a resume
 * position.
 */
package com.obrilor.kuaikan.play;

import com.obrilor.kuaikan.dld.FSDld;
import com.obrilor.video.db.FSDbDownloadEntity;
import com.obrilor.video.db.FSDbHistoryEntity;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.logger.FSLogcat;

import java.io.File;

public class DataSwapUtil {
    private final static String TAG = "DataSwapUtil";

    /**
     * Returns null when either argument is null, or when anything inside the copy throws; the
     * exception is logged first.
     */
    public static PlayDownloadData online2Download(FSDbDownloadEntity item, VideoParam param) {
        PlayDownloadData downloadData = null;
        if (null == item || null == param) {
            return downloadData;
        }
        try {
            downloadData = new PlayDownloadData();
            downloadData.channelCode = param.channelCode;
            downloadData.channelId = param.channelCode;
            downloadData.definitionCode = item.getDefinitionCode();
            downloadData.definitionName = item.getDefinitionName();
            // Progress is fixed at 100 whatever the entity's own state is, so callers should pass
            // an entity that has already passed checkMediaDownload.
            downloadData.downloadProgress = 100;
            downloadData.episodeId = param.subjectVideoId;
            downloadData.episodeName = param.subjectVideoName;
            downloadData.episodeNumber = param.episodeNum;
            downloadData.fileSize = item.getFileSize();
            downloadData.infoHash = item.getInfohash();
            downloadData.localPath = item.getPath();
            downloadData.mediaId = param.mediaId;
            downloadData.mediaName = param.mediaName;
            // The played time comes from the request's history position, so playback of the local
            // copy resumes where the online history left off.
            downloadData.playedTime = param.historyPosition;
        } catch (Exception e) {
            FSLogcat.e(TAG, "online2Download() ", e);
            downloadData = null;
        }
        return downloadData;
    }

    /**
     * @Description : check whether the video download task has downloaded completely.
     * @param mediaId
     * @param episode
     * @return returns the download entity, if it has download to complete and
     *         the local file exists, otherwise, it return null.
     */
    public static FSDbDownloadEntity checkMediaDownload(String mediaId, String episode) {
        FSDbDownloadEntity downloadEntity = null;
        try {
            downloadEntity = FSDld.getInstance().queryDownloadJob(mediaId, episode);
            // Only a state of 2 together with a file that exists on disk is accepted. A null query
            // result, any other state, a missing file or an exception all give null.
            if (null != downloadEntity && 2 == downloadEntity.getDownloadState()
                            && new File(downloadEntity.getPath()).exists()) {
                FSLogcat.d(TAG, "checkMediaDownload() it's downloaded completely !");
            } else {
                downloadEntity = null;
                FSLogcat.d(TAG, "playMediaAction() download query file do not exist or downloaded");
            }
        } catch (Exception e) {
            downloadEntity = null;
            FSLogcat.d(TAG, "playMediaAction() ", e);
        }
        return downloadEntity;
    }

    /**
     * The argument must not be null, because the builder chain reads its fields directly.
     * playedTime becomes the history position, and the media flag is always set to true.
     */
    public static VideoParam download2PlayData(PlayDownloadData param) {
        return new VideoParam().setChannelCode(param.channelCode).setEpisodeNum(param.episodeNumber)
                        .setHistoryPosition(param.playedTime).setMediaFlag(true)
                        .setMediaId(param.mediaId).setMediaName(param.mediaName)
                        .setSubjectVideoId(param.episodeId).setSubjectVideoName(param.episodeName);
    }

    /**
     * Gives 0 when the store has no history record for this media and episode pair.
     */
    public static int getMediaHistoryPos(String mediaId, String episodeId) {
        FSDbHistoryEntity historyEntity = FSLocal.getInstance().getMediaHistory(mediaId, episodeId);
        return null == historyEntity ? 0 : historyEntity.getPlayPos();
    }
}
