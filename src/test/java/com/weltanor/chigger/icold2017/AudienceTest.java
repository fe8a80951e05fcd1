/*
 * Robolectric tests that drive the audience features through the app's screens, starting from the
 * home screen opened in setUp. Each test taps views through the Screens helpers. It then checks
 * three things: the toasts shown, the screens opened next, and fragments of the JSON text returned
 * by StandIn.state(), into which the id `me` read from DatabaseHandler is spliced. StandIn.waitFor
 * polls for replies that arrive later, up to a time limit. The private helpers look inside
 * screens: whether a refresh reschedules itself after a pause, whether a hidden dialog still holds
 * its window, and whether a row carries the ticked icon.
 */
package com.weltanor.chigger.icold2017;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.weltanor.chigger.icold2017.Activities.Navigation;
import com.weltanor.chigger.icold2017.Activities.Questions.QuestionDetail;
import com.weltanor.chigger.icold2017.Activities.Questions.QuestionGroup;
import com.weltanor.chigger.icold2017.Activities.Questions.QuestionSend;
import com.weltanor.chigger.icold2017.Activities.Questions.Questions;
import com.weltanor.chigger.icold2017.Activities.Registration.CheckEmail;
import com.weltanor.chigger.icold2017.Activities.Survey.Survey;
import com.weltanor.chigger.icold2017.Activities.Survey.SurveyQuestions;
import com.weltanor.chigger.icold2017.Activities.Voting.SelectVoting;
import com.weltanor.chigger.icold2017.Activities.Voting.Voting;
import com.weltanor.chigger.icold2017.Library.DatabaseHandler;
import com.weltanor.chigger.icold2017.Library.Recycler.Voting.VotingHeaders;
import com.weltanor.chigger.icold2017.Library.Recycler.Voting.VotingRowAdapter;
import com.weltanor.chigger.icold2017.Library.UpdateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Audience questions, likes, asking, live voting and the survey. */
@RunWith(RobolectricTestRunner.class)
public class AudienceTest {

    /**
     * The question expected in the open questions group; followQuestions finds it and
     * likeQuestionOnce taps it.
     */
    private static final String SLIDES = "When will the slides be available?";
    private Navigation home;
    /**
     * The current user's id as stored text, spliced into expected state fragments such as
     * "votes":"{<me>=1}" and "v:<me>:11".
     */
    private String me;

    @Before
    public void setUp() throws Exception {
        // Runs before Screens.home() so home opens against fresh state. `me` is read only after
        // home has opened, because the user row is empty before then, as DatabaseHandlerTest's
        // first test shows.
        StandIn.restart();
        home = Screens.home();
        me = DatabaseHandler.getInstance(home).getUser();
    }

    /** Both groups listed, the anonymous one lists its questions, an identified one asks for registration. */
    @Test
    public void followQuestions() {
        QuestionGroup groups = groups();
        Screens.find(Screens.root(groups), "Keynote Q&A");
        Screens.click(groups, "Open questions");
        Questions questions = Screens.next(Questions.class);
        Screens.find(Screens.root(questions), SLIDES);
        // The like counter is the Likes resource text followed by ": +0 / -0"; a question nobody
        // has voted on shows zeros on both sides.
        Screens.find(Screens.root(questions), Screens.string(R.string.Likes) + ": +0 / -0");
        pausedWhileLoading(questions, "handler", "refreshTask");

        // The group screen is still in use here: after Questions was opened, tapping the
        // identified group must show the registration toast, open CheckEmail and finish the group
        // screen.
        Screens.click(groups, "Keynote Q&A");
        assertTrue(Screens.toast(Screens.string(R.string.YouMustBeRegistrated)));
        Screens.next(CheckEmail.class);
        assertTrue(groups.isFinishing());
        // The finished group screen must also stop refreshing, checked with its own handler and
        // runnable field names.
        pausedWhileLoading(groups, "handler", "refreshTask");
    }

    /** The detail of an anonymous group's question hides the author; one vote per participant. */
    @Test
    public void likeQuestionOnce() {
        Screens.click(openQuestions(), SLIDES);
        QuestionDetail detail = Screens.next(QuestionDetail.class);
        Screens.find(Screens.root(detail), SLIDES);
        // In the anonymous group both author views are GONE, not merely empty.
        assertEquals(View.GONE, detail.findViewById(R.id.authorName).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.authorTitle).getVisibility());

        detail.findViewById(R.id.likeButton).performClick();
        assertEquals(Screens.string(R.string.Liked), ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.disLikeButton).performClick(); // before the like's reply
        assertEquals(Screens.string(R.string.Already_Voted), ShadowToast.getTextOfLatestToast());
        // Only the like is counted: the dislike tapped before its reply was refused, so the
        // counter reads one up and zero down.
        Screens.find(Screens.root(detail), "+ 1 / - 0");
        // The vote is kept per participant in a votes map, and the like is stored as 1 under `me`.
        assertTrue(StandIn.state().contains("\"votes\":\"{" + me + "=1}\""));

