/*
 * Tests the proteins screen of a stored mixture. Its tableView1 row adds a protein, tableView3
 * edits one, tableView4 merges and tableView5 deletes, each through the editor or a question, and
 * the result is checked in the file. turn sets editor values in wheel steps, and the expected
 * numbers follow from these steps: 0.1 for amount, 100 for subunit size and 1 for temperature.
 */
package com.garvonia.mixedit;

import android.content.DialogInterface;
import android.view.View;

import com.garvonia.mixedit.controller.GetProteinFragment;
import com.garvonia.mixedit.controller.MainEditFragment;
import com.garvonia.mixedit.controller.ProteinsFragment;

import org.junit.Test;

import static org.junit.Assert.*;

public class ProteinsTest extends AppTest {

	@Test
	public void addAppendsTheEditedProtein() throws Exception {
		write("mix", PROTEIN_1);
		openMixture("mix");
		tapRow(R.id.tableView1);
		assertTrue(screen() instanceof MainEditFragment);
		// The new protein is numbered 2 and starts from PROTEIN_1's values.
		assertEquals("2", text(R.id.proteinNo));
		assertEquals("68000", text(R.id.MolWt));
		turn(R.id.amount, 5);
		assertEquals("10.5", text(R.id.amount));
		turn(R.id.subunit1, 10);
		assertEquals("18000", text(R.id.subunit1));
		// Worked numbers: 17000 + 10 x 100 = 18000, and 4 subunits x 18000 = 72000.
		assertEquals("72000", text(R.id.MolWt));
		tap(view(R.id.done));
		assertTrue(screen() instanceof ProteinsFragment);
		assertArrayEquals(new String[] {PROTEIN_1,
				"32,28,36,44,12,12,4,72000.0,4,0,0,18000.0,0.0,0.0,10.5,10.5,40.0,2.5,11.5,0,2,2"}, proteins("mix"));
	}

	@Test
	public void editorWarnsAndHidesDoneWhileResiduesOutweighTheProtein() throws Exception {
		write("mix", PROTEIN_1);
		openMixture("mix");
		tapRow(R.id.tableView1);
		// Three steps down from 4 subunits leave 1 x 17000 = 17000. That shows the warning and
		// hides done.
		turn(R.id.noOfSub1, -3);
		assertEquals("17000", text(R.id.MolWt));
		assertEquals(View.VISIBLE, view(R.id.warning).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.done).getVisibility());
		turn(R.id.noOfSub2, 1);
		assertTrue(view(R.id.subunit2).isEnabled());
		// 60 steps give subunit 2 a size of 6000, so the total is 17000 + 1 x 6000 = 23000. The
		// warning then goes and done comes back.
		turn(R.id.subunit2, 60);
		assertEquals("23000", text(R.id.MolWt));
		assertEquals(View.INVISIBLE, view(R.id.warning).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.done).getVisibility());
		tap(view(R.id.cancel));
		// Cancel leaves the file as it was.
		assertArrayEquals(new String[] {PROTEIN_1}, proteins("mix"));
	}

	@Test
	public void editGoesStraightToTheOnlyProteinAndReplacesIt() throws Exception {
		write("mix", PROTEIN_1);
		openMixture("mix");
		tapRow(R.id.tableView3);
		assertTrue(screen() instanceof MainEditFragment);
		assertEquals("1", text(R.id.proteinNo));
		turn(R.id.temp, 5);
		tap(view(R.id.done));
		// "40.0" appears only once in PROTEIN_1, so the replace hits exactly that field, which 5
		// steps raise to 45.0.
		assertArrayEquals(new String[] {PROTEIN_1.replace("40.0", "45.0")}, proteins("mix"));
	}

	@Test
	public void editChoosesAProteinOnTheWheel() throws Exception {
		write("mix", PROTEIN_1, PROTEIN_2);
		openMixture("mix");
		tapRow(R.id.tableView3);
		assertTrue(screen() instanceof GetProteinFragment);
		// A drag of one row moves the wheel from protein 1 to protein 2.
		drag(view(R.id.numberPicker1), 1);
		tap(view(R.id.button));
		assertEquals("2", text(R.id.proteinNo));
		assertEquals("4.0", text(R.id.amount));
		tap(view(R.id.done));
		assertEquals(PROTEIN_1, proteins("mix")[0]);
		// Protein 2's stored line is compared in full, so every field the editor writes on done is
		// pinned here.
		assertEquals("10,12,-8,14,6,4,2,50000.0,2,1,0,20000.0,10000.0,0.0,4.0,4.0,30.0,4.0,9.0,0,1,1", proteins("mix")[1]);
	}

	@Test
	public void deleteAsksThenRewritesTheFileWithoutTheProtein() throws Exception {
		write("one", PROTEIN_1);
		openMixture("one");
		tapRow(R.id.tableView5);
		assertEquals("You are about to delete protein 1. Are you sure?", message());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(read("one").contains("\n0\n"));
		assertFalse(read("one").contains(PROTEIN_1));
		// Entry 0 of the data is kept when the last protein is deleted, and it then reads a
		// molecular weight of 0.
		assertEquals(0, activity.proteinData.getMolWt(0), 0);	// the totals entry stays
	}

	@Test
	public void deleteChoosesAProteinOnTheWheel() throws Exception {
		write("three", PROTEIN_1, PROTEIN_2, PROTEIN_3);
		openMixture("three");
		tapRow(R.id.tableView5);
		drag(view(R.id.numberPicker1), 1);
		tap(view(R.id.button));
		assertEquals("You are about to delete protein 2. Are you sure?", message());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(screen() instanceof ProteinsFragment);
		assertArrayEquals(new String[] {PROTEIN_1, PROTEIN_3}, proteins("three"));
	}

	@Test
	public void rowsNeedingProteinsAreGreyedByTheCount() throws Exception {
		write("none");
		write("one", PROTEIN_1);
		write("two", PROTEIN_1, PROTEIN_2);
		// Each row holds the states of the edit, merge and delete rows. Edit and delete need one
		// protein, and merge needs two.
		boolean[][] enabled = {{false, false, false}, {true, false, true}, {true, true, true}};
		String[] names = {"none", "one", "two"};
		for (int i = 0; i < 3; i++) {
			openMixture(names[i]);
			assertEquals(names[i], text(R.id.header));
			assertEquals(enabled[i][0], row(R.id.tableView3, 0).isEnabled());
			assertEquals(enabled[i][1], row(R.id.tableView4, 0).isEnabled());
			assertEquals(enabled[i][2], row(R.id.tableView5, 0).isEnabled());
		}
	}
}
