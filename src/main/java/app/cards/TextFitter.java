package app.cards;

import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import team.halvatv.android.stb.atvcenter.stable.R;

/**
 * Shrinks the text of a one-line TextView until it fits the view's width.
 */
public class TextFitter {

    public final TextView view;

    public TextFitter(TextView view) {
        this.view = view;
    }

    /**
     * Lowers the text size a pixel at a time until the text fits, but not below
     * R.dimen.details_min_text_size. Every fit starts again from the size the view had before its
     * first fit, so a shorter text gets that size back. A view not yet laid out is fitted after
     * its layout; a hidden (gone) one is fitted when a later fit finds it shown.
     */
    public void fit() {
        Float startSize = (Float) view.getTag(R.id.text_fitter_size);
        if (startSize == null) {
            startSize = view.getTextSize();
            view.setTag(R.id.text_fitter_size, startSize);
        }
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, startSize);
        if (view.getVisibility() == View.GONE) {
            return;
        }
        if (view.getWidth() == 0) {
            view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    v.removeOnLayoutChangeListener(this);
                    v.post(TextFitter.this::fit);
                }
            });
            return;
        }
        int width = view.getWidth() - view.getTotalPaddingLeft() - view.getTotalPaddingRight();
        float minSize = view.getResources().getDimension(R.dimen.details_min_text_size);
        String text = view.getText().toString();
        TextPaint paint = new TextPaint(view.getPaint());
        float size = startSize;
        paint.setTextSize(size);
        while (size - 1 >= minSize && paint.measureText(text) > width) {
            size -= 1;
            paint.setTextSize(size);
        }
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