        // This second dislike goes through Screens.click, after the like has been stored. The
        // answer must still be Already_Voted, and the counts must stay at 1 and 0.
        Screens.click(detail.findViewById(R.id.disLikeButton));
        assertTrue(Screens.toast(Screens.string(R.string.Already_Voted)));
        assertTrue(StandIn.state().contains("\"likes\":1,\"dislikes\":0,\"votes\":\"{" + me + "=1}\""));
    }

    /** A typed question is stored and the screen closes; an empty one is not stored. */
    @Test
    public void askQuestion() {
        Questions questions = openQuestions();
        Screens.click(questions.findViewById(R.id.sendButton));
        QuestionSend ask = Screens.next(QuestionSend.class);
        Screens.type(ask, R.id.textQuestion, "Is there a dam excursion?");
        Screens.click(ask.findViewById(R.id.sendButton));
        // The send is answered later, so the test waits up to 15 s for the screen to finish before
        // reading the state.
        assertTrue(StandIn.waitFor(ask::isFinishing, 15000));
        // The stored record ties the text to group 2 and to `me` as author.
        assertTrue(StandIn.state().contains("\"group\":2,\"author\":" + me + ",\"original\":\"Is there a dam excursion?\""));

        Screens.click(questions.findViewById(R.id.sendButton));
        QuestionSend empty = Screens.next(QuestionSend.class);
        Screens.click(empty.findViewById(R.id.sendButton));
        // The result is not asserted, because an empty question need not close the screen. The
        // only rule checked is that no record with an empty original is stored.
        StandIn.waitFor(empty::isFinishing, 5000);
        assertFalse(StandIn.state().contains("\"original\":\"\""));
    }

    /** Vote in the running question; the maximum, taking a vote back, and the identified voting's gate. */
    @Test
    public void liveVoting() {
        Screens.click(home.findViewById(R.id.button_voting));
        SelectVoting select = Screens.next(SelectVoting.class);
        Screens.click(select, "Plenary vote");
        Voting voting = Screens.next(Voting.class);
        Screens.find(Screens.root(voting), "Abstain");
        Screens.click(voting, "Yes");
        assertTrue(Screens.toast(Screens.string(R.string.YourVoteHasBeenSend)));
        // The entry expected once Yes is stored: key "v:<me>:11" with the list ["111"].
        String key = "\"v:" + me + ":11\":[\"111\"]";
        // The state and the Yes row's tick both change only after the reply, so both are polled
        // together.
        assertTrue(StandIn.waitFor(() -> StandIn.state().contains(key) && ticked(voting, "Yes"), 15000));

        Screens.click(voting, "No");
        // The toast text is the maximumAnswers resource followed by "1)", so this question allows
        // one answer. Tapping No while Yes is ticked is refused.
        assertTrue(Screens.toast(Screens.string(R.string.maximumAnswers) + "1)"));
        // Tapping the ticked answer again takes the vote back, which removes every "v:<me>:11"
        // entry from the state.
        Screens.click(voting, "Yes");
        assertTrue(StandIn.waitFor(() -> !StandIn.state().contains("\"v:" + me + ":11\""), 15000));
        pausedWhileLoading(voting, "handler", "updateRunnable");

        // Board election is an identified voting. From the select screen it behaves like the
        // identified question group: registration toast, CheckEmail opened, and the select screen
        // finished.
        Screens.click(select, "Board election");
        assertTrue(Screens.toast(Screens.string(R.string.YouMustBeRegistrated)));
        Screens.next(CheckEmail.class);
        assertTrue(select.isFinishing());
        pausedWhileLoading(select, "handler", "refreshTask");
    }

    /** Voting rows: a row of the upper two-line kind built with a listener runs it when tapped. */
    @Test
    public void twoLineRowRunsItsListener() {
        // A one-element array lets the lambda record the tap, since a local boolean captured by a
        // lambda cannot be assigned.
        final boolean[] ran = {false};
        VotingRowAdapter adapter = new VotingRowAdapter(Collections.singletonList(new VotingHeaders(
                new SpannableString("Row"), "", v -> ran[0] = true, VotingHeaders.MULTI_UP_BUTTON)), home);
        // The view type passed must be the row's own kind, MULTI_UP_BUTTON, so the adapter builds
        // the two-line holder.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(home), VotingHeaders.MULTI_UP_BUTTON);
        // The listener reaches the row only by binding, so the click must come after this.
        adapter.onBindViewHolder(row, 0);
        row.itemView.performClick();
        assertTrue(ran[0]);
    }

    /** Welcome page, a text answer, choice answers up to the maximum, the goodbye page. */
    @Test
    public void fillInSurvey() {
        Screens.click(home.findViewById(R.id.button_6));
        Survey survey = Screens.next(Survey.class);
        Screens.find(Screens.root(survey), "Conference feedback");
        // The survey list itself must leave no hidden dialog holding its window.
        assertFalse(keepsHiddenDialog(survey));
        Screens.click(survey, "Conference feedback");
        SurveyQuestions page = Screens.next(SurveyQuestions.class);
        // The first page's title is the welcomeScreen text. It is set after a reply, hence the
        // poll.
        assertTrue(StandIn.waitFor(() -> Screens.string(R.string.welcomeScreen).equals(page.getTitle().toString()), 15000));

        Screens.click(page.findViewById(R.id.nextBtn));
        Screens.find(Screens.root(page), "What did you like most?");
        Screens.type(page, R.id.textAnswer, "The dam excursion");
        Screens.click(page.findViewById(R.id.nextBtn));
        Screens.find(Screens.root(page), "Which days did you attend?");
        // Pressing next stores the text answer under "s:<me>:31" as a one-element list.
        assertTrue(StandIn.state().contains("\"s:" + me + ":31\":[\"The dam excursion\"]"));

        Screens.click(page, "Monday");
        assertTrue(StandIn.waitFor(() -> ticked(page, "Monday"), 15000));
        Screens.click(page, "Tuesday");
        assertTrue(StandIn.waitFor(() -> ticked(page, "Tuesday"), 15000));
        Screens.click(page, "Neither");
        // This question allows two answers ("2)"). The third tap is refused and leaves Neither
        // unticked.
        assertTrue(Screens.toast(Screens.string(R.string.maximumAnswers) + "2)"));
        assertFalse(ticked(page, "Neither"));
        // Both ticked choices are stored as one list in the order they were chosen.
        assertTrue(StandIn.state().contains("\"s:" + me + ":32\":[\"321\",\"322\"]"));

        // cleared, then three quick taps before any reply: the third is over the maximum
        Screens.click(page.findViewById(R.id.clearBtn));
        assertTrue(StandIn.waitFor(() -> !ticked(page, "Monday"), 15000));
        // Drops earlier toasts, so the maximumAnswers toast checked below can only come from the
        // three taps that follow.
        ShadowToast.reset();
        for (String day : new String[]{"Monday", "Tuesday", "Neither"}) {
            Screens.click(page, day);
        }
        assertTrue(Screens.toast(Screens.string(R.string.maximumAnswers) + "2)"));
        // Once the replies arrive, exactly the first two taps are ticked; Neither stays unticked.
        assertTrue(StandIn.waitFor(() -> ticked(page, "Monday") && ticked(page, "Tuesday"), 15000));
        assertFalse(ticked(page, "Neither"));

        Screens.click(page.findViewById(R.id.nextBtn));
        // After the last question, next leads to the goodbyeScreen page.
        assertTrue(StandIn.waitFor(() -> Screens.string(R.string.goodbyeScreen).equals(page.getTitle().toString()), 15000));
        assertFalse(keepsHiddenDialog(page));
    }

    /** The screen pauses while its refresh's request is in flight; the late reply schedules no refresh. */
    private static void pausedWhileLoading(UpdateActivity screen, String handler, String refresh) {
        // Running the refresh runnable by hand starts its request. The pause then lands while that
        // request is in flight.
        ReflectionHelpers.<Runnable>getField(screen, refresh).run();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        // The handler must not hold the refresh runnable again within 2 s. The screen's simple
        // class name is the failure message.
        assertFalse(screen.getClass().getSimpleName(), StandIn.waitFor(() -> ReflectionHelpers.<Handler>getField(screen, handler)
                .hasCallbacks(ReflectionHelpers.<Runnable>getField(screen, refresh)), 2000));
    }

    /** True when a dialog of the screen is hidden but still holds its window (its reused sync dialog aside). */
    private static boolean keepsHiddenDialog(UpdateActivity screen) {
        // Goes over every dialog Robolectric has recorded as shown, including ones later hidden.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context context = d.getContext();
            // A dialog's context may wrap the activity. Unwrapping stops at the screen, or at the
            // first context that is not a ContextWrapper.
            while (context != screen && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            // The dialog counts only if it belongs to this screen, is not the screen's own dialog
            // field, is no longer showing, and still holds a window.
            if (context == screen && d != screen.dialog && !d.isShowing() && Screens.holdsWindow(d)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the question groups from the home screen's questions button.
     */
    private QuestionGroup groups() {
        Screens.click(home.findViewById(R.id.button_questions));
        return Screens.next(QuestionGroup.class);
    }

    /**
     * Opens the anonymous "Open questions" group from a fresh group screen and returns its
     * question list.
     */
    private Questions openQuestions() {
        QuestionGroup groups = groups();
        Screens.click(groups, "Open questions");
        return Screens.next(Questions.class);
    }

    /** True when the clickable row showing text holds the ticked icon "e". */
    private static boolean ticked(Activity screen, String text) {
        // Screens.search may return null; the loop below then ends at once and the result is
        // false.
        View row = Screens.search(Screens.root(screen), text);
        // Climbs from the label to the nearest ancestor with a click listener, which is the
        // tappable row.
        while (row != null && !row.hasOnClickListeners()) {
            row = row.getParent() instanceof View ? (View) row.getParent() : null;
        }
        // The row counts as ticked when any text view inside it shows exactly "e".
        return row != null && holds(row, "e");
    }

    /**
     * Searches depth first. A TextView matches only on equal text, and other non-group views hold
     * nothing.
     */
    private static boolean holds(View view, String text) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().equals(text);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (holds(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
