/*
 * Builds and drives a details card for a programme, media item, season, episode or clip on top of
 * leanback's full-width details row. createRowViewHolder rebuilds the actions area, adds a
 * background container, a rating column, a more/less button and scroll arrows, and stores every
 * view it finds in public fields that all later methods share. The bind overloads fill those views
 * from one item and count visible subtitles into descriptionLines and textRowCount.
 * updateDescription and the posted layoutCheck then measure the description to decide whether the
 * more controls appear, and setExpanded fades the actions before applyExpandState resizes the
 * frame. onLayoutLogo and onStateChanged follow the leanback row state to move the logo and flip
 * the arrow icon.
 */
package app.cards;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import androidx.leanback.R;
import androidx.leanback.widget.DetailsOverviewLogoPresenter;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;
import androidx.fragment.app.FragmentActivity;
import androidx.core.content.ContextCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.Layout;
import android.text.TextUtils;
import android.transition.ChangeBounds;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * One presenter keeps a single set of view references in its fields; each createRowViewHolder call
 * overwrites them, so every method acts on the views of the most recently created row.
 * setCompactLayout and setDescriptionExpanded must be called before that row is created, because
 * createRowViewHolder reads compactLayout and descriptionExpanded while it builds the views.
 */
public class EpgDetailsPresenter extends FullWidthDetailsOverviewRowPresenter {

    public Button moreButton;

    public View scrollUpView;
    public View scrollDownView;
    public DetailsListener listener;
    /**
     * True only while the leanback row is in STATE_HALF; onStateChanged recomputes it on every
     * state change, and isDescriptionCollapsed returns its negation.
     */
    public boolean stateIdle = true;
    public ImageView arrowView;
    public TextView arrowTextView;
    public FrameLayout backgroundContainer;
    public LinearLayout arrowUpLayout;
    public ViewGroup actionsBackground;
    public ImageView arrowLeft;
    public LinearLayout ratingContainer;
    public TextView subtitleView;
    public TextView subtitle2View;
    public TextView descriptionView;
    public TextView titleView;
    public ViewGroup detailsFrame;
    public FrameLayout ageLimitContainer;
    public TextView serialTypeView;
    public TextView liveTypeView;
    public TextView newTypeView;
    public View periodView;
    public ScrollView contentScroller;
    public ImageView translateIcon;
    /**
     * Starts true in initialize and stays so until layoutCheck has measured a laid-out description
     * and compared its line count against 6 - textRowCount.
     */
    public boolean moreNeeded;
    /**
     * Lets layoutCheck move focus to the more button at most once; both of its branches set it to
     * false, and no shown code sets it back to true.
     */
    public boolean focusAllowed = true;
    public View moreContainer;

    public int paddingLeft;
    public int collapsedHeight;
    /**
     * One plus the number of visible subtitles after a bind, so it ranges from 1 to 3; layoutCheck
     * subtracts it from 6 to get the line count above which more text is needed.
     */
    public int textRowCount;
    public int expandedHeight;

    public int frameBackgroundColor;
    public boolean expanded;
    /**
     * Reset by every bind from the integer resource and raised by one for each hidden subtitle, so
     * that descriptionLines + textRowCount equals the resource value plus 3 whichever subtitles
     * are shown.
     */
    public int descriptionLines;
    public int backgroundColor;
    public int logoVerticalCorrection;
    public FragmentActivity activity;
    /**
     * While true, onLayoutLogo positions the logo through translation instead of its top margin,
     * layoutCheck does not move focus, and updateDescription(true) skips the plain line limit.
     */
    public boolean transitionActive;
    /**
     * Chooses between the full layout, where the actions sit in the card's actions strip, and the
     * compact one, where actions, arrow and row are stacked in the background container above the
     * card.
     */
    public boolean compactLayout;

    public HorizontalGridView actionsGrid;
    public View topRowView;
    /**
     * Makes layoutCheck call listener.onMoreVisible(true) only once; it is cleared on that first
     * call and no shown code sets it again.
     */
    public boolean resetHeightPending = true;
    public View bottomTextlineView;
    public TextView bottomTextline;
    /**
     * When true, the collapsed state uses expandedHeight as the frame height and
     * computeMaxLinesOffset adds 8 description lines.
     */
    public boolean descriptionExpanded;
    /**
     * A non-zero logoStartY makes the next onLayoutLogo during a transition animate the logo in
     * from (logoStartX, logoStartY); it is reset to 0 after that animation starts, so later
     * layouts place the logo directly.
     */
    public int logoStartY = 0;
    public int logoStartX = 0;

    /**
     * When set and active for the activity, bind(ProgramItem) passes title, subtitles and
     * description through TextCensor unless the item reports itself unfiltered.
     */
    public ContentFilter contentFilter = null;

