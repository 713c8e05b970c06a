/*
 * Serializable record of one downloaded episode for offline playback, filled through its public
 * fields. isLegal accepts it only when eight identifying and file fields are non-empty; otherwise
 * it logs those fields through printSelf.
 */
package com.obrilor.kuaikan.play;

import android.text.TextUtils;

import com.obrilor.video.logger.FSLogcat;

import java.io.Serializable;

/**
 * 保存离线播放的数据
 *
 */
public class PlayDownloadData extends DataForPlay implements Serializable{
	final private String TAG = "PlayDownloadData";
	private static final long serialVersionUID = 8754056910998887666L;
	
	public String mediaName; //电影名字
	public String mediaId;  //电影id
	public String episodeName; //电影和短视频电视剧名字
	public String episodeId; //电影和短视频的id
	public String episodeNumber; //电视剧的剧集
	public String definitionCode; //code 用于在播放界面与播放器交互
	public String definitionName; //清晰度，离线时显示
	public long fileSize; 
	public String localPath;
	public int downloadProgress;
	public String infoHash;
	public boolean existPre;
	public boolean existNext;

	public PlayDownloadData()
	{
		
	}
	
	@Override
	public boolean isLegal() {
		boolean isLegal = true;
		// Null and empty strings both fail; fileSize, downloadProgress, episodeNumber and the
		// existPre and existNext flags are not checked.
		if(TextUtils.isEmpty(mediaName) || TextUtils.isEmpty(mediaId) || TextUtils.isEmpty(episodeId) || TextUtils.isEmpty(episodeName)
				|| TextUtils.isEmpty(definitionCode) || TextUtils.isEmpty(localPath) || TextUtils.isEmpty(definitionName) || TextUtils.isEmpty(infoHash))
			{
			isLegal = false;
		 	printSelf();
		 }
		 return isLegal;
		
	}
	
	public void printSelf() {
		StringBuilder sb = new StringBuilder();
		// Logs only the checked fields plus existPre and existNext, so size and progress do not
		// appear in the output.
		sb.append("mediaName=").append(mediaName).append(", mediaId=").append(mediaId).append(",episodeId=")
		.append(episodeId).append(",episodeName=").append(episodeName).append(", definitionCode=").append(definitionCode)
		.append(",localPath=").append(localPath).append(",definitionName=").append(definitionName).append(",infoHash=")
		.append(infoHash).append(", existPre=").append(existPre).append(",existNext=").append(existNext);
		FSLogcat.d(TAG,sb.toString());
	}

}
