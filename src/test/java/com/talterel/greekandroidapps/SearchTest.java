/*
 * Runs searches from Main's header field and reads the results from ActSearch's grid. search
 * reveals the field when needed and clicks the header button; names turns the grid adapter's App
 * items into their names, in grid order. The tests cover a two-match search, the more button at
 * the end of the list, a search with no match, a query too short to start anything, and the
 * keyboard's search action.
 */
package com.talterel.greekandroidapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.talterel.greekandroidapps.Tools.App;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 3: search from Main's header (or the keyboard's search key). */
public class SearchTest extends AppTestBase {
	/** Types the query into the header field, which the first click shows, and clicks search again. */
	static void search(Main main, String query) {
		EditText field = main.findViewById(R.id.searchEditText);
		// Only a hidden field needs the revealing click; in a later search of the same test the
		// field is already shown.
		if (field.getVisibility() != View.VISIBLE) {
			main.findViewById(R.id.mainHSearch).performClick();
			assertEquals(View.VISIBLE, field.getVisibility());
		}
		field.setText(query);
		main.findViewById(R.id.mainHSearch).performClick();
	}

	static List<String> names(ActSearch s) {
		ListAdapter a = ((GridView) s.findViewById(R.id.act3grid)).getAdapter();
		List<String> n = new ArrayList<>();
		// Items are cast to App, so an adapter holding any other type fails here.
		for (int i = 0; i < a.getCount(); i++) {
			n.add(((App) a.getItem(i)).getN());
		}
		return n;
	}

	@Test
	public void headerSearchListsMatchesPagesToTheEndAndSearchesAgain() {
		Main main = start(Main.class, startThroughSplash());
		search(main, "greek");
		ActSearch s = (ActSearch) follow(main);
		waitUntil("the matches", () -> names(s).size() == 2);
		assertEquals(List.of("Greek Keyboard", "Greek Radio Live"), names(s));
		assertEquals(s.getString(R.string.searchfor) + " greek", ((TextView) s.findViewById(R.id.act3searchtitle)).getText().toString());

		// "more" asks for the apps after those shown: here none are left.
		s.findViewById(R.id.listmore).performClick();
		waitUntil("no more apps", () -> s.getString(R.string.nomoreapps).equals(latestDialogMessage()));
		assertEquals(View.GONE, s.findViewById(R.id.listmore).getVisibility());
		assertEquals(2, names(s).size());

		// A later search in the same run starts from its own first result.
		search(main, "zzz");
		// Kept so the wait below ends on a new dialog, not on the nomoreapps dialog that is still
		// the latest one from the first search.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		ActSearch none = (ActSearch) follow(main);
		waitUntil("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
		assertEquals(none.getString(R.string.errortryagain), latestDialogMessage());
		assertEquals(0, names(none).size());
	}

	@Test
	public void shortQueryStartsNothingAndKeyboardSearchRunsTheQuery() {
		Main main = start(Main.class, startThroughSplash());
		// search has already clicked the header button with this two-letter text, so both that
		// click and the keyboard action below must start nothing.
		search(main, "tr");
		EditText field = main.findViewById(R.id.searchEditText);
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertNull(shadowOf(main).getNextStartedActivity());

		field.setText("torch");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ActSearch s = (ActSearch) follow(main);
		waitUntil("the match", () -> names(s).size() == 1);
		assertEquals("Pocket Torch", names(s).get(0));
	}
}
