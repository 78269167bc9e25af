package app.cards;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.FrameLayout;

import androidx.leanback.widget.Presenter;

import team.halvatv.android.stb.atvcenter.stable.R;

/**
 * The description part of the EPG details row (R.layout.epg_description). EpgDetailsPresenter finds
 * its views and fills them in its bind(); this presenter starts each new item at the top of its
 * text and takes away the age mark the last item added.
 */
public class EpgDescriptionPresenter extends Presenter {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.epg_description, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        ScrollView scroller = viewHolder.view.findViewById(R.id.content_scroller);
        scroller.scrollTo(0, 0);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        FrameLayout ageLimitContainer = viewHolder.view.findViewById(R.id.agelimit_container);
        ageLimitContainer.removeAllViews();
    }
}
