/*
 * Android activity that reads a whole number from an on-screen digit keypad and shows its divisors
 * in a two-row table. showMainScreen inflates the keypad layout and wires every button. The
 * calculate button runs calculateDivisors, which swaps in the result layout; that layout's back
 * button returns through showMainScreen. The onMainScreen flag, switched by those two methods,
 * tells onBackPressed whether to go back or to exit. On exit, counters kept in the activity's
 * private preferences decide whether to ask for a rating first, and onCreate rebuilds the ad
 * loader at most once per six minutes using a static timestamp.
 */
package an.Divisors;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.TreeSet;

import ads.AdLoader;
import ads.AdType;

public class StartApp extends Activity {

    private AdLoader adHelper;
    /**
     * Static, so it outlives a single activity instance for the life of the process; it starts at
     * 0, which makes the first onCreate always pass the six-minute check.
     */
    static long lastAdTime;
    Button calcButton;
    Button backButton;
    Button exitButton;
    EditText numberInput;
    Typeface fontTypeface;
    /**
     * True only while the keypad layout is shown; onBackPressed reads it to choose between exiting
     * and returning to the keypad.
     */
    Boolean onMainScreen = false;
    /**
     * Set by showRateDialog and never reset in this class, so the rating prompt appears at most
     * once per activity instance and a later exit finishes directly.
     */
    Boolean rateDialogShown = false;
    /**
     * Both are loaded from preferences in onCreate; starts holds the number of past exits and the
     * exit logic tests it modulo 20.
     */
    int rated = 0;
    int starts = 0;


    /**
     * Releases the current loader and builds a fresh standard one; any exception from either call
     * is ignored, so the activity keeps running without an ad.
     */
    private void reloadAd() {
        try {
            adHelper.release(this);
            adHelper = AdLoader.builder().withType(AdType.STANDARD).build(this);
        } catch (Exception e) {
        }
    }


    public void editNumber(String NumberName) {
        EditText tmpEditText = (EditText) findViewById(R.id.num);
        // get current curser position
        int currentPos = tmpEditText.getSelectionStart();
        if (currentPos < 0)
            currentPos = tmpEditText.getText().toString().length(); // default position: add at end
        // Inserts the key at the cursor and moves the cursor past it: text 123 with the cursor at
        // 2 and key 9 gives 1293 with the cursor at 3.
        if (NumberName != "del") {
            String numberText = tmpEditText.getText().toString();
            tmpEditText.setText(numberText.substring(0, currentPos) + NumberName + numberText.substring(currentPos, numberText.length()));
            // set new curser position
            tmpEditText.setSelection(currentPos + 1);
        } else {
            // The "del" key removes the character before the cursor: 123 with the cursor at 2
            // becomes 13 with the cursor at 1; at position 0 the Math.max clamps leave the text
            // unchanged.
            String numberText = tmpEditText.getText().toString();
            tmpEditText.setText(numberText.substring(0, Math.max(currentPos - 1, 0)) + numberText.substring(currentPos, numberText.length()));
            tmpEditText.setSelection(Math.max(currentPos - 1, 0));
        }
    }


