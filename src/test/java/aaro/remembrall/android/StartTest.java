/*
 * Robolectric tests that walk the app's first screens: the application object, the splash delay,
 * the intro pager, email sign-up, the PIN pad with its lockout, and the network-gated request
 * queue. Each test builds activities with Robolectric, clicks their views and checks which
 * activity was launched by reading the shadow application's record of started intents through
 * nextStarted. The static helpers enterPin and signUpAndSetPin press PIN digits and replay a first
 * run. They leave the sign-up and PIN launches queued, so tests drain that queue before checking
 * their own launches.
 */
package aaro.remembrall.android;

import aaro.remembrall.android.Classes.AnalyticsTrackers;
import aaro.remembrall.android.Classes.PreferenceStore;
import aaro.remembrall.android.Classes.Remembrall;
import aaro.remembrall.android.Classes.RemembrallDatabaseHelper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 to 5 and 18: start-up, intro, sign-up, PIN login, the request queue. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Context app;

    @Before
    public void setUp() throws Exception {
        Host.arrange();
        // The application Robolectric built for this test, looked up after Host.arrange() has run.
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Each call removes one recorded launch intent, the most recent first, and gives null once
     * none remain, so two calls in a row read two different launches.
     */
    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void applicationStartsItsServices() {
        // Robolectric creates the manifest's application class, so the context is a Remembrall and
        // the same object its getInstance returns.
        assertTrue(app instanceof Remembrall);
        assertEquals(app, Remembrall.getInstance());
        assertNotNull(AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.TrackerTarget.APP));
    }

    @Test
    public void firstRunOpensIntroAfterThreeSeconds() {
        // setup() runs the activity through create, start and resume. The intro launch is then
        // still pending: 2900 ms of looper time starts nothing, and 200 ms more (3100 in all)
        // passes the three-second mark.
        Robolectric.buildActivity(LoginParent.class).setup();
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertNull(nextStarted());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(IntroActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void laterRunOpensLoginAtOnce() {
        // With FirstTimeUse stored as false, LoginParent launches the login screen during setup,
        // with no delay to idle through.
        new PreferenceStore(app).putBoolean("FirstTimeUse", false);
        Robolectric.buildActivity(LoginParent.class).setup();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void introPagesThroughToSignUp() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.view_pager);
        Button next = intro.findViewById(R.id.btn_next);
        // Each click moves the pager one page, from 0 to 1, 2 and 3. Idling lets the posted page
        // change land before getCurrentItem is read.
        for (int page = 1; page <= 3; page++) {
            next.performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals(intro.getString(R.string.start), next.getText().toString());
        // On item 3 the button reads start, and a fourth click opens sign-up and finishes the
        // intro.
        next.performClick();
        assertEquals(SignUp.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void introSkipOpensSignUp() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        intro.findViewById(R.id.btn_skip).performClick();
        assertEquals(SignUp.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void signUpRefusesBlankAndInvalidEmailThenKeepsAValidOne() {
        SignUp signUp = Robolectric.buildActivity(SignUp.class).setup().get();
        EditText email = signUp.findViewById(R.id.txtEmailId);
        Button button = signUp.findViewById(R.id.btnSignUp);

        // A blank field and then a malformed address each set their own error, launch nothing and
        // leave FirstTimeUse unset. It is read with default true, so an absent key also passes.
        button.performClick();
        assertEquals(signUp.getString(R.string.email_no_blank), email.getError().toString());
        email.setText("not-an-email");
        button.performClick();
        assertEquals(signUp.getString(R.string.invalid_email), email.getError().toString());
        assertNull(nextStarted());
        assertTrue(new PreferenceStore(app).getBoolean("FirstTimeUse", true));

        // Only a valid address opens login and stores FirstTimeUse as false.
        email.setText("me@example.org");
        button.performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(new PreferenceStore(app).getBoolean("FirstTimeUse", true));
    }

    static void enterPin(LoginActivity login, String pin) {
        // Indexed by digit value: '7' - '0' is 7, which picks btnSeven. The pin must hold only the
        // characters 0 to 9.
        int[] ids = {R.id.btnZero, R.id.btnOne, R.id.btntwo, R.id.btnThree, R.id.btnFour,
                R.id.btnFive, R.id.btnSix, R.id.btnSeven, R.id.btnEight, R.id.btnNine};
        for (char digit : pin.toCharArray()) {
            login.findViewById(ids[digit - '0']).performClick();
        }
        // Runs tasks the clicks posted for now, such as an activity launch, before the caller
        // checks the result.
        ShadowLooper.idleMainLooper();
    }

    /** Signs up with the email and sets the PIN, as a first run does. */
    static void signUpAndSetPin(String email, String pin) {
        // The sign-up click queues a login launch, and the PIN typed on a fresh login screen
        // queues a main-screen launch; both stay for the caller to read or drain.
        SignUp signUp = Robolectric.buildActivity(SignUp.class).setup().get();
        ((EditText) signUp.findViewById(R.id.txtEmailId)).setText(email);
        signUp.findViewById(R.id.btnSignUp).performClick();
        enterPin(Robolectric.buildActivity(LoginActivity.class).setup().get(), pin);
    }

    @Test
    public void firstPinBecomesMasterAndRecoveryEmailMovesIntoTheDatabase() {
        signUpAndSetPin("me@example.org", "1234");
        // the most recent first
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        RemembrallDatabaseHelper db = new RemembrallDatabaseHelper(app).open();
        Cursor email = db.queryRecoveryEmail();
        assertTrue(email.moveToFirst());
        // The test expects the address in column 1 of the recovery-email cursor.
        assertEquals("me@example.org", email.getString(1));
        Cursor pin = db.queryMainPassword();
        // Exactly one master PIN row must exist after the first PIN.
        assertEquals(1, pin.getCount());
        email.close();
        pin.close();

        // the same PIN opens the main screen again, a wrong one doesn't
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        enterPin(again, "1234");
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        LoginActivity wrong = Robolectric.buildActivity(LoginActivity.class).setup().get();
        enterPin(wrong, "4321");
        assertNull(nextStarted());
    }

    @Test
    public void fiveWrongPinsBlockThePadFor31Seconds() {
        signUpAndSetPin("me@example.org", "1234");
        // Drains the launches signUpAndSetPin left, so later nextStarted calls see only this
        // test's launches.
        while (nextStarted() != null) { }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        SharedPreferences blocks = app.getSharedPreferences("TimeSettings", Context.MODE_PRIVATE);
        // Four wrong PINs do not block. The fifth writes BlockAppliedOn and a MajorLoginAttempt of
        // 1 into the TimeSettings preferences and strips the digit buttons' click listeners.
        for (int attempt = 1; attempt <= 4; attempt++) {
            enterPin(login, "0000");
        }
        assertFalse(blocks.contains("BlockAppliedOn"));
        enterPin(login, "0000");
        assertTrue(blocks.contains("BlockAppliedOn"));
        assertEquals(1, blocks.getInt("MajorLoginAttempt", 0));
        assertNull(shadowOf((android.view.View) login.findViewById(R.id.btnOne)).getOnClickListener());

        // even the right PIN does nothing while blocked
        enterPin(login, "1234");
        assertNull(nextStarted());
        // Advancing 31 seconds runs whatever the block posted to lift itself, and the pad works
        // again.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        // the block itself is no wrong PIN: two more still leave the pad open
        enterPin(login, "0000");
        enterPin(login, "0000");
        // Still 1 after two more wrong PINs: a new block needs five fresh misses, not the earlier
        // five plus these two.
        assertEquals(1, blocks.getInt("MajorLoginAttempt", 0));
        enterPin(login, "1234");
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void wrongPinsAndTheBlockOutlastTheScreen() {
        signUpAndSetPin("me@example.org", "1234");
        while (nextStarted() != null) { }
        // the screen finishes whenever it is left, so each attempt here is on a reopened one
        for (int attempt = 1; attempt <= 5; attempt++) {
            enterPin(Robolectric.buildActivity(LoginActivity.class).setup().get(), "0000");
        }
        LoginActivity reopened = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNull(shadowOf((android.view.View) reopened.findViewById(R.id.btnOne)).getOnClickListener());
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        enterPin(reopened, "1234");
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void cancelClearsTheDigits() {
        signUpAndSetPin("me@example.org", "1234");
        while (nextStarted() != null) { }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Without clearing, the four digits typed next would follow the two typed here, and "1234"
        // would not match.
        enterPin(login, "12");
        login.findViewById(R.id.txtCancel).performClick();
        enterPin(login, "1234");
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void requestQueueIsUsedOnlyWhileTheGateIsOpen() {
        Remembrall remembrall = Remembrall.getInstance();
        // Port 1 on loopback with null listeners. Cancelling the tag and stopping the queue below
        // keep this request from being delivered.
        Request<String> open = new StringRequest("http://127.0.0.1:1/", null, null);
        remembrall.addToRequestQueue(open, "open");
        // With a network available, addToRequestQueue tags the request and the queue exists.
        assertEquals("open", open.getTag());
        assertNotNull(remembrall.getRequestQueue());
        remembrall.getRequestQueue().cancelAll("open");
        remembrall.getRequestQueue().stop();

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network closes the gate: the request is not queued, so its tag stays null.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Request<String> closed = new StringRequest("http://127.0.0.1:1/", null, null);
        remembrall.addToRequestQueue(closed, "closed");
        assertNull(closed.getTag());
    }

    @Test
    public void blurredLoginOpens() {
        BlurredLogin blurred = Robolectric.buildActivity(BlurredLogin.class).setup().get();
        // The activity only has to come up with a content view.
        assertNotNull(blurred.findViewById(android.R.id.content));
    }
}
