/*
 * Robolectric tests of the app with no story server listening, so every fetch fails and the
 * screens fall back to the bundled list, cached files, the local favourites database and stored
 * preferences. Each test starts from Launch through Screens, acts by clicks, row taps and direct
 * WebView link calls, and checks views, toasts, dialogs and started intents.
 */
package com.valtatix.storyread;

import static com.valtatix.storyread.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.valtatix.comm.ListItemObj;
import com.valtatix.comm.Story;
import com.valtatix.util.DBAdapter;
import com.valtatix.util.SaveData;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.zip.GZIPOutputStream;

import net.youmi.android.appoffers.AppOffersManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The jobs that need no story server; the server is down throughout. */
@RunWith(RobolectricTestRunner.class)
public class OfflineJobsTest {

	private Main main() {
		// Main counts as ready once its failed home fetch has put the connection-error text into
		// the latest dialog.
		Main main = startApp().get();
		settle(() -> dialog() != null && dialog().findViewById(R.id.diacon) != null
				&& dialogText(R.id.diacon).equals("连接服务器失败，请稍候再试"));
		return main;
	}

	/** Opens the bundled story at row 1 (#29, an answer story) from Main. */
	private StoryViewActivity story(Main main) {
		tapRow(main, 1);
		StoryViewActivity view = Screens.<StoryViewActivity>next(main).get();
		idle(200);
		return view;
	}