    /**
     * Posted to the description view by updateDescription so that it runs after the new line limit
     * has been laid out. It decides whether the text is truncated and, if so, shows the background
     * container and the more controls, then tightens the line limit to make room for them.
     */
    public Runnable layoutCheck = new Runnable() {
        @Override
        public void run() {
            // getLayout returns null until the text view has been laid out; in that case the check
            // does nothing and nothing posts it again.
            Layout l = descriptionView.getLayout();
            if(l != null) {
                int count = l.getLineCount();
                // Example: with one subtitle shown textRowCount is 2, so the threshold is 4 lines;
                // a five-line description sets moreNeeded to true and a four-line one sets it to
                // false.
                moreNeeded = count > 6 - textRowCount;
                if (!compactLayout) {
                    // In the compact layout the arrow's visibility is left as it is.
                    arrowView.setVisibility((moreNeeded || AppConfig.isArrowAlwaysVisible()) ? View.VISIBLE : View.INVISIBLE);
                }
                // Single-line or empty descriptions never change the more controls here.
                if (count > 1) {
                    // getEllipsisCount reports how many characters the last displayed line lost to
                    // ellipsizing, so a value above 1 means the line limit cut off part of the
                    // description.
                    if (l.getEllipsisCount(count - 1) > 1) {
                        backgroundContainer.setVisibility(View.VISIBLE);
                        // In the compact layout the button is made INVISIBLE rather than GONE, so
                        // it keeps its space without being shown.
                        moreButton.setVisibility(!compactLayout ? View.VISIBLE : View.INVISIBLE);
                        // The listener is told only once, on the first truncation seen while
                        // resetHeightPending is still true.
                        if (listener != null && resetHeightPending) {
                            resetHeightPending = false;
                            listener.onMoreVisible(true);
                        }
                        moreContainer.setVisibility(View.VISIBLE);
                        layoutMoreContainer();
                        // Focus is taken only when the button does not already have it, auto-focus
                        // is allowed for this card and no transition is running; focusAllowed is
                        // cleared first so the request is not repeated.
                        if (!moreButton.isFocused() && focusAllowed && !transitionActive) {
                             if (!compactLayout) {
                                if (FocusSettings.isAutoFocusEnabled()) {
                                    focusAllowed = false;
                                    moreButton.requestFocus();
                                }
                            }
                        }
                        // The background container is now VISIBLE, so computeMaxLinesOffset drops
                        // its extra 3 lines. Example: with descriptionLines 7, not compact and not
                        // description-expanded, the limit falls from 7 + 6 = 13 to 7 + 3 = 10
                        // lines.
                        descriptionView.setMaxLines(descriptionLines + computeMaxLinesOffset());
                    } else if (!compactLayout) {
                        focusAllowed = false;
                        moreContainer.setVisibility(View.GONE);
                        backgroundContainer.setVisibility(View.GONE);
                        moreButton.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    };

    /**
     * initialize reads all dimensions and colours and resets compactLayout to false, so any
     * compact setting has to come after construction.
     */
    public EpgDetailsPresenter(FragmentActivity activity, Presenter rowPresenter, DetailsOverviewLogoPresenter logoPresenter) {
        super(rowPresenter, logoPresenter);
        initialize(activity);
    }

    @Override
    public RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {

        // Leanback inflates the standard full-width details layout; the code below rearranges
        // parts of it found by leanback's view ids.
        final RowPresenter.ViewHolder result = super.createRowViewHolder(parent);
        Context context = parent.getContext();

        // содержимое компонента позиционируется из атрибутов лист бокса
        actionsBackground = result.view.findViewById(R.id.details_overview_actions_background);
        actionsGrid = result.view.findViewById(R.id.details_overview_actions);

        // Clearing the leanback container detaches its children, so actionsGrid can be added to a
        // new parent below; Android rejects addView for a view that still has a parent.
        actionsBackground.removeAllViews();

        // backContainer is a RelativeLayout so that the actions grid can be placed to the left of
        // the arrow layout by rule.
        RelativeLayout backContainer = new RelativeLayout(context);
        if (!compactLayout) {
            actionsBackground.setBackgroundColor(backgroundColor);
            // Adding the grid to a RelativeLayout turns its layout params into
            // RelativeLayout.LayoutParams, which the cast further down depends on.
            backContainer.addView(actionsGrid);
        } else {
            actionsBackground.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
            // In the compact layout an empty spacer of action-row height plus top padding keeps
            // the actions strip at its usual size while the real actions move into the background
            // container.
            LinearLayout layoutHelp = new LinearLayout(context);
            layoutHelp.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    context.getResources().getDimensionPixelOffset(R.dimen.lb_details_v2_actions_height) +
                            context.getResources().getDimensionPixelOffset(team.halvatv.android.stb.atvcenter.stable.R.dimen.lb_details_actions_padding_modetop)));
            backContainer.addView(layoutHelp);
        }
        actionsBackground.addView(backContainer);

        // rowView holds the left arrow; in the compact layout it is not put into backContainer but
        // into the background container further down.
        View rowView = DetailsViews.createRowView(context);
        rowView.setLayoutParams(DetailsViews.createRowLayoutParams(context));
        if (!compactLayout) {
            backContainer.addView(rowView);
        }

        arrowLeft = rowView.findViewById(team.halvatv.android.stb.atvcenter.stable.R.id.arrow_left);
        // arrowLeft is only looked up inside rowView, so rowView's layout must contain that id;
        // the left arrow's background takes the theme's arrow colour.
        arrowLeft.setBackgroundColor(ThemeColors.getArrowBackgroundColor(activity));

        // The arrow layout is right-aligned and vertically centred inside backContainer; in the
        // compact layout it is moved into the background container instead.
        LinearLayout arrowLayout = createArrowUpLayout();
        if (!compactLayout) {
            backContainer.addView(arrowLayout);
        }
        View arrow = DetailsViews.createArrowView(context);
        arrowLayout.addView(arrow);

        arrowView = arrow.findViewById(team.halvatv.android.stb.atvcenter.stable.R.id.arrow);
        arrowTextView = arrow.findViewById(team.halvatv.android.stb.atvcenter.stable.R.id.arrow_text);

        if (!compactLayout) {
            // A generated id is needed because RelativeLayout rules refer to siblings by id; the
            // rule then keeps the actions grid from running under the arrow.
            arrowLayout.setId(View.generateViewId());
            ((RelativeLayout.LayoutParams) actionsGrid.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, arrowLayout.getId());
        }

        // The frame's background colour comes from the theme value read in initialize.
        detailsFrame = result.view.findViewById(R.id.details_frame);
        detailsFrame.setBackgroundColor(frameBackgroundColor);
        bottomTextlineView = result.view.findViewById(team.halvatv.android.stb.atvcenter.stable.R.id.bottom_textline_view);
        bottomTextline = result.view.findViewById(team.halvatv.android.stb.atvcenter.stable.R.id.bottom_textline);

        // Inflated without a parent, so the layout params are set by hand; bottom gravity pins the
        // container to the lower edge of the details frame.
        backgroundContainer = (FrameLayout) LayoutInflater.from(context).inflate(team.halvatv.android.stb.atvcenter.stable.R.layout.guidance_base_background, null, false);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.BOTTOM;
        backgroundContainer.setLayoutParams(layoutParams);

        //В случае компакта, кнопки должны быть над представлением, заднего фона карточки за ними не будет.
        if (compactLayout) {
            rowView.setPadding(0, context.getResources().getDimensionPixelOffset(team.halvatv.android.stb.atvcenter.stable.R.dimen.base_internal_padding_big), 0, 0);
            arrowLayout.setPadding(0, context.getResources().getDimensionPixelOffset(team.halvatv.android.stb.atvcenter.stable.R.dimen.base_internal_padding_big), 0, 0);
            arrowLayout.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
            arrowLayout.setGravity(Gravity.END);

            backgroundContainer.addView(actionsGrid);
            backgroundContainer.addView(arrowLayout);
            backgroundContainer.addView(rowView);
        } else {
            //Основной подготовительный код компонента
            addArrowUpRow();
            backgroundContainer.setVisibility(View.GONE);
        }
        // Index 0 puts the background container first among the frame's children, so it is drawn
        // beneath the views that follow it.
        detailsFrame.addView(backgroundContainer, 0);

        // лейоаут для рейтинга
        ratingContainer = new LinearLayout(context);
        ratingContainer.setOrientation(LinearLayout.VERTICAL);
        // The compact layout also adds the actions padding. For example, with a padding of 16 px
        // and a rating padding of 24 px the compact sum is 40 px and the full layout uses 24 px.
        int topNeedSum = compactLayout ?
                context.getResources().getDimensionPixelOffset(team.halvatv.android.stb.atvcenter.stable.R.dimen.lb_details_actions_padding_modetop)
                        + activity.getResources().getDimensionPixelSize(team.halvatv.android.stb.atvcenter.stable.R.dimen.base_rating_padding_top_big)
                :
                activity.getResources().getDimensionPixelSize(team.halvatv.android.stb.atvcenter.stable.R.dimen.base_rating_padding_top_big);

        // The rating column starts below the actions row: its top padding is the actions height
        // plus paddingLeft plus topNeedSum.
        ratingContainer.setPadding(paddingLeft, activity.getResources().getDimensionPixelOffset(R.dimen.lb_details_v2_actions_height) + paddingLeft + topNeedSum, 0, 0);

        detailsFrame.addView(ratingContainer);
        // getRootView returns the topmost ancestor of the details frame, so the findViewById calls
        // below search the whole hierarchy the card belongs to, and clipping is turned off there
        // so children may draw outside their bounds.
        final ViewGroup rootView = (ViewGroup) detailsFrame.getRootView();
        rootView.setClipChildren(false);
        rootView.setClipToPadding(false);

        serialTypeView = rootView.findViewById(team.halvatv.android.stb.atvcenter.stable.R.id.type_serial);
        liveTypeView = rootView.findViewById(team.halvatv.android.stb.atvcenter.stable.R.id.type_live);
        newTypeView = rootView.findViewById(team.halvatv.android.stb.atvcenter.stable.R.id.type_new);
        periodView = rootView.findViewById(team.halvatv.android.stb.atvcenter.stable.R.id.type_period);
        ageLimitContainer = rootView.findViewById(team.halvatv.android.stb.atvcenter.stable.R.id.agelimit_container);
        titleView = rootView.findViewById(team.halvatv.android.stb.atvcenter.stable.R.id.title);
        translateIcon = rootView.findViewById(team.halvatv.android.stb.atvcenter.stable.R.id.icon_translate);
        moreButton = rootView.findViewById(team.halvatv.android.stb.atvcenter.stable.R.id.more);
        moreContainer = rootView.findViewById(team.halvatv.android.stb.atvcenter.stable.R.id.container_more);
        subtitleView = rootView.findViewById(team.halvatv.android.stb.atvcenter.stable.R.id.subtitle);
        subtitle2View = rootView.findViewById(team.halvatv.android.stb.atvcenter.stable.R.id.subtitle2);
        // The description uses leanback's own id, while the other text views come from the app's
        // resources.
        descriptionView = rootView.findViewById(R.id.description);
        descriptionView.setVerticalScrollBarEnabled(false);
        contentScroller = rootView.findViewById(team.halvatv.android.stb.atvcenter.stable.R.id.content_scroller);

        scrollUpView = rootView.findViewById(team.halvatv.android.stb.atvcenter.stable.R.id.scroll_up);
        scrollDownView = rootView.findViewById(team.halvatv.android.stb.atvcenter.stable.R.id.scroll_down);

        // Both scroll arrow backgrounds use the same colour as the actions strip.
        rootView.findViewById(team.halvatv.android.stb.atvcenter.stable.R.id.arrow_up_bg).setBackground(DetailsViews.createArrowBackground(backgroundColor));
        rootView.findViewById(team.halvatv.android.stb.atvcenter.stable.R.id.arrow_down_bg).setBackground(DetailsViews.createArrowBackground(backgroundColor));

        // Gaining focus re-runs the collapsed description check through updateDescription(false)
        // and draws a rounded focus background with leanback's action-button corner radius; losing
        // focus clears it to transparent.
        moreButton.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                updateDescription(false);
                int color = ThemeColors.getFocusColor(context);
                moreButton.setBackground(DetailsViews.createRoundedBackground(color,
                        context.getResources()
                                .getDimensionPixelOffset(
                                        R.dimen.lb_action_button_corner_radius)));
            } else {
                moreButton.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
            }

            moreButton.requestLayout();
        });

