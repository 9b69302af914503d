/*
 * Hosts the account screens (login, account switch, account settings, guest linking and a
 * restriction-link flow) in a dimmed, dialog-like activity with a title bar and a slide-out menu.
 * onCreate inflates the layout and looks up the views, then init reads the requested JoypleUIType
 * from the intent and adds the first fragment. Fragments report back through the FragmentAware
 * methods, which update the title and the back, menu and close buttons to match the top of the
 * back stack. Back presses and back-button taps both go through fragmentPushBack, guarded by a
 * shared sync flag so rapid presses are ignored while one is pending.
 */
package com.galvano.platform.account.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.galvano.platform.Joyple;
import com.galvano.platform.account.JoypleAuthService;
import com.galvano.platform.account.core.JoypleUIType;
import com.galvano.platform.account.ui.common.BaseFragment;
import com.galvano.platform.account.ui.common.FragmentAware;
import com.galvano.platform.account.ui.common.FragmentType;
import com.galvano.platform.account.ui.common.JoypleActivity;
import com.galvano.platform.account.ui.custom.LocalTextView;
import com.galvano.platform.account.ui.custom.SlideMenu;
import com.galvano.platform.account.ui.fragment.JoypleAccountSettingFragment;
import com.galvano.platform.account.ui.fragment.JoypleDeleteAccountFragment;
import com.galvano.platform.account.ui.fragment.JoypleFacebookRestrictionLinkFragment;
import com.galvano.platform.account.ui.fragment.JoypleLoginFragment;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.JoypleLoadingManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.policy.model.JoyplePolicyInfo;
import com.galvano.platform.common.policy.model.PolicyType;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.MessageUtils;
import com.galvano.platform.common.webview.JoypleWebViewManager;

import java.util.List;

/**
 * Each back-stack entry's name is parsed with FragmentType.valueOf, so every entry added through
 * the base class must be named after a FragmentType constant, or Enum.valueOf throws
 * IllegalArgumentException.
 */
public class JoypleMainActivity extends JoypleActivity implements FragmentAware {
    private static String TAG = JoypleUtil.GetClassTagName(JoypleMainActivity.class);

    private RelativeLayout mMainBackground;

    private RelativeLayout mMainLayout;
    private SlideMenu      mSlidingMenu;

    private RelativeLayout mBtnBack;
    private RelativeLayout mBtnMenu;
    private RelativeLayout mBtnClose;
    private LocalTextView mTxtTitle;

    private RelativeLayout mLayoutGames;
    private ImageButton    mBtnGames;
    private LocalTextView mTxtGames;

    private RelativeLayout mLayoutCommunity;
    private ImageButton    mBtnCommunity;
    private LocalTextView mTxtCommunity;

    private ImageButton    mBtnHelp;
    private LocalTextView mTxtHelp;

    private ImageButton    mBtnClauses;
    private LocalTextView mTxtClauses;

    private ImageButton    mBtnDelete;
    private LocalTextView mTxtDelete;

    private RelativeLayout mLayoutGDPR;
    private ImageButton mBtnGDPR;

    // ui synchronize object
    private final Object mBtnSyncLock = new Object();
    /**
     * Guarded by mBtnSyncLock; true while a back action is pending, so a second press is rejected
     * by flagStartSync until flagEndSync clears it.
     */
    private boolean      mbBtnSync    = false;

    /**
     * Requested screen mode, defaulting to LOGIN_UI when the intent has no extras; also picks the
     * login title wording and whether the menu button comes back after popping to the root.
     */
    private JoypleUIType mUiType;

    /**
     * Type of the first fragment added in init; the title falls back to it when the stack is
     * popped to its root, and it decides whether the help button sends customer details.
     */
    private FragmentType mMainFragmentType;

    private View mDecorView;
    /**
     * System UI visibility flags captured once in onCreate, so every later hideSoftHomeKey call
     * starts from the same original flags.
     */
    private int  mUiOption;