	private String page(StoryViewActivity view) {
		// The page is the HTML the story view last passed to loadDataWithBaseURL, read back
		// through the shadow.
		return shadowOf((WebView) view.findViewById(R.id.viewstoryweb)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void launchOpensMainAndFinishes() {
		Launch launch = Robolectric.buildActivity(Launch.class).setup().get();
		// Nothing has started at 600 ms and Main has by 800 ms, which brackets Launch's delay
		// between the two.
		idle(600);
		assertNull(shadowOf(launch).getNextStartedActivity());
		idle(200);
		assertEquals(Main.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
		assertTrue(launch.isFinishing());
	}

	@Test
	public void mainShowsBundledListThenConnectionErrorWithServerDown() {
		Main main = main();
		// The five rows are the bundled list, which stays in place because the fetch fails.
		assertEquals(5, rows(main));
		assertEquals("#30 灯塔看守人", ((ListItemObj) row(main, 0)).hm.get("title"));
		assertEquals("连接服务器失败，请稍候再试", dialogText(R.id.diacon));
		assertEquals(View.GONE, main.findViewById(R.id.loadlayout).getVisibility());
	}

	@Test
	public void mainPrefersTheCachedHomePage() throws Exception {
		// Builds a gzip home page with one story and writes it as home.xml in the app's files;
		// Main then shows it instead of the bundled five.
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		try (GZIPOutputStream gz = new GZIPOutputStream(bout)) {
			gz.write(("<story><total>9</total><item><id>9</id><title>cached</title><body1>b</body1><url>none</url>"
					+ "<imgurl>none</imgurl><like>1</like><info>i</info><author>a</author><date>2011-01-01</date>"
					+ "</item></story>").getBytes("UTF-8"));
		}
		try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("home.xml", Context.MODE_PRIVATE)) {
			out.write(bout.toByteArray());
		}
		Main main = main();
		assertEquals(1, rows(main));
		assertEquals("#9 cached", ((ListItemObj) row(main, 0)).hm.get("title"));
	}

	@Test
	public void storyViewShowsTheStory() {
		StoryViewActivity view = story(main());
		String page = page(view);
		assertEquals("#29 猜猜我是谁*", text(view, R.id.channel_title));
		assertTrue(page.contains("作者:谜语园"));
		assertTrue(page.contains("时间:2011-05-19"));
		// Quotes in the story body reach the page as &quot; entities.
		assertTrue(page.contains("&quot;我是谁&quot;"));
		// Pictures are on by default, so the page embeds an image from the sdcard storyread
		// folder.
		assertTrue(page.contains("<img src=\"file:///sdcard/storyread/"));
		assertTrue(page.contains("href=\";ans\""));
		assertEquals(16, ((WebView) view.findViewById(R.id.viewstoryweb)).getSettings().getDefaultFontSize());
	}

	@Test
	public void answerNeedsACommentFirst() {
		StoryViewActivity view = story(main());
		WebView web = view.findViewById(R.id.viewstoryweb);
		// Returning true means the app handled the ;ans link itself; without a comment it only
		// shows a toast ending with the story id.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, ";ans"));
		idle(50);
		assertEquals("评论后才能查看答案！29", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void favouritesStoreOnceAndOpen() {
		Main main = main();
		StoryViewActivity view = story(main);
		click(view, R.id.shouchang);
		WebView web = view.findViewById(R.id.viewstoryweb);
		// The button and the ;collect link both add story 29, yet the favourites list shows one
		// row, so a repeat adds nothing.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, ";collect");
		idle(50);
		assertEquals("收藏29", ShadowToast.getTextOfLatestToast());
		click(main, R.id.b_collect);
		CollectActivity collect = Screens.<CollectActivity>next(main).get();
		idle(200);
		assertEquals(1, rows(collect));
		tapRow(collect, 0);
		// Tapping a favourite starts the story view with its id as the "id" extra.
		assertEquals("29", shadowOf(collect).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void favouritesListTheFifteenNewest() throws Exception {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		for (int i = 1; i <= 16; i++) {
			Story s = new Story();
			s.id = "" + i;
			s.title = "t" + i;
			s.body1 = s.info = s.url = s.imgurl = s.like = s.author = s.date = "x";
			db.my_insert(s);
			// The pause keeps each insert's time distinct; with 16 stored, the list shows ids 16
			// down to 2 and drops id 1.
			Thread.sleep(2);
		}
		db.close();
		CollectActivity collect = Robolectric.buildActivity(CollectActivity.class).setup().get();
		idle(200);
		assertEquals(15, rows(collect));
		assertEquals("16", ((ListItemObj) row(collect, 0)).hm.get("id"));
		assertEquals("2", ((ListItemObj) row(collect, 14)).hm.get("id"));
	}

	@Test
	public void shareAndCopy() {
		StoryViewActivity view = story(main());
		click(view, R.id.share);
		Intent send = shadowOf(view).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("#29 猜猜我是谁*", send.getStringExtra(Intent.EXTRA_TITLE));
		// The share intent carries the title and the story text, which starts with the body's
		// opening words.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("我有脚却不会走"));
		shadowOf(view).clickMenuItem(R.id.share);
		idle(50);
		assertEquals(Intent.ACTION_SEND, shadowOf(view).getNextStartedActivity().getAction());
		click(view, R.id.copy);
		// Copy from the button and from the menu are only checked not to close the screen.
		shadowOf(view).clickMenuItem(R.id.copy);
		idle(50);
		assertFalse(view.isFinishing());
	}

	@Test
	public void moreMenu() {
		Main main = main();
		// A fixed device ID lets the About text be checked, since that text ends with IMEI and the
		// ID.
		shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		click(main, R.id.bmore);
		assertEquals(View.VISIBLE, main.findViewById(R.id.menumore).getVisibility());
		// bmore toggles the extra menu, so a second click hides it again.
		click(main, R.id.bmore);
		assertEquals(View.GONE, main.findViewById(R.id.menumore).getVisibility());
		click(main, R.id.about);
		assertEquals("关于", dialogText(R.id.diatitle));
		assertTrue(dialogText(R.id.diacon).endsWith("IMEI:860000000000001"));
		click(main, R.id.help);
		assertEquals("帮助", dialogText(R.id.diatitle));
		click(main, R.id.set);
		assertEquals(SetingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		click(main, R.id.random);
		assertEquals(RandomActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void settingsDriveFontSizeAndPictures() {
		Main main = main();
		click(main, R.id.set);
		SetingActivity set = Screens.<SetingActivity>next(main).get();
		ListPreference font = (ListPreference) set.findPreference("fontsize");
		assertEquals("16", font.getSummary());
		// Row 1 is the font size list; the fourth entry of its dialog sets 24 in place of the
		// default 16.
		shadowOf(set.getListView()).performItemClick(1);
		idle(50);
		shadowOf((AlertDialog) dialog()).clickOnItem(3);
		idle(50);
		assertEquals("24", font.getSummary());
		CheckBoxPreference pic = (CheckBoxPreference) set.findPreference("isloadpic");
		assertTrue(pic.isChecked());
		// Row 0 is the picture checkbox, and one click turns pictures off.
		shadowOf(set.getListView()).performItemClick(0);
		assertFalse(pic.isChecked());
		// A story opened after the changes has no img tags and uses font 24, so the view reads the
		// settings when it opens.
		StoryViewActivity view = story(main);
		assertFalse(page(view).contains("<img"));
		assertEquals(24, ((WebView) view.findViewById(R.id.viewstoryweb)).getSettings().getDefaultFontSize());
	}

	@Test
	public void adFreeTimeForPoints() {
		StoryViewActivity view = story(main());
		// The story view offers ad removal as soon as it opens; yes with 0 points only shows a
		// toast that 100 are needed, and no opens the app offers wall.
		assertEquals("去广告", dialogText(R.id.diatitle));
		dialog().findViewById(R.id.yes).performClick();
		assertEquals("积分0，不足100", ShadowToast.getTextOfLatestToast());
		click(view, R.id.removead);
		dialog().findViewById(R.id.no).performClick();
		assertTrue(ShadowLog.getLogsForTag("AppOffersManager").stream().anyMatch(l -> l.msg.equals("showAppOffers")));
		// 250 points buy two months and leave 50
		view.getSharedPreferences("appoffers", Context.MODE_PRIVATE).edit().putInt("points", 250).commit();
		click(view, R.id.removead);
		dialog().findViewById(R.id.yes).performClick();
		idle(50);
		assertEquals(View.GONE, view.findViewById(R.id.adlinearlayout).getVisibility());
		assertEquals(50, AppOffersManager.getPoints(view));
		long end = SaveData.getValue(view, "removeadendtime");
		// The end time is in seconds: now plus 60 × 24 × 3600 = 5,184,000, with 60 s allowed for
		// drift.
		assertEquals(System.currentTimeMillis() / 1000 + 60L * 24 * 3600, end, 60);
		// A fresh story view reads the stored end time and hides the ad bar as well.
		StoryViewActivity again = story(main());
		assertEquals(View.GONE, again.findViewById(R.id.adlinearlayout).getVisibility());
	}

	@Test
	public void exitAsksFirst() {
		Main main = main();
		// Back asks before leaving; no keeps Main open, and the sysback button followed by yes
		// finishes it.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(50);
		assertEquals("退出", dialogText(R.id.diatitle));
		assertEquals("确定要退出吗？", dialogText(R.id.diacon));
		dialog().findViewById(R.id.no).performClick();
		assertFalse(main.isFinishing());
		click(main, R.id.sysback);
		dialog().findViewById(R.id.yes).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void recreateKeepsListAndCountWithoutFetching() {
		ActivityController<Main> c = startApp();
		// Waits for the failed fetch's dialog, so Main has finished its first load before it is
		// recreated.
		settle(() -> dialog() != null && dialog().findViewById(R.id.diacon) != null);
		c.recreate();
		idle(500);
		// The five rows come back from saved state.
		assertEquals(5, rows(c.get()));
		// a fetch would fail and show the connection-error dialog again
		assertNull(dialog().findViewById(R.id.diacon));
	}

	@Test
	public void analyticsFollowMain() {
		ActivityController<Main> c = startApp();
		// Pausing right after the start shows Main reports both resume and pause to the analytics
		// agent, seen through that agent's log tag.
		c.pause();
		assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(l -> l.msg.equals("onResume " + Main.class.getName())));
		assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(l -> l.msg.equals("onPause " + Main.class.getName())));
	}
}
