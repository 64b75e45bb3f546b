package com.lanbelor.aero;

import static com.lanbelor.UnitConnection.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbelor.PrefsActivity;
import com.lanbelor.R;
import com.lanbelor.Screens;
import com.lanbelor.WithUnit;
import com.lanbelor.aero.diagnostic.LogActivity;
import com.lib.menu.Menu;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class AeroLogTest extends WithUnit {
	/**
	 * JUnit creates and deletes this folder around each test, so each save starts with an empty
	 * log directory, which savedPdf relies on when it expects exactly one file.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	public AeroLogTest() {
		super(1);
	}

	/**
	 * JUnit 4 runs a superclass's before-methods first, so this runs after WithUnit's connect, and
	 * main_dir is set before any screen opens.
	 */
	@Before
	public void useFolder() {
		setFolder(folder.getRoot().getPath());
	}

	private void setFolder(String dir) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("main_dir", dir).commit();
	}

	private Activity log() {
		return Screens.open(connection, Menu.MENU_INDEX_MAIN, LogActivity.class).get();
	}

	/** The event rows shown for each entry of the log list, once it shows count entries. */
	private static List<List<String>> shown(Activity log, int count) {
		ListView list = (ListView) log.findViewById(R.id.logList);
		// The entries are waited for by the adapter count; if that count is never reached, waitFor
		// fails after 5 s.
		waitFor(() -> list.getAdapter().getCount() == count);
		ListAdapter adapter = list.getAdapter();
		List<List<String>> entries = new ArrayList<List<String>>();
		for (int i = 0; i < count; i++) {
			// Each entry's view is built fresh, with no view to reuse, and holds one child per
			// event, each child with a title.
			ViewGroup rows = (ViewGroup) adapter.getView(i, null, list).findViewById(R.id.log_list_item_layount);
			List<String> texts = new ArrayList<String>();
			for (int r = 0; r < rows.getChildCount(); r++) {
				texts.add(((TextView) rows.getChildAt(r).findViewById(R.id.title)).getText().toString());
			}
			entries.add(texts);
		}
		return entries;
	}

	/** The text of the one PDF saved under the folder, once the save is reported. */
	private String savedPdf() throws IOException {
		waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
		File[] saved = new File(folder.getRoot(), "lanbelor/log").listFiles();
		assertEquals(1, saved.length);
		PdfReader reader = new PdfReader(saved[0].getPath());
		String text = new PdfTextExtractor(reader).getTextFromPage(1);
		reader.close();
		return text;
	}

	@Test
	public void logListsTheUnitsEntriesSavesThemAsPdfAndRefreshes() throws IOException {
		// Given 0 and 0x0001, the list is expected to show Calibration and then Aileron out of
		// range.
		unit.setLog(false, 0, 0x0001);
		Activity log = log();
		assertEquals(List.of(List.of("Calibration"), List.of("Aileron out of range")), shown(log, 2));
		String pdf = savedPdf();
		assertTrue(pdf, pdf.startsWith("Flight log\n") && pdf.contains("Calibration") && pdf.contains("Aileron out of range"));

		// The new log has a third entry; selecting the menu item with id 2 reloads the list, and
		// that entry is expected as Low voltage.
		unit.setLog(false, 0, 0, 0x0040);
		RoboMenu menu = new RoboMenu(log);
		log.onCreateOptionsMenu(menu);
		log.onOptionsItemSelected(menu.findItem(2));
		assertEquals(List.of("Low voltage"), shown(log, 3).get(2));
	}

	@Test
	public void eventFlagsPreviousFlightAndSaveFailedEntriesAreShownAndSaved() throws IOException {
		// With the first argument true, a dialog reports a previous flight and the PDF title
		// changes; 0xFFFF is expected as Saving the log failed and 0 as OK.
		unit.setLog(true, 0, 0x0109, 0xFFFF, 0, 0x0076);
		Activity log = log();
		assertEquals(List.of(List.of("Calibration"),
				List.of("Aileron out of range", "Vibrations", "Receiver data corrupted"),
				List.of("Saving the log failed"), List.of("OK"),
				List.of("Elevator out of range", "Rudder out of range", "Hang", "Receiver signal lost", "Low voltage")),
				shown(log, 5));
		assertEquals("This log is from a previous flight", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		String pdf = savedPdf();
		assertTrue(pdf, pdf.startsWith("Flight log of a previous flight") && pdf.contains("Saving the log failed")
				&& pdf.contains("Receiver signal lost"));
	}

	@Test
	public void noFolderSendsTheUserToTheSettingsAndAnUnwritableOneIsReported() throws IOException {
		// With main_dir removed, the screen is expected to start PrefsActivity and finish itself.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.remove("main_dir").commit();
		Activity log = log();
		assertEquals(PrefsActivity.class.getName(), shadowOf(log).getNextStartedActivity().getComponent().getClassName());
		assertTrue(log.isFinishing());

		// A path to a plain file instead of a folder is expected to make the save fail with a
		// toast.
		setFolder(folder.newFile("file").getPath());
		log();
		waitFor(() -> "The log was not saved".equals(ShadowToast.getTextOfLatestToast()));
	}
}
