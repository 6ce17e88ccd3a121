/*
 * Runs a four-page intro carousel in a ViewPager and then hands off to SignUp. The pages come from
 * IntroPagerAdapter, while the layouts array here only sets how many dots are drawn and which page
 * is last. Each page change rebuilds the dot row and, on the last page, turns Next into Start and
 * hides Skip. Skip, or Next pressed on the last page, starts SignUp and finishes this activity.
 * The window is flagged secure and, on API 21 and up, draws behind a transparent status bar.
 */
package aaro.remembrall.android;

import aaro.remembrall.android.intro.IntroPageTransformer;
import aaro.remembrall.android.intro.IntroPagerAdapter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class IntroActivity extends AppCompatActivity {
    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    private TextView[] dots;
    /**
     * Holds four entries, but only its length is read, to size the dot row and find the last page,
     * so it must match the adapter's page count.
     */
    private int[] layouts;
    private Button skipButton, nextButton;
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //This code enables the use of a translucent status bar that lets the the app background to flow behind the status bar
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        //disable screenshots
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.intro_layout);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);
        skipButton = (Button) findViewById(R.id.btn_skip);
        nextButton = (Button) findViewById(R.id.btn_next);

        viewPager.setAdapter(new IntroPagerAdapter(getSupportFragmentManager()));
        // Assigned before addDots(0) and the Next listener run, because both read layouts.length.
        layouts = new int[]{
                R.layout.intro_fragment_layout_1,
                R.layout.intro_fragment_layout_2,
                R.layout.intro_fragment_layout_3,
                R.layout.intro_fragment_layout_4
        };
        // The page listener is only added on the next lines, so this call draws the dot row for
        // page 0 by hand.
        addDots(0);
        makeStatusBarTransparent();
        viewPager.addOnPageChangeListener(pageListener);
        viewPager.setPageTransformer(false, new IntroPageTransformer());
        skipButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSignUp();
                    }
                }
        );
        nextButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // nextPosition(1) is the page after the current one. For example, on index
                        // 2 it gives 3, which is below 4, so the pager moves on. On index 3 it
                        // gives 4, so SignUp opens instead.
                        int current=nextPosition(1);
                        if(current<layouts.length){
                            viewPager.setCurrentItem(current);
                        }
                        else{
                            //Transfer user to SignUp Activity
                            openSignUp();
                        }
                    }
                }
        );
    }
    private void addDots(int position) {
        // Rebuilds the whole row on every call: a new array, the old views removed, and one dot
        // character per layout.
        dots = new TextView[layouts.length];

        // Both colour arrays are indexed by page position, so each needs at least as many entries
        // as layouts has.
        int[] colorsActive = getResources().getIntArray(R.array.array_dot_active);
        int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive);

        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            // Every dot first takes the inactive colour for the current page, and then the dot at
            // position is switched to that page's active colour.
            dots[i].setTextColor(colorsInactive[position]);
            dotsLayout.addView(dots[i]);
        }
        // The length check skips the highlight when there are no layouts, since dots[position]
        // would not exist.
        if (dots.length > 0)
            dots[position].setTextColor(colorsActive[position]);
    }
    private int nextPosition(int offset) {
        return viewPager.getCurrentItem() + offset;
    }

    ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            addDots(position);
            // On the last page (index 3), Next reads Start and Skip is hidden; moving back to any
            // earlier page restores both.
            if (position == layouts.length - 1) {
                nextButton.setText(getString(R.string.start));
                skipButton.setVisibility(View.GONE);
            } else {
                nextButton.setText(getString(R.string.next));
                skipButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };
    private void openSignUp() {
        startActivity(new Intent(IntroActivity.this,SignUp.class));
        // Finishing removes the intro from the back stack, so Back from SignUp does not return
        // here.
        finish();
    }
    /**
     * Does nothing below API 21. Above it, it lets the window paint the system bar backgrounds and
     * makes the status bar see-through, which works with the layout flags set in onCreate.
     */
    private void makeStatusBarTransparent(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
