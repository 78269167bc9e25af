package app.cards;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import team.halvatv.android.stb.atvcenter.stable.R;

/**
 * Views and backgrounds the details row builds in code.
 */
public class DetailsViews {

    /**
     * The row with the left arrow (R.id.arrow_left) and its "back to the list" hint.
     */
    public static View createRowView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.details_row, null, false);
    }

    /**
     * The row sits at the start of the actions band, vertically centred.
     */
    public static RelativeLayout.LayoutParams createRowLayoutParams(Context context) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.leftMargin = context.getResources().getDimensionPixelOffset(R.dimen.base_internal_padding_big);
        return params;
    }

    /**
     * The arrow (R.id.arrow) with its caption (R.id.arrow_text).
     */
    public static View createArrowView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.details_arrow, null, false);
    }

    /**
     * As high as the actions band, kept off the end edge by the details padding.
     */
    public static RelativeLayout.LayoutParams createArrowLayoutParams(Context context) {
        Resources res = context.getResources();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                res.getDimensionPixelSize(androidx.leanback.R.dimen.lb_details_v2_actions_height));
        params.rightMargin = res.getDimensionPixelOffset(R.dimen.details_padding_left);
        return params;
    }

    /**
     * A round spot in the color, behind a scroll arrow.
     */
    public static Drawable createArrowBackground(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }

    /**
     * A rectangle in the color with corners of the radius, in pixels.
     */
    public static Drawable createRoundedBackground(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }

    /**
     * The age limit mark ("16+") at the title's text size, or null when there is no limit.
     */
    static View createAgeLimitView(Context context, ViewGroup container, int textSize, int ageLimit) {
        if (ageLimit <= 0) {
            return null;
        }
        TextView view = (TextView) LayoutInflater.from(context).inflate(R.layout.details_agelimit, container, false);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        view.setText(context.getString(R.string.agelimit_format, ageLimit));
        view.setBackground(createRoundedBackground(ThemeColors.getFocusColor(context),
                context.getResources().getDimensionPixelOffset(R.dimen.details_label_radius)));
        return view;
    }

    /**
     * The rating ("★ 7.5"); with no rating (0 or less) the view is there but gone.
     */
    static View createRatingView(Context context, float rating) {
        TextView view = new TextView(context);
        FontStyles.applySubtitle(view);
        if (rating > 0) {
            view.setText(context.getString(R.string.rating_format, rating));
        } else {
            view.setVisibility(View.GONE);
        }
        return view;
    }
}
