package app.cards;

/**
 * Told by EpgDetailsPresenter when the "more" button of a cut-off description comes into view.
 */
public interface DetailsListener {
    void onMoreVisible(boolean visible);
}
