/*
 * Hosts a full-screen leanback guided-step form that creates or edits one playlist source row in
 * the "sources" table. onCreate builds the form from the path in the launching intent's data. The
 * nested fragment fills its fields from defaults or from the database, then turns them into rows.
 * Choice steps, input dialogs, file browsers and the clipboard change those fields. When Apply is
 * clicked, a background thread inserts or updates the row, notifies the app and restarts through
 * the splash activity. The outer activity reads key presses before the form does, so it can move
 * focus or close the screen.
 */
package team.anterra.player.ui.activities;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.core.content.ContextCompat;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.cards.AppManager;
import app.cards.SettingsActionsStylist;
import app.cards.SourceLookup;
import app.cards.ToastUtils;
import app.cards.CommonUtils;
import app.cards.FileBrowserFragment;
import app.cards.AppConstants;
import app.cards.AppStorage;
import app.cards.ThemeUtils;
import app.cards.DatabaseHelper;
import app.cards.ChoiceStepFragment;
import app.cards.BaseActivity;
import app.cards.Features;
import app.cards.SourceTypes;
import app.cards.StringUtils;
import app.cards.BaseGuidedStepFragment;
import app.cards.Texts;
import app.cards.ImageLoader;
import app.cards.SpecialUrls;
import app.cards.GuidedSteps;
import app.cards.Dialogs;
import app.cards.FileEntries;
import app.cards.TvgIdMode;
import app.cards.ButtonActionsStylist;
import app.cards.UrlCredentials;
import app.cards.SourcesUpdater;

import team.anterra.player.ActivityMain;
import team.anterra.player.ApplicationBase;
import team.anterra.player.works.SourceSaverWork;
import team.halvatv.android.stb.atvcenter.stable.R;

/**
 * Settings screen whose only content is a PlaylistSourceFragment placed at R.id.content. It closes
 * with the same request-reload and result sequence from three places: an early exit, the back key
 * and the left key.
 */
public class ActivitySettingsAddSource extends BaseActivity {

    /**
     * Set only in onCreate when the intent carries a data path. While it is null, dispatchKeyEvent
     * passes every key straight to the default handling.
     */
    public PlaylistSourceFragment fragment;

    /**
     * Only key-down events are handled here, so each press is acted on once and the matching
     * key-up goes to the default handling. Keys with no case below also fall through to super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) return super.dispatchKeyEvent(event);
        if (fragment == null) return super.dispatchKeyEvent(event);

        switch (event.getKeyCode()) {
            // Back, the B key and Escape share one branch.
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_B:
            case KeyEvent.KEYCODE_ESCAPE:
                // Closes the whole activity only when the root form is the current fragment. When
                // a nested step such as a choice list or file browser is on top, the key falls
                // through to the default handling instead.
                if (getCurrentFragment() instanceof PlaylistSourceFragment) {
                    ActivityMain.requestReload();
                    setResult(3333);
                    finish();
                    return true;
                }

                break;
            // Left is always consumed. From the button column it moves focus back to the action
            // list. From anywhere else it leaves the screen the same way as Back.
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (fragment.isButtonsFocused()) {
                    // The action list view is looked up by the leanback resource id, and focus is
                    // requested only when the fragment view and that child both exist.
                    if (fragment.getView() != null && fragment.getView().findViewById(androidx.leanback.R.id.action_fragment) != null) {
                        fragment.getView().findViewById(androidx.leanback.R.id.action_fragment).requestFocus();
                    }
                } else {
                    ActivityMain.requestReload();
                    setResult(3333);
                    finish();
                }
                return true;
            // Right is consumed only when focus is on neither the action list nor the button
            // column, and then it pulls focus into the action list. Otherwise the key reaches
            // leanback, which can move focus from the list to the Apply button.
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (!fragment.isActionsFocused() && !fragment.isButtonsFocused()) {
                    if (fragment.getView() != null && fragment.getView().findViewById(androidx.leanback.R.id.action_fragment) != null) {
                        fragment.getView().findViewById(androidx.leanback.R.id.action_fragment).requestFocus();
                    }
                    return true;
                }
                break;
        }

        return super.dispatchKeyEvent(event);
    }


    /**
     * Without intent data carrying a path, the activity closes at once with the same reload
     * request and result code as the back key.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be in place before super.onCreate so that it applies to the views the
        // activity creates. ThemeUtils resolves it from the styleSettings attribute, with the
        // transparent settings style passed as the alternative.
        setTheme(ThemeUtils.resolveTheme(this, R.attr.styleSettings, R.style.Theme_Base_Settings_Transparent));

        super.onCreate(savedInstanceState);

        // A dimmed window background shows through the transparent theme behind the guided step.
        getWindow().setBackgroundDrawable(AppCompatResources.getDrawable(this,R.drawable.background_base_dimmed));

        if (getIntent() != null && getIntent().getData() != null && getIntent().getData().getPath() != null) {
            String urlSource = getIntent().getData().getPath();

            // Paths that begin with "/root/" lose that segment. For example,
            // "/root/sdcard/list.m3u" becomes "/sdcard/list.m3u", and only the first occurrence is
            // replaced.
            if (urlSource.startsWith("/root/")) urlSource = urlSource.replaceFirst("/root/", "/");

            // An id of 0 makes the form treat the source as new. The path becomes the initial URL,
            // with an empty name and no logo.
            fragment = PlaylistSourceFragment.newInstance(0, "", urlSource, null);

            GuidedStepSupportFragment.addAsRoot(this, fragment, R.id.content);
        } else {
            ActivityMain.requestReload();
            setResult(3333);
            finish();
        }
    }

    /**
     * Guided-step form for one playlist source. The public fields hold the values being edited.
     * buildActions fills them and turns them into rows, the click handlers and their callbacks
     * change them, and the Apply branch of onGuidedActionClicked writes them to the database. Row
     * descriptions are updated either straight from the callbacks or later in onResume.
     */
    public static class PlaylistSourceFragment extends BaseGuidedStepFragment {

        /**
         * True while the Apply button or the clipboard action has focus. It picks the footer hint
         * text in onGuidedActionFocused and is reset to false when the actions are first created.
         */
        public boolean confirmFocused;

        /**
         * For a new source this starts as 0 from the arguments, is replaced by
         * DatabaseHelper.nextSourceId in buildActions, and is fetched again just before the
         * insert. For an existing source it selects the row to read and update.
         */
        public Long sourceId;