    /**
     * If the shared main context is missing, the activity finishes before any view is looked up.
     * In that path every view field stays null, which is why setMainVisibility and fragmentOnStart
     * check for null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (JoypleGameInfoManager.GetInstance().getMainContext() == null) {
            Log.d(TAG, "Galvano.getStaticContext() is null");
            this.finish();
            return;
        }

        // A fresh LayoutParams replaces the window attributes, leaving only FLAG_DIM_BEHIND set,
        // with half-strength dimming over whatever lies behind the activity.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.5f;

        this.getWindow().setAttributes(params);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        mDecorView = this.getWindow().getDecorView();
        mUiOption = this.getWindow().getDecorView().getSystemUiVisibility();

        JoypleUtil.hideSoftHomeKey(mDecorView, mUiOption);

        // The content view must be set before the findViewById calls below, since all those views
        // live in the tree built by getViewWithCustomMenu, including the menu items inside the
        // slide menu.
        setContentView(getViewWithCustomMenu());
        setContentViewId(JR.id("joyple_main_content"));

        mMainBackground = (RelativeLayout) this.findViewById(JR.id("joyple_main_background"));

        mMainLayout = (RelativeLayout) this.findViewById(JR.id("joyple_main_layout"));

        mBtnBack = (RelativeLayout) this.findViewById(JR.id("joyple_main_pre_btn"));
        mBtnMenu = (RelativeLayout) this.findViewById(JR.id("joyple_menu_btn"));
        mBtnClose = (RelativeLayout) this.findViewById(JR.id("joyple_main_close_btn"));

        mLayoutGames = (RelativeLayout) this.findViewById(JR.id("joyple_menu_game_layout"));
        mLayoutCommunity = (RelativeLayout) this.findViewById(JR.id("joyple_menu_community_layout"));
        mLayoutGDPR = (RelativeLayout) this.findViewById(JR.id("joyple_menu_gdpr_layout"));

        mBtnGames = (ImageButton) this.findViewById(JR.id("joyple_menu_game_btn"));
        mBtnCommunity = (ImageButton) this.findViewById(JR.id("joyple_menu_community_btn"));
        mBtnHelp = (ImageButton) this.findViewById(JR.id("joyple_menu_help_btn"));
        mBtnClauses = (ImageButton) this.findViewById(JR.id("joyple_menu_clauses_btn"));
        mBtnDelete = (ImageButton) this.findViewById(JR.id("joyple_menu_delete_btn"));
        mBtnGDPR = (ImageButton) this.findViewById(JR.id("joyple_menu_gdpr_btn"));

        mTxtTitle = (LocalTextView) this.findViewById(JR.id("joyple_main_title_text"));

        mTxtGames = (LocalTextView) this.findViewById(JR.id("joyple_menu_game_text"));
        mTxtCommunity = (LocalTextView) this.findViewById(JR.id("joyple_menu_community_text"));
        mTxtHelp = (LocalTextView) this.findViewById(JR.id("joyple_menu_help_text"));
        mTxtClauses = (LocalTextView) this.findViewById(JR.id("joyple_menu_clauses_text"));
        mTxtDelete = (LocalTextView) this.findViewById(JR.id("joyple_menu_delete_text"));

        // The menu labels are filled from the localized string table at creation time; the title
        // text is set separately by setMainTitle as fragments change.
        mTxtGames.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_see_more_galvano_games"));
        mTxtCommunity.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_see_more_community"));
        mTxtHelp.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_see_more_game_customer_support"));
        mTxtClauses.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_see_more_term_of_use"));
        mTxtDelete.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_see_more_delete_platform_account"));

        init();
    }

    /**
     * Hiding the navigation keys again on every regained focus undoes the system restoring them,
     * for example after a dialog or the keyboard takes focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            JoypleUtil.hideSoftHomeKey(mDecorView, mUiOption);
        }
    }

    /**
     * The main layout is inflated without a parent. The menu layout is inflated with the SlideMenu
     * as parent only so its layout params resolve (attachToRoot is false), and is then handed to
     * setMenu.
     */
    private View getViewWithCustomMenu() {
        View v = this.getLayoutInflater().inflate(JR.layout("joyple_main"), null);
        mSlidingMenu = (SlideMenu) v.findViewById(JR.id("joyple_main_base"));

        View menu = this.getLayoutInflater().inflate(JR.layout("joyple_menu"), mSlidingMenu, false);
        mSlidingMenu.setMenu(menu);

        return v;
    }

