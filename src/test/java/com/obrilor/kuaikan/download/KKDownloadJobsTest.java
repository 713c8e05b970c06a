/*
 * Tests the video download path from end to end. A card in KKMainActivity opens the definition
 * dialog, and picking a definition queues a download. The test then hands each queued
 * DownloadService Intent to one ServiceController through deliver. Finally it checks the
 * FSKKDownloadEntity record, the file in the media directory and the Range header the server saw.
 * init builds that service and collects every MediaPlayer created. close destroys each activity
 * opened through open, and clear removes all records and files. The server can hold a file
 * halfway, which lets the tests cover pause, resume, a full body answered to a resume, refusal,
 * deletion in edit mode and playing the finished file.
 */
package com.obrilor.kuaikan.download;

import static com.obrilor.kuaikan.testutil.AppHost.fragments;
import static com.obrilor.kuaikan.testutil.AppHost.hearNetwork;
import static com.obrilor.kuaikan.testutil.AppHost.idle;
import static com.obrilor.kuaikan.testutil.AppHost.last;
import static com.obrilor.kuaikan.testutil.AppHost.surfaces;
import static com.obrilor.kuaikan.testutil.AppHost.switchTo;
import static com.obrilor.kuaikan.testutil.AppHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrilor.kuaikan.activity.KKDownloadManagementActivity;
import com.obrilor.kuaikan.activity.KKMainActivity;
import com.obrilor.kuaikan.adapter.KKSubChannelAdapter;
import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.kuaikan.fragment.KKDownloadCompleteFragment;
import com.obrilor.kuaikan.fragment.KKDownloadingFragment;
import com.obrilor.kuaikan.play.LocalPlayActivity;
import com.obrilor.kuaikan.testutil.AppHost;
import com.obrilor.stub.server.ContentServer;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.entity.FSKKDownloadEntity;
import com.obrilor.video.entity.FSKKSubStanceEntity;
import com.obrilor.video.local.FSLocal;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloading a video from a card and managing the downloads (jobs.md 13), and playing a
 * downloaded or local file (14), against the content server stand-in. Robolectric runs no service
 * by itself, so the test plays the system's part: every Intent the app starts for DownloadService
 * goes, parcelled as the system would, to one service instance.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KKDownloadJobsTest {
	/**
	 * One server serves the whole class. Its held, refused and ignore-range settings are shared,
	 * so each test releases or resets what it changed.
	 */
	private static ContentServer server;
	private Context app;
	/**
	 * The single service instance that deliver passes started Intents to. startId carries the
	 * start count from one delivery to the next.
	 */
	private ServiceController<DownloadService> service;
	private int startId;
	/**
	 * Every activity opened through open() is recorded here, so close() can pause, stop and
	 * destroy it after each test.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();
	/**
	 * The create listener adds each new player, so players.get(players.size() - 1) is always the
	 * newest one.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@BeforeClass
	public static void server() throws Exception {
		server = AppHost.server();
	}

	@Before
	public void init() {
		app = AppHost.init(true);
		clear();
		// Clearing the started services means started() only sees requests this test makes.
		shadowOf((android.app.Application) app).clearStartedServices();
		service = Robolectric.buildService(DownloadService.class).create();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	@After
	public void close() {
		for (ActivityController<?> c : opened) {
			c.pause().stop().destroy();
		}
		clear();
	}

	/** Removes every download record and file, so each test (and the next suite) starts without any. */
	private static void clear() {
		List<FSKKDownloadEntity> old = FSLocal.getInstance().getKKDownloads();
		// getKKDownloads may return null, which is treated as an empty list. Each file is deleted
		// before its record, while the path is still known.
		for (FSKKDownloadEntity e : old == null ? new ArrayList<FSKKDownloadEntity>() : old) {
			new File(e.getSavePath()).delete();
			FSLocal.getInstance().deleteKKDownlod(e.getId());
		}
	}

	/**
	 * Downloads the card's second definition (dvd) to the media directory. It then checks that
	 * adding the same video a second time is refused before any service request is made.
	 */
	@Test
	public void aCardsDownloadButtonFetchesTheChosenDefinitionIntoTheMediaDirAndASecondAddIsRefused() throws Exception {
		KKSubChannelAdapter.ViewHolder card = card(main());
		FSKKSubStanceEntity.KKVideo video = video(card);
		Dialog dialog = dialog(card);
		// With no mobile network set, the lock overlay is hidden and the plain definition_select
		// title shows. The mobile-data test expects the opposite.
		assertEquals(View.GONE, dialog.findViewById(R.id.view_lock).getVisibility());
		assertEquals(app.getString(R.string.definition_select), text(dialog.findViewById(R.id.definition_title)));
		// Opening the dialog requests play with the card's video id.
		assertEquals(video.getId(), last("/v1/video/play").get("id"));
		pick(dialog, 1);
		// The card's label turns to downloaded before the service has run.
		waitFor(() -> app.getString(R.string.downloaded).equals(text(card.downloadNum)));
		assertEquals(video.getId() + " dvd", last("/v1/video/playlist").get("id") + " " + last("/v1/video/playlist").get("code"));

		deliver();
		FSKKDownloadEntity done = waitForStatus(video.getId(), DownloadConstants.FINISH);
		File file = new File(FSDirMgmt.getInstance().getPath(FSDirMgmt.MediaDir.MEDIA), video.getName());
		assertEquals(file.getPath(), done.getSavePath());
		// 96 * 1024 is 98304 bytes. That matches the single Range bytes=0-98303, so the whole file
		// came in one request.
		assertEquals(96 * 1024, file.length());
		assertEquals(96 * 1024, done.getCurSize());
		assertEquals("bytes=0-98303", last("/media/" + video.getId() + "_dvd.mp4").get("Range"));
		assertTrue(DownloadManager.getInstance().existDownload(video));

		// The same video again is refused before it reaches the service.
		DownloadManager.getInstance().addDownload(video);
		assertEquals(app.getString(R.string.file_has_download), ShadowToast.getTextOfLatestToast());
		// The first request was already delivered, so started() is false. This proves the second
		// add never started the service.
		assertFalse(started());
	}

	/**
	 * On mobile data, the dialog opens locked with the Wi-Fi title. No closes it, shows
	 * no_wifi_download_hint and saves the video as a favourite. A new dialog's Yes unlocks the
	 * choice, and the download finishes.
	 */
	@Test
	public void onMobileDataTheDialogAsksFirstNoKeepsTheVideoAsAFavouriteAndYesUnlocksTheChoice() throws Exception {
		hearNetwork(app);
		switchTo(ConnectivityManager.TYPE_MOBILE);
		KKSubChannelAdapter.ViewHolder card = card(main());
		FSKKSubStanceEntity.KKVideo video = video(card);
		// The favourite is removed first, so the check after No proves that No added it.
		FSLocal.getInstance().deleteKKFavorite(video.getId());
		Dialog dialog = dialog(card);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.view_lock).getVisibility());
		assertEquals(app.getString(R.string.definition_select_wifi), text(dialog.findViewById(R.id.definition_title)));
		dialog.findViewById(R.id.rb_no).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(app.getString(R.string.no_wifi_download_hint), ShadowToast.getTextOfLatestToast());
		assertTrue(FSLocal.getInstance().existKKFavorite(video.getId()));
		assertFalse(started());
		// Once closed, the dialog no longer follows the network.
		switchTo(ConnectivityManager.TYPE_WIFI);
		// The closed dialog keeps its lock visible after the switch to Wi-Fi. The test then
		// switches back to mobile so the next dialog opens locked.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.view_lock).getVisibility());
		switchTo(ConnectivityManager.TYPE_MOBILE);

		Dialog again = dialog(card);
		again.findViewById(R.id.rb_yes).performClick();
		// Yes hides the lock at once, and a definition can be picked on mobile data.
		assertEquals(View.GONE, again.findViewById(R.id.view_lock).getVisibility());
		pick(again, 0);
		waitFor(() -> app.getString(R.string.downloaded).equals(text(card.downloadNum)));
		deliver();
		waitForStatus(video.getId(), DownloadConstants.FINISH);
	}

	/**
	 * Holds the tv definition halfway and opens the downloading tab. There it pauses and resumes
	 * the task, sees it move to the finished tab, and deletes the finished file.
	 */
	@Test
	public void theDrawersDownloadEntryShowsProgressPausesResumesAndListsAndDeletesTheFinishedFile() throws Exception {
		KKMainActivity main = main();
		KKSubChannelAdapter.ViewHolder card = card(main);
		FSKKSubStanceEntity.KKVideo video = video(card);
		// The first definition's file on the server is the video id plus _tv.
		String media = video.getId() + "_tv";
		KKDownloadManagementActivity manage = heldHalfway(main, card, video.getId(), media);
		assertEquals(app.getString(R.string.downloading_count) + "(1)", text(manage.findViewById(R.id.tv_downloading)));
		ListView downloading = (ListView) fragment(manage, KKDownloadingFragment.class).findViewById(R.id.listview_downloading);
		waitFor(() -> downloading.getChildCount() == 1);
		assertEquals(video.getName(), rowText(downloading, R.id.tv_download_name));
		// The tv file is 48 * 1024 bytes and 24 * 1024 have arrived, so the row shows 50%.
		assertEquals("50%", rowText(downloading, R.id.tv_progress));
		assertEquals(app.getString(R.string.kk_download_downloading), rowText(downloading, R.id.tv_status));

		// Pause: the service stops the task once the held transfer goes on.
		downloading.getChildAt(0).findViewById(R.id.ll_status).performClick();
		deliver();
		// The pause is delivered while the body is held. Releasing the body lets the transfer go
		// on, and only then does the service stop it, leaving 24 * 1024 = 24576 bytes saved.
		server.release(media);
		waitFor(() -> app.getString(R.string.kk_download_paused).equals(rowText(downloading, R.id.tv_status)));
		assertEquals(DownloadConstants.PAUSED, record(video.getId()).getStatus());
		assertEquals(24 * 1024, record(video.getId()).getCurSize());

		// Resume fetches the rest from where it stopped; the finished file moves to its tab.
		downloading.getChildAt(0).findViewById(R.id.ll_status).performClick();
		deliver();
		waitForStatus(video.getId(), DownloadConstants.FINISH);
		// The resume asks only for the rest: from byte 24576 to 49151, the last byte of the
		// 49152-byte file.
		assertEquals("bytes=24576-49151", last("/media/" + media + ".mp4").get("Range"));
		assertEquals(48 * 1024, new File(record(video.getId()).getSavePath()).length());
		waitFor(() -> downloading.getAdapter().getCount() == 0);
		// The finished file leaves the downloading list, and the finished tab's label counts it as
		// (1).
		assertEquals(app.getString(R.string.downloaded_count) + "(1)", text(manage.findViewById(R.id.tv_download_finish)));
		View finishedTab = fragment(manage, KKDownloadCompleteFragment.class);
		ListView finished = (ListView) finishedTab.findViewById(R.id.listview_downloaded);
		// The finished tab is tapped so its list is laid out and gets child rows.
		manage.findViewById(R.id.tv_download_finish).performClick();
		waitFor(() -> finished.getChildCount() == 1);
		assertEquals(video.getName(), rowText(finished, R.id.title));

		String path = record(video.getId()).getSavePath();
		finished.getChildAt(0).findViewById(R.id.delete_iv).performClick();
		deliver();
		waitFor(() -> finished.getAdapter().getCount() == 0);
		assertNull(record(video.getId()));
		// Deleting from the finished tab removes both the record and the file, and the tab then
		// shows its empty layout.
		assertFalse(new File(path).exists());
		assertEquals(View.VISIBLE, finishedTab.findViewById(R.id.layout_no_loal_data).getVisibility());
	}

	/**
	 * Pauses a held download, then makes the server answer the resume with the whole file instead
	 * of the asked range.
	 */
	@Test
	public void aResumedDownloadThatTheHostSendsWholeAgainIsSavedOnceNotAppendedToThePart() throws Exception {
		KKMainActivity main = main();
		KKSubChannelAdapter.ViewHolder card = card(main);
		FSKKSubStanceEntity.KKVideo video = video(card);
		String media = video.getId() + "_tv";
		KKDownloadManagementActivity manage = heldHalfway(main, card, video.getId(), media);
		ListView downloading = (ListView) fragment(manage, KKDownloadingFragment.class).findViewById(R.id.listview_downloading);
		waitFor(() -> downloading.getChildCount() == 1);
		downloading.getChildAt(0).findViewById(R.id.ll_status).performClick();
		deliver();
		server.release(media);
		waitForStatus(video.getId(), DownloadConstants.PAUSED);

		// The host ignores the resume's Range and sends the whole file (200), as a server may.
		server.ignoreRange(true);
		try {
			downloading.getChildAt(0).findViewById(R.id.ll_status).performClick();
			deliver();
			String path = waitForStatus(video.getId(), DownloadConstants.FINISH).getSavePath();
			assertEquals("bytes=24576-49151", last("/media/" + media + ".mp4").get("Range"));
			byte[] served;
			// The served URL is fetched directly to get the whole body. The saved file must equal
			// exactly one copy of it (49152 bytes), not the 24576-byte part with the whole body
			// added after it.
			try (InputStream in = new URL(record(video.getId()).getDownloadUrls().get(0)).openStream()) {
				served = in.readAllBytes();
			}
			assertArrayEquals(served, Files.readAllBytes(new File(path).toPath()));
		} finally {
			// ignoreRange is reset in finally, because the setting would otherwise reach every
			// later test on the shared server.
			server.ignoreRange(false);
		}
	}

	@Test
	public void aRefusedFileFailsTheTaskWhichEditModeDeletes() throws Exception {
		KKMainActivity main = main();
		KKSubChannelAdapter.ViewHolder card = card(main);
		FSKKSubStanceEntity.KKVideo video = video(card);
		// The third definition's file, id plus _hd, is refused, so the task ends in ERROR with its
		// save path still known.
		server.refuse(video.getId() + "_hd");
		pick(dialog(card), 2);
		// The test waits until the pick has queued a DownloadService start, so deliver has an
		// Intent to pass on.
		waitFor(() -> started());
		deliver();
		String path = waitForStatus(video.getId(), DownloadConstants.ERROR).getSavePath();

		main.findViewById(R.id.download_btn).performClick();
		// The download button starts the management screen, which is opened from the next started
		// Intent.
		KKDownloadManagementActivity manage = open(KKDownloadManagementActivity.class, shadowOf(main).getNextStartedActivity());
		manage.findViewById(R.id.tv_downloading).performClick();
		View tab = fragment(manage, KKDownloadingFragment.class);
		ListView downloading = (ListView) tab.findViewById(R.id.listview_downloading);
		waitFor(() -> downloading.getChildCount() == 1);
		assertEquals(app.getString(R.string.kk_download_error), rowText(downloading, R.id.tv_status));

		tab.findViewById(R.id.tv_edit).performClick();
		// In edit mode the edit button reads channel_finish, each row shows iv_delete and hides
		// its status button.
		assertEquals(app.getString(R.string.channel_finish), text(tab.findViewById(R.id.tv_edit)));
		waitFor(() -> downloading.getChildAt(0).findViewById(R.id.iv_delete).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, downloading.getChildAt(0).findViewById(R.id.ll_status).getVisibility());
		downloading.getChildAt(0).findViewById(R.id.iv_delete).performClick();
		deliver();
		assertNull(record(video.getId()));
		assertFalse(new File(path).exists());
		waitFor(() -> tab.findViewById(R.id.layout_no_loal_data).getVisibility() == View.VISIBLE);
		// Once the last task is deleted, the tab shows its empty layout and hides the edit button.
		assertEquals(View.GONE, tab.findViewById(R.id.tv_edit).getVisibility());
	}

	/**
	 * Plays a finished download from the finished tab, closes the player with its back button,
	 * then resolves and plays a VIEW Intent for the same file.
	 */
	@Test
	public void tappingAFinishedDownloadPlaysItFullScreenAViewIntentPlaysAFileAndLeavingFullScreenCloses() throws Exception {
		KKMainActivity main = main();
		KKSubChannelAdapter.ViewHolder card = card(main);
		FSKKSubStanceEntity.KKVideo video = video(card);
		pick(dialog(card), 1);
		waitFor(() -> started());
		deliver();
		String path = waitForStatus(video.getId(), DownloadConstants.FINISH).getSavePath();

		main.findViewById(R.id.download_btn).performClick();
		KKDownloadManagementActivity manage = open(KKDownloadManagementActivity.class, shadowOf(main).getNextStartedActivity());
		ListView finished = (ListView) manage.findViewById(R.id.listview_downloaded);
		waitFor(() -> finished.getChildCount() == 1);
		finished.getChildAt(0).findViewById(R.id.still_iv).performClick();
		Intent play = AppHost.started(manage, LocalPlayActivity.class);
		// Tapping the still image starts LocalPlayActivity with the saved path under DATA_KEY.
		assertEquals(path, play.getStringExtra(LocalPlayActivity.DATA_KEY));
		LocalPlayActivity local = plays(play, video.getName());
		// The newest player must have been given exactly the saved path as its data source.
		assertEquals(DataSource.toDataSource(path), shadowOf(players.get(players.size() - 1)).getDataSource());
		local.findViewById(R.id.player_fs_back_btn).performClick();
		assertTrue(local.isFinishing());

		// Another app's VIEW intent for a video file resolves to the local player, which plays its URI.
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(path)), "video/mp4");
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(view, 0);
		// Exactly one activity must answer a VIEW Intent for video/mp4, and it must be
		// LocalPlayActivity.
		assertEquals(1, found.size());
		assertEquals(LocalPlayActivity.class.getName(), found.get(0).activityInfo.name);
		// Robolectric does not start the resolved activity, so the class name is set and the
		// activity is opened here.
		plays(view.setClassName(app, found.get(0).activityInfo.name), video.getName());
	}

	/** Opens the local player and waits until the system player plays and the title shows the file's name. */
	private LocalPlayActivity plays(Intent intent, String name) throws Exception {
		// the host's decoder plays any file
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 100));
		// Older players are cleared, so the newest player in the list belongs to this activity.
		players.clear();
		LocalPlayActivity local = open(LocalPlayActivity.class, intent);
		surfaces(local.getWindow().getDecorView());
		waitFor(() -> !players.isEmpty() && players.get(players.size() - 1).isPlaying());
		waitFor(() -> name.equals(text(local.findViewById(R.id.player_fs_title))));
		return local;
	}

	private KKMainActivity main() {
		return open(KKMainActivity.class, new Intent(app, KKMainActivity.class));
	}

	/** Downloads the card's first definition with its media held halfway, and opens the downloading tab. */
	private KKDownloadManagementActivity heldHalfway(KKMainActivity main, KKSubChannelAdapter.ViewHolder card, String videoId, String media) throws Exception {
		server.hold(media);
		pick(dialog(card), 0);
		waitFor(() -> started());
		deliver();
		// The wait ends once the record shows 24 * 1024 bytes, the point where the server holds
		// the body.
		waitFor(() -> record(videoId) != null && record(videoId).getCurSize() == 24 * 1024);
		main.findViewById(R.id.download_btn).performClick();
		KKDownloadManagementActivity manage = open(KKDownloadManagementActivity.class, shadowOf(main).getNextStartedActivity());
		manage.findViewById(R.id.tv_downloading).performClick();
		return manage;
	}

	/**
	 * Each activity is recorded in opened so that close() can tear it down after the test.
	 */
	private <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup().visible();
		opened.add(c);
		return c.get();
	}

	/** The first card of the home feed, below its header row. */
	private static KKSubChannelAdapter.ViewHolder card(KKMainActivity main) throws Exception {
		Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.kk_main_root);
		ListView[] list = new ListView[1];
		// The visible child fragment is looked up again on every poll, because the fragment list
		// may still be null or empty. The poll ends once the list has more than one child.
		waitFor(() -> {
			for (Fragment f : home.getChildFragmentManager().getFragments() == null ? new ArrayList<Fragment>()
					: home.getChildFragmentManager().getFragments()) {
				if (f != null && f.getUserVisibleHint() && f.getView() != null) {
					list[0] = ((PullToRefreshListView) f.getView().findViewById(R.id.subchannel_listview)).getRefreshableView();
				}
			}
			return list[0] != null && list[0].getChildCount() > 1;
		});
		return (KKSubChannelAdapter.ViewHolder) list[0].getChildAt(1).getTag();
	}

	private static FSKKSubStanceEntity.KKVideo video(KKSubChannelAdapter.ViewHolder card) {
		// The method climbs parents until the view whose parent is the ListView, then maps that
		// row to its item.
		View row = (View) card.downloadLay.getParent();
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		ListView list = (ListView) row.getParent();
		return (FSKKSubStanceEntity.KKVideo) list.getItemAtPosition(list.getPositionForView(row));
	}

	/** Taps the card's download button and returns the definition dialog it opens. */
	private static Dialog dialog(KKSubChannelAdapter.ViewHolder card) throws Exception {
		Dialog before = ShadowDialog.getLatestDialog();
		card.downloadLay.performClick();
		// The wait needs a dialog other than the one shown before the click, and it must be
		// showing.
		waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** Chooses the i-th definition (a divider stands between two of them). */
	private static void pick(Dialog dialog, int i) {
		((RadioGroup) dialog.findViewById(R.id.vg_definition)).getChildAt(2 * i).performClick();
		// Picking a definition closes the dialog.
		assertFalse(dialog.isShowing());
	}

	/** The system's part: each Intent started for DownloadService goes, parcelled, to the service. */
	private void deliver() throws Exception {
		startId = AppHost.deliver(service, startId);
		// The idle gives the service's posted work time to run before the caller checks results.
		idle(100);
	}

	/** Whether the app has started DownloadService with a request not yet delivered. */
	private boolean started() {
		for (Intent i : shadowOf((android.app.Application) app).getAllStartedServices()) {
			// Only Intents aimed at DownloadService count. Other started services are ignored.
			if (DownloadService.class.getName().equals(i.getComponent().getClassName())) {
				return true;
			}
		}
		return false;
	}

	private static FSKKDownloadEntity record(String videoId) {
		for (FSKKDownloadEntity e : FSLocal.getInstance().getKKDownloads()) {
			if (videoId.equals(e.getVideoId())) {
				return e;
			}
		}
		return null;
	}

	/**
	 * The record is read again after the wait, so the returned entity has its newest status and
	 * save path.
	 */
	private static FSKKDownloadEntity waitForStatus(String videoId, int status) throws Exception {
		waitFor(() -> record(videoId) != null && record(videoId).getStatus() == status);
		return record(videoId);
	}

	private static <T extends Fragment> View fragment(Activity a, Class<T> type) {
		// The view of the first shown fragment of this type. If none is shown, the test fails
		// naming the type.
		for (Fragment f : fragments((KKDownloadManagementActivity) a)) {
			if (type.isInstance(f)) {
				return f.getView();
			}
		}
		throw new AssertionError(type + " not shown");
	}

	private static String rowText(ListView list, int id) {
		// This reads from the first row only, which is the only row in the tests that use it.
		return text(list.getChildAt(0).findViewById(id));
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}
}