        /**
         * The URL or file path being edited. The apply and save paths read it through getUrl, and
         * changes should go through setUrl so the URL row's description follows.
         */
        public String url;
        public String login;
        public String password;
        /**
         * The API type name shown on the type row and stored in the "typeapi" column. It defaults
         * to "m3u" and is replaced by the choice step or the stored value.
         */
        public String typeApi;
        /**
         * Refresh interval in whole hours. It is stored as seconds, so it is multiplied by 3600 on
         * save and divided by 3600 on load; for example, 6 hours is saved as 21600.
         */
        public Integer refreshHours;
        public boolean enabled;
        public boolean useLogo;
        public boolean isNew;
        /**
         * Read from the "mode_tvgid" column and written back through getKey. The choice step
         * selects a mode by its ordinal.
         */
        public TvgIdMode tvgIdMode;
        public String catchupType;
        public Long catchupTime;
        public String catchupTemplate;
        /**
         * The user agent typed by the user. An empty value shows the default label. Only this
         * field is written back on save.
         */
        public String userAgent;
        /**
         * The user agent read from the source's stored data. It is offered as a suggestion in the
         * user-agent dialog and is never saved from this form.
         */
        public String userAgentFromSource;

        /**
         * Row ids used by findActionById and by the switch in onGuidedActionClicked. Each value
         * has to be unique and fit in an int, because the click handler casts the long action id
         * to int.
         */
        private static final int ACTION_ENABLED = 3;
        private static final int ACTION_USELOGO = 4;
        private static final int ACTION_USER_AGENT = 15;
        private static final int ACTION_TVGID_MODE = 5;
        private static final int ACTION_REFRESH_RATE = 13;
        private static final int ACTION_TYPE_API = 6;
        private static final int ACTION_NAME = 1;
        private static final int ACTION_URL = 2;
        private static final int ACTION_AUTH_LOGIN = 7;
        private static final int ACTION_AUTH_PASSWORD = 8;
        private static final int ACTION_AUTH_APPLY = 9;
        private static final int ACTION_AUTH_TOCLIPBOARD = 14;
        private static final int ACTION_FILE_LOAD = 11;
        private static final int ACTION_FILE_COPY = 12;

        /**
         * The rows passed to refreshActionStates on every resume.
         */
        public int[] actionIds = new int[]{
                ACTION_ENABLED,
                ACTION_USELOGO,
                ACTION_TVGID_MODE
        };

        /**
         * Static bridge used by the URL dialog callback, so that credentials found in a newly
         * typed URL update the auth rows.
         */
        public static void refreshAuth(PlaylistSourceFragment fragment, boolean setFocus) {
            fragment.updateAuthActions(setFocus);
        }

        public String getUrl() {
            return this.url;
        }

        /**
         * Returns null when the feature check hides URLs, so the row shows no description.
         * Otherwise it returns the URL, or the "not defined" text when the URL is empty. Needs an
         * attached activity for the string lookup.
         */
        public String getUrlDescription() {
            if (!Features.isUrlVisible()) {
                return null;
            }
            if (!TextUtils.isEmpty(this.url))
                return this.url;
            else {
                return getActivity().getResources().getString(R.string.not_define);
            }
        }

        public String getLogin() {
            return this.login;
        }

        /**
         * Returns the login, or the "not defined" text when it is null or empty. The password
         * description below follows the same rule.
         */
        public String getLoginDescription() {
            if (!TextUtils.isEmpty(this.login))
                return this.login;
            else {
                return getActivity().getResources().getString(R.string.not_define);
            }
        }

        public String getPassword() {
            return this.password;
        }

        public String getPasswordDescription() {
            if (!TextUtils.isEmpty(this.password))
                return this.password;
            else {
                return getActivity().getResources().getString(R.string.not_define);
            }
        }

        /**
         * An empty user agent is shown with the default label rather than as a blank line.
         */
        public String getUserAgentDescription() {
            if (!TextUtils.isEmpty(this.userAgent))
                return this.userAgent;
            else {
                return getActivity().getResources().getString(R.string.def);
            }
        }

        /**
         * Packs the id, name, URL and logo into the argument bundle. Later callbacks rely on these
         * keys: "id_source" selects new or edit mode, and "source_url" sets the initial URL.
         * Because putString stores the key even for a null value, every fragment made here has the
         * "source_url" key.
         */
        public static PlaylistSourceFragment newInstance(long sourceId, String sourceName, String sourceUrl, String sourceLogoUrl) {

            PlaylistSourceFragment fragment = new PlaylistSourceFragment();

            Bundle args = new Bundle();
            args.putLong("id_source", sourceId);
            args.putString("source_name", sourceName);
            args.putString("source_url", sourceUrl);
            args.putString("logo_url", sourceLogoUrl);

            fragment.setArguments(args);
            return fragment;
        }

        @NonNull
        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {

            // An id of 0 means a new source. That case gets the generic "add" title. Otherwise the
            // stored source name becomes the title and the description switches to the edit text.
            boolean isNewService = getArguments().getLong("id_source") == 0;

            String title = getString(R.string.setting_sources_playlist_add_title);
            String breadcrumb = getString(R.string.setting_sources_playlist_title);
            String description = getString(R.string.setting_sources_playlist_add_title_description);

            if (!isNewService) {
                title = getArguments().getString("source_name");
                description = getString(R.string.setting_sources_playlist_edit_title_description);
            }


            Drawable icon = AppCompatResources.getDrawable(getActivity(), R.drawable.ic_guideaction_source_channels_manual);

            return new GuidanceStylist.Guidance(title, description, breadcrumb, icon);
        }

