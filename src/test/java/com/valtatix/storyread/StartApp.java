/*
 * Brings up a StoryServer on port 8080, starts the app from Launch, waits until the home page has
 * loaded and prints each row's title and info. The server is stopped in finally, so the port is
 * freed even when a step fails.
 */
package com.valtatix.storyread;

import static com.valtatix.storyread.Screens.*;

import android.view.View;

import com.valtatix.comm.ListItemObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import storyserver.StoryServer;

/**
 * The app's start, kept out of the default test run: brings the story server stand-in up, starts
 * Launch as the app starts, runs the main looper until Main has loaded the home page and prints
 * Main's rows. Run it with the command in the README.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		StoryServer server = new StoryServer("stubs/stories.xml", 8080);
		try {
			Main main = startApp().get();
			// home.xml exists once the fetched page has been kept, and the loading layout is
			// hidden once loading ends.
			settle(() -> main.getFileStreamPath("home.xml").exists()
					&& main.findViewById(R.id.loadlayout).getVisibility() == View.GONE);
			System.out.println("--- Main: " + rows(main) + " rows ---");
			for (int i = 0; i < rows(main); i++) {
				ListItemObj item = (ListItemObj) row(main, i);
				System.out.println(item.hm.get("title") + "  " + item.hm.get("info"));
			}
		} finally {
			server.stop();
		}
	}
}
