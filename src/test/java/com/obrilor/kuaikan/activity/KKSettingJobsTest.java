/*
 * Robolectric tests for the feedback form, the settings and about screens, and the default
 * definition chosen from the drawer. They check screens, toasts, saved preferences and the
 * requests ContentServer records. Each test starts from AppHost.init(true) and saves user id u21
 * and token tk21, which the feedback request must then carry. Private helpers open a screen from
 * the intent its caller started, and find the main screen's first card below the header row.
 */
package com.obrilor.kuaikan.activity;

import static com.obrilor.kuaikan.testutil.AppHost.idle;
import static com.obrilor.kuaikan.testutil.AppHost.network;
import static com.obrilor.kuaikan.testutil.AppHost.started;
import static com.obrilor.kuaikan.testutil.AppHost.toasted;
import static com.obrilor.kuaikan.testutil.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrilor.kuaikan.adapter.KKSubChannelAdapter;
import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.kuaikan.testutil.AppHost;
import com.obrilor.stub.server.ContentServer;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.entity.FSKKSubStanceEntity;
import com.obrilor.video.fudid.FSUdid;
import com.obrilor.video.mobile.manage.Transfer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.Map;

/**
 * Feedback (jobs.md 16), settings and about (17) and the default definition (18), from the main
 * screen, against the content server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KKSettingJobsTest {
	/**
	 * The path the form posts to; tests count its requests before and after an action.
	 */
	private static final String FEEDBACK = "/v5/user/feedback";
	private static ContentServer server;
	private Context app;

	@BeforeClass
	public static void server() throws Exception {
		server = AppHost.server();
	}

	@Before
	public void init() {
		app = AppHost.init(true);
		FSPreference.getInstance().putString(FSPreference.PrefID.PREF_USER_ID, "u21");
		// Known id and token values, so the posted uid and token can be compared exactly.
		FSPreference.getInstance().putString(FSPreference.PrefID.PREF_USER_TOKEN, "tk21");
	}

	@Test
	public void theMainScreensFeedbackIconPostsTheFormWithTheAppsIdsAndToastsTheOutcome() throws Exception {
		KKMainActivity main = Robolectric.buildActivity(KKMainActivity.class).setup().get();
		main.findViewById(R.id.main_feedback).performClick();
		Activity form = open(main, KKFeedbackActivity.class);
		EditText content = (EditText) form.findViewById(R.id.feedback_content);
		EditText contact = (EditText) form.findViewById(R.id.feedback_contact_edit);
		int sent = server.requests(FEEDBACK).size();
		// The spaces around the text are dropped: the posted question is expected trimmed.
		content.setText(" It stutters on hd ");
		contact.setText("me@example.org");
		form.findViewById(R.id.feedback_commit).performClick();
		// Sending is asynchronous, so the test waits for the success toast before reading the
		// recorded request.
		waitFor(() -> toasted(R.string.personal_feedback_success));
		List<Map<String, String>> got = server.requests(FEEDBACK);
		assertEquals(sent + 1, got.size());
		Map<String, String> p = got.get(sent);
		assertEquals("It stutters on hd|me@example.org|u21|tk21", p.get("question") + "|" + p.get("contact") + "|"
				+ p.get("uid") + "|" + p.get("token"));
		FSApp a = FSApp.getInstance();
		// The app's ids are read from FSApp and FSUdid at test time, so the expected string
		// follows whatever init set up.
		assertEquals(FSUdid.getInstance().get() + "|" + a.getVersion() + "|" + a.getType() + "|" + a.getSid(),
				p.get("fudid") + "|" + p.get("ve") + "|" + p.get("cl") + "|" + p.get("si"));
		assertEquals("", content.getText().toString());
		assertEquals("", contact.getText().toString());

		// Without a network the form says it failed and keeps the text for another try.
		network(-1);
		content.setText("Again");
		form.findViewById(R.id.feedback_commit).performClick();
		waitFor(() -> toasted(R.string.personal_feedback_failure));
		assertEquals(sent + 1, server.requests(FEEDBACK).size());
		assertEquals("Again", content.getText().toString());
	}

	@Test
	public void anEmptyFormAsksForTextAndSendsNothing() throws Exception {
		Activity form = Robolectric.buildActivity(KKFeedbackActivity.class).setup().get();
		int sent = server.requests(FEEDBACK).size();
		((EditText) form.findViewById(R.id.feedback_content)).setText("   ");
		((EditText) form.findViewById(R.id.feedback_contact_edit)).setText("me@example.org");
		// Content made only of spaces counts as empty even with a contact filled in, so the
		// no-write toast appears at once.
		form.findViewById(R.id.feedback_commit).performClick();
		assertEquals(app.getString(R.string.personal_feedback_no_write), ShadowToast.getTextOfLatestToast());
		// Idling 500 ms gives any asynchronous send a chance to arrive before the count is checked
		// as unchanged.
		idle(500);
		assertEquals(sent, server.requests(FEEDBACK).size());
		form.findViewById(R.id.feedback_back).performClick();
		assertTrue(form.isFinishing());
	}

	@Test
	public void theDrawersSettingsEntryOpensFeedbackAndAboutWithTheManifestsVersion() throws Exception {
		KKMainActivity main = Robolectric.buildActivity(KKMainActivity.class).setup().get();
		// The drawer is opened first so that its settings entry is the one tapped.
		main.findViewById(R.id.kk_top_menu).performClick();
		main.findViewById(R.id.setting_btn).performClick();
		Activity settings = open(main, KKSettingActivity.class);
		settings.findViewById(R.id.layout_feedback).performClick();
		open(settings, KKFeedbackActivity.class);
		settings.findViewById(R.id.layout_about).performClick();
		Activity about = open(settings, KKAboutActivity.class);
		// The label must match exactly, prefix included.
		assertEquals("版本 0.1.0.1", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
		about.findViewById(R.id.feedback_back).performClick();
		assertTrue(about.isFinishing());
		settings.findViewById(R.id.kk_top_back).performClick();
		assertTrue(settings.isFinishing());
	}

	@Test
	public void theDrawersDefinitionChoiceIsSavedAndUsedByTheNextPlayAndTheCardsSizeLabel() throws Exception {
		// hd is saved first, so the dialog must open with it checked and the card label must show
		// the hd size, 160K.
		FSPreference.getInstance().putString(FSPreference.PrefID.KK_PREF_DEFINITION, "hd");
		KKMainActivity main = Robolectric.buildActivity(KKMainActivity.class).setup().visible().get();
		assertTrue(firstCard(main).videoTimeSize.getText().toString().endsWith(" | 160K"));
		main.findViewById(R.id.kk_top_menu).performClick();
		main.findViewById(R.id.defination_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		RadioGroup choices = (RadioGroup) dialog.findViewById(R.id.vg_definition);
		assertEquals(R.id.definition_hd, choices.getCheckedRadioButtonId());
		// Tapping tv saves "tv" and closes the dialog in the same click.
		dialog.findViewById(R.id.definition_tv).performClick();
		assertEquals("tv", FSPreference.getInstance().getString(FSPreference.PrefID.KK_PREF_DEFINITION));
		assertFalse(dialog.isShowing());

		// A new main screen reads the saved choice: the same card now shows 48K after its
		// duration.
		KKMainActivity next = Robolectric.buildActivity(KKMainActivity.class).setup().visible().get();
		KKSubChannelAdapter.ViewHolder card = firstCard(next);
		// Adapter item 1 pairs with child 1 because both count the header row at position 0.
		FSKKSubStanceEntity.KKVideo video = (FSKKSubStanceEntity.KKVideo) list(next).getAdapter().getItem(1);
		assertEquals(video.getDuration() + " | 48K", card.videoTimeSize.getText().toString());
		// Registers the media URL the player is expected to open, id plus "_tv.mp4" on the
		// server's port, with a 60000 ms duration and a 200 ms preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:" + server.getPort() + "/"
				+ video.getId() + "_tv.mp4"), new ShadowMediaPlayer.MediaInfo(60000, 200));
		// Deletes any play task left from before, so the wait below sees the hash set by this tap.
		String last = Transfer.getInstance().getPlayInfoHash();
		if (last != null) {
			Transfer.getInstance().delete(last, true);
		}
		card.videoImage.performClick();
		waitFor(() -> Transfer.getInstance().getPlayInfoHash() != null);
		// The task name shows which definition was played: id plus "_tv.mp4".
		assertEquals(video.getId() + "_tv.mp4",
				Transfer.getInstance().get(Transfer.getInstance().getPlayInfoHash()).getTaskname());
	}

	/** The first card (below the header row) of the home page's visible list, once it is shown. */
	private static KKSubChannelAdapter.ViewHolder firstCard(KKMainActivity main) throws Exception {
		// Returns only when the list has more than its header row; before that the home page may
		// not be built yet.
		waitFor(() -> {
			ListView list = list(main);
			return list != null && list.getChildCount() > 1;
		});
		return (KKSubChannelAdapter.ViewHolder) list(main).getChildAt(1).getTag();
	}

	private static ListView list(KKMainActivity main) {
		View ptr = main.findViewById(R.id.subchannel_listview);
		// Returns null while the view is not there yet, which keeps the firstCard wait polling
		// instead of throwing.
		return ptr == null ? null : ((PullToRefreshListView) ptr).getRefreshableView();
	}

	/** Checks that from started the screen, then creates it from that intent. */
	private static Activity open(Activity from, Class<? extends Activity> screen) {
		// started asserts that this screen was the next one started and returns its intent, which
		// is then built and set up.
		return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
	}
}
