/*
 * Drives the StartApp activity under Robolectric to check three things: the number pad edits the
 * input field, the calculate button shows a table of divisors, and exiting counts starts in
 * SharedPreferences and sometimes asks for a rating. Each test seeds the "starts" count through
 * start() before the activity is built. The click and press helpers idle the main looper after
 * acting, so dialogs and view changes are settled before assertions. Dialog checks always read the
 * most recently shown dialog.
 */
package an.Divisors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    /**
     * Every digit, delete, calculate and exit button on the main screen; the first test requires
     * each to be shown and to have a click listener.
     */
    private static final int[] PAD = {R.id.beins3, R.id.bzwei3, R.id.bdrei3, R.id.bvier3, R.id.bfuenf3,
            R.id.bsechs3, R.id.bsieben3, R.id.bacht3, R.id.bneun3, R.id.bnull3, R.id.bdel, R.id.buttoncalc,
            R.id.exitbutton};

    private StartApp start(int storedStarts) {
        // commit() writes synchronously, so the stored count is in place before the activity is
        // built and run through create, start and resume.
        prefs().edit().putInt("starts", storedStarts).commit();
        return Robolectric.buildActivity(StartApp.class).setup().get();
    }

    /**
     * Both "starts" and "rated" are read back from this preferences file to check what the
     * activity stored.
     */
    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("StartApp", Context.MODE_PRIVATE);
    }

    private void click(StartApp app, int... ids) {
        for (int id : ids) {
            app.findViewById(id).performClick();
        }
        // Idling once after all clicks runs any posted work, so the assertions see the resulting
        // dialogs and screens.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog latestDialog() {
        // This is the latest dialog at any point in the test, so a check must follow the action
        // that shows its dialog.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private void press(int button) {
        latestDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsMainScreenWithFieldAndPadBound() {
        StartApp app = start(0);
        assertSame(app.findViewById(R.id.num), app.numberInput);
        for (int id : PAD) {
            assertTrue(app.findViewById(id).isShown());
            assertTrue(app.findViewById(id).hasOnClickListeners());
        }
    }

    @Test
    public void padInsertsAtCursorAndDelRemovesTheCharacterBeforeIt() {
        StartApp app = start(0);
        EditText num = app.numberInput;
        // Trace: "123", then the cursor is moved to 1 and a 0 is inserted to give "1023". Delete
        // removes the character before the cursor, giving "123" with the cursor back at 1. At
        // position 0 delete changes nothing.
        click(app, R.id.beins3, R.id.bzwei3, R.id.bdrei3);
        num.setSelection(1);
        click(app, R.id.bnull3);
        assertEquals("1023", num.getText().toString());
        click(app, R.id.bdel);
        assertEquals("123", num.getText().toString());
        assertEquals(1, num.getSelectionStart());
        num.setSelection(0);
        click(app, R.id.bdel);
        assertEquals("123", num.getText().toString());
    }

    @Test
    public void calculateShowsHeadingAndEveryDivisorWrappedAfterTwentyCharacters() {
        StartApp app = start(0);
        click(app, R.id.bsechs3, R.id.bnull3, R.id.buttoncalc);
        TableLayout table = app.findViewById(R.id.myTableLayout);
        assertEquals(2, table.getChildCount());
        assertEquals("Divisors of 60", rowText(table, 0));
        // "1, 2, 3, 4, 5, 6, 10, " is 22 characters, the first point past twenty, so the break
        // falls there; the list ends with no trailing comma.
        assertEquals("1, 2, 3, 4, 5, 6, 10, \n12, 15, 20, 30, 60", rowText(table, 1));
        click(app, R.id.backbutton);
        // 999999999989 is above the int maximum of 2147483647, so this input must be handled
        // beyond int range; the expected row holds only 1 and the number.
        app.numberInput.setText("999999999989");
        click(app, R.id.buttoncalc);
        assertEquals("1, 999999999989", rowText(app.findViewById(R.id.myTableLayout), 1));
    }

    private String rowText(TableLayout table, int row) {
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(0)).getText().toString();
    }

    @Test
    public void calculateOnEmptyFieldShowsInvalidValue() {
        StartApp app = start(0);
        click(app, R.id.buttoncalc);
        // Empty input gives a message dialog instead of a table, and the main screen stays in
        // place.
        assertEquals("Value is not valid!", shadowOf(latestDialog()).getMessage().toString());
        assertNotNull(app.findViewById(R.id.num));
    }

    @Test
    public void backButtonAndBackKeyReturnToMainScreen() {
        StartApp app = start(0);
        click(app, R.id.beins3, R.id.buttoncalc, R.id.backbutton);
        assertNotNull(app.findViewById(R.id.num));
        click(app, R.id.beins3, R.id.buttoncalc);
        app.onBackPressed();
        assertNotNull(app.findViewById(R.id.num));
        assertFalse(app.isFinishing());
    }

    @Test
    public void exitOnMultipleOfTwentyAsksForRatingAndNoCountsAStartAndFinishes() {
        // 20 stored starts makes this exit prompt for a rating; answering No still counts the
        // start (21) and finishes.
        StartApp app = start(20);
        click(app, R.id.exitbutton);
        assertEquals("Please Rate this App.", shadowOf(latestDialog()).getMessage().toString());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(21, prefs().getInt("starts", 0));
        assertTrue(app.isFinishing());
    }

    @Test
    public void rateYesStoresRatedAndOpensMarketThenNextExitFinishes() {
        // With 0 stored starts, exiting prompts too; Yes stores rated=1 and opens the market page
        // without finishing. The next exit finishes with no prompt, and the count reaches only 1.
        StartApp app = start(0);
        click(app, R.id.exitbutton);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, prefs().getInt("rated", 0));
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=an.Divisors", market.getDataString());
        assertFalse(app.isFinishing());
        click(app, R.id.exitbutton);
        assertEquals(1, prefs().getInt("starts", 0));
        assertTrue(app.isFinishing());
    }

    @Test
    public void rateYesWithoutMarketShowsNoInternet() {
        StartApp app = start(0);
        // With activity checking on, Robolectric throws ActivityNotFoundException when no activity
        // matches the market intent; the app reports that case as the internet message.
        shadowOf(app.getApplication()).checkActivities(true);
        click(app, R.id.exitbutton);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("You need an internet connection!", shadowOf(latestDialog()).getMessage().toString());
    }

    @Test
    public void exitButtonAndBackKeyOtherwiseCountAStartAndFinish() {
        // Counts of 5 and 6 give no rating prompt, so both the exit button and the back key count
        // a start and finish at once.
        StartApp app = start(5);
        click(app, R.id.exitbutton);
        assertEquals(6, prefs().getInt("starts", 0));
        assertTrue(app.isFinishing());
        app = start(6);
        app.onBackPressed();
        assertEquals(7, prefs().getInt("starts", 0));
        assertTrue(app.isFinishing());
    }
}
