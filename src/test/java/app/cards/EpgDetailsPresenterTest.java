package app.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.DetailsOverviewLogoPresenter;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;

import team.halvatv.android.stb.atvcenter.stable.R;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class EpgDetailsPresenterTest {

    private FragmentActivity activity;
    private EpgDetailsPresenter presenter;
    private FullWidthDetailsOverviewRowPresenter.ViewHolder holder;
    private int baseLines;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        presenter = new EpgDetailsPresenter(activity, new EpgDescriptionPresenter(), new DetailsOverviewLogoPresenter());
        holder = (FullWidthDetailsOverviewRowPresenter.ViewHolder) presenter.onCreateViewHolder(parent);
        parent.addView(holder.view);
        baseLines = activity.getResources().getInteger(R.integer.epg_description_lines);
    }

    private void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void moreButtonExpandsAndCollapsesTheDescription() {
        boolean[] moreVisible = {false};
        presenter.setListener(visible -> moreVisible[0] = visible);
        ProgramItem item = new ProgramItem("A programme title far too long to fit on this narrow screen",
                "A long story. ".repeat(200));
        item.start = 1_000_000;
        item.end = 5_000_000;
        item.genre = "Drama";
        presenter.setTransitionActive(true);
        presenter.bind(item);
        settle();

        assertEquals(View.VISIBLE, presenter.subtitleView.getVisibility());
        assertTrue(presenter.subtitleView.getText().toString().contains("–"));
        assertEquals("Drama", presenter.subtitle2View.getText().toString());
        assertTrue(presenter.titleView.getTextSize() < activity.getResources().getDimension(R.dimen.details_title_text_size));
        // the layout check finds the description cut off and shows "More"
        assertEquals(View.VISIBLE, presenter.moreButton.getVisibility());
        assertTrue(moreVisible[0]);

        presenter.setTransitionActive(false);
        presenter.moreButton.performClick();
        settle();
        assertEquals("Less", presenter.moreButton.getText().toString());
        assertEquals(presenter.expandedHeight, presenter.detailsFrame.getLayoutParams().height);
        assertEquals(Integer.MAX_VALUE, presenter.descriptionView.getMaxLines());

        presenter.moreButton.performClick();
        settle();
        assertEquals("More", presenter.moreButton.getText().toString());
        assertEquals(presenter.collapsedHeight, presenter.detailsFrame.getLayoutParams().height);
        assertEquals(presenter.descriptionLines + 3, presenter.descriptionView.getMaxLines());
    }

    @Test
    public void eachItemKindCountsItsTextRows() {
        ProgramItem program = new ProgramItem("News", "Today");
        presenter.bind((Object) program);
        assertEquals(View.GONE, presenter.subtitleView.getVisibility());
        assertEquals(baseLines + 2, presenter.descriptionLines);
        assertEquals(1, presenter.textRowCount);
        assertEquals(baseLines + 2, presenter.descriptionView.getMaxLines());

        program.genre = "Info";
        presenter.bind((Object) program);
        assertEquals(baseLines + 1, presenter.descriptionLines);
        assertEquals(2, presenter.textRowCount);

        MediaItem media = new MediaItem("Film", "Plot");
        media.subtitle = "2019";
        media.subtitle2 = "Comedy";
        presenter.bind((Object) media);
        assertEquals(baseLines, presenter.descriptionLines);
        assertEquals(3, presenter.textRowCount);

        presenter.bind((Object) new SeasonItem("Show", "Season plot", 3));
        assertEquals("3 season", presenter.arrowTextView.getText().toString());
        assertEquals(baseLines + 2, presenter.descriptionLines);
        assertEquals(1, presenter.textRowCount);

        presenter.bind((Object) new EpisodeItem("Pilot", "S1 E1", "Plot"));
        assertEquals(baseLines + 1, presenter.descriptionLines);
        assertEquals(2, presenter.textRowCount);
        assertEquals(View.GONE, presenter.arrowTextView.getVisibility());

        presenter.bind((Object) new ClipItem("Trailer", null, "Plot"));
        assertEquals(baseLines + 2, presenter.descriptionLines);
        assertEquals(1, presenter.textRowCount);
    }

    @Test
    public void itemMarksShowWhatTheItemHas() {
        MediaItem media = new MediaItem("Film", "Plot");
        media.label = "4K";
        media.labelBackground = "#FF0000";
        media.labelTextColor = "#00FF00";
        media.period = true;
        media.languages = Arrays.asList("en", "de");
        media.bottomText = "Cast";
        presenter.bind(media);
        assertEquals("4K", presenter.liveTypeView.getText().toString());
        assertEquals(Color.RED, ((ColorDrawable) presenter.liveTypeView.getBackground()).getColor());
        assertEquals(Color.GREEN, presenter.liveTypeView.getCurrentTextColor());
        assertEquals(View.VISIBLE, presenter.periodView.getVisibility());
        assertEquals(View.VISIBLE, presenter.translateIcon.getVisibility());
        assertEquals("Cast", presenter.bottomTextline.getText().toString());

        // A colour the parser refuses is left out; the next item without a label hides it.
        MediaItem plain = new MediaItem("Clip", "Plot");
        plain.labelTextColor = "greenish";
        presenter.bind(plain);
        assertEquals("Clip", presenter.titleView.getText().toString());
        assertEquals(View.GONE, presenter.liveTypeView.getVisibility());

        ProgramItem program = new ProgramItem("Match", "Live");
        program.ageLimit = 16;
        program.live = true;
        program.languages = Arrays.asList("en", "de");
        program.unfiltered = true;
        presenter.bind(program);
        assertEquals(View.VISIBLE, presenter.ageLimitContainer.getVisibility());
        assertEquals("16+", ((TextView) presenter.ageLimitContainer.getChildAt(0)).getText().toString());
        program.ageLimit = 18;
        presenter.bind(program);
        assertEquals(1, presenter.ageLimitContainer.getChildCount());
        assertEquals("18+", ((TextView) presenter.ageLimitContainer.getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, presenter.liveTypeView.getVisibility());
        assertEquals(View.GONE, presenter.newTypeView.getVisibility());
        assertEquals(View.GONE, presenter.periodView.getVisibility());
        assertEquals(View.GONE, presenter.translateIcon.getVisibility());

        program.ageLimit = 0;
        presenter.bind(program);
        assertEquals(View.GONE, presenter.ageLimitContainer.getVisibility());
    }

    @Test
    public void activeFilterCensorsFilteredItemsOnly() {
        presenter.setContentFilter(new ContentFilter());
        ProgramItem item = new ProgramItem("Holy shit", "No shitty words");
        presenter.bind(item);
        assertEquals("Holy shit", presenter.titleView.getText().toString());

        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean(activity.getString(R.string.pref_parental_filter), true).commit();
        presenter.bind(item);
        assertEquals("Holy ****", presenter.titleView.getText().toString());
        assertEquals("No ****** words", presenter.descriptionView.getText().toString());

        item.unfiltered = true;
        presenter.bind(item);
        assertEquals("Holy shit", presenter.titleView.getText().toString());
    }

    @Test
    public void keysAndStateArrow() {
        for (int key : new int[]{KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_BACK,
                KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER}) {
            assertFalse(presenter.handleKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key)));
        }
        assertTrue(presenter.handleKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)));

        presenter.setState(holder, FullWidthDetailsOverviewRowPresenter.STATE_FULL);
        assertSame(AppCompatResources.getDrawable(activity, R.drawable.ic_arrow_down).getConstantState(),
                presenter.arrowView.getDrawable().getConstantState());
        assertTrue(presenter.isDescriptionCollapsed());
        presenter.setState(holder, FullWidthDetailsOverviewRowPresenter.STATE_HALF);
        assertSame(AppCompatResources.getDrawable(activity, R.drawable.ic_arrow_up).getConstantState(),
                presenter.arrowView.getDrawable().getConstantState());
        assertFalse(presenter.isDescriptionCollapsed());
    }
}
