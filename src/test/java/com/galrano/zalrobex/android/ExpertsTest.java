/*
 * Robolectric tests of the expert features reached from Home: the ask-the-expert message list with
 * unread replies, expert search with its filters, an expert's profile page and mailing an expert.
 * They also cover the refusals for blank input or a signed-out user. Helpers build list rows
 * through the adapter, read the drawable a row was created from, and look up stored comments
 * through SqliteCommentDAO. search() and expertPage() chain Home, SearchExperts, SearchList and
 * ViewExpert in the order the app starts them. Server data is seeded through AppRun.server()
 * before a sync and read back after sends.
 */
package com.galrano.zalrobex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrobex.dao.sqlite.SqliteCommentDAO;
import com.zalrobex.database.Database;
import com.zalrobex.model.Comments;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExpertsTest {

	@Before
	public void setUp() {
		AppRun.fresh();
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** The row the list shows at this position. */
	private static View row(ListView list, int position) {
		// Asks the adapter for a new view with no recycled view. Its text, background and click
		// listener therefore reflect the adapter's current data.
		return list.getAdapter().getView(position, null, list);
	}

	private static int background(View row) {
		// Returns the resource id the background drawable was created from, which tells the read
		// and unread row styles apart.
		return shadowOf(row.getBackground()).getCreatedFromResId();
	}

	private static Comments stored(String content) throws Exception {
		// Scans every comment of type User and returns the first with exactly this content. If
		// none matches, it throws AssertionError naming the missing text.
		for (Comments c : new SqliteCommentDAO(new Database(AppRun.app())).fetchCommentsOfType("User"))
			if (c.getContent().equals(content))
				return c;
		throw new AssertionError("not stored: " + content);
	}

	/** Home → search (keyword) → result list, once the results are shown. */
	private static SearchList search(Home home, String keyword) {
		home.findViewById(R.id.llconnect).performClick();
		SearchExperts search = AppRun.next(home, SearchExperts.class);
		((EditText) search.findViewById(R.id.editTextSearchkey)).setText(keyword);
		search.findViewById(R.id.buttonSend).performClick();
		SearchList list = AppRun.next(search, SearchList.class);
		// The result count is written to the message line, so non-empty text there marks the end
		// of the search.
		AppRun.waitFor(() -> ((TextView) list.findViewById(R.id.textViewMessage)).getText().length() > 0);
		return list;
	}

	/** The expert's page, reached by tapping the only search result. */
	private static ViewExpert expertPage(Home home, String keyword) {
		SearchList list = search(home, keyword);
		row(list.findViewById(R.id.listMessages), 0).performClick();
		return AppRun.next(list, ViewExpert.class);
	}

	@Test
	public void askTheExpert() throws Exception {
		int user = AppRun.signedIn("j11-ask@test.example");
		// Seeds one reply for the user on the server before the sync, so the sync is what brings
		// it into the local list.
		AppRun.server().addComment(1, "User", user, null, "Eat more fiber");
		Home home = AppRun.home();
		home.findViewById(R.id.imageButtonSync).performClick();
		AppRun.waitForSync();
		home.findViewById(R.id.imageButtonAskExpertAdvice).performClick();
		AskTheExperts ask = AppRun.next(home, AskTheExperts.class);

		ListView list = ask.findViewById(R.id.listMessages);
		assertEquals(1, list.getAdapter().getCount());
		View reply = row(list, 0);
		assertEquals("Eat more fiber", text(reply.findViewById(R.id.textViewComments)));
		// An unread reply uses listing_row_y. Once tapped, it switches to listing_row.
		assertEquals(R.drawable.listing_row_y, background(reply));

		((EditText) ask.findViewById(R.id.editTextNewComment)).setText("How much water?");
		ask.findViewById(R.id.buttonSend).performClick();
		// Two messages in the list mean the send finished and the list was reloaded. The wait also
		// tolerates a null adapter.
		AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		boolean sent = false;
		// Any server record of the user with this content counts. The local copy must have a
		// non-zero id.
		for (Map<String, Object> c : AppRun.server().records("comment", user))
			sent |= "How much water?".equals(c.get("content"));
		assertTrue(sent);
		assertNotEquals(0, stored("How much water?").getId());

		// Both comments may carry the same second, so the reply is found by its text.
		int at = "Eat more fiber".equals(text(row(list, 0).findViewById(R.id.textViewComments))) ? 0 : 1;
		reply = row(list, at);
		assertEquals("Eat more fiber", text(reply.findViewById(R.id.textViewComments)));
		// Tapping marks the reply read in the database. The re-fetched row at the same position
		// then shows the read background.
		reply.performClick();
		assertTrue(stored("Eat more fiber").isReadByUser());
		assertEquals(R.drawable.listing_row, background(row(list, at)));
	}

	@Test
	public void askTheExpertRefusesEmptyMessageAndSignedOutUser() {
		Home home = AppRun.home();
		home.findViewById(R.id.imageButtonAskExpertAdvice).performClick();
		AskTheExperts ask = AppRun.next(home, AskTheExperts.class);
		// The empty send is refused with a toast even while signed out, so the blank check comes
		// before the sign-in check. Only with text does the sign-in dialog appear.
		ask.findViewById(R.id.buttonSend).performClick();
		assertEquals(ask.getString(R.string.ui_blank_comment), ShadowToast.getTextOfLatestToast());

		((EditText) ask.findViewById(R.id.editTextNewComment)).setText("Hello");
		ask.findViewById(R.id.buttonSend).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(ask.getString(R.string.ui_signin_error), text(d.findViewById(R.id.confirmBody)));
	}

	@Test
	public void searchExperts() {
		Home home = AppRun.home();
		home.findViewById(R.id.llconnect).performClick();
		SearchExperts search = AppRun.next(home, SearchExperts.class);
		// An empty search shows a toast and starts no screen.
		search.findViewById(R.id.buttonSend).performClick();
		assertEquals(search.getString(R.string.ui_new_search), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(search).getNextStartedActivity());

		((Spinner) search.findViewById(R.id.spinnerSpeciality)).setSelection(1); // Nutrition
		// Idling runs the spinner's selection callback, so the speciality is set before the search
		// is sent. With keyword weight and zip 02 the search then finds exactly one expert.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) search.findViewById(R.id.editTextSearchkey)).setText("weight");
		((EditText) search.findViewById(R.id.edtzipcode)).setText("02");
		search.findViewById(R.id.buttonSend).performClick();
		SearchList list = AppRun.next(search, SearchList.class);
		TextView found = list.findViewById(R.id.textViewMessage);
		AppRun.waitFor(() -> found.getText().length() > 0);
		assertEquals("1 " + list.getString(R.string.ui_found), text(found));
		View first = row(list.findViewById(R.id.listMessages), 0);
		assertEquals("Anna Berg", text(first.findViewById(R.id.tvProfName)));
		assertEquals("Boston, MA 02110", text(first.findViewById(R.id.tvprofaddr)));
	}

	@Test
	public void expertProfileAndMail() {
		AppRun.signedIn("j11-mail@test.example");
		ViewExpert expert = expertPage(AppRun.home(), "diabetes");
		assertEquals("Mei Lin", text(expert.findViewById(R.id.textViewFirstNameAndLastName)));
		assertEquals("MD", text(expert.findViewById(R.id.textViewExpDegree)));
		assertEquals("Seattle, WA 98101", text(expert.findViewById(R.id.textViewExpAddr)));
		// Every speciality is followed by a newline, the last one included.
		assertEquals("Diabetes\nHeart health\nNutrition\n", text(expert.findViewById(R.id.tvProfspcl)));

		expert.findViewById(R.id.btnSendMailView).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(expert.getString(R.string.ui_contact_loggedin), text(confirm.findViewById(R.id.confirmBody)));
		confirm.findViewById(R.id.cancel_button).performClick(); // "Accept"
		SendMail mail = AppRun.next(expert, SendMail.class);
		// For a signed-in user the sender field is hidden, and the sent mail carries the account's
		// email as its sender.
		assertEquals(View.GONE, mail.findViewById(R.id.sender).getVisibility());
		((EditText) mail.findViewById(R.id.subject)).setText("Diet plan");
		((EditText) mail.findViewById(R.id.mail_body)).setText("Can you help me?");
		mail.findViewById(R.id.btnSendMail).performClick();
		AppRun.waitFor(mail::isFinishing);
		assertEquals(mail.getString(R.string.ui_sendmail_success), ShadowToast.getTextOfLatestToast());
		// The last recorded mail is the one just sent. Expert 3 is the one the diabetes search
		// leads to.
		Map<String, Object> sent = AppRun.server().expertMails.get(AppRun.server().expertMails.size() - 1);
		assertEquals(3, sent.get("expert_id"));
		assertEquals("j11-mail@test.example", sent.get("sender"));
		assertEquals("Diet plan", sent.get("subject"));
		assertEquals("Can you help me?", sent.get("body"));
	}

	@Test
	public void mailRefusesSignedOutUserAndEmptySubjectOrMessage() {
		Home home = AppRun.home();
		ViewExpert expert = expertPage(home, "diabetes");
		expert.findViewById(R.id.btnSendMailView).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// When signed out, the contact dialog shows the no-login text, and OK starts nothing.
		assertEquals(expert.getString(R.string.ui_contact_nologin), text(d.findViewById(R.id.confirmBody)));
		d.findViewById(R.id.ok_button).performClick();
		assertEquals(null, shadowOf(expert).getNextStartedActivity());

		// Signing in after the page is open is enough, because sign-in is checked when the button
		// is clicked. Accept then opens SendMail.
		AppRun.signedIn("j11-refused@test.example");
		expert.findViewById(R.id.btnSendMailView).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
		SendMail mail = AppRun.next(expert, SendMail.class);
		int mails = AppRun.server().expertMails.size();
		((EditText) mail.findViewById(R.id.mail_body)).setText("Hello");
		mail.findViewById(R.id.btnSendMail).performClick();
		assertEquals(mail.getString(R.string.ui_subject_blank_error), ShadowToast.getTextOfLatestToast());
		((EditText) mail.findViewById(R.id.subject)).setText("Hi");
		((EditText) mail.findViewById(R.id.mail_body)).setText("");
		mail.findViewById(R.id.btnSendMail).performClick();
		assertEquals(mail.getString(R.string.ui_message_blank_error), ShadowToast.getTextOfLatestToast());
		assertFalse(mail.isFinishing());
		// Neither refusal finishes the screen or sends a mail, so the server's mail count is
		// unchanged.
		assertEquals(mails, AppRun.server().expertMails.size());
	}
}
