package com.garvonia.mixedit;

import android.view.View;
import android.view.ViewParent;

import org.junit.Test;

import static org.junit.Assert.*;

public class MainActivityTest extends AppTest {

	@Test
	public void startShowsSplashWithMixturesButtonAndRenamesFiles() throws Exception {
		write("old");
		assertTrue(file("old").renameTo(new java.io.File(file("old").getParent(), "old")));
		start();
		assertNull(screen());
		assertEquals(View.VISIBLE, activity.menuButton.getVisibility());
		assertTrue(activity.menuButton.isShown());
		ViewParent parent = activity.menuButton.getParent();
		while (parent != null && !parent.getClass().getName().contains("ActionBar")) parent = parent.getParent();
		assertNotNull(parent);
		assertEquals("Help Index", activity.menu.findItem(2).getTitle().toString());
		assertEquals("About Mixture Editor", activity.menu.findItem(3).getTitle().toString());
		assertTrue(file("old").exists());
	}
}
