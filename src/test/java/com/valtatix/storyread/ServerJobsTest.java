/*
 * Robolectric tests of the app against a local StoryServer on port 8080, rebuilt from the stubs
 * file before each test and stopped after it. Tests reach screens from Launch or build them
 * directly, wait with settle until background fetches change the rows, and check both the screens
 * and what the server now holds, read back through the app's HttpConnector. Several tests stop the
 * server midway to check that failed posts and loads keep their state and show one connection
 * error.
 */
package com.valtatix.storyread;

import static com.valtatix.storyread.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtatix.comm.Const;
import com.valtatix.comm.ListItemObj;
import com.valtatix.comm.NetCallBack;
import com.valtatix.comm.Story;
import com.valtatix.net.HttpConnector;
import com.valtatix.util.SaveData;
import com.valtatix.util.SettingPreinfo;
import com.valtatix.util.Tools;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import storyserver.StoryServer;

/** The jobs that talk to the story server, each against a fresh stand-in on 127.0.0.1:8080. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
	StoryServer server;

	@Before
	public void up() throws Exception {
		// A new server for each test resets like counts and comments, so counts such as 12 for
		// story 30 hold in every test.
		server = new StoryServer("stubs/stories.xml", 8080);
	}

	@After
	public void down() {
		server.stop();
	}

	/** Main with the server's home page loaded. */
	private Main main() {
		Main main = startApp().get();
		// The server's home page holds ten stories, which replace the bundled five.
		settle(() -> rows(main) == 10);
		return main;
	}

	private String title(Activity a, int position) {
		return ((ListItemObj) row(a, position)).hm.get("title");
	}

	/** Opens the story at Main's row and waits for its comment count. */
	private StoryViewActivity story(Main main, int position) {
		tapRow(main, position);
		StoryViewActivity view = Screens.<StoryViewActivity>next(main).get();
		// The comment count comes from the server, and the text gains a bracketed number once it
		// has arrived.
		settle(() -> text(view, R.id.chakanpinglun).contains("("));
		return view;
	}

	/** What the server now holds, read through the app's own connector. */
	private List<Story> fetch(String query) {
		// The list is read right after exce returns, so the callbacks must have run by then; null
		// messages are dropped and each Story is copied before it is kept.
		List<Story> got = new ArrayList<>();
		try {
			new HttpConnector(RuntimeEnvironment.getApplication(), new NetCallBack() {
			public void netcallback(Object msg, int action) {
				if (msg != null) got.add(((Story) msg).copy());
			}

			public void parserType(int action) {
			}
		}).exce("http://www.storyserver.example:8080/myapp/Story?" + query);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return got;
	}

	private String likes(int id) {
		// Setting start and end to the same id asks for one story; its like field is a count held
		// as text.
		return fetch("type=0&home=0&start=" + id + "&end=" + id).get(0).like;
	}

	/** The thread that last emptied a comment box. */
	Thread clearedBy;

	private void comment(Activity a, String text) {
		click(a, R.id.pinglun);
		assertEquals(View.VISIBLE, a.findViewById(R.id.editlayout).getVisibility());
		EditText edit = a.findViewById(R.id.editpinglun);
		edit.setText(text);
		// The watcher is added after setText, so only a later clearing of the box by the app sets
		// clearedBy.
		edit.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				if (s.length() == 0) clearedBy = Thread.currentThread();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		click(a, R.id.ok);
	}

	@Test
	public void homePageReplacesTheListAndIsKept() throws Exception {
		Main main = main();
		assertEquals("#30 灯塔看守人", title(main, 0));
		assertEquals("#21 叶公好龙", title(main, 9));
		// storytotal takes the home page's total of 30.
		assertEquals(30, Const.storytotal);
		byte[] kept = SaveData.read(main, "home.xml");
		// home.xml is kept compressed, and 0x1f 0x8b open every gzip stream.
		assertEquals(0x1f, kept[0]);
		assertEquals(0x8b, kept[1] & 0xff);
	}

	@Test
	public void scrollingToTheEndLoadsTheNextTen() {
		Main main = main();
		scrollToEnd(main);
		// Scrolling to the end asks for the next ten, #20 down to #11.
		settle(() -> rows(main) == 20);
		assertEquals("#20 自相矛盾", title(main, 10));
		assertEquals("#11 铁杵磨针", title(main, 19));
	}

	@Test
	public void likeRaisesTheServerCount() throws Exception {
		StoryViewActivity view = story(main(), 0);
		click(view, R.id.ding);
		assertEquals("顶一下", ShadowToast.getTextOfLatestToast());
		// The server's count for story 30 goes from 12 to 13 for the button and then to 14 for the
		// ;ding link, one per like.
		settle(() -> likes(30).equals("13"));
		assertEquals("13", likes(30));
		WebView web = view.findViewById(R.id.viewstoryweb);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, ";ding");
		settle(() -> likes(30).equals("14"));
		assertEquals("14", likes(30));
	}

	@Test
	public void commentFromTheStoryView() throws Exception {
		StoryViewActivity view = story(main(), 0);
		assertEquals("查看评论(12)", text(view, R.id.chakanpinglun));
		// Blank text cleans to nothing and is refused with a toast.
		comment(view, "   ");
		settle(() -> "字数太少至少1个30".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("字数太少至少1个30", ShadowToast.getTextOfLatestToast());
		comment(view, "好 <故事>");
		// A post raises the shown count from 12 to 13, and the server keeps the text as comment 13
		// with its angle brackets removed.
		settle(() -> text(view, R.id.chakanpinglun).equals("查看评论(13)"));
		assertEquals("查看评论(13)", text(view, R.id.chakanpinglun));
		settle(() -> clearedBy != null);
		// The box is emptied on the main thread.
		assertSame(Looper.getMainLooper().getThread(), clearedBy);
		List<Story> comments = fetch("type=2&home=1&id=30");
		assertEquals("13", comments.get(0).idx);
		assertEquals("好 故事", comments.get(0).content);
		// a post that fails keeps the text and the count
		server.stop();
		// With the server stopped the post fails: the toast shows, and both the typed text and the
		// count stay.
		comment(view, "离线");
		settle(() -> CONNECT_ERROR.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(CONNECT_ERROR, ShadowToast.getTextOfLatestToast());
		assertEquals("查看评论(13)", text(view, R.id.chakanpinglun));
		assertEquals("离线", text(view, R.id.editpinglun));
	}

	@Test
	public void answerOpensAfterCommenting() {
		// Row 1 is #29, which has no comments yet, so one comment makes the count 1 and unlocks
		// the answer dialog.
		StoryViewActivity view = story(main(), 1);
		WebView web = view.findViewById(R.id.viewstoryweb);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, ";ans");
		idle(50);
		assertEquals("评论后才能查看答案！29", ShadowToast.getTextOfLatestToast());
		comment(view, "椅子");
		// Waits for the stored flag that this device has commented on story 29.
		settle(() -> SettingPreinfo.getisSendFroum(view, "29"));
		assertEquals("查看评论(1)", text(view, R.id.chakanpinglun));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, ";ans");
		idle(50);
		assertEquals("答案", dialogText(R.id.diatitle));
		assertEquals("*ans:椅子", dialogText(R.id.diacon));
	}

	@Test
	public void commentsScreenListsPagesPostsAndRefreshes() throws Exception {
		StoryViewActivity view = story(main(), 0);
		click(view, R.id.chakanpinglun);
		ViewForumActivity forum = Screens.<ViewForumActivity>next(view).get();
		// The comments screen loads ten, newest first, #12 down to #3, and the scroll fetches the
		// last two.
		settle(() -> rows(forum) == 10);
		assertEquals("<<#30 灯塔看守人>>的评论", text(forum, R.id.channel_title));
		assertEquals("#12 读者12@WIFI", ((HashMap<?, ?>) row(forum, 0)).get("title"));
		scrollToEnd(forum);
		settle(() -> rows(forum) == 12);
		assertEquals("#1 读者1@WIFI", ((HashMap<?, ?>) row(forum, 11)).get("title"));
		comment(forum, "新评论");
		// Posting reloads the first page, so ten rows show again with the new comment #13 first,
		// titled with the device model and network name.
		settle(() -> rows(forum) == 10 && "新评论".equals(((HashMap<?, ?>) row(forum, 0)).get("info")));
		assertEquals("#13 " + android.os.Build.MODEL + "@" + Tools.getDeviceNetword(forum), ((HashMap<?, ?>) row(forum, 0)).get("title"));
		assertSame(Looper.getMainLooper().getThread(), clearedBy);
		// A comment posted straight to the server under another user agent shows only after the
		// refresh button reloads.
		fetch("type=2&send=1&id=30&ua=other&con=another");
		click(forum, R.id.bref);
		settle(() -> rows(forum) == 10 && "another".equals(((HashMap<?, ?>) row(forum, 0)).get("info")));
		assertEquals("#14 other", ((HashMap<?, ?>) row(forum, 0)).get("title"));
		// a post that fails keeps the text and the list, and shows the connection error
		server.stop();
		comment(forum, "离线");
		// A failed post shows exactly one error dialog and leaves both the text and the ten rows.
		settle(() -> errorDialogs() == 1);
		assertEquals(1, errorDialogs());
		assertEquals("离线", text(forum, R.id.editpinglun));
		assertEquals(10, rows(forum));
	}

	@Test
	public void homePageOfAFailedAnswerIsNeitherShownNorKept() throws Exception {
		// Swaps in a server that answers every request with 503 and a well-formed gzip home page.
		server.stop();
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		try (GZIPOutputStream gz = new GZIPOutputStream(bout)) {
			gz.write(("<story><total>9</total><item><id>9</id><title>error page</title></item></story>").getBytes("UTF-8"));
		}
		HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
		failing.createContext("/", ex -> {
			ex.sendResponseHeaders(503, bout.size());
			ex.getResponseBody().write(bout.toByteArray());
			ex.close();
		});
		failing.start();
		try {
			Main main = startApp().get();
			settle(() -> dialog() != null && dialog().findViewById(R.id.diacon) != null);
			// The page is ignored: the five bundled rows stay, home.xml is never written and the
			// error dialog shows.
			assertEquals(5, rows(main));
			assertEquals("#30 灯塔看守人", title(main, 0));
			assertNull(SaveData.read(main, "home.xml"));
			assertEquals("连接服务器失败，请稍候再试", dialogText(R.id.diacon));
		} finally {
			failing.stop(0);
		}
	}

	@Test
	public void recommendedListsTheMostLiked() {
		Main main = main();
		click(main, R.id.b_recommend);
		CommendActivity commend = Screens.<CommendActivity>next(main).get();
		settle(() -> rows(commend) == 10);
		// The most liked come first: #1 leads and #25 is third.
		assertEquals("#1 龟兔赛跑", title(commend, 0));
		assertEquals("#25 塞翁失马", title(commend, 2));
		tapRow(commend, 0);
		assertEquals("1", shadowOf(commend).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void othersReadingListsTheLastOpened() {
		Main main = main();
		// Rows 3 and 1 are #27 and #29, and the list shows the last opened first.
		story(main, 3);
		story(main, 1);
		click(main, R.id.otherlook);
		OtherLookActivity other = Screens.<OtherLookActivity>next(main).get();
		settle(() -> rows(other) == 2);
		assertEquals("#29 猜猜我是谁*", title(other, 0));
		assertEquals("#27 守株待兔", title(other, 1));
		tapRow(other, 1);
		assertEquals("27", shadowOf(other).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void randomListsSixFromARandomIdAndMoreBelow() {
		Main main = main();
		click(main, R.id.bmore);
		click(main, R.id.random);
		RandomActivity random = Screens.<RandomActivity>next(main).get();
		settle(() -> rows(random) == 6);
		assertEquals("随便看看", text(random, R.id.channel_title));
		int first = Integer.parseInt(((ListItemObj) row(random, 0)).hm.get("id"));
		// The random start lies in 8..20, and the list counts down from it.
		assertTrue(first >= 8 && first <= 20);
		scrollToEnd(random);
		// Scrolling fills up to 16 rows or down to id 1: from 12 it shows 12 rows, 12 to 1; from
		// 20 it shows 16 rows, 20 to 5.
		settle(() -> rows(random) == Math.min(16, first));
		for (int i = 0; i < rows(random); i++) {
			assertEquals("" + (first - i), ((ListItemObj) row(random, i)).hm.get("id"));
		}
		tapRow(random, 1);
		assertEquals("" + (first - 1), shadowOf(random).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void timeCrossTakesANumberInRange() {
		Main main = main();
		click(main, R.id.timecross);
		assertEquals(View.VISIBLE, main.findViewById(R.id.editlayout).getVisibility());
		assertEquals("请输入8-25的数字进行穿越！", ShadowToast.getTextOfLatestToast());
		// 7 and 26 fall just outside 8..25; both show a toast and start nothing.
		for (String wrong : new String[] {"7", "26"}) {
			((EditText) main.findViewById(R.id.editpinglun)).setText(wrong);
			click(main, R.id.ok);
			assertEquals("你输入的数字必须在8-25之间", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(main).getNextStartedActivity());
		}
		((EditText) main.findViewById(R.id.editpinglun)).setText("12");
		click(main, R.id.ok);
		RandomActivity random = Screens.<RandomActivity>next(main).get();
		settle(() -> rows(random) == 6);
		assertEquals("您穿越到了＃12", text(random, R.id.channel_title));
		assertEquals("#12 一年有几个月有28天*", title(random, 0));
		// Travelling to 12 lists six rows, #12 down to #7.
		assertEquals("#7 刻舟求剑", title(random, 5));
	}

	@Test
	public void listPicturesAndTheNewMark() {
		Main main = main();
		ListView list = main.findViewById(R.id.mainlistview);
		ImageView img = list.getChildAt(0).findViewById(R.id.img);
		// Waits until the first row's image is a bitmap not made from the bookimg resource, which
		// means a picture arrived.
		settle(() -> img.getDrawable() instanceof BitmapDrawable
				&& shadowOf(img.getDrawable()).getCreatedFromResId() != R.drawable.bookimg);
		assertNotEquals(R.drawable.bookimg, shadowOf(img.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.newimg).getVisibility());
		assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.newimg).getVisibility());
	}

	@Test
	public void noPicturesWhenTheyAreOff() throws InterruptedException {
		// The preference is written to the app's default preference file before Main starts, so
		// the list reads it as off.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.valtatix.storyread_preferences", 0)
				.edit().putBoolean("isloadpic", false).commit();
		Main main = main();
		ImageView img = ((ListView) main.findViewById(R.id.mainlistview)).getChildAt(0).findViewById(R.id.img);
		// Looper time, real time and looper time again give any picture load the chance to land
		// before the check.
		idle(500);
		Thread.sleep(500);
		idle(500);
		assertEquals(R.drawable.bookimg, shadowOf(img.getDrawable()).getCreatedFromResId());
	}

	private static final String CONNECT_ERROR = "链接服务器失败，请稍候再试";

	/** The four server lists, as Main and the story view start them. */
	private List<ActivityController<? extends Activity>> serverLists() {
		Intent forum = new Intent(RuntimeEnvironment.getApplication(), ViewForumActivity.class)
				.putExtra("id", "30").putExtra("title", "#30 灯塔看守人");
		return List.of(Robolectric.buildActivity(CommendActivity.class).setup(),
				Robolectric.buildActivity(OtherLookActivity.class).setup(),
				Robolectric.buildActivity(RandomActivity.class).setup(),
				Robolectric.buildActivity(ViewForumActivity.class, forum).setup());
	}

	private static String firstTitle(Activity a) {
		Object r = row(a, 0);
		// The comments screen's rows are plain maps, while the other screens' rows are
		// ListItemObj.
		return r instanceof ListItemObj ? ((ListItemObj) r).hm.get("title") : "" + ((Map<?, ?>) r).get("title");
	}

	private static long errorDialogs() {
		// Counts every dialog shown so far in the test, so a repeated error would push the count
		// above one.
		return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.diacon) != null
				&& CONNECT_ERROR.equals(((TextView) d.findViewById(R.id.diacon)).getText().toString())).count();
	}

	@Test
	public void serverListsShowTheErrorWhenTheServerIsDown() {
		server.stop();
		List<ActivityController<? extends Activity>> lists = serverLists();
		// Each of the four screens shows its own error and hides its loading layout.
		settle(() -> errorDialogs() == 4);
		assertEquals(4, errorDialogs());
		for (ActivityController<? extends Activity> c : lists) {
			assertEquals(View.GONE, c.get().findViewById(R.id.loadlayout).getVisibility());
		}
	}

	@Test
	public void screensRecreateFromSavedStateWithoutFetching() {
		Main main = main();
		tapRow(main, 0);
		ActivityController<StoryViewActivity> view = Screens.next(main);
		settle(() -> text(view.get(), R.id.chakanpinglun).equals("查看评论(12)"));
		List<ActivityController<? extends Activity>> lists = serverLists();
		settle(() -> lists.stream().allMatch(c -> rows(c.get()) > 0));
		ViewForumActivity forum = (ViewForumActivity) lists.get(3).get();
		click(forum, R.id.bref);
		settle(() -> rows(forum) == 10);
		List<String> firsts = new ArrayList<>();
		List<Integer> counts = new ArrayList<>();
		for (ActivityController<? extends Activity> c : lists) {
			firsts.add(firstTitle(c.get()));
			counts.add(rows(c.get()));
		}
		// Stopping the server first means any refetch after recreation would fail and add an error
		// dialog, which the final check rules out.
		server.stop();
		view.recreate();
		lists.forEach(ActivityController::recreate);
		idle(1000);
		assertEquals("查看评论(12)", text(view.get(), R.id.chakanpinglun));
		for (int i = 0; i < lists.size(); i++) {
			// The rows and first titles match the counts and titles taken before recreation.
			assertEquals(counts.get(i).intValue(), rows(lists.get(i).get()));
			assertEquals(firsts.get(i), firstTitle(lists.get(i).get()));
		}
		assertEquals(0, errorDialogs());
	}
}