        /**
         * The rows are built first, and then, on API levels above Lollipop MR1, external-storage
         * write permission is requested if it is missing. The result is not handled here, so the
         * file actions can open before the permission is granted.
         */
        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions,
                                    Bundle savedInstanceState) {
            actions.addAll(buildActions());
            confirmFocused = false;
            FragmentActivity activity = getActivity();
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1 &&
                    ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(activity,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        0);
            }
        }

        /**
         * The button column holds only the Apply action, whose id drives the save branch of the
         * click handler.
         */
        @Override
        public void onCreateButtonActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {

            actions.add(new GuidedAction.Builder(getActivity())
                    .id(ACTION_AUTH_APPLY)
                    .title(getString(R.string.apply))
                    .build());
            // The returned value is not used, so this call does not decide whether any button is
            // added.
            CommonUtils.hasClipboardText(getActivity());
        }

        @Override
        public GuidedActionsStylist onCreateButtonActionsStylist() {
            return new ButtonActionsStylist();
        }


        /**
         * Updates the focus flag and the footer hint whenever a row or button takes focus. The
         * footer may not exist yet, so it is checked before the hint is set.
         */
        @Override
        public void onGuidedActionFocused(GuidedAction action) {
            super.onGuidedActionFocused(action);

            long id = action.getId();

            // Both the Apply button and the clipboard action count as confirm focus. Their hint
            // points left, back to the list, while every other row shows the cancel hint.
            this.confirmFocused = id == ACTION_AUTH_APPLY || id == ACTION_AUTH_TOCLIPBOARD;

            if (footerViews != null) {
                footerViews.getHintView().setText(Texts.get(getContext(), this.confirmFocused ? R.string.toleft : R.string.cancel));
            }
        }

        @Override
        public void onResume() {
            super.onResume();

            // Choice listeners only set fields. Descriptions are refreshed here when the choice
            // step returns. On/off titles use index 0 for on and 1 for off. The enable row is
            // missing when the feature flags hide it for an existing source.
            if (findActionById(ACTION_ENABLED) != null) {
                findActionById(ACTION_ENABLED).setDescription(AppConstants.getOnOffTitles()[!enabled ? 1 : 0]);
                notifyActionChanged(findActionPositionById(ACTION_ENABLED));
            }

            findActionById(ACTION_USELOGO).setDescription(AppConstants.getOnOffTitles()[!useLogo ? 1 : 0]);
            notifyActionChanged(findActionPositionById(ACTION_USELOGO));

            findActionById(ACTION_TYPE_API).setDescription(typeApi);
            notifyActionChanged(findActionPositionById(ACTION_TYPE_API));

            // Reapplies the stylist state for the enable, logo and TVG-id rows after any nested
            // step returns.
            refreshActionStates(actionIds);

            // The logo is loaded on each resume only when the arguments carry a non-empty logo
            // URL. The default source icon is passed to the loader with it.
            String source_logo = getArguments().getString("logo_url");
            if (!TextUtils.isEmpty(source_logo)) {
                ImageLoader.getInstance().load(getGuidanceStylist().getIconView(), R.drawable.ic_guideaction_source_channels_manual, source_logo);
            }
        }

        /**
         * Runs before onResume on each start, so credentials embedded in the current URL lock the
         * auth rows before the form is shown. The guidance text is then set to match new or edit
         * mode.
         */
        @Override
        public void onStart() {
            super.onStart();

            updateAuthActions(false);

            int descriptionRes = getArguments().getLong("id_source") == 0 ? R.string.setting_sources_playlist_add_content_description : R.string.setting_sources_playlist_edit_content_description;

            setGuidanceContent(getString(descriptionRes));
        }


        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // Starts the selection on the URL row. Fragments made through newInstance always have
            // this key, so this happens for every one of them.
            if (getArguments().containsKey("source_url")) {
                setSelectedActionPosition(findActionPositionById(ACTION_URL));
            }
        }

        /**
         * Reads the source's current values into the fields and returns the ordered list of rows.
         * The order is: file load and copy, then enable, logo, TVG id, user agent and refresh,
         * then the data-source header with type, name and URL, then the optional auth group.
         * Several rows are added only under feature checks or in edit mode, which is why other
         * methods check findActionById for null before using those rows.
         */
        public final List<GuidedAction> buildActions() {

            // Assumes onCreateGuidedActionsStylist returns a SettingsActionsStylist, since the
            // cast throws otherwise. The two style groups mark the toggle-like rows and the two
            // file rows by id.
            SettingsActionsStylist stylist = (SettingsActionsStylist) getGuidedActionsStylist();
            stylist.setMode(1);
            stylist.setActionsStyle(8, new int[]{ACTION_ENABLED, ACTION_USELOGO, ACTION_TVGID_MODE, ACTION_TYPE_API});
            stylist.setActionsStyle(5, new int[]{ACTION_FILE_LOAD, ACTION_FILE_COPY});


            Context context = getActivity();

            List<GuidedAction> actions = new ArrayList<>();
            actions.add(ApplicationBase.createLoadFileAction(context));
            actions.add(ApplicationBase.createCopyFileAction(context));

            // The read-only queries below run on the calling thread. The count cursor is closed
            // right after use, and the edit cursor is closed once the row has been read.
            SQLiteDatabase db = DatabaseHelper.getInstance(getActivity()).getReadableDatabase();
            Cursor sources_cursor = null;
            String source_name = "";
            int cnt = 1;
            boolean wasModified = false;

            // Assigns sourceId from the arguments and derives isNew in one step. For new sources,
            // sourceId is replaced a few lines later.
            isNew = (sourceId = getArguments().getLong("id_source")) == 0;

            // The URL argument may be null, and a null value passes through as the URL.
            if (getArguments().containsKey("source_url")) {
                url = getArguments().getString("source_url");
            } else {
                url = "";
            }

            // Defaults for a new source, or for an edit whose row is not found: on, logos used,
            // "m3u" type, refresh 0, empty credentials and user agents.
            login = "";
            password = "";
            refreshHours = 0;
            enabled = true;
            useLogo = true;
            tvgIdMode = TvgIdMode.getDefault();
            typeApi = "m3u";
            catchupType = "";
            catchupTime = 0L;
            catchupTemplate = "";
            userAgent = "";
            userAgentFromSource = "";

            if (isNew) {
                // Counts all playlist-like sources of types 'P', 'PO' and 'PB' to number the
                // default name. With two such rows, cnt becomes 3 and the name ends in " #3". An
                // empty table gives " #1".
                String sql = "SELECT count(*) FROM sources WHERE type='P' OR type='PO' OR type='PB'";
                Cursor count_cursor = db.rawQuery(sql, null);
                if (count_cursor.moveToFirst()) {
                    cnt = count_cursor.getInt(0) + 1;
                }
                count_cursor.close();

                // The id reserved here is shown nowhere. The Apply branch fetches a fresh id again
                // before inserting.
                sourceId = DatabaseHelper.nextSourceId(context);
                source_name = getString(R.string.source_channels_user).concat(" #").concat(Integer.toString(cnt));
            } else {
                // Only rows of type 'P' are edited by this form. If no row matches, the defaults
                // stay and the name is empty, which the Apply branch rejects.
                String sql = "SELECT * from sources WHERE type=? AND id_source=?";
                sources_cursor = db.rawQuery(sql, new String[]{"P", sourceId.toString()});
                if (sources_cursor.moveToFirst()) {
                    source_name = sources_cursor.getString(sources_cursor.getColumnIndex("name"));
                    url = sources_cursor.getString(sources_cursor.getColumnIndex("url"));
                    login = sources_cursor.getString(sources_cursor.getColumnIndex("login"));
                    password = sources_cursor.getString(sources_cursor.getColumnIndex("password"));
                    typeApi = sources_cursor.getString(sources_cursor.getColumnIndex("typeapi"));
                    enabled = sources_cursor.getInt(sources_cursor.getColumnIndex("enable")) == 1;
                    useLogo = sources_cursor.getInt(sources_cursor.getColumnIndex("isuse_logo")) == 1;
                    // A missing refresh column makes getColumnIndexOrThrow throw, and the interval
                    // then falls back to 1 hour instead of the default 0.
                    try {
                        refreshHours = sources_cursor.getInt(sources_cursor.getColumnIndexOrThrow("refreshDescription")) / 3600;
                    } catch (Exception exx) {
                        refreshHours = 1;

                    }

                    catchupType = sources_cursor.getString(sources_cursor.getColumnIndex("catchup_type"));
                    catchupTime = sources_cursor.getLong(sources_cursor.getColumnIndex("catchup_time"));
                    catchupTemplate = sources_cursor.getString(sources_cursor.getColumnIndex("catchup_template"));

                    // Both user-agent columns may be null, and nullToEmpty makes them empty
                    // strings so the description and dialog code get text.
                    userAgent = StringUtils.nullToEmpty(sources_cursor.getString(sources_cursor.getColumnIndex("useragent_items")));
                    userAgentFromSource = StringUtils.nullToEmpty(sources_cursor.getString(sources_cursor.getColumnIndex("useragent_items_fromsource")));
                    tvgIdMode = TvgIdMode.getInstance(sources_cursor.getString(sources_cursor.getColumnIndex("mode_tvgid")));


                    // The name row can be edited only when this timestamp is positive and the
                    // source is enabled. New sources therefore always show their generated name
                    // read-only.
                    wasModified = sources_cursor.getLong(sources_cursor.getColumnIndex("last_modifed")) > 0;
                }
                sources_cursor.close();
            }

            // New sources always get an editable enable row. For existing ones, separate feature
            // checks decide whether the row appears and whether it can be changed. When it is
            // absent, onResume and updateAuthActions skip it.
            boolean processEnable = isNew || Features.isEnableSwitchVisible();
            boolean changeEnable = isNew || Features.isEnableSwitchEditable();

            if (processEnable)
                actions.add(new GuidedAction.Builder(context)
                        .id(ACTION_ENABLED)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_enable))
                        .title(getResources().getString(R.string.setting_sources_playlist_enable_title))
                        .description(enabled ? getString(R.string.on) : getString(R.string.off))
                        .enabled(changeEnable)
                        .build());

            // Every dependent row below starts enabled or disabled to match the source's enabled
            // state. The enable choice listener later switches the same rows together.
            actions.add(new GuidedAction.Builder(context)
                    .id(ACTION_USELOGO)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_logo))
                    .title(getResources().getString(R.string.setting_sources_playlist_uselogo_title))
                    .description(useLogo ? getString(R.string.on) : getString(R.string.off))
                    .enabled(enabled)
                    .build());

            // The TVG-id mode row exists only when editing. ACTION_TVGID_MODE is still listed in
            // actionIds and in the enable listener for new sources.
            if (!isNew)
                actions.add(new GuidedAction.Builder(context)
                        .id(ACTION_TVGID_MODE)
                        .icon(tvgIdMode.getIconDrawable(context))
                        .title(getResources().getString(R.string.setting_sources_epg_modetvgid_title))
                        .description(tvgIdMode.getName(context))
                        .enabled(enabled)
                        .build());

            if (Features.isUserAgentEditable())
                actions.add(new GuidedAction.Builder(context)
                        .id(ACTION_USER_AGENT)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_useragent))
                        .title(getResources().getString(R.string.setting_sources_playlist_useragent_title))
                        .description(getUserAgentDescription())
                        .enabled(enabled)
                        .build());

            actions.add(new GuidedAction.Builder(context)
                    .id(ACTION_REFRESH_RATE)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_notearly))
                    .title(getResources().getString(R.string.setting_sources_playlist_refresh_title))
                    .description(refreshHours.toString())
                    .enabled(enabled)
                    .build());

            // Group headers share this id and carry no icon or description. They only label the
            // rows that follow.
            actions.add(new GuidedAction.Builder(context)
                    .id(-9223372036854775807L)
                    .title(getString(R.string.setting_datasource_group).toUpperCase() + ":")
                    .build());

            // The available API types are m3u and tolkun, minus any names the feature check hides.
            // The same list is rebuilt when the type row is clicked.
            List<String> type_api_arr = new ArrayList<>();
            type_api_arr.add(SourceTypes.Api.m3u.name());
            type_api_arr.add(SourceTypes.Api.tolkun.name());

            String[] apiDeleteList = Features.getHiddenApiTypes();
            for (String api : apiDeleteList) {
                type_api_arr.remove(api);
            }

            // A choice step is only useful with two or more types. If hiding leaves one or none,
            // the row is disabled, for example when "tolkun" is hidden and only "m3u" remains.
            actions.add(new GuidedAction.Builder(context)
                    .id(ACTION_TYPE_API)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_type_channels))
                    .title(getResources().getString(R.string.setting_sources_playlist_typeapi_title))
                    .description(typeApi)
                    .enabled(type_api_arr.size() > 1)
                    .build());

            // The name lives only in this row's description, not in a field. onGuidedActionClicked
            // and saveSource read it back from here.
            actions.add(new GuidedAction.Builder(context)
                    .id(ACTION_NAME)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_name))
                    .title(getResources().getString(R.string.setting_sources_playlist_name_title))
                    .description(source_name)
                    .enabled(wasModified && enabled)
                    .build());

            actions.add(new GuidedAction.Builder(context)
                    .id(ACTION_URL)
                    .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_url))
                    .title(getResources().getString(R.string.setting_sources_playlist_sourceurl_title))
                    .description(getUrlDescription())
                    .build());

            // The auth group is added only under this feature check. When it is absent, the login
            // and password rows are missing, updateAuthActions returns early, and Apply leaves the
            // login and password columns out.
            if (Features.isAuthVisible()) {

                actions.add(new GuidedAction.Builder(context)
                        .id(-9223372036854775807L)
                        .title(getString(R.string.setting_auth_group).toUpperCase() + ":")
                        .build());


                // The auth type and key rows carry no id and are always disabled, so they only
                // display information.
                actions.add(new GuidedAction.Builder(context)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_auth_type))
                        .title(context.getString(R.string.setting_sources_authtype_title))
                        .description(context.getString(R.string.auth_type_base))
                        .enabled(false)
                        .build());

                actions.add(new GuidedAction.Builder(context)
                        .id(ACTION_AUTH_LOGIN)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_auth_login))
                        .title(getResources().getString(R.string.setting_sources_authlogin_title))
                        .description(getLoginDescription())
                        .enabled(enabled)
                        .build());


                actions.add(new GuidedAction.Builder(context)
                        .id(ACTION_AUTH_PASSWORD)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_auth_pass))
                        .title(getResources().getString(R.string.setting_sources_authpassword_title))
                        .description(getPasswordDescription())
                        .enabled(enabled)
                        .build());


                actions.add(new GuidedAction.Builder(context)
                        .icon(AppCompatResources.getDrawable(context, R.drawable.ic_guideaction_source_auth_key))
                        .title(context.getString(R.string.setting_sources_authkey_title))
                        .description(getActivity().getResources().getString(R.string.not_define))
                        .enabled(false)
                        .build());

            }

            return actions;
        }

        @Override
        public boolean isModal() {
            return true;
        }

        /**
         * Every click first snapshots the name row's text, the URL and the guidance title. The
         * Apply thread later uses the name and URL values captured here, not values read after the
         * click. A writable database handle is opened on each click, though only the Apply branch
         * writes.
         */
        @Override
        public void onGuidedActionClicked(GuidedAction action) {

            Context context = getActivity();

            String sourceName = findActionById(ACTION_NAME).getDescription().toString();
            String url = getUrl();
            String title = getGuidanceStylist().getTitleView().getText().toString();

            SQLiteDatabase db = DatabaseHelper.getInstance(getActivity()).getWritableDatabase();

            // The long id is cast to int for the switch. The action ids above are small positive
            // numbers, so they keep their value through the cast.
            switch ((int) action.getId()) {
                case ACTION_ENABLED:
                    // Opens a two-option toggle step that starts from the current enabled state.
                    // The choice applies only after the step reports it, and the row description
                    // is refreshed in onResume.
                    ChoiceStepFragment enableGuided = ChoiceStepFragment
                            .newToggleInstance(title,
                                    getResources().getString(R.string.setting_sources_playlist_enable_title),
                                    getResources().getString(R.string.setting_sources_playlist_enable_title_description),
                                    getResources().getString(R.string.setting_sources_playlist_enable_content_description),
                                    R.drawable.ic_guideaction_source_enable,
                                    null,
                                    enabled,
                                    null
                            );
                    enableGuided.setOnChoiceListener(new ChoiceStepFragment.OnChoiceListener() {
                        @Override
                        public void onChoice(int selectedIndex, Bundle savedInstanceState) {
                            enabled = selectedIndex == 0;

                            // Turning the source off disables every dependent row at once. The
                            // enable row itself and the type row are not included, so the source
                            // can be turned back on and the type can still be changed.
                            // setActionEnabled receives ids of rows that may not exist, such as
                            // the TVG-id row for a new source.
                            setActionEnabled(ACTION_USELOGO, enabled);
                            setActionEnabled(ACTION_NAME, enabled);
                            setActionEnabled(ACTION_URL, enabled);
                            setActionEnabled(ACTION_TVGID_MODE, enabled);
                            setActionEnabled(ACTION_FILE_COPY, enabled);
                            setActionEnabled(ACTION_FILE_LOAD, enabled);
                            setActionEnabled(ACTION_REFRESH_RATE, enabled);
                            setActionEnabled(ACTION_AUTH_LOGIN, enabled);
                            setActionEnabled(ACTION_AUTH_PASSWORD, enabled);
                            setActionEnabled(ACTION_USER_AGENT, enabled);
                        }
                    });
                    GuidedSteps.add(getFragmentManager(), enableGuided);
                    break;
                case ACTION_USELOGO:
                    ChoiceStepFragment useLogosGuided = ChoiceStepFragment
                            .newToggleInstance(title,
                                    getResources().getString(R.string.setting_sources_playlist_uselogo_title),
                                    getResources().getString(R.string.setting_sources_playlist_uselogo_title_description),
                                    getResources().getString(R.string.setting_sources_playlist_uselogo_content_description),
                                    R.drawable.ic_guideaction_source_logo,
                                    null,
                                    useLogo,
                                    null
                            );
                    useLogosGuided.setOnChoiceListener(new ChoiceStepFragment.OnChoiceListener() {
                        @Override
                        public void onChoice(int selectedIndex, Bundle savedInstanceState) {
                            // Only the field changes here; onResume writes the new on/off text
                            // into the row.
                            useLogo = selectedIndex == 0;
                        }
                    });
                    GuidedSteps.add(getFragmentManager(), useLogosGuided);
                    break;
                // The dialog shows the current description, prefills the typed user agent and
                // offers the one read from the source as a suggestion. Any input is accepted,
                // including an empty string, which brings back the default label.
                case ACTION_USER_AGENT:
                    Dialogs.showSuggestInputDialog(context,
                            context.getString(R.string.setting_sources_playlist_useragent_title),
                            context.getString(R.string.setting_sources_playlist_useragent_title_description),
                            getUserAgentDescription(),
                            context.getString(R.string.save),
                            context.getString(R.string.cancel),
                            userAgent,
                            userAgentFromSource,
                            InputType.TYPE_CLASS_TEXT,
                            new Dialogs.OnInputListener() {
                                @Override
                                public void onInput(String value) {
                                    userAgent = value;
                                    findActionById(ACTION_USER_AGENT).setDescription(getUserAgentDescription());
                                    notifyActionChanged(findActionPositionById(ACTION_USER_AGENT));
                                }

                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public boolean validate(String str) {
                                    return true;
                                }
                            }
                    );

                    break;
                // The name is prefilled from the row and written straight back into it. Nothing is
                // stored until Apply.
                case ACTION_NAME:
                    Dialogs.showInputDialog(context,
                            context.getString(R.string.setting_sources_playlist_name_title),
                            context.getString(R.string.setting_sources_playlist_name_title_description),
                            "",
                            context.getResources().getString(R.string.save),
                            context.getResources().getString(R.string.cancel),
                            findActionById(ACTION_NAME).getDescription().toString(),
                            new Dialogs.OnInputListener() {
                                @Override
                                public void onInput(String value) {
                                    findActionById(ACTION_NAME).setDescription(value);
                                    notifyActionChanged(findActionPositionById(ACTION_NAME));
                                }

                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public boolean validate(String str) {
                                    // Input that CommonUtils does not accept as a source name
                                    // shows a toast, and validate returns false for it.
                                    if (!CommonUtils.isValidSourceName(str)) {
                                        ToastUtils.show(context, R.string.invalid_source_name);
                                        return false;
                                    }
                                    return true;
                                }
                            }
                    );
                    break;

                // Copies a chosen m3u or m3u8 file into app storage and points the URL at the
                // copy. The browser opens at the current URL.
                case ACTION_FILE_COPY:
                    FileBrowserFragment copyBrowseFragment = FileBrowserFragment
                            .newInstance(
                                    getGuidanceStylist().getTitleView().getText().toString(),
                                    getString(R.string.setting_sources_playlist_sourcecopyfile_title),
                                    getString(R.string.setting_sources_playlist_sourcecopyfile_title_description),
                                    getString(R.string.setting_sources_playlist_sourcecopyfile_content_description),
                                    "m3u|m3u8",
                                    url);
                    copyBrowseFragment.setOnFileListener(new FileBrowserFragment.OnFileListener() {
                        @Override
                        public void onFileClick(File currentDir, FileEntries.Entry item) {
                            String filename = item.getName();
                            // The path is built as directory plus "/" plus name and checked before
                            // anything is copied. An invalid path only shows a toast and leaves
                            // the browser open.
                            String fileSource = currentDir.toString() + "/" + filename;
                            if (CommonUtils.isValidUrlOrFile(fileSource)) {
                                getFragmentManager().popBackStack();

                                String ext = StringUtils.getExtension(filename);

                                File newFile = null;
                                File sourceF = new File(currentDir, filename);
                                // The "-copy{s}" marker goes before the extension, and the loop
                                // tries s = 1, 2, 3 and so on. For "list.m3u" it tries
                                // "list-copy1.m3u", then "list-copy2.m3u" if that exists, and
                                // copies to the first name not yet taken.
                                String targetName = filename.replace(".".concat(ext), "-copy{s}.".concat(ext));
                                // first free "-copyN" name receives the copy
                                for (int s = 1; ; s++) {
                                    newFile = AppStorage.getFile(targetName.replace("{s}", Integer.toString(s)));
                                    if (!newFile.exists()) {
                                        CommonUtils.copyFile(sourceF, newFile);
                                        break;
                                    }
                                }
                                // newFile is always set by the loop, so the URL is switched to the
                                // copy's absolute path.
                                if (newFile != null) setUrl(newFile.getAbsolutePath());

                            } else {
                                ToastUtils.show(context, R.string.toast_notvalid_urlorfile);
                            }
                        }

                        @Override
                        public void onFileLongClick(File currentDir, FileEntries.Entry item) {

                        }
                    });

                    GuidedSteps.add(getFragmentManager(), copyBrowseFragment);
                    break;
                // Unlike the copy action, the chosen file is used in place: the URL becomes its
                // full path once it passes the URL-or-file check.
                case ACTION_FILE_LOAD:
                    ToastUtils.showLong(context, R.string.toast_load_from_file);
                    FileBrowserFragment urlBrowseFragment = FileBrowserFragment
                            .newInstance(
                                    getGuidanceStylist().getTitleView().getText().toString(),
                                    getString(R.string.setting_sources_playlist_sourceselectfile_title),
                                    getString(R.string.setting_sources_playlist_sourceselectfile_title_description),
                                    getString(R.string.setting_sources_playlist_sourceselectfile_content_description),
                                    "m3u|m3u8",
                                    url);
                    urlBrowseFragment.setOnFileListener(new FileBrowserFragment.OnFileListener() {
                        @Override
                        public void onFileClick(File currentDir, FileEntries.Entry item) {
                            String fileSource = currentDir.toString() + "/" + item.getName();
                            if (CommonUtils.isValidUrlOrFile(fileSource)) {
                                getFragmentManager().popBackStack();
                                setUrl(fileSource);
                            } else {
                                ToastUtils.show(context, R.string.toast_notvalid_urlorfile);
                            }
                        }

                        @Override
                        public void onFileLongClick(File currentDir, FileEntries.Entry item) {

                        }
                    });
                    GuidedSteps.add(getFragmentManager(), urlBrowseFragment);
                    break;

                // Input must pass the URL-or-file check. Accepted input is stored, can trigger the
                // special-URL handler, updates the auth rows, and then offers to save the source
                // separately through saveSource.
                case ACTION_URL:
                    Dialogs.showInputTypeDialog(context,
                            context.getResources().getString(R.string.setting_sources_playlist_sourceurl_title),
                            context.getResources().getString(R.string.setting_sources_playlist_sourceurl_title_description),
                            "",
                            context.getResources().getString(R.string.save),
                            context.getResources().getString(R.string.cancel),
                            getUrl(),
                            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
                            new Dialogs.OnInputListener() {
                                @Override
                                public void onInput(String value) {
                                    // Special URLs still go on to become the source URL after the
                                    // handler runs.
                                    if (CommonUtils.isSpecialUrl(value)) {
                                        SpecialUrls.handle();
                                    }

                                    setUrl(value);
                                    // Credentials inside the new URL replace the login and
                                    // password and lock those rows. Without credentials, the rows
                                    // return to the source's enabled state.
                                    refreshAuth(PlaylistSourceFragment.this, true);
                                    saveSource(value);
                                }

                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public boolean validate(String str) {
                                    if (!CommonUtils.isValidUrlOrFile(str)) {
                                        ToastUtils.show(context, R.string.toast_notvalid_urlorfile);
                                        return false;
                                    }
                                    return true;
                                }
                            }

                    );
                    break;

                // The dialog uses a numeric keyboard, and validate accepts everything. Text that
                // does not parse as an int, including an empty string, sets the interval to 0.
                case ACTION_REFRESH_RATE:
                    Dialogs.showInputTypeDialog(context,
                            context.getResources().getString(R.string.setting_sources_playlist_refresh_title),
                            context.getResources().getString(R.string.setting_sources_playlist_refresh_title_description),
                            "",
                            context.getResources().getString(R.string.save),
                            context.getResources().getString(R.string.cancel),
                            String.valueOf(refreshHours),
                            InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_NORMAL,
                            new Dialogs.OnInputListener() {
                                @Override
                                public void onInput(String value) {
                                    try {
                                        refreshHours = Integer.parseInt(value);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        refreshHours = 0;
                                    }

                                    findActionById(ACTION_REFRESH_RATE).setDescription(String.valueOf(refreshHours));
                                    notifyActionChanged(findActionPositionById(ACTION_REFRESH_RATE));
                                }

                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public boolean validate(String str) {
                                    return true;
                                }
                            }
                    );
                    break;

                // Takes the clipboard text as the URL only if the clipboard has text and that text
                // passes the URL-or-file check. Otherwise it only shows a toast, or does nothing
                // when the clipboard is empty.
                case ACTION_AUTH_TOCLIPBOARD:
                    if (CommonUtils.hasClipboardText(context)) {
                        String newUrl = CommonUtils.getClipboardText(context);
                        if (CommonUtils.isValidUrlOrFile(newUrl)) {
                            setUrl(newUrl);
                        } else {
                            ToastUtils.show(context, R.string.toast_notvalid_urlorfile);
                        }
                    }
                    break;

                case ACTION_TVGID_MODE:
                    // The mode's ordinal marks which entry is preselected, so the order of
                    // getArrNames and getIconsRes is assumed to match the enum order used by
                    // getInstanceByIndex.
                    int ordinalMode = tvgIdMode.ordinal();

                    ChoiceStepFragment tvgModeGuided = ChoiceStepFragment
                            .newIconChoiceInstance(title,
                                    getResources().getString(R.string.setting_sources_epg_modetvgid_title),
                                    getResources().getString(R.string.setting_sources_epg_modetvgid_title_description),
                                    getResources().getString(R.string.setting_sources_epg_modetvgid_content_description),
                                    R.drawable.ic_guideaction_source_tvgid,
                                    null,
                                    tvgIdMode.getArrNames(context),
                                    null,
                                    TvgIdMode.getIconsRes(),
                                    ordinalMode,
                                    null
                            );
                    tvgModeGuided.setOnChoiceListener(new ChoiceStepFragment.OnChoiceListener() {
                        @Override
                        public void onChoice(int selectedIndex, Bundle savedInstanceState) {
                            // Unlike the on/off toggles, this listener updates the row's icon and
                            // description at once rather than waiting for onResume.
                            tvgIdMode = TvgIdMode.getInstanceByIndex(selectedIndex);
                            GuidedAction tvgAction = findActionById(ACTION_TVGID_MODE);
                            tvgAction.setIcon(tvgIdMode.getIconDrawable(context));
                            tvgAction.setDescription(tvgIdMode.getName(context));
                            notifyActionChanged(findActionPositionById(ACTION_TVGID_MODE));
                        }
                    });
                    GuidedSteps.add(getFragmentManager(), tvgModeGuided);
                    break;

                // The choice list is rebuilt with the same filtering as in buildActions. A stored
                // type that is not in the list, such as a hidden one, preselects the first entry.
                case ACTION_TYPE_API:
                    List<String> apiList = new ArrayList<>();
                    apiList.add(SourceTypes.Api.m3u.name());
                    apiList.add(SourceTypes.Api.tolkun.name());

                    String[] apiDeleteList = Features.getHiddenApiTypes();
                    for (String api : apiDeleteList) {
                        apiList.remove(api);
                    }

                    int selectedApiIndex = apiList.indexOf(typeApi);
                    if (selectedApiIndex == -1) selectedApiIndex = 0;

                    ChoiceStepFragment apiGuided = ChoiceStepFragment
                            .newChoiceInstance(title,
                                    getResources().getString(R.string.setting_sources_playlist_typeapi_title),
                                    getResources().getString(R.string.setting_sources_playlist_uselogo_title_description),
                                    getResources().getString(R.string.setting_sources_playlist_uselogo_content_description),
                                    R.drawable.ic_guideaction_source_type_channels,
                                    null,
                                    apiList.toArray(new String[apiList.size()]),
                                    selectedApiIndex,
                                    null
                            );

                    // The lambda indexes the same apiList shown in the step, so the selected index
                    // maps back to the type name. The row description is refreshed in onResume.
                    apiGuided.setOnChoiceListener((selectedIndex, savedInstanceState) -> typeApi = apiList.get(selectedIndex));
                    GuidedSteps.add(getFragmentManager(), apiGuided);
                    break;

                // The login dialog accepts any text, and setLogin updates the field and the row.
                // The password branch below works the same way.
                case ACTION_AUTH_LOGIN:
                    Dialogs.showInputDialog(context,
                            context.getString(R.string.login),
                            context.getString(R.string.login_description),
                            "",
                            context.getResources().getString(R.string.save),
                            context.getResources().getString(R.string.cancel),
                            getLogin(),
                            new Dialogs.OnInputListener() {
                                @Override
                                public void onInput(String value) {
                                    setLogin(value);
                                }

                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public boolean validate(String str) {
                                    return true;
                                }
                            }
                    );
                    break;

                case ACTION_AUTH_PASSWORD:
                    Dialogs.showInputDialog(context,
                            context.getString(R.string.password),
                            context.getString(R.string.password_description),
                            "",
                            context.getResources().getString(R.string.save),
                            context.getResources().getString(R.string.cancel),
                            getPassword(),
                            new Dialogs.OnInputListener() {
                                @Override
                                public void onInput(String value) {
                                    setPassword(value);
                                }

                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public boolean validate(String str) {
                                    return true;
                                }
                            }
                    );
                    break;

                // Save flow. It checks, in order, for an empty name, an empty URL and, for new
                // sources only, a URL already used by another source. Each failure shows a toast,
                // moves the selection to the row that needs fixing and returns before anything is
                // written.
                case ACTION_AUTH_APPLY:

                    String urlWithTokens = getUrl();

                    if (TextUtils.isEmpty(sourceName)) {
                        ToastUtils.show(getActivity(), R.string.empty_playlist_name);
                        setSelectedActionPosition(findActionPositionById(ACTION_NAME));
                        return;
                    } else if (TextUtils.isEmpty(urlWithTokens)) {
                        ToastUtils.show(getActivity(), R.string.empty_playlist_url);
                        setSelectedActionPosition(findActionPositionById(ACTION_URL));
                        return;
                    }

                    if (isNew) {
                        if (SourceLookup.containsUrl(getActivity(), urlWithTokens)) {
                            ToastUtils.show(getActivity(), R.string.empty_playlist_exist);
                            setSelectedActionPosition(findActionPositionById(ACTION_URL));
                            return;
                        }
                    }

                    // The progress dialog cannot be cancelled by the user. It is closed from the
                    // UI thread once the background work finishes.
                    ProgressDialog progressDialog = Dialogs.showProgressDialog(getActivity(), getString(R.string.please_wait), getString(R.string.execution), true, false);

                    // The database work runs off the UI thread. It reads fields and rows of this
                    // fragment directly, and the values captured at click time (name and URL) are
                    // used.
                    new Thread(() -> {
                        // Everything from building the values to the insert or update runs in one
                        // non-exclusive transaction. If anything in the try block throws, the
                        // finally block ends the transaction without it being marked successful,
                        // and the steps after the finally block do not run.
                        db.beginTransactionNonExclusive();
                        try {
                            ContentValues sourceValues = new ContentValues();
                            sourceValues.put("name", sourceName);
                            sourceValues.put("url", urlWithTokens);
                            // The login and password columns are written only when their rows
                            // exist. Without the auth group, an update keeps the stored
                            // credentials.
                            if (findActionById(ACTION_AUTH_LOGIN) != null)
                                sourceValues.put("login", getLogin());
                            if (findActionById(ACTION_AUTH_PASSWORD) != null)
                                sourceValues.put("password", getPassword());
                            sourceValues.put("typeapi", typeApi);
                            sourceValues.put("enable", enabled ? 1 : 0);
                            // Hours are turned back into seconds, so an entry of 2 is stored as
                            // 7200.
                            sourceValues.put("refreshDescription", refreshHours * 3600);
                            sourceValues.put("isuse_logo", useLogo);
                            sourceValues.put("catchup_type", catchupType);
                            sourceValues.put("catchup_time", catchupTime);
                            sourceValues.put("catchup_template", catchupTemplate);
                            sourceValues.put("mode_tvgid", tvgIdMode.getKey());
                            sourceValues.put("useragent_items", userAgent);


                            // A new source gets a freshly reserved id and a name regenerated from
                            // the current count of playlist-like sources, which replaces the name
                            // captured from the row. The same count also becomes "id_visual".
                            if (isNew) {
                                sourceId = DatabaseHelper.nextSourceId(context);
                                String sql = "SELECT count(*) FROM sources WHERE type='P' OR type='PO' OR type='PB'";
                                Cursor count_cursor = db.rawQuery(sql, null);

                                int cnt = 1;
                                if (count_cursor.moveToFirst()) {
                                    cnt = count_cursor.getInt(0) + 1;
                                }
                                count_cursor.close();

                                String source_name = getString(R.string.source_channels_user).concat(" #").concat(Integer.toString(cnt));


                                sourceValues.put("name", source_name);
                                sourceValues.put("id_visual", cnt);
                                sourceValues.put("type", "P");
                                sourceValues.put("id_source", sourceId);
                                sourceValues.put("visible", 1);
                                // The priority is the id plus 1000, so source 7 gets priority
                                // 1007.
                                sourceValues.put("priority", sourceId + 1000);

                                db.insert("sources", null, sourceValues);


                            } else {
                                // An existing row is matched by id and type 'P'. An exception from
                                // the update is only printed, and the transaction is still marked
                                // successful below.
                                try {
                                    db.update("sources",
                                            sourceValues,
                                            "id_source=? AND type=?",
                                            new String[]{sourceId.toString(), "P"});

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            db.setTransactionSuccessful();

                        } finally {
                            // The log line, the end of the transaction and the sources-changed
                            // notice run whether or not the work above succeeded.
                            CommonUtils.log("ANT:ActivityModal", "New/update PL:" + sourceId);
                            db.endTransaction();
                            AppManager.getInstance().onSourcesChanged();
                        }

                        // After a completed save, an update of the sources is scheduled and the
                        // saved id is reported. Then the UI thread closes the progress dialog and
                        // restarts the app through the splash activity.
                        SourcesUpdater.getInstance().scheduleUpdate();
                        AppManager.getInstance().onSourceSaved(sourceId);

                        if (getActivity() != null)
                            getActivity().runOnUiThread(() -> {
                                // By the time the thread finishes, the fragment may be detached or
                                // the dialog already gone, so both are checked. Any exception from
                                // cancel is only printed.
                                if (isAdded() && progressDialog != null && progressDialog.isShowing())
                                    try {
                                        progressDialog.cancel();
                                    } catch (Exception exx) {
                                        exx.printStackTrace();
                                    }

                                if (getActivity() != null) {
                                    ActivitySplash.restart(getActivity());
                                }
                            });
                    }).start();
            }
        }

        /**
         * Stores the URL and rebuilds the URL row description, which follows the visibility rule
         * of getUrlDescription. The URL row is always built, so it can be found here.
         */
        public void setUrl(String url) {
            this.url = url;
            findActionById(ACTION_URL).setDescription(getUrlDescription());
            notifyActionChanged(findActionPositionById(ACTION_URL));
        }

        /**
         * Requires the login row, which exists only when the auth group is visible. Callers reach
         * it only from that row's dialog or from updateAuthActions after its null check.
         */
        public void setLogin(String login) {
            this.login = login;
            findActionById(ACTION_AUTH_LOGIN).setDescription(getLoginDescription());
            notifyActionChanged(findActionPositionById(ACTION_AUTH_LOGIN));
        }

        /**
         * Like setLogin, this needs the password row to exist.
         */
        public void setPassword(String password) {
            this.password = password;
            findActionById(ACTION_AUTH_PASSWORD).setDescription(getPasswordDescription());
            notifyActionChanged(findActionPositionById(ACTION_AUTH_PASSWORD));
        }

        // Credentials found in the URL replace the entered ones and lock the auth actions
        public final void updateAuthActions(boolean setFocus) {
            GuidedAction actionLogin = findActionById(ACTION_AUTH_LOGIN);

            GuidedAction actionPassword = findActionById(ACTION_AUTH_PASSWORD);

            // URL credentials are applied only when both auth rows exist. Otherwise nothing
            // changes, including the enabled state of the rows.
            if (actionLogin == null ||
                    actionPassword == null)
                return;

            // A non-null pair is used as login first and password second.
            Pair<String, String> auth = UrlCredentials.extract(getUrl());
            if (auth != null) {
                setLogin(auth.first);
                setPassword(auth.second);
                actionLogin.setEnabled(false);
                actionPassword.setEnabled(false);
            } else {
                // Unlocked rows follow the source's enabled state, as when they were built.
                actionLogin.setEnabled(enabled);
                actionPassword.setEnabled(enabled);
            }


        }

        /**
         * Offers, through a confirm dialog, to hand the given URL and the name from the name row
         * to SourceSaverWork. Nothing is queued when the fragment is detached, there is no
         * activity, or the feature check turns source saving off.
         */
        public void saveSource(String itemUrl) {
            Context activity = getActivity();
            if (!isAdded() || activity == null || !Features.isSourceSaveEnabled()) return;

            // The name is read when the dialog opens, so an edit made while it is open is not
            // picked up.
            String name = findActionById(ACTION_NAME).getDescription().toString();

            Dialogs.showConfirmDialog(
                    activity,
                    activity.getResources().getString(
                            R.string.savesource_title),
                    activity.getResources().getString(
                            R.string.savesource_title_description),
                    activity.getResources().getString(R.string.save),
                    activity.getResources().getString(R.string.cancel),
                    new Dialogs.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // The work is queued with the URL passed by the caller rather than the
                            // field, together with the save mode from AppConstants.
                            SourceSaverWork.enqueue(itemUrl, name, AppConstants.sourceSaveMode);
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onDismiss() {
                        }
                    }
            );
        }
    }
}
