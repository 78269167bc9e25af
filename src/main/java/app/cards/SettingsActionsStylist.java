package app.cards;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.util.TypedValue;

import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;

/**
 * The action list of a settings step. Mode 1 shows each description as a one-line value; a style
 * given to a set of actions is their rows' vertical padding, in dp, applied when they are bound.
 */
public class SettingsActionsStylist extends GuidedActionsStylist {

    private int mode;
    private final SparseIntArray styles = new SparseIntArray();

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setActionsStyle(int style, int[] ids) {
        for (int id : ids) {
            styles.put(id, style);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, GuidedAction action) {
        super.onBindViewHolder(vh, action);
        if (mode == 1 && vh.getDescriptionView() != null) {
            vh.getDescriptionView().setMaxLines(1);
            vh.getDescriptionView().setEllipsize(TextUtils.TruncateAt.END);
        }
        int style = styles.get((int) action.getId(), -1);
        if (style >= 0) {
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, style,
                    vh.itemView.getResources().getDisplayMetrics());
            vh.itemView.setPadding(vh.itemView.getPaddingLeft(), padding, vh.itemView.getPaddingRight(), padding);
        }
    }
}
