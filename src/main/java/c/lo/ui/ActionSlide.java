/*
 * Builds an intro slide page in code and reports its button clicks to the listener. Each text is
 * held either as a string or as a resource id, and setting one clears the other; text() picks what
 * the page shows when createPage builds it. The Page reads the slide's fields only while it is
 * built, so later changes reach the screen only through setButtonLabel or Page.setDescription.
 * Builder fills a single slide, and build returns that same instance.
 */
package c.lo.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.heinrichreimersoftware.materialintro.app.Slide;
import com.heinrichreimersoftware.materialintro.app.SlideActionListener;

/**
 * A slide with a title, a picture, a description and a button that calls the listener with the
 * slide's current action id.
 */
public class ActionSlide implements Slide {
    /**
     * Null until the pager creates the slide's page.
     */
    public Page page;

    /**
     * Title, description and button label each pair a string with a resource id; the builder keeps
     * at most one of each pair set, and 0 means no resource.
     */
    private String title;
    private int titleRes;
    private int image;
    private int background;
    private int backgroundDark;
    private String description;
    private int descriptionRes;
    private String buttonLabel;
    private int buttonLabelRes;
    /**
     * Read when the button is clicked, so setActionId also changes what a click on an existing
     * page reports.
     */
    private int actionId;
    private SlideActionListener listener;

    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    /**
     * Clears the resource id so that a later createPage uses this string, and updates the page's
     * button if the page exists.
     */
    public void setButtonLabel(String label) {
        buttonLabel = label;
        buttonLabelRes = 0;
        if (page != null)
            page.button.setText(label);
    }

    @Override
    public int getBackgroundDark() {
        return backgroundDark;
    }

    @Override
    public View createPage(ViewGroup container) {
        // Each call replaces page, so setButtonLabel only reaches the latest page.
        page = new Page(container.getContext());
        return page;
    }

    private static String text(Context context, String text, int res) {
        // A non-null string wins; with no string and res 0 the result is null. For example, text
        // null and res set gives context.getString(res).
        return text != null || res == 0 ? text : context.getString(res);
    }

    public class Page extends LinearLayout {
        final TextView title;
        final TextView description;
        final Button button;

        Page(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            // A background of 0 sets no resource.
            setBackgroundResource(background);
            title = new TextView(context);
            // 24 is in sp, the unit setTextSize(float) uses.
            title.setTextSize(24);
            title.setTextColor(0xFF212121);
            title.setText(text(context, ActionSlide.this.title, titleRes));
            ImageView picture = new ImageView(context);
            picture.setImageResource(image);
            description = new TextView(context);
            description.setTextColor(0xFF212121);
            description.setText(text(context, ActionSlide.this.description, descriptionRes));
            button = new Button(context);
            button.setText(text(context, buttonLabel, buttonLabelRes));
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSlideAction(v, actionId);
                }
            });
            // Children are added in this order, top to bottom, in the vertical layout.
            for (View v : new View[]{title, picture, description, button})
                addView(v);
        }

        /**
         * Updates the slide's text as well, so a page built later shows the same description.
         */
        public void setDescription(String text) {
            ActionSlide.this.description = text;
            descriptionRes = 0;
            description.setText(text);
        }
    }

    public static class Builder {
        private final ActionSlide slide = new ActionSlide();

        public Builder title(String title) {
            slide.title = title;
            slide.titleRes = 0;
            return this;
        }

        public Builder titleRes(int titleRes) {
            slide.titleRes = titleRes;
            slide.title = null;
            return this;
        }

        public Builder image(int image) {
            slide.image = image;
            return this;
        }

        public Builder background(int background) {
            slide.background = background;
            return this;
        }

        public Builder backgroundDark(int backgroundDark) {
            slide.backgroundDark = backgroundDark;
            return this;
        }

        public Builder description(String description) {
            slide.description = description;
            slide.descriptionRes = 0;
            return this;
        }

        public Builder descriptionRes(int descriptionRes) {
            slide.descriptionRes = descriptionRes;
            slide.description = null;
            return this;
        }

        public Builder buttonLabel(String buttonLabel) {
            slide.buttonLabel = buttonLabel;
            slide.buttonLabelRes = 0;
            return this;
        }

        public Builder buttonLabelRes(int buttonLabelRes) {
            slide.buttonLabelRes = buttonLabelRes;
            slide.buttonLabel = null;
            return this;
        }

        public Builder actionId(int actionId) {
            slide.actionId = actionId;
            return this;
        }

        public Builder actionListener(SlideActionListener listener) {
            slide.listener = listener;
            return this;
        }

        public ActionSlide build() {
            return slide;
        }
    }
}
