/*
 * Tests MainActivity itself: start-up, the help menu, opening mixture files passed in a VIEW
 * intent with a file or content URI, and back and up navigation. startWith keeps the
 * ActivityController, so a test can recreate the activity later. back sends a full key press
 * through dispatchKeyEvent. The assertions read the current fragment, the menu button's
 * visibility, the menu titles and the stored mixture files.
 */
package com.garvonia.mixedit;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.ViewParent;
import android.webkit.WebView;

import com.garvonia.mixedit.controller.GetStoredMixtureFragment;
import com.garvonia.mixedit.controller.HelpViewFragment;
import com.garvonia.mixedit.controller.MixturesFragment;
import com.garvonia.mixedit.controller.ProteinsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.BaseCursor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.SequenceInputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {
	private ActivityController<MainActivity> controller;

	@Test
	public void startShowsSplashWithMixturesButtonAndRenamesFiles() throws Exception {
		write("old");
		// The rename leaves a mixture named "old" without its extension. Because file("old")
		// exists again after start, start-up must have added the extension back.
		assertTrue(file("old").renameTo(new File(file("old").getParent(), "old")));
		start();
		assertNull(screen());
		assertTrue(activity.menuButton.isShown());
		// The loop climbs from the menu button until it meets a parent whose class name contains
		// "ActionBar". If it reaches null instead, the next assertion fails.
		ViewParent parent = activity.menuButton.getParent();
		while (parent != null && !parent.getClass().getName().contains("ActionBar")) parent = parent.getParent();
		assertNotNull(parent);
		assertEquals("Help Index", activity.menu.findItem(2).getTitle().toString());
		assertEquals("About Mixture Editor", activity.menu.findItem(3).getTitle().toString());
		assertTrue(file("old").exists());
	}

	@Test
	public void helpShowsTheEnglishPagesInOneView() throws Exception {
		start();
		shadowOf(activity).clickMenuItem(2);
		idle();
		assertTrue(screen() instanceof HelpViewFragment);
		WebView page = ((HelpViewFragment) screen()).getWebView();
		// Menu item 2 loads the contents page and item 3 the about page, both under the en folder
		// of the assets.
		assertEquals("file:///android_asset/en/Main_Contents.html", shadowOf(page).getLastLoadedUrl());
		shadowOf(activity).clickMenuItem(3);
		idle();
		// assertSame shows that the second page went into the WebView that was already shown, not
		// into a new fragment's view.
		assertSame(page, ((HelpViewFragment) screen()).getWebView());
		assertEquals("file:///android_asset/en/About.html", shadowOf(page).getLastLoadedUrl());
		back();
		assertNull(screen());
		assertTrue(activity.menuButton.isShown());
	}

	@Test
	@Config(qualifiers = "fr")
	public void helpShowsThePageForTheDeviceLanguage() throws Exception {
		start();
		shadowOf(activity).clickMenuItem(3);
		idle();
		String url = shadowOf(((HelpViewFragment) screen()).getWebView()).getLastLoadedUrl();
		assertEquals("file:///android_asset/fr/About.html", url);
		// open throws an IOException if the asset is missing, so this line fails unless the French
		// page is packaged.
		activity.getAssets().open(url.substring("file:///android_asset/".length())).close();
	}

	@Test
	public void openingAFileCopiesItAndShowsItsProteins() throws Exception {
		File outside = new File(Environment.getExternalStorageDirectory(), "Download/run.7/Lab 3.ppmixture");
		write("Lab 3", PROTEIN_1);
		// The write and rename move the mixture out of the app folder, so the intent's file is the
		// only copy. The later proteins("Lab 3") call therefore reads the copy the app made,
		// despite the dotted folder and the space in the name.
		assertTrue(outside.getParentFile().mkdirs() && file("Lab 3").renameTo(outside));
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(outside));
		// The intent is resolved through the package manager, so this checks that the manifest
		// routes VIEW on such a file to MainActivity.
		assertEquals(MainActivity.class.getName(), app().getPackageManager().resolveActivity(view, 0).activityInfo.name);
		startWith(view);
		assertTrue(screen() instanceof ProteinsFragment);
		assertEquals("Lab 3", text(R.id.header));
		assertArrayEquals(new String[] {PROTEIN_1}, proteins("Lab 3"));
		assertFalse(activity.menuButton.isShown());
		// A rebuilt menu or a turned screen opens the file no second time
		activity.supportInvalidateOptionsMenu();
		idle();
		// Three back-stack entries remain after the menu is rebuilt. After one back and a
		// recreate, two remain and the stored-mixture list shows, so the file was not opened
		// again.
		assertEquals(3, activity.getSupportFragmentManager().getBackStackEntryCount());
		back();
		activity = controller.recreate().get();
		idle();
		assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
		assertTrue(screen() instanceof GetStoredMixtureFragment);
	}

	@Test
	public void openingAFileWhereNothingCanBeStoredSaysSo() throws Exception {
		File outside = new File(Environment.getExternalStorageDirectory(), "Download/Lab 4.ppmixture");
		write("Lab 4", PROTEIN_1);
		assertTrue(outside.getParentFile().mkdirs() && file("Lab 4").renameTo(outside));
		File folder = file("Lab 4").getParentFile();
		// The app's folder is replaced by a plain file of the same name, so the copy cannot be
		// written there.
		assertTrue(folder.delete() && folder.createNewFile());
		startWith(new Intent(Intent.ACTION_VIEW, Uri.fromFile(outside)));
		assertEquals("The mixture could not be stored.", message());
		assertTrue(screen() instanceof GetStoredMixtureFragment);
	}

	@Test
	public void openingAContentUriAsksBeforeOverwriting() throws Exception {
		write("shared");
		Uri uri = Uri.parse("content://files.example/mixtures/7");
		android.content.ContentResolver resolver = app().getContentResolver();
		// The stream comes in two parts, and available() tells only the first
		shadowOf(resolver).registerInputStream(uri, new SequenceInputStream(new ByteArrayInputStream("1\n".getBytes()),
				new ByteArrayInputStream((PROTEIN_2 + "\n").getBytes())));
		// The cursor answers "shared.ppmixture" for any column and never closes. Since "shared"
		// was already written, the name clashes and the overwrite question comes before anything
		// is stored.
		shadowOf(resolver).setCursor(uri, new BaseCursor() {
			@Override public boolean moveToFirst() { return true; }
			@Override public String getString(int column) { return "shared.ppmixture"; }
			@Override public void close() { }
		});
		startWith(new Intent(Intent.ACTION_VIEW, uri));
		assertEquals("A mixture with this name already exists. Do you want to overwrite it?", message());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(screen() instanceof ProteinsFragment);
		assertEquals("shared", text(R.id.header));
		assertArrayEquals(new String[] {PROTEIN_2}, proteins("shared"));
	}

	@Test
	public void backAndUpReturnToTheSplashAndBackThereAsksBeforeQuitting() throws Exception {
		start();
		tap(activity.menuButton);
		assertTrue(screen() instanceof MixturesFragment);
		assertFalse(activity.menuButton.isShown());
		back();
		assertNull(screen());
		assertTrue(activity.menuButton.isShown());
		tap(activity.menuButton);
		// Up, sent as android.R.id.home, also returns from the mixtures menu to the splash.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		idle();
		assertNull(screen());
		assertTrue(activity.menuButton.isShown());
		back();
		// Back asks this question only at the splash, and the activity finishes only once the
		// positive button is clicked.
		assertEquals("Do you want to leave the Mixture Editor?", message());
		assertFalse(activity.isFinishing());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	private static android.app.Application app() {
		return org.robolectric.RuntimeEnvironment.getApplication();
	}

	private void startWith(Intent intent) {
		// setup takes the activity through create, start and resume. The controller is kept for
		// the recreate in openingAFileCopiesItAndShowsItsProteins.
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		activity = controller.get();
		idle();
	}

	private void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}
}
