/*
 * Runs the accession fetch against a local HTTP server that DbFetchServer builds from a stub FASTA
 * file. The server's address reaches the app through the mixedit.dbfetch system property, which is
 * set before each test and cleared after it. One test accepts a fetched protein and checks that it
 * is appended to the mixture file. The other goes through each failure message and checks that the
 * file stays unchanged.
 */
package com.garvonia.mixedit;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.garvonia.mixedit.controller.MainEditFragment;
import com.garvonia.mixedit.controller.ImportFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.nio.file.Paths;

import dbfetch.DbFetchServer;

import static org.junit.Assert.*;

public class ImportTest extends AppTest {
	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		server = DbFetchServer.start(0, Paths.get("stubs/dbfetch.fasta"));
		// The port is read back from the server, so the URL uses whatever port was actually bound.
		System.setProperty("mixedit.dbfetch", "http://127.0.0.1:" + server.getAddress().getPort() + "/dbfetch");
	}

	@After
	public void stopServer() {
		server.stop(0);
		System.clearProperty("mixedit.dbfetch");
	}

	@Test
	public void importFetchesTheEntryAndAppendsItsProtein() throws Exception {
		write("mix", PROTEIN_1);
		openMixture("mix");
		tapRow(R.id.tableView2);
		// A lower-case accession is accepted. Declining this first match with the negative button
		// leaves the import screen ready for a second fetch.
		fetch(R.id.tableView1, "xp_990003");
		assertEquals("Is this the protein?\n\n>XP_990003.1 Example kinase [Danio rerio]", message());
		answer(DialogInterface.BUTTON_NEGATIVE);
		fetch(R.id.tableView1, "np_990001");
		assertEquals("Is this the protein?\n\nExample dehydrogenase alpha [Homo sapiens]", message());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(screen() instanceof MainEditFragment);
		assertEquals("14152", text(R.id.MolWt));
		assertFalse(view(R.id.subunit1).isEnabled());
		tap(view(R.id.done));
		assertTrue(screen() instanceof ImportFragment);
		// The appended line holds the fetched protein's values, and its last eight fields equal
		// PROTEIN_1's.
		assertArrayEquals(new String[] {PROTEIN_1,
				"10,13,7,10,8,5,3,14152.0,1,0,0,14152.0,0.0,0.0,10.0,10.0,40.0,2.5,11.5,0,2,2"}, proteins("mix"));
	}

	@Test
	public void importGivesADialogForEachFailure() throws Exception {
		write("mix", PROTEIN_1);
		openMixture("mix");
		tapRow(R.id.tableView2);
		fetch(R.id.tableView1, "Q9Z901");
		assertEquals("This is not a RefSeq protein accession.", message());
		fetch(R.id.tableView2, "");
		assertEquals("Please enter an accession.", message());
		fetch(R.id.tableView2, "P00000");
		assertEquals("ERROR 12 No entries found.\n", message());
		server.stop(0);
		// The same Q9Z901 that tableView1's row refused is tried through tableView2's row. With
		// the server stopped, this gives the connection error.
		fetch(R.id.tableView2, "Q9Z901");
		assertEquals("Could not connect to the database.", message());
		assertArrayEquals(new String[] {PROTEIN_1}, proteins("mix"));
	}

	/** Taps a database row, enters the accession and waits for the answer. */
	private void fetch(int tableId, String accession) throws InterruptedException {
		tapRow(tableId);
		answer(accession, DialogInterface.BUTTON_POSITIVE);
		// Each round sleeps 50 ms in real time so the fetch's background work can progress, then
		// idles the looper. The loop stops once the latest dialog is no longer a progress dialog,
		// or after 100 rounds, which is about five seconds.
		for (int i = 0; i < 100 && dialog() instanceof ProgressDialog; i++) {
			Thread.sleep(50);
			idle();
		}
	}
}