    /**
     * Wires the shared listeners, sets the default visibility of the optional menu entries, then
     * creates the first fragment for the requested UI type.
     */
    private void init() {
        mMainBackground.setOnClickListener(mOnClickListener);

        mBtnBack.setOnClickListener(mOnClickListener);
        mBtnMenu.setOnClickListener(mOnClickListener);
        mBtnClose.setOnClickListener(mOnClickListener);

        mBtnDelete.setOnClickListener(mOnClickListener);
        mBtnGames.setOnClickListener(mOnClickListener);
        mBtnCommunity.setOnClickListener(mOnClickListener);
        mBtnHelp.setOnClickListener(mOnClickListener);
        mBtnClauses.setOnClickListener(mOnClickListener);
        mBtnGDPR.setOnClickListener(mOnClickListener);

        // Touch listeners only recolor the label under each button; clicks are still handled by
        // mOnClickListener because onTouch returns false.
        mBtnDelete.setOnTouchListener(mOnTouchListener);
        mBtnGames.setOnTouchListener(mOnTouchListener);
        mBtnCommunity.setOnTouchListener(mOnTouchListener);
        mBtnHelp.setOnTouchListener(mOnTouchListener);
        mBtnClauses.setOnTouchListener(mOnTouchListener);
        mBtnGDPR.setOnTouchListener(mOnTouchListener);

        // Delete, games and community entries start hidden, and the back button is INVISIBLE
        // rather than GONE so the title bar keeps its layout.
        mBtnDelete.setVisibility(View.GONE);
        mTxtDelete.setVisibility(View.GONE);

        mBtnBack.setVisibility(View.INVISIBLE);

        mLayoutGames.setVisibility(View.GONE);
        mLayoutCommunity.setVisibility(View.GONE);
        mLayoutGDPR.setVisibility(View.GONE);

        // The privacy options entry is shown only when the IAA module reports that privacy options
        // are required.
        if (Joyple.IAA.IsPrivacyOptionsRequirement()) {
            mLayoutGDPR.setVisibility(View.VISIBLE);
        }

        mUiType = JoypleUIType.LOGIN_UI;

        // The mode comes from the int extra "joyple_main_ui_type", with 0 passed to
        // JoypleUIType.valueOf when the key is absent; with no extras at all the LOGIN_UI default
        // above stands.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            int uitype = bundle.getInt("joyple_main_ui_type", 0);
            mUiType = JoypleUIType.valueOf(uitype);
        }

