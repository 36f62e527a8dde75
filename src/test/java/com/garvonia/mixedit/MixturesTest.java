/*
 * Tests the mixtures menu. Its tableView1 row creates a mixture from a typed name, its tableView2
 * row lists stored mixtures for editing, and its tableView3 row lists them for deletion. The tests
 * check when the edit and delete rows are greyed, which names are refused, the overwrite question,
 * the sort order of the list, and the error for a malformed or missing file. Each test starts from
 * the splash through start or openMixture.
 */
package com.garvonia.mixedit;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvonia.mixedit.controller.GetStoredMixtureFragment;
import com.garvonia.mixedit.controller.MixturesFragment;
import com.garvonia.mixedit.controller.ProteinsFragment;

import org.junit.Test;

import static org.junit.Assert.*;

public class MixturesTest extends AppTest {

	@Test
	public void menuGreysEditAndDeleteWhenNoneIsStored() throws Exception {
		start();
		tap(activity.menuButton);
		assertTrue(screen() instanceof MixturesFragment);
		assertTrue(row(R.id.tableView1, 0).isEnabled());
		assertFalse(row(R.id.tableView2, 0).isEnabled());
		assertFalse(row(R.id.tableView3, 0).isEnabled());
		// A tap on a disabled row does nothing, so the menu stays.
		tapRow(R.id.tableView2);
		assertTrue(screen() instanceof MixturesFragment);
	}

	@Test
	public void editAndDeleteSayNoneIsStoredWhenTheLastIsGone() throws Exception {
		write("only");
		start();
		tap(activity.menuButton);
		// The file is deleted after the menu was built with its rows enabled. The delete row
		// therefore finds the folder empty only when tapped and reports it.
		assertTrue(file("only").delete());
		tapRow(R.id.tableView3);
		assertEquals("You have no stored mixtures.", message());
		assertTrue(screen() instanceof MixturesFragment);
	}

	@Test
	public void createWritesAnEmptyMixtureAndOpensItsProteins() throws Exception {
		start();
		tap(activity.menuButton);
		tapRow(R.id.tableView1);
		answer("Buffer A", DialogInterface.BUTTON_POSITIVE);
		assertTrue(screen() instanceof ProteinsFragment);
		assertEquals("Buffer A", text(R.id.header));
		// The "\n0\n" found in the file is the zero count line of an empty mixture.
		assertTrue(read("Buffer A").contains("\n0\n"));
	}

	@Test
	public void createRefusesBadNamesAndAsksBeforeOverwriting() throws Exception {
		write("taken", PROTEIN_1);
		start();
		tap(activity.menuButton);
		// An empty, dotted, slashed or starred name each gets the same rule message and leaves the
		// menu on screen.
		for (String bad : new String[] {"", "run.1", "a/b", "x*y"}) {
			tapRow(R.id.tableView1);
			answer(bad, DialogInterface.BUTTON_POSITIVE);
			assertEquals("A mixture name needs 1 to 255 characters, none of them ~!@#$%^&*()+/\\.,;:[]\"|", message());
			assertTrue(screen() instanceof MixturesFragment);
		}
		// Only "taken" is in the folder, so none of the refused names created a file.
		assertEquals(1, file("taken").getParentFile().list().length);
		tapRow(R.id.tableView1);
		answer("taken", DialogInterface.BUTTON_POSITIVE);
		assertEquals("A mixture with this name already exists. Do you want to overwrite it?", message());
		// Declining keeps the old protein. Accepting the same name on the next try replaces it
		// with an empty mixture.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(PROTEIN_1, proteins("taken")[0]);
		tapRow(R.id.tableView1);
		answer("taken", DialogInterface.BUTTON_POSITIVE);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(screen() instanceof ProteinsFragment);
		assertTrue(read("taken").contains("\n0\n"));
	}

	@Test
	public void editListsStoredMixturesSortedAndOpensOne() throws Exception {
		write("beta", PROTEIN_1, PROTEIN_2);
		write("alpha", PROTEIN_1);
		start();
		tap(activity.menuButton);
		tapRow(R.id.tableView2);
		assertTrue(screen() instanceof GetStoredMixtureFragment);
		ViewGroup list = view(R.id.tableView1);
		// "alpha" was written second but is listed first, so the list follows the name and not the
		// order of writing.
		assertEquals("alpha", ((TextView) list.getChildAt(0)).getText().toString());
		assertEquals("beta", ((TextView) list.getChildAt(1)).getText().toString());
		tap(list.getChildAt(1));
		assertTrue(screen() instanceof ProteinsFragment);
		assertEquals("beta", text(R.id.header));
		assertEquals(2, activity.proteinData.noOfProteins);
	}

	@Test
	public void editRefusesAMalformedOrMissingFile() throws Exception {
		write("broken", "1,2,3");
		write("gone", PROTEIN_1);
		openMixture("broken");
		assertTrue(screen() instanceof GetStoredMixtureFragment);
		assertEquals("There is an error in this mixture file, so it cannot be edited.", message());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(file("gone").delete());
		// After the error is dismissed the list stays. Row 1 is "gone" because it sorts after
		// "broken". Its file vanished after the list was built, and that draws the same message as
		// a malformed file.
		tap(row(R.id.tableView1, 1));
		assertEquals("There is an error in this mixture file, so it cannot be edited.", message());
	}

	@Test
	public void deleteRemovesTheChosenMixtureAfterConfirming() throws Exception {
		write("keep", PROTEIN_1);
		write("drop", PROTEIN_1);
		start();
		tap(activity.menuButton);
		tapRow(R.id.tableView3);
		assertEquals("Delete a mixture", text(R.id.header));
		// The list is sorted, so row 0 is "drop", the mixture that gets deleted.
		tapRow(R.id.tableView1);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertFalse(file("drop").exists());
		assertTrue(file("keep").exists());
		assertTrue(screen() instanceof MixturesFragment);
	}
}
