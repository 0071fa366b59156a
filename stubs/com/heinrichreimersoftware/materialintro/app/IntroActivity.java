// Stand-in for the intro library's intro activity (the library is not served by any registry):
// a ViewPager with one page per slide, and a bar below it with a back button, a position and a
// next button.
package com.heinrichreimersoftware.materialintro.app;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class IntroActivity extends Activity {
    public ViewPager pager;
    private Button back;
    public Button next;
    private TextView position;
    private LinearLayout bar;

    private final ArrayList<Slide> slides = new ArrayList<>();
    private final ArrayList<OnNavigationBlockedListener> refusedListeners = new ArrayList<>();
    private NavigationPolicy policy;
    private boolean fullscreen;
    private boolean showBack = true;
    private boolean showNext = true;
    private boolean showPosition = true;
    private int nextFunction;
    // the policy for the current slide, as lockSwipeIfNeeded() read it last
    private boolean forwardAllowed = true;
    private boolean backAllowed = true;
    private float downX;
    private boolean swipeRefused;

    /** Full screen; call before super.onCreate. */
    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (fullscreen) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        pager = new ViewPager(this) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return swipeAllowed(ev) && super.onInterceptTouchEvent(ev);
            }

            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                if (swipeAllowed(ev))
                    return super.onTouchEvent(ev);
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                return true;
            }
        };
        pager.setId(View.generateViewId());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return slides.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = slides.get(position).createPage(container);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                lockSwipeIfNeeded();
                updateBar();
            }
        });

        // Back, Next and Done are text buttons here, and the position is text such as "2 / 5",
        // where the library's bar has icon buttons and a dot page indicator.
        back = new Button(this);
        back.setText("Back");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previousSlide();
            }
        });
        position = new TextView(this);
        position.setTextColor(0xFFFFFFFF);
        position.setGravity(android.view.Gravity.CENTER);
        next = new Button(this);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nextFunction == 2 && pager.getCurrentItem() == slides.size() - 1)
                    finish();
                else
                    nextSlide();
            }
        });
        Typeface typeface = getButtonTypeface();
        if (typeface != null) {
            back.setTypeface(typeface);
            next.setTypeface(typeface);
        }
        bar = new LinearLayout(this);
        bar.addView(back);
        bar.addView(position, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        bar.addView(next);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        updateBar();
    }

    /** Adds a slide. */
    public void addSlide(Slide slide) {
        slides.add(slide);
        pager.getAdapter().notifyDataSetChanged();
        lockSwipeIfNeeded();
        updateBar();
    }

    /** Shows the back button. */
    public void setButtonBackVisible(boolean show) {
        showBack = show;
        updateBar();
    }

    /** Shows the next button. */
    public void setButtonNextVisible(boolean show) {
        showNext = show;
        updateBar();
    }

    /** Shows the slide's position in the bar. */
    public void setPositionVisible(boolean show) {
        showPosition = show;
        updateBar();
    }

    /** 2: the next button finishes the intro on the last slide. */
    public void setButtonNextFunction(int function) {
        nextFunction = function;
        updateBar();
    }

    /** Sets the navigation policy. */
    public void setNavigationPolicy(NavigationPolicy policy) {
        this.policy = policy;
        lockSwipeIfNeeded();
    }

    /** Adds a listener told of each refused move. */
    public void addOnNavigationBlockedListener(OnNavigationBlockedListener listener) {
        refusedListeners.add(listener);
    }

    /** Adds a page change listener to the pager. */
    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pager.addOnPageChangeListener(listener);
    }

    /** Next slide, where the policy allows. */
    public void nextSlide() {
        int pos = pager.getCurrentItem();
        // Only the navigation policy decides here; in the library, going forward also needs the
        // current slide's own canGoForward, and going back its canGoBackward.
        if (policy != null && !policy.canGoForward(pos))
            refused(pos, 1);
        else if (pos < slides.size() - 1)
            pager.setCurrentItem(pos + 1);
    }

    /** Previous slide, where the policy allows. */
    public void previousSlide() {
        int pos = pager.getCurrentItem();
        if (policy != null && !policy.canGoBackward(pos))
            refused(pos, -1);
        else if (pos > 0)
            pager.setCurrentItem(pos - 1);
    }

    /** Re-reads the policy for the current slide. */
    public void lockSwipeIfNeeded() {
        int pos = pager.getCurrentItem();
        forwardAllowed = policy == null || slides.isEmpty() || policy.canGoForward(pos);
        backAllowed = policy == null || slides.isEmpty() || policy.canGoBackward(pos);
    }

    /** Brings the bar up to date with the current slide. */
    public void updateBar() {
        if (pager == null)
            return;
        int pos = pager.getCurrentItem();
        back.setVisibility(showBack ? View.VISIBLE : View.INVISIBLE);
        next.setVisibility(showNext ? View.VISIBLE : View.INVISIBLE);
        position.setVisibility(showPosition ? View.VISIBLE : View.INVISIBLE);
        position.setText((pos + 1) + " / " + slides.size());
        boolean last = pos == slides.size() - 1;
        next.setText(last && nextFunction == 2 ? "Done" : "Next");
        if (pos < slides.size())
            bar.setBackgroundResource(slides.get(pos).getBackgroundDark());
    }

    /** The typeface of the buttons; null keeps the default. */
    public Typeface getButtonTypeface() {
        return null;
    }

    private void refused(int pos, int direction) {
        for (OnNavigationBlockedListener listener : refusedListeners)
            listener.onNavigationBlocked(pos, direction);
    }

    // A swipe goes through only in a direction that the policy allows for the current slide.
    private boolean swipeAllowed(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            swipeRefused = false;
            return true;
        }
        if (swipeRefused)
            return false;
        int direction = ev.getX() < downX ? 1 : (ev.getX() > downX ? -1 : 0);
        if ((direction == 1 && !forwardAllowed) || (direction == -1 && !backAllowed)) {
            swipeRefused = true;
            refused(pager.getCurrentItem(), direction);
            return false;
        }
        return true;
    }
}
