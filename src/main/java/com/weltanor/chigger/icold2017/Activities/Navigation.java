/*
 * Serves as the app's main menu screen: onCreate sizes rows of image buttons from the display
 * height, fits a header image to the measured header view, and wires each button to a listener
 * that starts another screen, opens a bundled HTML page through HTML_2, or shows an Extras pop-up
 * menu. Program navigation reads the day and hall kept in ShortProgramme and looks names up in the
 * inherited database before choosing ProgramActivity, HallActivity or Sections. Registration posts
 * the current User's id and password to a server and routes by the JSON answer and the local
 * registration status. onResume re-checks the stored passwords and first-start flag to show a
 * prompt, and the back key opens an exit dialog.
 */
package com.weltanor.chigger.icold2017.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.weltanor.chigger.icold2017.Activities.Networking.Networking;
import com.weltanor.chigger.icold2017.Activities.Poster.Posters;
import com.weltanor.chigger.icold2017.Activities.Programme.HallActivity;
import com.weltanor.chigger.icold2017.Activities.Programme.ParticipantActivity;
import com.weltanor.chigger.icold2017.Activities.Programme.Personal;
import com.weltanor.chigger.icold2017.Activities.Programme.ProgramActivity;
import com.weltanor.chigger.icold2017.Activities.Programme.Sections;
import com.weltanor.chigger.icold2017.Activities.Questions.QuestionGroup;
import com.weltanor.chigger.icold2017.Activities.Registration.CheckEmail;
import com.weltanor.chigger.icold2017.Activities.Registration.CheckNewPin;
import com.weltanor.chigger.icold2017.Activities.Registration.Registration;
import com.weltanor.chigger.icold2017.Activities.Survey.Survey;
import com.weltanor.chigger.icold2017.Activities.Voting.SelectVoting;
import com.weltanor.chigger.icold2017.Library.Communicator;
import com.weltanor.chigger.icold2017.Library.UpdateActivity;
import com.weltanor.chigger.icold2017.R;
import com.weltanor.chigger.icold2017.Security.ShortProgramme;
import com.weltanor.chigger.icold2017.Security.User;
import com.weltanor.chigger.icold2017.Security.gConParams;
import com.weltanor.chigger.icold2017.UI.Extras;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public class Navigation extends UpdateActivity {
    /**
     * Built once in onCreate with a yes/no layout and not cancelable; showFirstStartPrompt shows,
     * hides or cancels this same instance on every resume.
     */
    Dialog firstStartDialog;
    /**
     * Built by setDialogExit during onCreate and shown from onKeyDown on the back key; its "no"
     * button only hides it, so the same instance is reused.
     */
    Dialog dialogExit;
    /**
     * These listeners are assigned in onCreate and stay null until then; each is attached to one
     * button at the end of onCreate.
     */
    View.OnClickListener openQuestions;
    View.OnClickListener openVoting;
    View.OnClickListener openRegistration;
    View.OnClickListener openNetworking;
    View.OnClickListener openSurvey;
    View.OnClickListener openSupportContact;
    /**
     * Loaded in onCreate before setDialogExit runs, because setDialogExit applies them to the exit
     * dialog's labels.
     */
    Typeface fontSymbol;
    Typeface fontText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        fontSymbol = Typeface.createFromAsset(getAssets(), "fonts/gconsymbol.ttf");
        fontText = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
        setContentView(R.layout.activity_navigation);
        final ImageButton Button_2 = (ImageButton) findViewById(R.id.button_2);
        // Extras nested under the key "bundle" carry a notification flag and message; getBoolean
        // yields false when the flag is absent, so no alert is shown then.
        Bundle b = getIntent().getBundleExtra("bundle");
        if (b != null) {
            Boolean notification = b.getBoolean("notification");
            if (notification) {
                String message = b.getString("message");
                AlertDialog alertDialog = new AlertDialog.Builder(Navigation.this).create();
                alertDialog.setTitle("Notification");
                alertDialog.setMessage(message);
                alertDialog.show();
            }
        }
        // Must stay after the font loading above, otherwise the exit dialog's labels would receive
        // null typefaces.
        setDialogExit();
        // Report a crash passed in by the uncaught exception handler
        Bundle crash = getIntent().getExtras();
        // sendCrash runs only when the launching intent holds a non-null "uncaughtException"
        // string.
        if (crash != null && crash.getString("uncaughtException") != null) {
            sendCrash(crash.getString("uncaughtException"));
        }
        // Full display height in pixels; it sizes the buttons below and is only logged otherwise.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        // firstStartDialog is only prepared here; showFirstStartPrompt decides whether it is shown.
        firstStartDialog = new Dialog(this);
        firstStartDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        firstStartDialog.setCancelable(false);
        firstStartDialog.setContentView(R.layout.dialog_yes_no);
        firstStartDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Log.e("vyska", String.valueOf(height));
        final ImageView top = (ImageView) findViewById(R.id.imageView2);
        // The header view has no width or height until layout, so the image choice waits for the
        // first global layout pass.
        top.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Ensure we call this only once
                top.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int width = top.getWidth();
                int height = top.getHeight();
                // Looks for a drawable named after the exact measured size, e.g. a 1080 by 879
                // view asks for "top_1080x879"; getIdentifier returns 0 when no such drawable
                // exists, which falls through to getBestTop.
                int tryTop = getResources().getIdentifier("top_" + String.valueOf(width) + "x" + String.valueOf(height), "drawable", String.valueOf(getPackageName()));
                if (tryTop != 0) {
                    top.setImageResource(tryTop);
                } else {
                    top.setImageResource(getBestTop(width, height));
                }
            }
        });

        // Half the display height goes to the button rows and each button gets a third of it, e.g.
        // 1920 px gives 960 and then 320 px per button.
        int buttonheight = (int) Math.round(height * 0.5);
        int onebutton = buttonheight / 3;
        // LayoutParams margins are in pixels, so this is 3 px regardless of screen density.
        int margin = 3;

        // Width 0 with weight 1 makes the buttons in a row share its width equally; this instance
        // also adds a left margin and is shared by Button_2 and Button_3.
        final TableRow.LayoutParams left = new TableRow.LayoutParams(0, onebutton);
        left.weight = 1;
        left.leftMargin = margin;
        Button_2.setLayoutParams(left);

        // Same size with no margins; used only for Button_1.
        final TableRow.LayoutParams nothing = new TableRow.LayoutParams(0, onebutton);
        nothing.weight = 1;

        // Left and top margins; shared by Button_5, Button_6, Button_8 and Button_9.
        final TableRow.LayoutParams leftTOP = new TableRow.LayoutParams(0, onebutton);
        leftTOP.weight = 1;
        leftTOP.leftMargin = margin;
        leftTOP.topMargin = margin;

        // Top margin only; shared by Button_4 and Button_7.
        final TableRow.LayoutParams TOP = new TableRow.LayoutParams(0, onebutton);
        TOP.weight = 1;
        TOP.topMargin = margin;

        View.OnClickListener openProgramme = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A day id of 0 means no day is stored, so the full program list opens instead of
                // a day view.
                int id = ShortProgramme.getInstance().getIdDay();
                if (id == 0) {
                    Intent openProgram = new Intent(Navigation.this, ProgramActivity.class);
                    startActivity(openProgram);
                } else {
                    try {
                        int idhall = ShortProgramme.getInstance().getIdHall();
                        // With both a day and a hall stored, the sections of that hall open; with
                        // only a day, the hall list for that date opens.
                        if (idhall != 0) {
                            Intent openProgram = new Intent(Navigation.this, Sections.class);
                            Bundle b = new Bundle();
                            // The hall name lookup may throw SQLException; the catch below only
                            // prints it, so no screen opens in that case.
                            b.putString("title", database.getHallNameById(idhall));
                            b.putLong("dayId", id);
                            b.putLong("hallId", idhall);
                            openProgram.putExtras(b);
                            startActivity(openProgram);
                        } else {
                            // HallActivity receives the day both as its date text and as its id.
                            String date = database.getDateById(id);
                            Intent openProgram = new Intent(Navigation.this, HallActivity.class);
                            Bundle b = new Bundle();
                            b.putString("date", date);
                            b.putLong("dayId", id);
                            openProgram.putExtras(b);
                            startActivity(openProgram);
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        View.OnClickListener openPersonal = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent openProgram = new Intent(Navigation.this, Personal.class);
                startActivity(openProgram);

            }
        };
        View.OnClickListener openTimeline = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent openProgram = new Intent(Navigation.this, Timeline.class);
                startActivity(openProgram);

            }
        };
        View.OnClickListener openPosters = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent openProgram = new Intent(Navigation.this, Posters.class);
                startActivity(openProgram);

            }
        };
        View.OnClickListener openSpeakers = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent openProgram = new Intent(Navigation.this, Speakers.class);
                startActivity(openProgram);

            }
        };
        // openSurvey and the listeners below are kept in fields, unlike the local ones above.
        openSurvey = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent openSurvey = new Intent(Navigation.this, Survey.class);
                startActivity(openSurvey);
            }
        };

        View.OnClickListener openGeneralInformation = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGeneralInformationMenu();
            }
        };
        View.OnClickListener openSocialMedia = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSocialMediaMenu();
            }
        };
        //QuestionsUI
        openQuestions = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openQuestion = new Intent(Navigation.this, QuestionGroup.class);
                startActivity(openQuestion);
            }
        };

        //VotingUI
        openVoting = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openVoting = new Intent(Navigation.this, SelectVoting.class);
                startActivity(openVoting);
            }
        };

        openRegistration = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRegistration();
            }
        };

        openNetworking = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Networking needs a non-empty password in the User singleton; without one the
                // user is sent through the server-driven registration flow instead.
                if (!User.getInstance().getPassword().isEmpty()) {
                    Intent i = new Intent(Navigation.this, Networking.class);
                    startActivity(i);
                } else {
                    openRegistration();
                }
            }
        };

        openSupportContact = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // SendFeedback opens only when the inherited checkPrivateRegistration returns
                    // true; an SQLException is printed and nothing opens.
                    if (checkPrivateRegistration()) {
                        Intent openFeedback = new Intent(Navigation.this, SendFeedback.class);
                        startActivity(openFeedback);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        };

        // Buttons 1 to 9 get sizes from the shared LayoutParams above and their targets here; the
        // other buttons further down keep the sizes from the layout file.
        final ImageButton Button_1 = (ImageButton) findViewById(R.id.button_1);
        Button_1.setLayoutParams(nothing);
        Button_1.setOnClickListener(openGeneralInformation);

        Button_2.setOnClickListener(openProgramme);

        final ImageButton Button_3 = (ImageButton) findViewById(R.id.button_3);
        Button_3.setLayoutParams(left);
        Button_3.setOnClickListener(openPersonal);

        final ImageButton Button_4 = (ImageButton) findViewById(R.id.button_4);
        Button_4.setLayoutParams(TOP);
        Button_4.setOnClickListener(openSpeakers);

        final ImageButton Button_5 = (ImageButton) findViewById(R.id.button_5);
        Button_5.setLayoutParams(leftTOP);
        Button_5.setOnClickListener(openTimeline);

        final ImageButton Button_6 = (ImageButton) findViewById(R.id.button_6);
        Button_6.setLayoutParams(leftTOP);
        Button_6.setOnClickListener(openSurvey);

        final ImageButton Button_7 = (ImageButton) findViewById(R.id.button_7);
        Button_7.setLayoutParams(TOP);
        // openHTML returns a new listener that captures the file name and title, so each button
        // opens its own page.
        Button_7.setOnClickListener(openHTML("partners.html", "Partners"));

        final ImageButton Button_8 = (ImageButton) findViewById(R.id.button_8);
        Button_8.setLayoutParams(leftTOP);
        Button_8.setOnClickListener(openHTML("maps.html", "Maps & Plans"));

        final ImageButton Button_9 = (ImageButton) findViewById(R.id.button_9);
        Button_9.setLayoutParams(leftTOP);
        Button_9.setOnClickListener(openHTML("exhibitors.html", "Exhibitors"));

        // These buttons are wired only; their sizes and margins come from the layout XML.
        findViewById(R.id.button_posters).setOnClickListener(openPosters);
        findViewById(R.id.button_social).setOnClickListener(openSocialMedia);
        findViewById(R.id.button_questions).setOnClickListener(openQuestions);
        findViewById(R.id.button_voting).setOnClickListener(openVoting);
        findViewById(R.id.button_registration).setOnClickListener(openRegistration);
        findViewById(R.id.button_networking).setOnClickListener(openNetworking);
        findViewById(R.id.button_support).setOnClickListener(openSupportContact);
    }

    /**
     * Builds the exit confirmation dialog; it is not cancelable, so only its yes and no buttons
     * close it.
     */
    public void setDialogExit() {
        dialogExit = new Dialog(this);
        dialogExit.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogExit.setCancelable(false);
        dialogExit.setContentView(R.layout.dialog_exit_app);
        dialogExit.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView yesIco = (TextView) dialogExit.findViewById(R.id.yesButtonIco);
        TextView yesText = (TextView) dialogExit.findViewById(R.id.buttonYesText);
        TextView noIco = (TextView) dialogExit.findViewById(R.id.buttonNoIco);
        TextView noText = (TextView) dialogExit.findViewById(R.id.buttonNoText);
        final LinearLayout yesButton = (LinearLayout) dialogExit.findViewById(R.id.buttonYes);
        final LinearLayout noButton = (LinearLayout) dialogExit.findViewById(R.id.buttonNo);
        // Symbol font on the icon labels and text font on the captions; both fields must be set
        // before this runs.
        yesIco.setTypeface(fontSymbol);
        noIco.setTypeface(fontSymbol);
        yesText.setTypeface(fontText);
        noText.setTypeface(fontText);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isLeaving is inherited; it is cleared before the activities close.
                isLeaving = false;
                // Dismissed before finishing so the dialog window is not left attached to a
                // finishing activity.
                dialogExit.dismiss();
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, which exits the app's stack.
                finishAffinity();
                finish();
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hide keeps the dialog built so the next back press can show it again.
                dialogExit.hide();
            }
        });
    }

    /**
     * Posts the user id, password and a "registrationClick" action with a fresh AsyncHttpClient
     * and picks the next screen from the JSON reply.
     */
    public void openRegistration() {
        AsyncHttpClient client1 = new AsyncHttpClient();
        RequestParams params1 = new RequestParams();
        params1.put("dbconnect", Communicator.DB);
        params1.put("user_id", String.valueOf(User.getInstance().getId()));
        params1.put("getData", "registrationClick");
        params1.put("user_password", String.valueOf(User.getInstance().getPassword()));
        client1.post("https://www.events-app.example/mobile/api/registration.php", params1, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    // The local registration status is read before the reply is parsed; only a
                    // status of 1 lets an accepted user reach the participation branches.
                    int status = database.getRegistrationStatus();
                    JSONObject json = new JSONObject(response);
                    // access false sends the user to PIN entry regardless of local status.
                    if (!json.getBoolean("access")) {
                        Intent open = new Intent(Navigation.this, CheckNewPin.class);
                        startActivity(open);
                    } else {
                        if (status != 1) {
                            Intent open = new Intent(Navigation.this, CheckEmail.class);
                            startActivity(open);
                        } else if (json.getString("participation").equals("passive")) {
                            // Passive participants reach Registration prefilled with the server's
                            // contact data and marked as registered.
                            JSONObject data = json.getJSONObject("data");
                            Bundle b = new Bundle();
                            b.putString("email", data.getString("email"));
                            b.putBoolean("registred", true);
                            b.putString("firstname", data.getString("firstname"));
                            b.putString("surname", data.getString("surname"));
                            b.putString("country", data.getString("country"));
                            b.putString("company", data.getString("company"));
                            b.putString("phone", data.getString("phone"));
                            Intent open = new Intent(Navigation.this, Registration.class);
                            open.putExtras(b);
                            startActivity(open);
                        } else if (json.getString("participation").equals("active")) {
                            Bundle b = new Bundle();
                            // Active participants open their own participant page, keyed by the
                            // current user id.
                            b.putLong("idParticipant", Long.valueOf(User.getInstance().getId()));
                            Intent open = new Intent(Navigation.this, ParticipantActivity.class);
                            open.putExtras(b);
                            startActivity(open);
                        } else {
                            // Any other participation value opens Registration with only the
                            // registered flag set.
                            Intent open = new Intent(Navigation.this, Registration.class);
                            Bundle b = new Bundle();
                            b.putBoolean("registred", true);
                            open.putExtras(b);
                            startActivity(open);
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                // Any HTTP failure only shows the generic error string; no screen opens.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.Error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reports a crash text with the app's DB identifier and device model through the inherited
     * client; the reply is only logged and failures are ignored.
     */
    public void sendCrash(String error) {
        gConParams params = new gConParams();
        params.put("identifier", Communicator.DB);
        params.put("system", "Android");
        params.put("device", Build.MODEL);
        params.put("error", error);
        client.post("https://www.events-app.example/software/api/crash.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                Log.e("responsecrash", response);
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {

            }
        });
    }

    public void showFirstStartPrompt() throws SQLException {
        // These locals shadow the fields of the same name and are reloaded from assets on every
        // call.
        Typeface fontSymbol = Typeface.createFromAsset(getAssets(), "fonts/gconsymbol.ttf");
        Typeface fontText = Typeface.createFromAsset(getAssets(), "fonts/ubuntu.ttf");
        // The prompt applies only while both the stored password and the User singleton's password
        // are empty; once either is set, nothing here runs.
        if (database.getUserPassword().isEmpty() && User.getInstance().getPassword().isEmpty()) {
            // A first-start value of 0 shows the prompt; any other value cancels it if it is still
            // showing.
            if (database.getUserFirstStart() == 0) {
                Log.e("FirstStart = ", String.valueOf(database.getUserFirstStart()));
                firstStartDialog.show();
            } else if (firstStartDialog.isShowing()) {
                firstStartDialog.cancel();
            }
            // The buttons are styled and wired even when the dialog was not shown; this is
            // harmless, because firstStartDialog is created once in onCreate and only reused here.
            TextView title = (TextView) firstStartDialog.findViewById(R.id.title);
            TextView yesText = (TextView) firstStartDialog.findViewById(R.id.yesText);
            TextView yesIco = (TextView) firstStartDialog.findViewById(R.id.yesIco);
            TextView noText = (TextView) firstStartDialog.findViewById(R.id.noText);
            TextView noIco = (TextView) firstStartDialog.findViewById(R.id.noIco);
            final LinearLayout yesButton = (LinearLayout) firstStartDialog.findViewById(R.id.yesButton);
            final LinearLayout noButton = (LinearLayout) firstStartDialog.findViewById(R.id.noButton);
            title.setTypeface(fontText, Typeface.BOLD);
            yesText.setTypeface(fontText);
            yesIco.setTypeface(fontSymbol);
            noText.setTypeface(fontText);
            noIco.setTypeface(fontSymbol);

            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both buttons set the first-start flag to 1 in memory and in the database, so
                    // the next onResume skips the prompt.
                    User.getInstance().setFirstStart(1);
                    try {
                        database.setUserFirstStart(1);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    firstStartDialog.hide();
                }
            });
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    User.getInstance().setFirstStart(1);
                    try {
                        database.setUserFirstStart(1);
                        // openRegistration is inside the try, so if saving the flag throws,
                        // registration is not opened, but the dialog is still hidden.
                        openRegistration();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    firstStartDialog.hide();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            showFirstStartPrompt();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void showGeneralInformationMenu() {
        // A new Extras menu is built on each click; the HTML entries open bundled pages and the
        // last entry opens an external PDF link.
        Extras generalInfoMenu = new Extras(this, "General Information");
        generalInfoMenu.addButton("City Tour of Prague", openHTML("Info_city.html", "City Tour of Prague"));
        generalInfoMenu.addButton("Social Programme", openHTML("Info_social.html", "Social Programme"));
        generalInfoMenu.addButton("Study Tours", openHTML("info_tours.html", "Study Tours"));
        generalInfoMenu.addButton("Technical Tours", openHTML("info_tech.html", "Technical Tours"));
        generalInfoMenu.addButton("Meeting Venue", openHTML("info_venue.html", "Meeting Venue"));
        generalInfoMenu.addButton("Pocket Programme", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWeb("http://www.congress-site.example/?download=_/pocket_programme/pocket_programme.pdf");
            }
        });
        generalInfoMenu.show();
    }

    public void showSocialMediaMenu() {
        // Final so the button listeners can hide the menu after launching their target.
        final Extras socialMediaMenu = new Extras(this, "Social Media");
        socialMediaMenu.addButton("Facebook", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prefer the Facebook app, fall back to the browser
                try {
                    // startActivity throws when no app handles this URI, and the catch then opens
                    // the web page in a browser.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=https://www.facebook.com/ExampleSociety/"));
                    startActivity(intent);
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExampleSociety/")));
                }
                socialMediaMenu.hide();
            }
        });
        socialMediaMenu.addButton("Twitter", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWeb("https://twitter.com/ExampleSociety");
                socialMediaMenu.hide();
            }
        });
        socialMediaMenu.show();
    }

    /**
     * ACTION_VIEW lets the system choose the app that handles the URL.
     */
    public void openWeb(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    /**
     * HTML_2 receives the page file name and title, with zoom and back both set to false.
     */
    public void openHtmlPage(String name, String title) {
        Bundle b = new Bundle();
        b.putString("title", title);
        b.putString("name", name);
        b.putBoolean("zoom", false);
        b.putBoolean("back", false);
        Intent intent = new Intent(this, HTML_2.class);
        intent.putExtras(b);
        startActivity(intent);
    }

    public View.OnClickListener openHTML(final String htmlName, final String title) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHtmlPage(htmlName, title);
            }
        };
    }

    /**
     * Multiplies by the display density, e.g. 10 dp at density 2.0 gives 20 px.
     */
    public static float pxFromDp(final Context context, final float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    // Picks the closest bundled header image for the given view size
    public int getBestTop(int width, int height) {
        // Only widths 720, 1080, 1200 and 1440 are matched; for those the width is kept and the
        // height picks between sizes at a threshold.
        int w = width;
        int h;
        switch (width) {
            case 720:
                // e.g. width 720 with height 560 is not below 547, so "top_720x584" is requested.
                if (height < 547) {
                    h = 537;
                } else {
                    h = 584;
                }
                break;
            case 1080:
                if (height < 820) {
                    h = 810;
                } else {
                    h = 879;
                }
                break;
            case 1200:
                // Width 1200 has a single size, whatever the height.
                h = 856;
                break;
            case 1440:
                if (height < 1106) {
                    h = 1096;
                } else {
                    h = 1180;
                }
                break;
            default:
                // Any other width falls back to the 1080 by 879 image.
                w = 1080;
                h = 879;
                break;
        }
        // Builds the drawable name the same way as onCreate's exact-size lookup and returns its
        // resource id, which is 0 if no such drawable exists.
        return this.getResources().getIdentifier("top_" + String.valueOf(w) + "x" + String.valueOf(h), "drawable", String.valueOf(getPackageName()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("TAG", "On Destroy .....");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_navigation, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item selection is left entirely to the superclass.
        return super.onOptionsItemSelected(item);
    }
    /**
     * Empty, so a back press routed here does nothing; onKeyDown shows the exit dialog for the
     * back key instead.
     */
    @Override
    public void onBackPressed(){
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        switch (keyCode) {
            // The back key shows dialogExit, built in onCreate, and reports the event as handled;
            // every other key goes to the superclass.
            case KeyEvent.KEYCODE_BACK:
                dialogExit.show();
                handled = true;
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }
}