        // Each branch records mMainFragmentType before calling setMainTitle, because setMainTitle
        // and later back navigation read that field. Only the settings and guest-link modes show
        // the menu button, and the restriction-link mode hides it.
        switch (mUiType) {
            case LOGIN_UI:
            case SWITCH_ACCOUNT_UI:
                JoypleLoginFragment loginFragment = new JoypleLoginFragment();

                // Login and switch-account share one fragment, which supplies its own type; the
                // title then differs by mUiType in setMainTitle.
                this.mMainFragmentType = loginFragment.getFragmentType();

                setMainTitle(mMainFragmentType);

                addFragment(loginFragment);
                break;
            case ACCOUNT_SETTING_UI:
                this.mBtnMenu.setVisibility(View.VISIBLE);

                JoypleAccountSettingFragment accountSettingFragment = new JoypleAccountSettingFragment();
                accountSettingFragment.setFragmentType(FragmentType.JOYPLE_ACCOUNT_SETTING);

                this.mMainFragmentType = FragmentType.JOYPLE_ACCOUNT_SETTING;

                setMainTitle(mMainFragmentType);

                addFragment(accountSettingFragment);
                break;
            case GUEST_ACCOUNT_LINK_UI:
                this.mBtnMenu.setVisibility(View.VISIBLE);
                this.mBtnDelete.setVisibility(View.GONE);
                this.mTxtDelete.setVisibility(View.GONE);

                JoypleAccountSettingFragment accountLinkFragment = new JoypleAccountSettingFragment();
                accountLinkFragment.setFragmentType(FragmentType.JOYPLE_GUEST_ACCOUNT_LINK_UI);

                this.mMainFragmentType = FragmentType.JOYPLE_GUEST_ACCOUNT_LINK_UI;

                setMainTitle(mMainFragmentType);

                addFragment(accountLinkFragment);
                break;
            case FACEBOOK_RESTRICTION_LINK_UI:
                this.mBtnMenu.setVisibility(View.GONE);
                this.mBtnDelete.setVisibility(View.GONE);
                this.mTxtDelete.setVisibility(View.GONE);

                JoypleFacebookRestrictionLinkFragment joypleFacebookRestrictionLinkFragment = new JoypleFacebookRestrictionLinkFragment();
                joypleFacebookRestrictionLinkFragment.setFragmentType(FragmentType.JOYPLE_FACEBOOK_RESTRICTION_LINK);

                this.mMainFragmentType = FragmentType.JOYPLE_FACEBOOK_RESTRICTION_LINK;

                setMainTitle(mMainFragmentType);

                addFragment(joypleFacebookRestrictionLinkFragment);
                break;
        }
    }

    /**
     * Maps a fragment type to a localized title string; types not listed here leave the current
     * title unchanged.
     */
    private void setMainTitle(FragmentType fragmentType) {
        switch (fragmentType) {
            case JOYPLE_LOGIN:
                // JOYPLE_LOGIN serves two modes: LOGIN_UI gets the login title, and any other mode
                // (in practice SWITCH_ACCOUNT_UI) gets the switch-account title.
                if (mUiType == JoypleUIType.LOGIN_UI) {
                    mTxtTitle.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_login_title"));
                } else {
                    mTxtTitle.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_switch_account_title"));
                }
                break;
            case JOYPLE_ACCOUNT_SETTING:
                mTxtTitle.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_account_settings_title"));
                break;
            case JOYPLE_GUEST_ACCOUNT_LINK_UI:
                mTxtTitle.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_link_account_title"));
                break;
            case JOYPLE_REGISTER:
            case JOYPLE_ENROLL:
                mTxtTitle.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_register_title"));
                break;
            case JOYPLE_FIND_PASSWORD:
                mTxtTitle.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_finding_password"));
                break;
            case JOYPLE_DELETE_ACCOUNT:
                mTxtTitle.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_withdraw_withdraw_top_title"));
                break;
            case JOYPLE_CHANGE_PASSWORD:
            case JOYPLE_CHANGE_PASSWORD_CONFIRM:
                mTxtTitle.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_email_change_password"));
                break;
            case JOYPLE_FACEBOOK_RESTRICTION:
                mTxtTitle.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("facebook_sign_in_termination_title"));
                break;
            case JOYPLE_FACEBOOK_RESTRICTION_LINK:
                mTxtTitle.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("facebook_sign_in_termination_link_account_title"));
                break;
        }
    }

    /**
     * Fetches the policy list asynchronously and opens the terms page in a web view without a
     * title bar once the result arrives.
     */
    private void showPolicyWebView() {
        Joyple.Common.RequestPolicyInfo(this, new IJoypleResultCallback<List<JoyplePolicyInfo>>() {
            @Override
            public void onResult(JoypleResult<List<JoyplePolicyInfo>> result) {
                // On failure an error toast built from the error code is shown and no web view
                // opens.
                if (result.isSuccess() == false) {
                    MessageUtils.showErrorToast(JoypleMainActivity.this, result.getErrorCode());
                    return;
                }

                String url = "";

                List<JoyplePolicyInfo> policyInfoList = result.getContent();
                // Every entry is scanned and no break is taken, so when several entries are
                // SERVICE or SERVICE_AD the URL of the last one in the list wins. If none matches,
                // url keeps its initial value.
                for (JoyplePolicyInfo policyInfo : policyInfoList) {
                    if (policyInfo.getType() == PolicyType.SERVICE_AD || policyInfo.getType() == PolicyType.SERVICE) {
                        url = policyInfo.getUrl();
                    }
                }

                final boolean useTitle = false;
                Joyple.Common.ShowWebview(JoypleMainActivity.this, useTitle, url, r -> { });
            }
        });
    }

    /**
     * One listener for all buttons, dispatched by comparing view ids against the fields looked up
     * in onCreate.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == mMainBackground.getId()) {
                JoypleMainActivity.this.hideSoftKeyboard(mMainBackground);
            } else if (id == mBtnBack.getId()) {
                fragmentPushBack();
            } else if (id == mBtnMenu.getId()) {
                if (mSlidingMenu.isShowMenu()) {
                    mSlidingMenu.closeMenu();
                } else {
                    mSlidingMenu.openMenu();
                }
            } else if (id == mBtnClose.getId()) {
                // If the top back-stack entry is the JOYPLE_FACEBOOK_RESTRICTION screen, close
                // behaves like back and pops it instead of closing the activity.
                final int backStackEntryCount = _fragmentManager.getBackStackEntryCount();
                if (backStackEntryCount > 0) {
                    final FragmentType fragmentType = FragmentType.valueOf(_fragmentManager.getBackStackEntryAt(backStackEntryCount - 1).getName());
                    if (fragmentType == FragmentType.JOYPLE_FACEBOOK_RESTRICTION) {
                        fragmentPushBack();
                        return;
                    }
                }
                // Otherwise the activity finishes with result code 15012, the same code
                // fragmentPushBack uses when the back stack is empty.
                JoypleMainActivity.this.setResult(15012);
                JoypleMainActivity.this.finish();
            } else if (id == mBtnGames.getId()) {
                // getUrlWithLanguage appends a lang parameter with "&", which assumes the base URL
                // already carries a query string, as this one does.
                String url = getUrlWithLanguage("https://games.galvano.com/?platform=Y");
                String title = LanguageDataAdapter.GetInstance().getLocalizeString("ui_joycitygame_joycitygame_top_title");

                JoypleWebViewManager.GetInstance().showWebView(JoypleMainActivity.this, true, url, title, null);
            } else if (id == mBtnCommunity.getId()) {
                // The community URL is requested asynchronously. On failure nothing is shown, and
                // the result of the web view itself is ignored.
                IJoypleResultCallback<String> callback = new IJoypleResultCallback<String>() {
                    @Override
                    public void onResult(JoypleResult<String> result) {
                        if (result.isSuccess()) {
                            String url = result.getContent();
                            final boolean useTitle = false;
                            Joyple.Common.ShowWebview(JoypleMainActivity.this, useTitle, url, r -> { });
                        }
                    }
                };

                JoypleGameInfoManager.GetInstance().requestCommunityUrl(callback);
            } else if (id == mBtnHelp.getId()) {
                // Only when the activity was opened on account settings are the stored game
                // nickname, server name and user-field JSON passed to customer service; every
                // other mode sends empty strings.
                if (mMainFragmentType == FragmentType.JOYPLE_ACCOUNT_SETTING) {
                    String idpGameNickName = JoypleGameInfoManager.GetInstance().getCustomerGameNickName();
                    String idpGameServerName = JoypleGameInfoManager.GetInstance().getCustomerGameServerName();
                    String idpUserFieldsJson = JoypleGameInfoManager.GetInstance().getCustomerUserFieldsJson();
                    JoypleAuthService.GetInstance().showCustomerServiceByUI(JoypleMainActivity.this, idpGameNickName, idpGameServerName, idpUserFieldsJson, new IJoypleResultCallback<Void>() {
                        @Override
                        public void onResult(final JoypleResult<Void> result) {

                        }
                    });
                } else {
                    JoypleAuthService.GetInstance().showCustomerServiceByUI(JoypleMainActivity.this, "", "", "", new IJoypleResultCallback<Void>() {
                        @Override
                        public void onResult(final JoypleResult<Void> result) {

                        }
                    });
                }
            } else if (id == mBtnClauses.getId()) {
                showPolicyWebView();
            } else if (id == mBtnDelete.getId()) {
                // The menu is closed before switching so the delete screen is not covered by the
                // open slide menu.
                mSlidingMenu.closeMenu();

                fragmentSwitch(new JoypleDeleteAccountFragment());
            } else if (id == mBtnGDPR.getId()) {
                Joyple.IAA.ShowPrivacyOptionsForm(JoypleMainActivity.this, new IJoypleResultCallback<Void>() {
                    @Override
                    public void onResult(final JoypleResult<Void> result) {

                    }
                });
            }
        }
    };


    /**
     * Gives the menu labels a pressed state: white while a button is held, gray again on release
     * or cancel. The privacy options button has no label, so it matches no branch.
     */
    private final View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int id = v.getId();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (id == mBtnGames.getId()) {
                        mTxtGames.setTextColor(JR.colorData("JoypleWhiteText"));
                    } else if (id == mBtnCommunity.getId()) {
                        mTxtCommunity.setTextColor(JR.colorData("JoypleWhiteText"));
                    } else if (id == mBtnHelp.getId()) {
                        mTxtHelp.setTextColor(JR.colorData("JoypleWhiteText"));
                    } else if (id == mBtnClauses.getId()) {
                        mTxtClauses.setTextColor(JR.colorData("JoypleWhiteText"));
                    } else if (id == mBtnDelete.getId()) {
                        mTxtDelete.setTextColor(JR.colorData("JoypleWhiteText"));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (id == mBtnGames.getId()) {
                        mTxtGames.setTextColor(JR.colorData("JoypleGrayText"));
                    } else if (id == mBtnCommunity.getId()) {
                        mTxtCommunity.setTextColor(JR.colorData("JoypleGrayText"));
                    } else if (id == mBtnHelp.getId()) {
                        mTxtHelp.setTextColor(JR.colorData("JoypleGrayText"));
                    } else if (id == mBtnClauses.getId()) {
                        mTxtClauses.setTextColor(JR.colorData("JoypleGrayText"));
                    } else if (id == mBtnDelete.getId()) {
                        mTxtDelete.setTextColor(JR.colorData("JoypleGrayText"));
                    }
                    break;
            }
            // Returning false leaves the event unconsumed, so the view's normal handling still
            // runs and onClick fires.
            return false;
        }
    };

    /**
     * Appends the app's language as a lang query parameter. Example: language "ja" turns base URL
     * u into u + "&lang=ja"; an unsupported code such as "fr", or null, falls through to
     * "&lang=ko".
     */
    private String getUrlWithLanguage(String url) {
        String language = JoypleGameInfoManager.GetInstance().getJoypleLanguage();

        if ("ko".equals(language)) {
            return url + "&lang=ko";
        } else if ("en".equals(language)) {
            return url + "&lang=en";
        } else if ("ja".equals(language)) {
            return url + "&lang=ja";
        } else if ("zh".equals(language)) {
            return url + "&lang=zh";
        } else if ("zt".equals(language)) {
            return url + "&lang=zt";
        }

        return url + "&lang=ko";
    }

    /**
     * Called as a fragment starts. LAYER-type fragments show the back button and hide the menu
     * button, and the restriction-link fragment hides the close button so that flow cannot be
     * dismissed.
     */
    @Override
    public void fragmentOnStart(BaseFragment fragment) {
        if (fragment.getFragmentType().getMenuType() == FragmentType.MenuType.LAYER) {
            if (mBtnBack != null) {
                mBtnBack.setVisibility(View.VISIBLE);
            }

            if (mBtnMenu != null) {
                mBtnMenu.setVisibility(View.INVISIBLE);
            }
        }

        if (fragment.getFragmentType().equals(FragmentType.JOYPLE_FACEBOOK_RESTRICTION_LINK)) {
            mBtnClose.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Replaces the current fragment through the base class and retitles the bar to the new
     * fragment's type.
     */
    @Override
    public void fragmentSwitch(BaseFragment fragment) {
        switchFragment(fragment);
        setMainTitle(fragment.getFragmentType());

        // The close button is hidden on the UI thread, since fragments may call this from a
        // callback on another thread.
        if (fragment.getFragmentType().equals(FragmentType.JOYPLE_FACEBOOK_RESTRICTION_LINK)) {
            JoypleUtil.runUIThread(() -> {
                mBtnClose.setVisibility(View.INVISIBLE);
            });
        }
    }

    /**
     * Runs on the UI thread and handles one back step in priority order: ignore while loading,
     * else close an open menu, else finish if nothing is stacked, else pop and restore the bar to
     * match the new top.
     */
    @Override
    public void fragmentPushBack() {
        JoypleUtil.runUIThread(() -> {
            // While a loading indicator is showing, the press is dropped but the sync flag is
            // still cleared so the next press is accepted.
            if (JoypleLoadingManager.GetInstance().isLoading(JoypleMainActivity.this)) {
                JoypleMainActivity.this.flagEndSync();
                return;
            }

            // An open slide menu consumes the back step by closing, without popping any fragment.
            if (mSlidingMenu.isShowMenu()) {
                mSlidingMenu.closeMenu();
                JoypleMainActivity.this.flagEndSync();
                return;
            }

            // With no back-stack entries the root fragment is showing, so back closes the activity
            // with result code 15012.
            if (_fragmentManager.getBackStackEntryCount() == 0) {
                JoypleMainActivity.this.setResult(15012);
                JoypleMainActivity.this.finish();
                return;
            }

            // The flag is cleared and the keyboard hidden before popping, so the next press can
            // start once this one is handled.
            JoypleMainActivity.this.flagEndSync();
            JoypleMainActivity.this.hideSoftKeyboard(mMainBackground);

            // The remaining stack depth at which the bar counts as back at the root is 1 after a
            // pop that returns true, and 2 when popFragment returns false. Example: popFragment
            // returns true and 1 entry remains, so 1 <= 1 and the back button hides.
            int setVisibleBtnBackBackStackCount = 1;
            if (popFragment() == false) {
                setVisibleBtnBackBackStackCount = 2;
            }
            // At the root the back button hides, the menu button returns for the settings and
            // guest-link modes, and the title reverts to mMainFragmentType.
            if (_fragmentManager.getBackStackEntryCount() <= setVisibleBtnBackBackStackCount) {
                mBtnBack.setVisibility(View.INVISIBLE);

                if (mUiType == JoypleUIType.GUEST_ACCOUNT_LINK_UI || mUiType == JoypleUIType.ACCOUNT_SETTING_UI) {
                    mBtnMenu.setVisibility(View.VISIBLE);
                }

                setMainTitle(mMainFragmentType);
            } else {
                // Deeper in the stack the title follows the new top entry, whose name must be a
                // FragmentType constant. A MAIN menu-type fragment hides the back button even
                // though entries remain.
                FragmentType lastBackStackType = FragmentType.valueOf(_fragmentManager.getBackStackEntryAt(_fragmentManager.getBackStackEntryCount() - 1).getName());

                setMainTitle(lastBackStackType);
                if (lastBackStackType.getMenuType() == FragmentType.MenuType.MAIN) {
                    mBtnBack.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Finishes the activity for any fragment, without setting a result code.
     */
    @Override
    public void fragmentFinish(BaseFragment fragment) {
        JoypleMainActivity.this.finish();
    }

    /**
     * mMainLayout is null if onCreate finished early, so the call then does nothing.
     */
    @Override
    public void setMainVisibility(int visibility) {
        if (mMainLayout != null)
            mMainLayout.setVisibility(visibility);
    }


    /**
     * Test-and-set under mBtnSyncLock: returns true and sets the flag only if it was clear.
     * Example: two quick back presses; the first gets true, the second gets false and is dropped
     * until fragmentPushBack calls flagEndSync.
     */
    @Override
    public boolean flagStartSync() {
        synchronized (mBtnSyncLock) {
            if (mbBtnSync) {
                return false;
            }

            mbBtnSync = true;

            JoypleLogger.d(TAG + "Starting async Joyple UI Btn");
            return true;
        }
    }

    /**
     * Clears the flag unconditionally, so calling it without a matching flagStartSync is harmless.
     */
    @Override
    public void flagEndSync() {
        synchronized (mBtnSyncLock) {
            JoypleLogger.d(TAG + "Ending async Joyple UI Btn");
            mbBtnSync = false;
        }
    }

    /**
     * Back never reaches the default Activity handling. All navigation goes through
     * fragmentPushBack, which finishes the activity itself when the stack is empty.
     */
    @Override
    public void onBackPressed() {
        // The restriction-link flow cannot be left with the back key, either when it is the main
        // screen or when it sits on top of the stack.
        if (mMainFragmentType == FragmentType.JOYPLE_FACEBOOK_RESTRICTION_LINK) {
            return;
        }

        final int backStackEntryCount = _fragmentManager.getBackStackEntryCount();
        if (backStackEntryCount > 0) {
            final FragmentType fragmentType = FragmentType.valueOf(_fragmentManager.getBackStackEntryAt(backStackEntryCount - 1).getName());
            if (fragmentType == FragmentType.JOYPLE_FACEBOOK_RESTRICTION_LINK) {
                return;
            }
        }

        // If a previous back press is still pending, the sync flag is set and this press is
        // ignored.
        if (JoypleMainActivity.this.flagStartSync() == false) {
            return;
        }

        fragmentPushBack();
    }
}
