/*
 * Runs a four-digit PIN pad. Each digit click appends the button's label to pin and fills one
 * circle, and filling the fourth circle posts a check that encrypts the PIN and compares it with
 * the stored master value. Failed checks climb a staged lockout: 5 failures give a 31-second
 * block, then 3 more give a 301-second block. The counts and the block time live in the
 * "TimeSettings" preferences, so they outlive this activity, which finishes on every pause. A
 * correct PIN clears those preferences, makes sure a recovery entry exists in the database, and
 * opens MainActivity.
 */
package aaro.remembrall.android;

import aaro.remembrall.android.Classes.CryptoHelper;
import aaro.remembrall.android.Classes.RemembrallDatabaseHelper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener,View.OnTouchListener{
    Button buttonOne;
    Button buttonTwo;
    Button buttonThree;
    Button buttonFour;
    Button buttonFive;
    Button buttonSix;
    Button buttonSeven;
    Button buttonEight;
    Button buttonNine;
    Button buttonZero;
    TextView cancelText;
    RelativeLayout circleOne;
    RelativeLayout circleTwo;
    RelativeLayout circleThree;
    RelativeLayout circleFour;
    /**
     * Holds the digits typed so far, at most four; it is emptied on Cancel and after every check,
     * whether the check passes or fails.
     */
    private StringBuilder pin;
    private SharedPreferences prefs;
    /**
     * Created lazily by verifyPassword, so it stays null until the first PIN check; onDestroy
     * closes it only if it exists and is open.
     */
    private RemembrallDatabaseHelper db;
    private CryptoHelper cipher;
    private LinearLayout circlesLayout;
    private Vibrator vibrator;
    private Calendar calendar;
    /**
     * Milliseconds at which the current block began; blockLogin writes both values to the
     * preferences.
     */
    private long blockedOn,lastAttemptOn;
    private SharedPreferences.Editor editor;
    /**
     * attemptCount counts failures within the current stage, and majorAttemptCount is the stage: 0
     * before any block, 1 after the 31-second block, and 2 after the 301-second block.
     */
    private int attemptCount=0,majorAttemptCount=0;
    /**
     * Kept so that onDestroy can cancel a running block before its onFinish touches this
     * activity's buttons.
     */
    private CountDownTimer blockTimer;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(blockTimer!=null)blockTimer.cancel();
        // The null check is needed because db only exists once a PIN has been checked.
        if(db!=null&&db.isOpen())db.close();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The capacity of 4 matches the four circles; appending past four digits is prevented by
        // handleInput, not by this capacity.
        pin = new StringBuilder(4);
        buttonOne = (Button)findViewById(R.id.btnOne);
        buttonOne.setOnClickListener(this);
        buttonOne.setOnTouchListener(this);

        buttonTwo=(Button)findViewById(R.id.btntwo);
        buttonTwo.setOnClickListener(this);
        buttonTwo.setOnTouchListener(this);

        buttonThree=(Button)findViewById(R.id.btnThree);
        buttonThree.setOnClickListener(this);
        buttonThree.setOnTouchListener(this);

        buttonFour=(Button)findViewById(R.id.btnFour);
        buttonFour.setOnClickListener(this);
        buttonFour.setOnTouchListener(this);

        buttonFive=(Button)findViewById(R.id.btnFive);
        buttonFive.setOnClickListener(this);
        buttonFive.setOnTouchListener(this);

        buttonSix=(Button)findViewById(R.id.btnSix);
        buttonSix.setOnClickListener(this);
        buttonSix.setOnTouchListener(this);

        buttonSeven=(Button)findViewById(R.id.btnSeven);
        buttonSeven.setOnClickListener(this);
        buttonSeven.setOnTouchListener(this);

        buttonEight=(Button)findViewById(R.id.btnEight);
        buttonEight.setOnClickListener(this);
        buttonEight.setOnTouchListener(this);

        buttonNine=(Button)findViewById(R.id.btnNine);
        buttonNine.setOnClickListener(this);
        buttonNine.setOnTouchListener(this);

        buttonZero=(Button)findViewById(R.id.btnZero);
        buttonZero.setOnClickListener(this);
        buttonZero.setOnTouchListener(this);

        cancelText=(TextView)findViewById(R.id.txtCancel);
        cancelText.setOnClickListener(this);

        circleOne=(RelativeLayout)findViewById(R.id.crlOne);
        circleTwo=(RelativeLayout)findViewById(R.id.crlTwo);
        circleThree=(RelativeLayout)findViewById(R.id.crlThree);
        circleFour=(RelativeLayout)findViewById(R.id.crlFour);
        circlesLayout=(LinearLayout)findViewById(R.id.lytCircles);
        vibrator=(Vibrator)getSystemService(VIBRATOR_SERVICE);
        //The screen finishes whenever it pauses, so the counts and a running block are read back
        prefs = getSharedPreferences("TimeSettings", MODE_PRIVATE);
        attemptCount=prefs.getInt("LoginAttempt",0);
        majorAttemptCount=prefs.getInt("MajorLoginAttempt",0);
        // Gives the remaining block time in milliseconds: the start time plus the length, minus
        // now. When nothing is stored, both values read 0, the result is negative, and no block
        // applies. For example, a 31-second block that began 10,200 ms ago leaves 20,800 ms.
        long blockLeft=prefs.getLong("BlockAppliedOn",0)+prefs.getInt("BlockSeconds",0)*1000L-Calendar.getInstance().getTimeInMillis();
        // Rounds up to whole seconds, so 20,800 ms becomes (20,800 + 999) / 1000 = 21. blockLogin
        // then records now as the start with 21 seconds, which keeps the same end time.
        if(blockLeft>0)blockLogin(true,(int)((blockLeft+999)/1000));
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    public void onClick(View view) {
        // Every key, Cancel included, reaches handleInput through its displayed text, so the
        // button labels themselves become the PIN characters and must match the cases handleInput
        // knows.
        switch (view.getId()) {
            case R.id.btnEight:
                {
                //action for Eight
                    handleInput(buttonEight.getText().toString());
                    break;
                }
            case R.id.btnFive:
                {
                    //action for five
                    handleInput(buttonFive.getText().toString());
                    break;}
            case R.id.btnFour:{
                    //action for Four
                    handleInput(buttonFour.getText().toString());
                    break;}
            case R.id.btnNine:
            {
                    //action for Nine
                    handleInput(buttonNine.getText().toString());
                    break;
            }
            case R.id.btnOne:{
                    //action for One
                    handleInput(buttonOne.getText().toString());
                    break;}
            case R.id.btnSeven:{
                //action for Seven
                handleInput(buttonSeven.getText().toString());
                break;
                }
            case R.id.btnSix:{
                    //action for Six
                    handleInput(buttonSix.getText().toString());
                    break;
            }
            case R.id.btnThree:
            {
                    //action for Three
                    handleInput(buttonThree.getText().toString());
                    break;
            }
            case R.id.btnZero:{
                    //action for Zero
                    handleInput(buttonZero.getText().toString());
                    break;
            }
            case R.id.btntwo:
                {
                    //action for two
                    handleInput(buttonTwo.getText().toString());
                    break;
                }
            case R.id.txtCancel:{
                //action for Cancel
                handleInput(cancelText.getText().toString());
                break;
            }
            default:
                break;
        }
    }
    private void handleInput(String input){
        switch (input){
            // This case matches only while cancelText reads exactly "Cancel"; any other label
            // would fall through to the default case and be appended like a digit.
            case "Cancel":
                {
                pin.setLength(0);
                updateCircles(5);
                break;
                }
            // No button carries this text; it only arrives from the runnable that updateCircles(4)
            // posts.
            case "PasswordCheck":{
                if(!verifyPassword()){
                    // Empties all circles, shakes the row and vibrates for 500 ms before the
                    // failure is counted.
                    updateCircles(5);
                    Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
                    circlesLayout.startAnimation(shake);
                    vibrator.vibrate(500);
                    pin.setLength(0);
                    //failed attempt logic
                    attemptCount++;
                    // The order of these branches matters. Failures 1 to 4 only save the count,
                    // and the 5th sets stage 1, resets the count and blocks for 31 seconds. In
                    // stage 1 the third failure matches before the count could reach 5, so it sets
                    // stage 2 and blocks for 301 seconds. In stage 2 the very next failure goes to
                    // onFinalFailure.
                    if(attemptCount==5){
                        majorAttemptCount=1;
                        attemptCount=0;
                        blockLogin(true,31);
                    }
                    else if(majorAttemptCount==1&&attemptCount==3){
                        majorAttemptCount=2;
                        attemptCount=0;
                        blockLogin(true,301);
                    }
                    else if(majorAttemptCount==2&&attemptCount==1){
                        onFinalFailure();
                    }
                    // Saved after every failure because this activity finishes on pause; onCreate
                    // reads both values back.
                    getSharedPreferences("TimeSettings", MODE_PRIVATE).edit().putInt("LoginAttempt",attemptCount).putInt("MajorLoginAttempt",majorAttemptCount).apply();
                }else {
                    // A correct PIN wipes every TimeSettings key, which removes both counters and
                    // any stored block.
                    getSharedPreferences("TimeSettings", MODE_PRIVATE).edit().clear().apply();
                    //Check for recovery email
                    Cursor cursor = db.queryRecoveryEmail();
                    if (cursor.getCount() >= 1) {
                        Intent intent = new Intent(this, MainActivity.class);
                        startActivity(intent);
                        updateCircles(5);
                        pin.setLength(0);
                        cursor.close();
                        finish();
                    } else{
                        //no recovery entry stored yet, so create one
                        String recoveryEmail=getSavedRecoveryEmail(this);
                        String shiftedEmail=CryptoHelper.shiftChars(recoveryEmail);
                        db.insertRecoveryEmail(recoveryEmail);
                        db.insertValue(shiftedEmail);
                        saveRecoveryEmail(shiftedEmail);
                        pin.setLength(0);
                        Intent intent = new Intent(this, MainActivity.class);
                        startActivity(intent);
                        updateCircles(5);
                        cursor.close();
                        finish();
                    }
                }
                break;
            }
            default:{
                // Only lengths 0 to 3 append, so a digit typed before the posted check runs is
                // ignored. Reaching length 4 fills the last circle, which triggers the check.
                switch (pin.length()) {
                    case 0:
                        pin.append(input);
                        updateCircles(1);
                        break;
                    case 1:
                        pin.append(input);
                        updateCircles(2);
                        break;
                    case 2:
                        pin.append(input);
                        updateCircles(3);
                        break;
                    case 3: {
                        pin.append(input);
                        updateCircles(4);
                        break;
                    }
                }
            }
        }
    }
    private void onFinalFailure() {
    }
    /**
     * Only the true path does anything, and sec is the block length in seconds. It records the
     * block's start, length and stage so onCreate can resume it, shows all four circles filled,
     * removes the click listeners, and restores them when the timer ends.
     */
    private void blockLogin(boolean block, int sec) {
        if(block){
            //Store block info in preferences and disable input for sec seconds
            try{
                calendar=Calendar.getInstance();
                blockedOn=calendar.getTimeInMillis();
                lastAttemptOn=blockedOn;
                prefs = getSharedPreferences("TimeSettings", MODE_PRIVATE);
                editor=prefs.edit();
                editor.putLong("BlockAppliedOn",blockedOn);
                editor.putLong("LastAttemptOn",lastAttemptOn);
                editor.putInt("MajorLoginAttempt",majorAttemptCount);
                editor.putInt("BlockSeconds",sec);
                editor.apply();
                updateCircles(1);
                updateCircles(2);
                updateCircles(3);
                //updateCircles(4) would also start a PIN check
                circleFour.setBackgroundResource(R.drawable.solid_circle);
                // Only click listeners are removed; the touch listeners remain, so the keys still
                // highlight while input is blocked.
                setButtonsDisabled(true);//disable buttons
                // sec * 1000 is an int, so 301 gives 301,000 ms. onTick is empty; onFinish
                // re-enables the keys and empties the circles, since pin was already cleared by
                // the failure path.
                blockTimer=new CountDownTimer((sec*1000), 1000) {
                    public void onTick(long millisUntilFinished) {
                    }
                    public void onFinish() {
                        setButtonsDisabled(false);
                        updateCircles(5);
                    }
                }.start();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Switches all ten digit keys and Cancel between having no click listener and having this
     * activity as their listener; touch listeners are left alone.
     */
    private void setButtonsDisabled(boolean disabled) {
        if(disabled){
            buttonOne.setOnClickListener(null);
            buttonTwo.setOnClickListener(null);
            buttonThree.setOnClickListener(null);
            buttonFour.setOnClickListener(null);
            buttonFive.setOnClickListener(null);
            buttonSix.setOnClickListener(null);
            buttonSeven.setOnClickListener(null);
            buttonEight.setOnClickListener(null);
            buttonNine.setOnClickListener(null);
            buttonZero.setOnClickListener(null);
            cancelText.setOnClickListener(null);
        }else{
            buttonOne.setOnClickListener(this);
            buttonTwo.setOnClickListener(this);
            buttonThree.setOnClickListener(this);
            buttonFour.setOnClickListener(this);
            buttonFive.setOnClickListener(this);
            buttonSix.setOnClickListener(this);
            buttonSeven.setOnClickListener(this);
            buttonEight.setOnClickListener(this);
            buttonNine.setOnClickListener(this);
            buttonZero.setOnClickListener(this);
            cancelText.setOnClickListener(this);
        }
    }
    /**
     * Writes the value under the same file and key that getSavedRecoveryEmail reads, so later
     * reads return whatever was saved last.
     */
    private void saveRecoveryEmail(String shiftedEmail){
        //Save preference to Preference Manager as String
            prefs = getSharedPreferences("xRtYweuBAx", MODE_PRIVATE);
            editor=prefs.edit();
            editor.putString("X2Y[Y<yhnkjTw{X",shiftedEmail);
            editor.apply();
    }
    private String getSavedRecoveryEmail(Context context){
        SharedPreferences saved = context.getSharedPreferences("xRtYweuBAx", MODE_PRIVATE);
        return saved.getString("X2Y[Y<yhnkjTw{X", "");
    }
    /**
     * Encrypts the typed PIN with CryptoHelper.encrypt, applies duplicateLastChar, and compares
     * the result with the stored master value. Any exception counts as a wrong PIN.
     */
    private boolean verifyPassword() {
        if(db==null)db = new RemembrallDatabaseHelper(this);
        db.open();
        try{
            cipher=new CryptoHelper();
            String encryptedPin=cipher.encrypt(pin.toString());
            encryptedPin=CryptoHelper.duplicateLastChar(encryptedPin);
            String savedPassword="";
            Cursor cursor=db.queryMainPassword();
            // When no master row exists yet, this entry is stored and queried again. The first PIN
            // ever checked therefore becomes the master value and passes.
            if(cursor.getCount()<1){
                db.insertMainPassword(encryptedPin);
                cursor.close();
                cursor=db.queryMainPassword();
            }
            if(cursor.moveToFirst()){
                savedPassword=cursor.getString(1);//index 1 holds the enc'ed value
            }
            cursor.close();
            return encryptedPin.equals(savedPassword);
        }catch(Exception e){
            return false;
        }
    }
    /**
     * Values 1 to 3 each fill one circle, 4 fills the last circle and starts the check, and 5
     * empties all four; any other value does nothing.
     */
    private void updateCircles(int circle) {
        switch (circle) {
            case 1:
                circleOne.setBackgroundResource(R.drawable.solid_circle);
                break;
            case 2:
                circleTwo.setBackgroundResource(R.drawable.solid_circle);
                break;
            case 3:
                circleThree.setBackgroundResource(R.drawable.solid_circle);
                break;
            case 4: {
                circleFour.setBackgroundResource(R.drawable.solid_circle);
                // Posting defers the check until the current click handler has returned, instead
                // of running it inside handleInput's own call.
                circleFour.post(new Runnable() {
                    @Override
                    public void run() {
                        handleInput("PasswordCheck");
                    }
                });
                break;
            }
            case 5:
                circleFour.setBackgroundResource(R.drawable.hollow_circle);
                circleOne.setBackgroundResource(R.drawable.hollow_circle);
                circleTwo.setBackgroundResource(R.drawable.hollow_circle);
                circleThree.setBackgroundResource(R.drawable.hollow_circle);
                break;
            default:
                break;
        }
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.btnEight:
            {
                //action for Eight
                highlightButton(buttonEight,event);
                break;
            }
            case R.id.btnFive:
            {
                //action for five
                highlightButton(buttonFive,event);
                break;}
            case R.id.btnFour:{
                //action for Four
                highlightButton(buttonFour,event);
                break;}
            case R.id.btnNine:
            {
                //action for Nine
                highlightButton(buttonNine,event);
                break;
            }
            case R.id.btnOne:{
                //action for One
                highlightButton(buttonOne,event);
                break;}
            case R.id.btnSeven:{
                //action for Seven
                highlightButton(buttonSeven,event);
                break;
            }
            case R.id.btnSix:{
                //action for Six
                highlightButton(buttonSix,event);
                break;
            }
            case R.id.btnThree:
            {
                //action for Three
                highlightButton(buttonThree,event);
                break;
            }
            case R.id.btnZero:{
                //action for Zero
                highlightButton(buttonZero,event);
                break;
            }
            case R.id.btntwo:
            {
                //action for two
                highlightButton(buttonTwo,event);
                break;
            }
            default:
                break;
        }
        return false;
    }
    private void highlightButton(View b, MotionEvent event){
        // The key is solid while pressed and hollow on release; other actions leave its background
        // as it is.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            b.setBackgroundResource(R.drawable.solid_circle);
        } else if(event.getAction() == MotionEvent.ACTION_UP) {
            b.setBackgroundResource(R.drawable.hollow_circle);
        }
    }
    @Override
    protected void onPause(){
        super.onPause();
        // Any pause ends this instance, whether another app comes forward or MainActivity starts,
        // and that ending runs onDestroy's timer cancel and database close.
        finish();
    }
}
