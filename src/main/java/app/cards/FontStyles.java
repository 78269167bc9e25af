/*
 * Gives the TextViews of the details row and the cards a size from a dimension resource, a
 * sans-serif typeface of the given weight and the soft white color. Each public method picks the
 * size and weight, and applySecondary also dims the view.
 */
package app.cards;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import team.halvatv.android.stb.atvcenter.stable.R;

/**
 * Text styles of the details row and the cards.
 */
public class FontStyles {

    public static void applyTitle(TextView view) {
        apply(view, R.dimen.details_title_text_size, Typeface.BOLD);
    }

    public static void applySubtitle(TextView view) {
        apply(view, R.dimen.details_subtitle_text_size, Typeface.NORMAL);
    }

    /**
     * A secondary line: subtitle text, dimmed. Views other than TextView are only dimmed.
     */
    public static void applySecondary(View view) {
        if (view instanceof TextView) {
            applySubtitle((TextView) view);
        }
        // The alpha is set on the whole view, so any view type is dimmed, not only text.
        view.setAlpha(0.7f);
    }

    public static void applyDescription(TextView view) {
        apply(view, R.dimen.details_description_text_size, Typeface.NORMAL);
    }

    public static void applyButton(TextView view) {
        apply(view, R.dimen.details_button_text_size, Typeface.BOLD);
        view.setAllCaps(false);
    }

    private static void apply(TextView view, int sizeRes, int style) {
        // getDimension already returns pixels, so the size is set in px to avoid scaling it a
        // second time.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getResources().getDimension(sizeRes));
        view.setTypeface(Typeface.create(Typeface.SANS_SERIF, style));
        view.setTextColor(ContextCompat.getColor(view.getContext(), R.color.white_soft));
    }
}
