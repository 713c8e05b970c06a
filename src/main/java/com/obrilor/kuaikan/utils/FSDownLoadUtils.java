/*
 * Manages per-episode download states for an episode picker, mutating the episode objects in place
 * and returning the same list. markEpisodes pre-selects one index and marks episodes already found
 * in local download records. markEpisode toggles a tap and getSelectedEpisodeNum counts
 * selections. startEpisodesDownload hands each selected episode to FSDld, and
 * cancelSelectedEpisodes resets all of them.
 */
package com.obrilor.kuaikan.utils;

import com.obrilor.kuaikan.dld.FSDld;
import com.obrilor.video.db.FSDbDownloadEntity;
import com.obrilor.video.entity.FSMediaEpisodeEntity.Definition;
import com.obrilor.video.entity.FSMediaEpisodeEntity.Episode;
import com.obrilor.video.entity.FSMediaEpisodeEntity.Episode.EpisodeDownloadState;
import com.obrilor.video.local.FSLocal;

import java.util.List;

public class FSDownLoadUtils {
	public static List<Episode> markEpisodes(List<Episode> episodes, String mid, int num) {
		if (null == episodes || episodes.size() == 0) {
			return episodes;
		}
		// An out-of-range index or a preview episode gets no pre-selection; for example, num 3
		// with three episodes is skipped. A pre-selected episode is later overwritten with
		// downloaded if a local record matches it.
		if (num >= 0 && num < episodes.size() && !episodes.get(num).isPreview()) {
			episodes.get(num).setState(EpisodeDownloadState.selected);
		}
		List<FSDbDownloadEntity> dbDownloadEntities = FSLocal.getInstance().getMediaDownloads(mid);
		if (null == dbDownloadEntities || dbDownloadEntities.size() == 0) {
			return episodes;
		}
		for (Episode episode : episodes) {
			for (FSDbDownloadEntity fsDbDownloadEntity : dbDownloadEntities) {
				// Ids are compared with equals, so a null episode id throws here; break stops at
				// the first matching record.
				if (episode.getId().equals(fsDbDownloadEntity.getEpisodeID())) {
					episode.setState(EpisodeDownloadState.downloaded);
					break;
				}
			}
		}
		return episodes;
	}

	public static Episode markEpisode(Episode episode) {
		if (null == episode) {
			return episode;
		}
		// Downloaded episodes cannot be toggled; selected becomes stateless, and any other state
		// becomes selected.
		if (episode.getState() == EpisodeDownloadState.downloaded) {
			return episode;
		}
		if (episode.getState() == EpisodeDownloadState.selected) {
			episode.setState(EpisodeDownloadState.stateless);
		} else {
			episode.setState(EpisodeDownloadState.selected);
		}
		return episode;
	}

	public static int getSelectedEpisodeNum(List<Episode> episodes) {
		int count = 0;
		if (null == episodes || episodes.size() == 0) {
			return count;
		}
		for (Episode episode : episodes) {
			if (episode.getState() == EpisodeDownloadState.selected) {
				count++;
			}
		}
		return count;
	}

	public static void startEpisodesDownload(Definition definition, List<Episode> episodes, String mid, String movieTitle) {
		if (definition == null || null == episodes) {
			return;
		}
		// Nothing is queued without a media id and title, since FSDld.add receives both for every
		// episode.
		if (mid == null || movieTitle == null) {
			return;
		}
		for (Episode episode : episodes) {
			if (episode.getState() == EpisodeDownloadState.selected) {
				FSDld.getInstance().add(mid, movieTitle, episode.getId(), definition.getName(), episode.getNum(),
						episode.getName(), definition.getCode());
			}
		}
	}

	public static void cancelSelectedEpisodes(List<Episode> episodes) {
		if (null == episodes) {
			return;
		}
		for (Episode episode : episodes) {
			// This resets downloaded episodes to stateless too, not just the selected ones.
			episode.setState(EpisodeDownloadState.stateless);
		}
	}
}