        // Both start hidden; only layoutCheck shows them, after it finds the description
        // truncated.
        moreButton.setVisibility(View.GONE);
        moreContainer.setVisibility(View.GONE);

        contentScroller.setVerticalScrollBarEnabled(false);
        // The scroller is not focusable, so it can only be moved by the arrow clicks and
        // handleKeyEvent.
        contentScroller.setFocusable(false);

        scrollUpView.setClickable(true);
        scrollDownView.setClickable(true);

        // Scrolls the description up by three line heights when the scroller can move upward; with
        // 30 px lines that is 90 px.
        scrollUpView.setOnClickListener(v -> {
            if (contentScroller.canScrollVertically(-3 * descriptionView.getLineHeight())) {
                contentScroller.smoothScrollBy(0, -3 * descriptionView.getLineHeight());
            } else if (contentScroller.canScrollVertically(-descriptionView.getLineHeight())) {
                contentScroller.smoothScrollBy(0, -descriptionView.getLineHeight());
            }
        });

        // Mirror of the up arrow: scrolls down by three line heights when the scroller can move
        // downward.
        scrollDownView.setOnClickListener(v -> {
            if (contentScroller.canScrollVertically(3 * descriptionView.getLineHeight())) {
                contentScroller.smoothScrollBy(0, 3 * descriptionView.getLineHeight());
            } else if (contentScroller.canScrollVertically(descriptionView.getLineHeight())) {
                contentScroller.smoothScrollBy(0, descriptionView.getLineHeight());
            }
        });

        FontStyles.applyTitle(titleView);
        FontStyles.applySubtitle(bottomTextline);
        FontStyles.applySubtitle(subtitleView);
        FontStyles.applySecondary(subtitle2View);
        FontStyles.applyDescription(descriptionView);
        FontStyles.applyButton(moreButton);

        //Обработчики кнопки "подробнее"/"скрыть"
        moreButton.setOnClickListener(v -> {
            // Each click toggles between the collapsed and expanded states through the fade
            // animation in animateExpandState.
            setExpanded(!expanded);
        });

        // The initial frame height follows descriptionExpanded: expandedHeight when it is true,
        // collapsedHeight when it is false.
        setDetailsHeight(!descriptionExpanded);
        updateMoreIcon();