    /**
     * Trial division from 1 to the square root of zahl; each divisor i found also gives zahl / i.
     * A value of 0 or below gives an empty list.
     */
    public void calculateDivisors() {
        onMainScreen = false;
        long i;
        String ergebnistext = "";
        long zeichenzahl = 0;
        // Empty, non-numeric or out-of-range input makes parseLong throw, and the exception
        // reaches the caller; the calculate button's listener catches it and shows the
        // invalid-value dialog.
        long zahl = Long.parseLong(numberInput.getText().toString());
        TreeSet<Long> teiler = new TreeSet<Long>();
        // Comparing i with zahl / i instead of i * i avoids overflow near Long.MAX_VALUE. For 12:
        // i=1 adds 1 and 12, i=2 adds 2 and 6, i=3 adds 3 and 4, then 4 > 12/4 = 3 ends the loop.
        // The TreeSet sorts the divisors and drops the repeated root of a square, such as 4 for
        // 16.
        for (i = 1; i <= zahl / i; i++) {
            if (zahl % i == 0) {
                teiler.add(i);
                teiler.add(zahl / i);
            }
        }
        // Builds the list in ascending order; the largest divisor equals zahl, so it alone gets no
        // trailing comma.
        for (long teilerwert : teiler) {
            i = teilerwert;
            if (zahl % i == 0) {
                ergebnistext += i;
                zeichenzahl += String.valueOf(i).length();
                if (i != zahl) {
                    ergebnistext += ", ";
                    zeichenzahl += 2;
                }
                // Counts printed characters and starts a new line once the count passes 20: 1, 2,
                // 3, 4, 6, 12 totals 17 and stays on one line.
                if (zeichenzahl > 20) {
                    ergebnistext += "\n";
                    zeichenzahl = 0;
                }

            }
        }

        // Replacing the content view discards the keypad views; fontTypeface must already be set
        // by showMainScreen, which onCreate calls before any calculation can run.
        setContentView(R.layout.ergebnis);
        ((Button) findViewById(R.id.backbutton)).setTypeface(fontTypeface);
        backButton = (Button) findViewById(R.id.backbutton);
        backButton.setOnClickListener(new OnClickListener() {
            public void onClick(View button) {
                showMainScreen();
            }
        });

        // Two rows are added: a header with the number and a body with the wrapped divisor text,
        // drawn with the top and bottom row backgrounds.
        TableLayout tl = (TableLayout) findViewById(R.id.myTableLayout);
        TableRow tr_head = new TableRow(this);
        TextView label_zahl = new TextView(this);
        label_zahl.setTypeface(fontTypeface);
        label_zahl.setText(getResources().getString(R.string.result_name) + " " + zahl);
        label_zahl.setBackgroundDrawable(getResources().getDrawable(R.drawable.row_top));
        label_zahl.setTextColor(Color.rgb(40, 40, 40));
        label_zahl.setMinWidth(100);
        label_zahl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tr_head.addView(label_zahl);
        tl.addView(tr_head, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        TableRow tr_head2 = new TableRow(this);
        TextView label_divisors = new TextView(this);
        label_divisors.setTypeface(fontTypeface);
        label_divisors.setText(ergebnistext);
        label_divisors.setBackgroundDrawable(getResources().getDrawable(R.drawable.row_bottom));
        label_divisors.setTextColor(Color.rgb(40, 40, 40));
        label_divisors.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tr_head2.addView(label_divisors);
        tl.addView(tr_head2, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void markRated() {
        // Stores rated=1 in this activity's private preferences; apply writes in the background,
        // and the in-memory rated field is not changed, so only a later launch sees the new value.
        SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
        preferencesEditor.putInt("rated", 1);
        preferencesEditor.apply();
    }


    public void incrementStarts() {
        // Reads the stored count rather than the starts field, adds one, and writes it back while
        // also updating the field.
        SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
        starts = sharedPreferences.getInt("starts", 0);
        starts = starts + 1;
        SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
        preferencesEditor.putInt("starts", starts);
        preferencesEditor.apply();
    }


    public void showInvalidValueError() {
        // The empty OK listener only lets the dialog close; the typed number stays in the field
        // for correction.
        AlertDialog builderinv = new AlertDialog.Builder(this).create();
        builderinv.setTitle("Error");
        builderinv.setMessage("Value is not valid!");
        builderinv.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builderinv.setIcon(R.drawable.icon2);
        builderinv.show();
    }


    public void showNoInternetError() {
        AlertDialog builderinv = new AlertDialog.Builder(this).create();
        builderinv.setTitle("Error");
        builderinv.setMessage("You need an internet connection!");
        builderinv.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builderinv.setIcon(R.drawable.icon2);
        builderinv.show();
    }


    public void showRateDialog() {
        // Set before the dialog appears so that a second exit in the same instance skips the
        // prompt.
        rateDialogShown = true;
        AlertDialog.Builder builderinv = new AlertDialog.Builder(this);
        builderinv.setTitle("Rate this App!");
        builderinv.setMessage("Please Rate this App.");
        builderinv.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // YES records the rating and opens the store page for this package without
                // finishing, so the user stays in the app; any exception from startActivity, such
                // as no app handling the market scheme, shows the connection error dialog instead.
                markRated();
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=an.Divisors"));
                    startActivity(intent);
                } catch (Exception e) {
                    showNoInternetError();
                }
            }
        });
        builderinv.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // NO counts this start and closes the activity, so the prompt returns only when
                // the stored count is again a multiple of 20.
                incrementStarts();
                finish();
            }
        });
        builderinv.setIcon(R.drawable.icon2);
        builderinv.show();
    }


    public void showMainScreen() {
        // Inflates a fresh keypad layout on each call, so every lookup and listener below must be
        // redone; the typeface is also reloaded from the assets each time.
        setContentView(R.layout.main);
        fontTypeface = Typeface.createFromAsset(getAssets(), "font/OpenSans-Light.ttf");
        // Set all texts to the specified font:
        ((EditText) findViewById(R.id.num)).setTypeface(fontTypeface);
        ((TextView) findViewById(R.id.text1)).setTypeface(fontTypeface);
        ((TextView) findViewById(R.id.text2)).setTypeface(fontTypeface);
        ((Button) findViewById(R.id.buttoncalc)).setTypeface(fontTypeface);
        ((Button) findViewById(R.id.exitbutton)).setTypeface(fontTypeface);
        ((Button) findViewById(R.id.beins3)).setTypeface(fontTypeface);
        ((Button) findViewById(R.id.bzwei3)).setTypeface(fontTypeface);
        ((Button) findViewById(R.id.bdrei3)).setTypeface(fontTypeface);
        ((Button) findViewById(R.id.bvier3)).setTypeface(fontTypeface);
        ((Button) findViewById(R.id.bfuenf3)).setTypeface(fontTypeface);
        ((Button) findViewById(R.id.bsechs3)).setTypeface(fontTypeface);
        ((Button) findViewById(R.id.bsieben3)).setTypeface(fontTypeface);
        ((Button) findViewById(R.id.bacht3)).setTypeface(fontTypeface);
        ((Button) findViewById(R.id.bneun3)).setTypeface(fontTypeface);
        ((Button) findViewById(R.id.bnull3)).setTypeface(fontTypeface);
        ((Button) findViewById(R.id.bdel)).setTypeface(fontTypeface);


        onMainScreen = true;
        numberInput = (EditText) findViewById(R.id.num);
        // Restricts the soft keyboard to digits, matching the on-screen keys.
        numberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        calcButton = (Button) findViewById(R.id.buttoncalc);
        exitButton = (Button) findViewById(R.id.exitbutton);

        exitButton.setOnClickListener(new OnClickListener() {
            public void onClick(View button) {
                // Asks for a rating when the app was never rated and the stored start count is a
                // multiple of 20, including 0 on the very first run; otherwise, or once the prompt
                // has been shown, the exit counts a start and finishes.
                if (rated == 0 && starts % 20 == 0) {
                    if (!rateDialogShown) {
                        showRateDialog();
                    } else {
                        incrementStarts();
                        finish();
                    }
                } else {
                    incrementStarts();
                    finish();
                }
            }
        });

        calcButton.setOnClickListener(new OnClickListener() {
            public void onClick(View button) {
                try {
                    calculateDivisors();
                } catch (Exception e) {
                    showInvalidValueError();
                }
            }
        });

        // Onclick-Listener for number-buttons:
        ((Button) findViewById(R.id.beins3)).setOnClickListener(new OnClickListener() {
            public void onClick(View button) {
                editNumber("1");
            }
        });
        ((Button) findViewById(R.id.bzwei3)).setOnClickListener(new OnClickListener() {
            public void onClick(View button) {
                editNumber("2");
            }
        });
        ((Button) findViewById(R.id.bdrei3)).setOnClickListener(new OnClickListener() {
            public void onClick(View button) {
                editNumber("3");
            }
        });
        ((Button) findViewById(R.id.bvier3)).setOnClickListener(new OnClickListener() {
            public void onClick(View button) {
                editNumber("4");
            }
        });
        ((Button) findViewById(R.id.bfuenf3)).setOnClickListener(new OnClickListener() {
            public void onClick(View button) {
                editNumber("5");
            }
        });
        ((Button) findViewById(R.id.bsechs3)).setOnClickListener(new OnClickListener() {
            public void onClick(View button) {
                editNumber("6");
            }
        });
        ((Button) findViewById(R.id.bsieben3)).setOnClickListener(new OnClickListener() {
            public void onClick(View button) {
                editNumber("7");
            }
        });
        ((Button) findViewById(R.id.bacht3)).setOnClickListener(new OnClickListener() {
            public void onClick(View button) {
                editNumber("8");
            }
        });
        ((Button) findViewById(R.id.bneun3)).setOnClickListener(new OnClickListener() {
            public void onClick(View button) {
                editNumber("9");
            }
        });
        ((Button) findViewById(R.id.bnull3)).setOnClickListener(new OnClickListener() {
            public void onClick(View button) {
                editNumber("0");
            }
        });
        ((Button) findViewById(R.id.bdel)).setOnClickListener(new OnClickListener() {
            public void onClick(View button) {
                // The delete key passes the "del" marker, which editNumber treats as a backspace.
                editNumber("del");
            }
        });
    }


    public void loadPreferences() {
        SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
        // Missing keys default to 0, so a fresh install has rated 0 and starts 0.
        rated = sharedPreferences.getInt("rated", 0);
        starts = sharedPreferences.getInt("starts", 0);
        Log.i("Prefs Rated start: ", rated + "");
        Log.i("Prefs Starts", starts + "");
    }


    @Override
    public void onBackPressed() {
        if (onMainScreen) {
            // Same exit decision as the exit button: with rated 0, starts 40 shows the prompt and
            // starts 41 finishes at once.
            if (rated == 0 && starts % 20 == 0) {
                if (!rateDialogShown) {
                    showRateDialog();
                } else {
                    incrementStarts();
                    finish();
                }
            } else {
                incrementStarts();
                finish();
            }
        } else {
            // From the result screen, back returns to the keypad instead of leaving.
            showMainScreen();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences load first so the exit logic has its counters before the keypad appears.
        loadPreferences();
        try {
            adHelper = AdLoader.builder().withType(AdType.STANDARD).build(this);
        } catch (Exception e) {
        }
        Log.i("TRANSAPP", "AD TIME DIFF" + (System.currentTimeMillis() - lastAdTime));
        // Rebuilds the ad only when more than 360000 ms (six minutes) have passed since the time
        // recorded in lastAdTime; an activity recreated sooner keeps the loader built just above.
        if (System.currentTimeMillis() - lastAdTime > 360000L) {
            lastAdTime = System.currentTimeMillis();
            reloadAd();

        }
        showMainScreen();
    }


    @Override
    protected void onStart() {
        // Only delegates to the framework; neither lifecycle hook saves or restores any state.
        super.onStart();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

}
