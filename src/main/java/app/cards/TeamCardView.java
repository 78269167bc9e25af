/*
 * A focusable Leanback card that shows a team's poster, title and description above a button. The
 * constructor reads theme colors and then calls init, which inflates the layout into the card,
 * finds the child views and sets their fonts; bind later fills those views from a Team item. When
 * the card gains or loses focus, the button background switches between a rounded focus-colored
 * shape and transparent.
 */
package app.cards;

import android.content.Context;
import androidx.leanback.R;
import androidx.leanback.widget.BaseCardView;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class TeamCardView extends BaseCardView {
    public int cardBackgroundColor;
    public int focusedBackgroundColor;
    public View rootView;

    public ImageView posterImageView;
    public TextView titleTextView;
    public TextView bodyTextView;
    public Button moreButton;

    public int transparentColor;

    public TeamCardView(Context context) {
        super(context);
        // These colors must be read before init runs, because init applies cardBackgroundColor and
        // transparentColor, and until then both fields are still 0.
        cardBackgroundColor = ThemeColors.getCardBackgroundColor(context);
        focusedBackgroundColor = ThemeColors.getFocusColor(context);
        transparentColor = ContextCompat.getColor(context, android.R.color.transparent);
        setFocusable(true);
        init();
    }

    /**
     * Field initializers run after super() and before the constructor body, so this listener
     * already exists when init registers it on the card; it follows the card's focus, not the
     * button's.
     */
    public OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                // rounded button background in the focus color
                moreButton.setBackground(DetailsViews.createRoundedBackground(focusedBackgroundColor, getContext().getResources().getDimensionPixelOffset(R.dimen.lb_action_button_corner_radius)));
            } else {
                // button background back to transparent
                moreButton.setBackgroundColor(transparentColor);
            }
            moreButton.requestLayout();
        }
    };

    public void init() {
        setCardType(BaseCardView.CARD_TYPE_MAIN_ONLY);

        // Passing this as the root attaches the layout to the card, which is why the findViewById
        // calls below find its children.
        rootView = LayoutInflater.from(getContext()).inflate(team.halvatv.android.stb.atvcenter.stable.R.layout.card_teams, this);

        setBackgroundColor(cardBackgroundColor);
        setOnFocusChangeListener(focusChangeListener);

        moreButton = findViewById(team.halvatv.android.stb.atvcenter.stable.R.id.more);

        titleTextView = findViewById(team.halvatv.android.stb.atvcenter.stable.R.id.title);
        bodyTextView = findViewById(team.halvatv.android.stb.atvcenter.stable.R.id.body);
        posterImageView = findViewById(team.halvatv.android.stb.atvcenter.stable.R.id.details_overview_poster);

        // The button starts transparent to match the unfocused state until the first focus change.
        moreButton.setBackgroundColor(transparentColor);

        FontStyles.applyTitle(titleTextView);
        FontStyles.applyDescription(bodyTextView);
        FontStyles.applyButton(moreButton);
    }

    public void bind(Team item) {
        posterImageView.setBackgroundColor(
        ThemeColors.resolveColor(getContext(),
                team.halvatv.android.stb.atvcenter.stable.R.attr.colorLogoIconBackground,
                team.halvatv.android.stb.atvcenter.stable.R.color.white_soft));
        ImageLoader.getInstance().load(posterImageView,
                team.halvatv.android.stb.atvcenter.stable.R.drawable.ic_movie_empty,
                item.getImageUrl());

        // The text is overwritten on every bind, so a reused card shows only the latest item.
        titleTextView.setText(item.getTitle());
        bodyTextView.setText(item.getDescription());
    }


}