        return result;
    }

    @Override
    public void onLayoutLogo(ViewHolder viewHolder, int oldState, boolean logoChanged) {
        View logoView = viewHolder.getLogoViewHolder().view;
        ViewGroup.MarginLayoutParams logoViewParams = (ViewGroup.MarginLayoutParams) logoView.getLayoutParams();

        int logoMarginLeft = logoView.getResources().getDimensionPixelSize(team.halvatv.android.stb.atvcenter.stable.R.dimen.epgchannel_logo_margin_left);
        int logoMarginTop = logoView.getResources().getDimensionPixelSize(team.halvatv.android.stb.atvcenter.stable.R.dimen.epgchannel_logo_margin_top);

        // Only the compact layout adds the extra actions padding to the logo's vertical offset.
        int bottomHeight;
        if (compactLayout) {
            bottomHeight = logoView.getResources().getDimensionPixelOffset(team.halvatv.android.stb.atvcenter.stable.R.dimen.lb_details_actions_padding_modetop);
        } else {
            bottomHeight = 0;
        }

        logoViewParams.setMarginStart(logoMarginLeft);
        // During a transition the logo is held below the blank area and the actions row. Example:
        // blank 200 px, actions 60 px, margin 20 px and no compact padding give 280 px.
        if (transitionActive) {
            if (logoStartY != 0) {
                // Fly-in from the position given by setLogoStart to the resting offset, on both
                // axes at once over 500 ms.
                ObjectAnimator moveY = ObjectAnimator.ofFloat(logoView, View.TRANSLATION_Y,
                        logoStartY,
                        logoView.getResources().getDimensionPixelSize(R.dimen.lb_details_v2_blank_height) + logoView.getResources().getDimensionPixelSize(R.dimen.lb_details_v2_actions_height) + logoMarginTop + bottomHeight);
                ObjectAnimator moveX = ObjectAnimator.ofFloat(logoView, View.TRANSLATION_X, logoStartX,
                        0);
                AnimatorSet flyIn = new AnimatorSet();
                flyIn.playTogether(moveY, moveX);
                flyIn.setDuration(500);
                flyIn.start();
                // Clearing the start point makes later layouts during the same transition place
                // the logo directly instead of flying it in again.
                logoStartY = 0;
            } else {
                logoView.setTranslationY(logoView.getResources().getDimensionPixelSize(R.dimen.lb_details_v2_blank_height) + logoView.getResources().getDimensionPixelSize(R.dimen.lb_details_v2_actions_height) + logoMarginTop + bottomHeight);
            }
        }
        int targetMarginTop;
        // Half state places the logo under the blank area and actions, small state at the top, and
        // full state centres it on the blank area's lower edge. Example: blank 200 px, logo height
        // 100 px and correction 10 px give 200 - 50 - 10 = 140 px.
        switch (viewHolder.getState()) {
            case FullWidthDetailsOverviewRowPresenter.STATE_HALF:
                targetMarginTop = logoView.getResources().getDimensionPixelSize(R.dimen.lb_details_v2_blank_height) + logoView.getResources().getDimensionPixelSize(R.dimen.lb_details_v2_actions_height) + logoMarginTop + bottomHeight;
                break;
            case FullWidthDetailsOverviewRowPresenter.STATE_SMALL:
                targetMarginTop = 0;
                break;
            case FullWidthDetailsOverviewRowPresenter.STATE_FULL:
            default:
                if (!transitionActive) {
                    targetMarginTop = logoView.getResources().getDimensionPixelSize(R.dimen.lb_details_v2_blank_height) - (logoViewParams.height / 2) - logoVerticalCorrection;
                } else {
                    targetMarginTop = logoView.getResources().getDimensionPixelSize(R.dimen.lb_details_v2_blank_height) + logoView.getResources().getDimensionPixelSize(R.dimen.lb_details_v2_actions_height) + logoMarginTop + bottomHeight;
                }
        }

        // The animation still runs during a transition, but its updates are ignored then, so the
        // translation alone decides the logo's position.
        ValueAnimator marginAnimator = ValueAnimator.ofInt(logoViewParams.topMargin, targetMarginTop);
        marginAnimator.addUpdateListener(animation -> {
            if (!transitionActive) {
                logoViewParams.topMargin = (int) animation.getAnimatedValue();
                logoView.setLayoutParams(logoViewParams);
            }
        });
        marginAnimator.setInterpolator(new AccelerateInterpolator());
        marginAnimator.setDuration(300);
        marginAnimator.start();
    }

    @Override
    public void onStateChanged(ViewHolder vh, int oldState) {
        // Leanback's own state handling runs first; the arrow points up after leaving the full
        // state and down after any other change, and only in the full layout.
        super.onStateChanged(vh, oldState);
        if (arrowView != null && !compactLayout) {
            if (oldState == FullWidthDetailsOverviewRowPresenter.STATE_FULL) {
                arrowView.setImageDrawable(AppCompatResources.getDrawable(activity, team.halvatv.android.stb.atvcenter.stable.R.drawable.ic_arrow_up));
            } else {
                arrowView.setImageDrawable(AppCompatResources.getDrawable(activity, team.halvatv.android.stb.atvcenter.stable.R.drawable.ic_arrow_down));
            }
        }

        stateIdle = vh.getState() == FullWidthDetailsOverviewRowPresenter.STATE_HALF;
    }

    /**
     * Fades the top row and the up-arrow layout in over 300 ms. Setting a new listener replaces
     * the one left by hideContainers, so a pending GONE from a hide cannot fire when this fade
     * ends.
     */
    public void showContainers() {
        if (topRowView != null) {
            topRowView.setVisibility(View.VISIBLE);
            topRowView.animate().alpha(1.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    topRowView.setVisibility(View.VISIBLE);
                }
            });
        }

        if (arrowUpLayout != null) {
            arrowUpLayout.setVisibility(View.VISIBLE);
            arrowUpLayout.animate().alpha(1.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    arrowUpLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * The button shows the "less" icon while expanded and the "more" icon otherwise, as a left
     * compound drawable at its intrinsic size.
     */
    public void updateMoreIcon() {
        Drawable icon;
        if (expanded) {
            icon = AppCompatResources.getDrawable(moreButton.getContext(), team.halvatv.android.stb.atvcenter.stable.R.drawable.ic_less);
        } else {
            icon = AppCompatResources.getDrawable(moreButton.getContext(), team.halvatv.android.stb.atvcenter.stable.R.drawable.ic_more);
        }

        moreButton.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
    }

    /**
     * Only acts in the full layout while the more container is VISIBLE. It pins the container to
     * its parent's bottom with a top margin, using the larger margin resource when both subtitles
     * are shown.
     */
    public final void layoutMoreContainer() {
        if (!compactLayout && moreContainer.getVisibility() != View.GONE && moreContainer.getVisibility() != View.INVISIBLE) {
            int defaultMoreTopPadding = moreContainer.getContext().getResources().getDimensionPixelSize(team.halvatv.android.stb.atvcenter.stable.R.dimen.more_row_padding_top);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            layoutParams.setMargins(
                    0,
                    subtitleView.getVisibility() == View.VISIBLE && subtitle2View.getVisibility() == View.VISIBLE ?
                            moreContainer.getContext().getResources().getDimensionPixelSize(team.halvatv.android.stb.atvcenter.stable.R.dimen.more_row_padding_top_full) :
                            defaultMoreTopPadding,
                    0,
                    0);
            moreContainer.setLayoutParams(layoutParams);
        }
    }

    /**
     * Collapsed here means the row is in any state other than STATE_HALF.
     */
    public boolean isDescriptionCollapsed() {
        return !stateIdle;
    }

    /**
     * Uses the activity as context, so initialize must already have run; the layout is meant for a
     * RelativeLayout parent, where it sits at the right edge and is vertically centred.
     */
    public final LinearLayout createArrowUpLayout() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams params = DetailsViews.createArrowLayoutParams(layout.getContext());
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        layout.setLayoutParams(params);
        return layout;
    }

    /**
     * Read by onLayoutLogo, layoutCheck and updateDescription; it changes nothing by itself until
     * the next layout or description update.
     */
    public void setTransitionActive(boolean on) {
        transitionActive = on;
    }

    /**
     * Fades the top row and the up arrow out over 100 ms and sets them GONE when the fade ends.
     */
    public void hideContainers() {
        if (topRowView != null) {
            topRowView.animate().alpha(0.0f).setDuration(100).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    topRowView.setVisibility(View.GONE);
                }
            });
        }
        if (arrowUpLayout != null) {
            arrowUpLayout.animate().alpha(0.0f).setDuration(100).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    arrowUpLayout.setVisibility(View.GONE);
                }
            });
        }
    }
    /**
     * Extra description lines allowed beyond descriptionLines: 3, plus 3 while the background
     * container is hidden, plus 8 when descriptionExpanded is set, minus 1 in the compact layout,
     * minus 1 more when descriptionExpanded is set and both subtitles are shown. Example: full
     * layout, hidden background, not description-expanded gives 6; visible background with
     * description-expanded and both subtitles gives 3 + 8 - 1 = 10.
     */
    public final int computeMaxLinesOffset() {
        int result = 3;
        result += (backgroundContainer.getVisibility() == View.GONE || backgroundContainer.getVisibility() == View.INVISIBLE) ? 3 : 0;
        result += descriptionExpanded ? 8 : 0;
        if (compactLayout) {
            result--;
        }
        if (descriptionExpanded && subtitleView.getVisibility() == View.VISIBLE && subtitle2View.getVisibility() == View.VISIBLE) {
            result--;
        }
        return result;
    }

    public boolean isMoreFocused() {
        if (moreButton != null) {
            return moreButton.isFocused();
        }
        return false;
    }

    /**
     * A missing button counts as hidden, as does INVISIBLE, which layoutCheck uses in the compact
     * layout.
     */
    public boolean isMoreHidden() {
        return moreButton == null || moreButton.getVisibility() == View.GONE || moreButton.getVisibility() == View.INVISIBLE;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Undoes the whole-line height that applyExpandState sets when expansion ends, so the scroller
     * fills its parent again.
     */
    public final void resetScrollHeight() {
        ViewGroup.LayoutParams newParams = contentScroller.getLayoutParams();
        newParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        contentScroller.setLayoutParams(newParams);
    }

    /**
     * Three cases. After a bind (true) with no transition running, the plain line limit is set and
     * nothing is measured. When collapsed, the limit includes computeMaxLinesOffset and
     * layoutCheck is posted to measure it. When expanded, the limit is lifted and the scroll
     * arrows and scrollbar follow whether the text can scroll.
     */
    public void updateDescription(boolean textValuesUpdated) {
        if (textValuesUpdated && !transitionActive) {
            descriptionView.setMaxLines(descriptionLines);
        } else if (!expanded) {
            descriptionView.setMaxLines(descriptionLines + computeMaxLinesOffset());
            descriptionView.post(layoutCheck);
        } else {
            // With no line limit the scroller holds the whole text, and the arrows appear only if
            // it can scroll in either direction.
            descriptionView.setMaxLines(Integer.MAX_VALUE);
            if (contentScroller.canScrollVertically(descriptionView.getLineHeight()) || contentScroller.canScrollVertically(-descriptionView.getLineHeight())) {
                scrollUpView.setVisibility(View.VISIBLE);
                scrollDownView.setVisibility(View.VISIBLE);

                contentScroller.setVerticalScrollBarEnabled(true);
                // Fading is turned off so that the scrollbar stays visible while arrows are
                // offered.
                contentScroller.setScrollbarFadingEnabled(false);
                contentScroller.invalidate();
            } else {
                scrollUpView.setVisibility(View.GONE);
                scrollDownView.setVisibility(View.GONE);

                contentScroller.setVerticalScrollBarEnabled(false);
                contentScroller.setScrollbarFadingEnabled(true);
                contentScroller.invalidate();
            }
        }
    }

    /**
     * Holds the last result of layoutCheck, or true if it has not run yet.
     */
    public boolean isMoreNeeded() {
        return moreNeeded;
    }

    /**
     * Loads sizes, line counts and colours once per presenter and resets all state flags.
     * compactLayout is forced to false here, so setCompactLayout only takes effect if it is called
     * afterwards.
     */
    public final void initialize(FragmentActivity activity) {
        this.activity = activity;

        paddingLeft = this.activity.getResources().getDimensionPixelOffset(team.halvatv.android.stb.atvcenter.stable.R.dimen.details_padding_left);
        collapsedHeight = this.activity.getResources().getDimensionPixelOffset(team.halvatv.android.stb.atvcenter.stable.R.dimen.epgchannel_description_short_height);
        // The expanded height comes from ScreenMetrics rather than from a resource.
        expandedHeight = ScreenMetrics.getExpandedDetailsHeight();
        descriptionLines = this.activity.getResources().getInteger(team.halvatv.android.stb.atvcenter.stable.R.integer.epg_description_lines);
        textRowCount = 1;//Сколько строк следует вычесть из максимального количества строк, если до определённых элементов вёрстки есть текст

        frameBackgroundColor = ThemeColors.getFrameBackgroundColor(activity);
        backgroundColor = ThemeColors.getActionsBackgroundColor(activity);
        ThemeColors.resolveColor(activity, team.halvatv.android.stb.atvcenter.stable.R.attr.colorTitleBackgroundSelected, team.halvatv.android.stb.atvcenter.stable.R.color.base_brand);
        ThemeColors.resolveColor(activity, team.halvatv.android.stb.atvcenter.stable.R.attr.colorTitleIconBackground, team.halvatv.android.stb.atvcenter.stable.R.color.base_brand);
        ThemeColors.resolveColor(activity, team.halvatv.android.stb.atvcenter.stable.R.attr.colorTitleIconBackgroundSelected, team.halvatv.android.stb.atvcenter.stable.R.color.base_brand);

        logoVerticalCorrection = this.activity.getResources().getDimensionPixelOffset(team.halvatv.android.stb.atvcenter.stable.R.dimen.epgchannelcard_logo_vertical_correction);

        expanded = false;
        descriptionExpanded = false;
        transitionActive = false;
        compactLayout = false;
        // Assumes more text is needed until layoutCheck has measured the description.
        moreNeeded = true;
    }

    public void setCompactLayout(boolean isMobile) {
        this.compactLayout = isMobile;
    }

    /**
     * Stores the new state first, because animateExpandState and applyExpandState both read the
     * field to choose their direction.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;

        animateExpandState();
    }

    /**
     * Applies the expanded or collapsed layout. On KitKat and later, a 350 ms ChangeBounds
     * transition is registered before any layout change, so the size changes made below are
     * animated from the bounds captured at that moment.
     */
    public final void applyExpandState() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            TransitionSet transitionSet = new TransitionSet()
                    .addTransition(new ChangeBounds())
                    .setDuration(350)
                    .setInterpolator(new FastOutSlowInInterpolator())
                    .addListener(new Transition.TransitionListener() {
                        @Override
                        public void onTransitionStart(Transition transition) {
                            // At the start the scroller returns to full height, the icon follows
                            // the new state and all scroll indicators are hidden, so none are
                            // shown while the bounds animate.
                            resetScrollHeight();
                            updateMoreIcon();

                            scrollUpView.setVisibility(View.GONE);
                            scrollDownView.setVisibility(View.GONE);
                            contentScroller.setVerticalScrollBarEnabled(false);
                            contentScroller.setScrollbarFadingEnabled(true);
                            contentScroller.invalidate();
                        }

                        @Override
                        public void onTransitionEnd(Transition transition) {
                            // Once the frame has reached its expanded size, the scroll arrows
                            // follow whether the text can scroll, and the scroller height is cut
                            // down to whole description lines.
                            if (expanded) {
                                if (contentScroller.canScrollVertically(descriptionView.getLineHeight()) || contentScroller.canScrollVertically(-descriptionView.getLineHeight())) {
                                    scrollUpView.setVisibility(View.VISIBLE);
                                    scrollDownView.setVisibility(View.VISIBLE);
                                    contentScroller.setVerticalScrollBarEnabled(true);
                                    contentScroller.setScrollbarFadingEnabled(false);
                                    contentScroller.invalidate();
                                } else {
                                    scrollUpView.setVisibility(View.GONE);
                                    scrollDownView.setVisibility(View.GONE);
                                    contentScroller.setVerticalScrollBarEnabled(false);
                                    contentScroller.setScrollbarFadingEnabled(true);
                                    contentScroller.invalidate();
                                }
                                ViewGroup.LayoutParams newValue = contentScroller.getLayoutParams();

                                // The loop finds the first line count whose height exceeds the
                                // scroller height plus 20 px and keeps one line fewer. Example:
                                // 500 px high, 40 px lines, creditsAdd 1: 520 < 40 × 14 first
                                // holds at i = 13, so the height becomes 13 × 40 = 520 px. With
                                // creditsAdd 3 the result is never below two lines.
                                int creditsAdd = (subtitle2View.getVisibility() == View.VISIBLE && subtitleView.getVisibility() == View.VISIBLE) ? 3 : 1;
                                for (int i = 0; i < descriptionView.getMaxLines(); i ++) {
                                    if(contentScroller.getHeight() + 20 < descriptionView.getLineHeight() * (i + creditsAdd)) {
                                        newValue.height = (i + creditsAdd - 1) * descriptionView.getLineHeight();
                                        break;
                                    }
                                }
                                contentScroller.setLayoutParams(newValue);
                            } else {
                                // Collapsing ends by re-running the collapsed description check,
                                // which posts layoutCheck.
                                updateDescription(false);
                            }
                        }

                        @Override
                        public void onTransitionCancel(Transition transition) {
                        }

                        @Override
                        public void onTransitionPause(Transition transition) {

                        }

                        @Override
                        public void onTransitionResume(Transition transition) {

                        }
                    });

            // The transition covers the whole hierarchy from the root down, so views moved by the
            // frame's new height are animated too.
            TransitionManager.beginDelayedTransition((ViewGroup) detailsFrame.getRootView(), transitionSet);
        }

        // Title, both subtitles and description use the highlight colour while expanded and the
        // soft white colour while collapsed.
        titleView.setTextColor(ContextCompat.getColor(titleView.getContext(), expanded ? team.halvatv.android.stb.atvcenter.stable.R.color.base_highlight : team.halvatv.android.stb.atvcenter.stable.R.color.white_soft));
        subtitleView.setTextColor(ContextCompat.getColor(titleView.getContext(), expanded ? team.halvatv.android.stb.atvcenter.stable.R.color.base_highlight : team.halvatv.android.stb.atvcenter.stable.R.color.white_soft));
        subtitle2View.setTextColor(ContextCompat.getColor(titleView.getContext(), expanded ? team.halvatv.android.stb.atvcenter.stable.R.color.base_highlight : team.halvatv.android.stb.atvcenter.stable.R.color.white_soft));
        descriptionView.setTextColor(ContextCompat.getColor(titleView.getContext(), !expanded ? team.halvatv.android.stb.atvcenter.stable.R.color.white_soft : team.halvatv.android.stb.atvcenter.stable.R.color.base_highlight));

        int newHeight;
        // Expanded always uses expandedHeight; the scroll check here uses the scroller's current
        // size, and onTransitionEnd checks again after the frame has grown.
        if (expanded) {
            newHeight = expandedHeight;
            descriptionView.setMaxLines(Integer.MAX_VALUE);
            if (contentScroller.canScrollVertically(descriptionView.getLineHeight()) || contentScroller.canScrollVertically(-descriptionView.getLineHeight())) {
                scrollUpView.setVisibility(View.VISIBLE);
                scrollDownView.setVisibility(View.VISIBLE);
                contentScroller.setVerticalScrollBarEnabled(true);
                contentScroller.setScrollbarFadingEnabled(false);
                contentScroller.invalidate();
            } else {
                scrollUpView.setVisibility(View.GONE);
                scrollDownView.setVisibility(View.GONE);
                contentScroller.setVerticalScrollBarEnabled(false);
                contentScroller.setScrollbarFadingEnabled(true);
                contentScroller.invalidate();
            }
            moreButton.setText(team.halvatv.android.stb.atvcenter.stable.R.string.less);
        } else {
            // Collapsing first gives the scroller its full height back and restores the line limit
            // before the frame shrinks.
            resetScrollHeight();
            updateDescription(false);
            // descriptionExpanded keeps the frame at full height even while the card is collapsed.
            newHeight = descriptionExpanded ? expandedHeight : collapsedHeight;
            contentScroller.setVerticalScrollBarEnabled(false);
            contentScroller.setScrollbarFadingEnabled(true);
            scrollUpView.setVisibility(View.GONE);
            scrollDownView.setVisibility(View.GONE);
            moreButton.setText(team.halvatv.android.stb.atvcenter.stable.R.string.more);
        }
        // Restores the left arrow's 0.7 alpha in both states.
        arrowLeft.setAlpha(0.7f);
        ViewGroup.LayoutParams layoutParams = detailsFrame.getLayoutParams();
        layoutParams.height = newHeight;
        detailsFrame.setLayoutParams(layoutParams);
    }

    /**
     * Only stores the flag; it takes effect the next time the height or line limit is computed.
     */
    public void setDescriptionExpanded(boolean expanded) {
        this.descriptionExpanded = expanded;
    }

    /**
     * Changes the frame height directly, without a transition.
     */
    public final void setDetailsHeight(boolean collapsed) {
        ViewGroup.LayoutParams layoutParams = detailsFrame.getLayoutParams();
        layoutParams.height = collapsed ? collapsedHeight : expandedHeight;
        detailsFrame.setLayoutParams(layoutParams);
    }

    /**
     * Does nothing before createRowViewHolder has found the arrow view.
     */
    public void setArrowIcon(boolean isUp) {
        if (arrowView != null) {
            if (isUp) {
                arrowView.setImageDrawable(AppCompatResources.getDrawable(activity, team.halvatv.android.stb.atvcenter.stable.R.drawable.ic_arrow_up));
            } else {
                arrowView.setImageDrawable(AppCompatResources.getDrawable(activity, team.halvatv.android.stb.atvcenter.stable.R.drawable.ic_arrow_down));
            }
        }
    }

    /**
     * Fades the actions grid and the right arrow first and calls applyExpandState only when the
     * fades end, so the resize starts after the controls are hidden or shown. Below KitKat the
     * layout is applied at once without fades.
     */
    public final void animateExpandState() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // Expanding fades the actions from 1 to 0, collapsing from 0 to 1.
            int toExpanded = expanded ? 1 : 0;
            int toDefault = expanded ? 0 : 1;

            // The arrow fades between 0.7 and 0, matching the 0.7 alpha used for the arrows
            // elsewhere.
            float animateFrom = expanded ? 0.7f : 0.0f;
            float animateTo = expanded ? 0.0f : 0.7f;

            ObjectAnimator alphaActions = ObjectAnimator.ofFloat(actionsGrid, View.ALPHA, toExpanded, toDefault);
            ObjectAnimator alphaArrow = ObjectAnimator.ofFloat(arrowView, View.ALPHA, animateFrom, animateTo);

            List<Animator> animators = new ArrayList<>();
            // In the compact layout the actions grid is not faded.
            if (!compactLayout) {
                animators.add(alphaActions);
            }
            animators.add(alphaArrow);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animators);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    applyExpandState();
                }
            });
            animatorSet.start();
        } else {
            applyExpandState();
        }
    }

    /**
     * Builds a hidden top row and a right-aligned up arrow with its text hidden, both inside the
     * background container; showContainers and hideContainers later fade them in and out. Nothing
     * is built when the container is missing, GONE or INVISIBLE.
     */
    public void addArrowUpRow() {
        if (backgroundContainer != null && backgroundContainer.getVisibility() != View.GONE && backgroundContainer.getVisibility() != View.INVISIBLE) {
            topRowView = DetailsViews.createRowView(backgroundContainer.getContext());
            topRowView.setPadding(backgroundContainer.getContext().getResources().getDimensionPixelOffset(team.halvatv.android.stb.atvcenter.stable.R.dimen.base_internal_padding_big), 0, 0, 0);
            topRowView.setAlpha(0.7f);
            topRowView.setVisibility(View.GONE);
            backgroundContainer.addView(topRowView);

            arrowUpLayout = createArrowUpLayout();
            View arrowContainer = DetailsViews.createArrowView(arrowUpLayout.getContext());
            ((ImageView) arrowContainer.findViewById(team.halvatv.android.stb.atvcenter.stable.R.id.arrow)).setImageDrawable(AppCompatResources.getDrawable(activity, team.halvatv.android.stb.atvcenter.stable.R.drawable.ic_arrow_up));
            arrowContainer.findViewById(team.halvatv.android.stb.atvcenter.stable.R.id.arrow_text).setVisibility(View.GONE);

            arrowUpLayout.addView(arrowContainer);
            arrowUpLayout.setPadding(0, backgroundContainer.getContext().getResources().getDimensionPixelOffset(team.halvatv.android.stb.atvcenter.stable.R.dimen.base_internal_padding_big), 0, 0);
            arrowUpLayout.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
            arrowUpLayout.setGravity(Gravity.END);
            arrowUpLayout.setVisibility(View.GONE);
            backgroundContainer.addView(arrowUpLayout);
        }
    }

    /**
     * Dispatches on the runtime type, and the first matching check wins; objects of any other type
     * leave the card unchanged.
     */
    public void bind(Object object) {
        if (object instanceof MediaItem) {
            bind((MediaItem) object);
        } else if (object instanceof ProgramItem) {
            bind((ProgramItem) object);
        } else if (object instanceof SeasonItem) {
            bind((SeasonItem) object);
        } else if (object instanceof EpisodeItem) {
            bind((EpisodeItem) object);
        } else if (object instanceof ClipItem) {
            bind((ClipItem) object);
        }
    }

    public void setContentFilter(ContentFilter filter) {
        this.contentFilter = filter;
    }

    /**
     * The line counters are reset before the subtitles are examined, because each subtitle adjusts
     * them.
     */
    public void bind(ProgramItem item) {
        Context context = titleView.getContext();
        descriptionLines = context.getResources().getInteger(team.halvatv.android.stb.atvcenter.stable.R.integer.epg_description_lines);
        textRowCount = 1;

        ageLimitContainer.removeAllViews();
        // The age badge is sized from the title's text size; the container is emptied first so
        // that rebinding does not stack badges.
        View ageLimitView = item.getAgeLimitView(context, ageLimitContainer, (int)titleView.getTextSize());
        if (ageLimitView != null)
        {
            ageLimitContainer.setVisibility(View.VISIBLE);
            ageLimitContainer.addView(ageLimitView);
        }
        else
        {
            ageLimitContainer.setVisibility(View.GONE);
        }

        String subTitle = item.getSubtitle(context);
        String subTitle2 = item.getSubtitle2();
        String title = item.getTitle();
        String desc = item.getDescription();

        // Censoring applies only when a filter is set, it is active for this activity and the item
        // is not marked unfiltered.
        if (contentFilter != null && contentFilter.isActive(activity) && !item.isUnfiltered()) {
            title = TextCensor.censor(title);
            subTitle = TextCensor.censor(subTitle);
            subTitle2 = TextCensor.censor(subTitle2);
            desc = TextCensor.censor(desc);
        }

        // The translate icon needs more than one language, and it is also hidden for unfiltered
        // items.
        if (item.getLanguages().size() > 1 && !item.isUnfiltered()) {
            translateIcon.setVisibility(View.VISIBLE);
        } else {
            translateIcon.setVisibility(View.GONE);
        }

        titleView.setText(TitleFormatter.format(context, title));
        // Each subtitle moves one line: shown, it raises textRowCount; hidden, it gives
        // descriptionLines one more line. TextUtils.isEmpty treats a null subtitle as empty.
        if (!TextUtils.isEmpty(subTitle)) {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(subTitle);
            textRowCount++;
        } else {
            subtitleView.setVisibility(View.GONE);
            descriptionLines++;
        }

        if (!TextUtils.isEmpty(subTitle2)) {
            subtitle2View.setVisibility(View.VISIBLE);
            subtitle2View.setText(subTitle2);
            textRowCount++;
        } else {
            subtitle2View.setVisibility(View.GONE);
            descriptionLines++;
        }

        descriptionView.setText(desc);
        arrowTextView.setText(item.getArrowText());
        arrowTextView.setVisibility(View.VISIBLE);

        titleView.setSingleLine();
        new TextFitter(titleView).fit();
        new TextFitter(subtitleView).fit();
        new TextFitter(subtitle2View).fit();
        // Applies the plain line limit after the bind; the more controls are re-evaluated only by
        // a later updateDescription(false), such as when the more button gains focus.
        updateDescription(true);

        ratingContainer.removeAllViews();
        // The rating column is emptied first so that it always holds just this item's rating view.
        ratingContainer.addView(item.createRatingView(context));

        // Live, new and period badges follow the item's flags and are hidden when the flags are
        // off.
        liveTypeView.setVisibility(item.isLive() ? View.VISIBLE : View.GONE);
        newTypeView.setVisibility(item.isNew() ? View.VISIBLE : View.GONE);
        periodView.setVisibility(item.isPeriod() ? View.VISIBLE : View.GONE);
    }

    public void bind(MediaItem item) {
        Context context = titleView.getContext();
        descriptionLines = context.getResources().getInteger(team.halvatv.android.stb.atvcenter.stable.R.integer.epg_description_lines);
        textRowCount = 1;

        ageLimitContainer.removeAllViews();
        View ageLimitView = item.getAgeLimitView(context, ageLimitContainer, (int)titleView.getTextSize());
        if (ageLimitView != null)
        {
            ageLimitContainer.setVisibility(View.VISIBLE);
            ageLimitContainer.addView(ageLimitView);
        }
        else
        {
            ageLimitContainer.setVisibility(View.GONE);
        }

        // For media items the live badge shows the item's label text and is hidden when the label
        // is empty.
        if (!TextUtils.isEmpty(item.getLabel())) {
            liveTypeView.setText(item.getLabel());
            liveTypeView.setVisibility(View.VISIBLE);
        } else {
            liveTypeView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(item.labelBackground)) {
            // Color.parseColor throws IllegalArgumentException for a string it does not recognise;
            // such a colour is left out and the bind goes on.
            try {
                liveTypeView.setBackgroundColor(Color.parseColor(item.labelBackground));
            } catch (IllegalArgumentException ignored) {
            }
        }

        if (!TextUtils.isEmpty(item.labelTextColor)) {
            try {
                liveTypeView.setTextColor(Color.parseColor(item.labelTextColor));
            } catch (IllegalArgumentException ignored) {
            }
        }

        // The period badge follows the item's period field.
        periodView.setVisibility(item.period ? View.VISIBLE : View.GONE);

        String subTitleStr = item.getSubtitle();
        String subTitle2Str = item.getSubtitle2();

        if (item.getLanguages().size() > 1) {
            translateIcon.setVisibility(View.VISIBLE);
        } else {
            translateIcon.setVisibility(View.GONE);
        }

        titleView.setText(TitleFormatter.format(context, item.getTitle()));
        // The first subtitle is checked with String.isEmpty, so only the second subtitle and the
        // other texts go through TextUtils.isEmpty.
        if (!subTitleStr.isEmpty()) {
            subtitleView.setVisibility(View.VISIBLE);
            textRowCount++;
            subtitleView.setText(subTitleStr);
        } else {
            subtitleView.setVisibility(View.GONE);
            descriptionLines++;
        }

        if (!TextUtils.isEmpty(subTitle2Str)) {
            subtitle2View.setVisibility(View.VISIBLE);
            subtitle2View.setText(subTitle2Str);
            textRowCount++;
        } else {
            subtitle2View.setVisibility(View.GONE);
            descriptionLines++;
        }

        descriptionView.setText(item.getDescription());
        arrowTextView.setText(item.getArrowText());
        arrowTextView.setVisibility(View.VISIBLE);

        // The bottom text line is set only in this overload; it is hidden when the item has no
        // bottom text.
        if (!TextUtils.isEmpty(item.getBottomText())) {
            bottomTextlineView.setVisibility(View.VISIBLE);
            bottomTextline.setText(item.getBottomText());
        } else {
            bottomTextlineView.setVisibility(View.GONE);
        }

        titleView.setSingleLine();
        new TextFitter(titleView).fit();
        new TextFitter(subtitleView).fit();
        new TextFitter(subtitle2View).fit();
        updateDescription(true);

        ratingContainer.removeAllViews();
        ratingContainer.addView(item.createRatingView(context));
    }

    /**
     * Seasons always hide both subtitles, so descriptionLines rises by 2 and textRowCount stays 1,
     * allowing up to 5 lines before more text is needed.
     */
    public void bind(SeasonItem item) {
        Context context = titleView.getContext();
        descriptionLines = context.getResources().getInteger(team.halvatv.android.stb.atvcenter.stable.R.integer.epg_description_lines);
        textRowCount = 1;

        ageLimitContainer.setVisibility(View.GONE);

        titleView.setText(TitleFormatter.format(context, item.getTitle()));
        subtitleView.setVisibility(View.GONE);
        descriptionLines++;

        subtitle2View.setVisibility(View.GONE);
        descriptionLines++;

        descriptionView.setText(item.getDescription());
        // The arrow text shows the season number followed by the localised season word.
        arrowTextView.setText(item.getSeasonNumber() + " " + context.getString(team.halvatv.android.stb.atvcenter.stable.R.string.season));
        arrowTextView.setVisibility(View.VISIBLE);

        titleView.setSingleLine();
        new TextFitter(titleView).fit();
        new TextFitter(subtitleView).fit();
        new TextFitter(subtitle2View).fit();
        updateDescription(true);

        ratingContainer.removeAllViews();
    }

    /**
     * Episodes show only the first subtitle, hide the arrow text and clear the rating column.
     */
    public void bind(EpisodeItem item) {
        Context context = titleView.getContext();
        descriptionLines = context.getResources().getInteger(team.halvatv.android.stb.atvcenter.stable.R.integer.epg_description_lines);
        textRowCount = 1;

        ageLimitContainer.setVisibility(View.GONE);

        titleView.setText(TitleFormatter.format(context, item.getTitle()));
        if (!item.getSubtitle().isEmpty()) {
            subtitleView.setVisibility(View.VISIBLE);
            textRowCount++;
            subtitleView.setText(item.getSubtitle());
        } else {
            subtitleView.setVisibility(View.GONE);
            descriptionLines++;
        }

        subtitle2View.setVisibility(View.GONE);
        descriptionLines++;

        descriptionView.setText(item.getDescription());
        arrowTextView.setVisibility(View.GONE);

        titleView.setSingleLine();
        new TextFitter(titleView).fit();
        new TextFitter(subtitleView).fit();
        new TextFitter(subtitle2View).fit();
        updateDescription(true);

        ratingContainer.removeAllViews();
    }

    /**
     * Clips are bound like episodes: first subtitle only, no arrow text, empty rating column, no
     * age badge.
     */
    public void bind(ClipItem item) {
        Context context = titleView.getContext();
        descriptionLines = context.getResources().getInteger(team.halvatv.android.stb.atvcenter.stable.R.integer.epg_description_lines);
        textRowCount = 1;

        ageLimitContainer.setVisibility(View.GONE);

        titleView.setText(TitleFormatter.format(context, item.getTitle()));
        if (!item.getSubtitle().isEmpty()) {
            subtitleView.setVisibility(View.VISIBLE);
            textRowCount++;
            subtitleView.setText(item.getSubtitle());
        } else {
            subtitleView.setVisibility(View.GONE);
            descriptionLines++;
        }

        subtitle2View.setVisibility(View.GONE);
        descriptionLines++;

        descriptionView.setText(item.getDescription());
        arrowTextView.setVisibility(View.GONE);

        titleView.setSingleLine();
        new TextFitter(titleView).fit();
        new TextFitter(subtitleView).fit();
        new TextFitter(subtitle2View).fit();
        updateDescription(true);

        ratingContainer.removeAllViews();
    }

    public void setListener(DetailsListener newListener) {
        listener = newListener;
    }

    /**
     * A y of 0 turns the fly-in off, since onLayoutLogo only checks logoStartY.
     */
    public void setLogoStart(int x, int y) {
        logoStartX = x;
        logoStartY = y;
    }

    /**
     * Returns true when the key is consumed here. Up and down scroll the description by three line
     * heights when the scroller can move that way; left, back, centre and enter return false so
     * others can handle them, and every other key, including up or down with nowhere to scroll,
     * returns true.
     */
    public boolean handleKeyEvent(KeyEvent keyEvent) {
        int keyCode = keyEvent.getKeyCode();

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                // The key action is not checked, so each event with this key code runs the scroll
                // check.
                if (contentScroller.canScrollVertically(-3 * descriptionView.getLineHeight())) {
                    contentScroller.smoothScrollBy(0, -3 * descriptionView.getLineHeight());
                    return true;
                } else if (contentScroller.canScrollVertically(-descriptionView.getLineHeight())) {
                    contentScroller.smoothScrollBy(0, -descriptionView.getLineHeight());
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return false;
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                return false;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (contentScroller.canScrollVertically(3 * descriptionView.getLineHeight())) {
                    contentScroller.smoothScrollBy(0, 3 * descriptionView.getLineHeight());
                    return true;
                } else if (contentScroller.canScrollVertically(descriptionView.getLineHeight())) {
                    contentScroller.smoothScrollBy(0, descriptionView.getLineHeight());
                    return true;
                }
                break;
            default:
                break;
        }

        // Reached by up and down when no early return happened and by every key without its own
        // case, so all of them are consumed.
        return true;
    }
}
