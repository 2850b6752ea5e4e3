/*
 * Renders a bottom tab bar inside the hosting BaseActivity and turns taps into switches between
 * activities. Each tab tap plays a sound and calls setCurrentTab with suppressRouting false, which
 * starts that tab's activity without animation unless the tab is already current. The host
 * activity marks its own tab by calling setCurrentTab with suppressRouting true, which is the only
 * way currentTab changes and which restyles icons, markers and the avatar background. The centre
 * add button opens the new-beat sheet for signed-in, non-anonymous users and the anonymous prompt
 * for everyone else. The badge only refreshes when updateNotificationsCount is called.
 */
package com.velredex.android.Utility;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velredex.android.Activities.BaseActivity;
import com.velredex.android.Activities.MainActivityRework;
import com.velredex.android.Activities.NotificationActivity;
import com.velredex.android.Activities.ProfileActivityRework;
import com.velredex.android.Activities.SearchActivity;
import com.velredex.android.DataModels.User;
import com.velredex.android.R;
import com.velredex.android.Util.AudioManager;
import com.makeramen.roundedimageview.RoundedImageView;

public class CustomBottomNavigation extends RelativeLayout {

    /**
     * Tap targets inflated from the bottom_navigation layout; init gives each one a click
     * listener.
     */
    private View home;
        private View explore;
    private View add;
    private View notifications;
    private View profile;
    /**
     * Profile picture for the profile tab; init replaces its fullscreen-image click handler so
     * that tapping it navigates instead.
     */
    private LyfAvatar avatar;
    /**
     * Sits behind the avatar and is set to bright_mint while the profile tab is highlighted and to
     * dating_grey otherwise.
     */
    private RoundedImageView avatarBg;
    /**
     * Badge on the notifications tab, filled or hidden by updateNotificationsCount.
     */
    private TextView notificationsCount;

    /**
     * Host activity, taken by casting the constructor's context, so the view must be created with
     * a BaseActivity context; routing, sounds, user data and Glide loads all go through it.
     */
    private BaseActivity controllerActivity = null;
    /**
     * Tab the host has claimed: 0 home, 1 explore, 3 notifications, 4 profile, or -1 for none.
     * Only setCurrentTab with suppressRouting true changes it.
     */
    private Integer currentTab = 0;

    /**
     * When true, the profile tab always launches the profile activity and never highlights itself,
     * even while it is the current tab.
     */
    private Boolean externalProfile = false;

    /**
     * Indicators under the tabs; each styled case of setCurrentTab shows exactly one of them, and
     * tab -1 shows none.
     */
    private View homeMarker;
    private View exploreMarker;
    private View notificationsMarker;
    private View profileMarker;

    /**
     * Icons that Glide swaps between their plain and _selected drawables; the profile tab has no
     * icon here and is marked through avatarBg instead.
     */
    private ImageView homeIcon;
    private ImageView exploreIcon;
    private ImageView notificationsIcon;

    /**
     * Every constructor stores the host before calling init, because init reads
     * controllerActivity.
     */
    public CustomBottomNavigation(Context context) {
        super(context);
        controllerActivity = (BaseActivity) context;
        init();
    }

    public CustomBottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        controllerActivity = (BaseActivity) context;
        init();
    }

    public CustomBottomNavigation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        controllerActivity = (BaseActivity) context;
        init();
    }

    /**
     * Read on each setCurrentTab(4, ...) call, so it must be set before the profile tab is tapped.
     */
    public void setExternalProfile(Boolean externalProfile){
        this.externalProfile = externalProfile;
    }

    /**
     * Adds unread notifications and pending friend requests and shows the total, capped at "9+".
     * It hides the badge when there is no user or while tab 3 is current. For example, 3 and 2
     * show "5", while 4 and 7 make 11 and show "9+".
     */
    public void updateNotificationsCount(){
        if (controllerActivity.getUserManager() == null || controllerActivity.getUserManager().getUser() == null || currentTab == 3){
            notificationsCount.setVisibility(GONE);
            return;
        }

        int pending_notifications = 0;
        User user = controllerActivity.getUserManager().getUser();
        pending_notifications += user.getUnread_notification_count() + user.getPending_friend_request_count();

        if (pending_notifications > 0){
            if (pending_notifications > 9) {
                notificationsCount.setVisibility(VISIBLE);
                notificationsCount.setText("9+");
            } else {
                notificationsCount.setVisibility(VISIBLE);
                notificationsCount.setText(String.format("%d", pending_notifications));
            }
        } else {
            notificationsCount.setVisibility(GONE);
        }
    }

    /**
     * Does the same as the add button's listener, for callers outside this view.
     */
    public void showCreateBeatMenu() {
        AudioManager.Companion.getInstance(controllerActivity).playSound(R.raw.ui_plus);
        if (controllerActivity.getApp().auth.getCurrentUser() != null && !controllerActivity.getApp().auth.getCurrentUser().isAnonymous()){
            controllerActivity.showNewBeatBottomSheet();
        } else {
            controllerActivity.anonymousPopUp("create a new Experience");
        }
    }

    /**
     * Inflates the bar into this view, finds its children and wires every tap. It runs during
     * construction, while currentTab is still 0.
     */
    protected void init() {
        inflate(getContext(), R.layout.bottom_navigation, this);

        home = findViewById(R.id.home);
        explore = findViewById(R.id.explore);
        add = findViewById(R.id.new_beat);
        notifications = findViewById(R.id.notifications);
        profile = findViewById(R.id.profile);

        avatar = (LyfAvatar) findViewById(R.id.avatar);
        avatarBg = (RoundedImageView) findViewById(R.id.bg);
        notificationsCount = (TextView) findViewById(R.id.notifications_count);

        // currentTab is still 0 here, so the badge only stays hidden when there is no user or the
        // total is zero.
        updateNotificationsCount();

        avatar.setClickable(false);

        // Overrides the listener LyfAvatar installs in its own init, so tapping the picture
        // behaves like the profile tab.
        avatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioManager.Companion.getInstance(controllerActivity).playSound(R.raw.ui_navigation_tab);
                setCurrentTab(4,false);
            }
        });

        // Setup tab markers & icons
        homeMarker = (View) findViewById(R.id.home_marker);
        exploreMarker = (View) findViewById(R.id.explore_marker);
        notificationsMarker = (View) findViewById(R.id.notifications_marker);
        profileMarker = (View) findViewById(R.id.profile_marker);

        homeIcon = (ImageView) findViewById(R.id.home_icon);
        exploreIcon = (ImageView) findViewById(R.id.explore_icon);
        notificationsIcon = (ImageView) findViewById(R.id.notifications_icon);

        add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioManager.Companion.getInstance(controllerActivity).playSound(R.raw.ui_plus);
                if (controllerActivity.getApp().auth.getCurrentUser() != null && !controllerActivity.getApp().auth.getCurrentUser().isAnonymous()) {
                    controllerActivity.showNewBeatBottomSheet();
                } else {
                    controllerActivity.anonymousPopUp("create a new Experience");
                }
            }
        });

        // With no user loaded, the empty URL makes LyfAvatar show its template avatar.
        if (controllerActivity.getUserManager().getUser() != null) {
            avatar.loadImage(controllerActivity.getUserManager().getUser().getAvatarUrl());
        } else{
            avatar.loadImage("");
        }

        // Taps pass suppressRouting false, so they route to another activity unless the tab is
        // already current.
        home.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioManager.Companion.getInstance(controllerActivity).playSound(R.raw.ui_navigation_tab);
                setCurrentTab(0,false);
            }
        });
        explore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioManager.Companion.getInstance(controllerActivity).playSound(R.raw.ui_navigation_tab);
                setCurrentTab(1,false);
            }
        });
        notifications.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioManager.Companion.getInstance(controllerActivity).playSound(R.raw.ui_navigation_tab);
                setCurrentTab(3,false);
            }
        });
        profile.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioManager.Companion.getInstance(controllerActivity).playSound(R.raw.ui_navigation_tab);
                setCurrentTab(4,false);
            }
        });
    }

    /**
     * Either routes to a tab's activity or restyles the bar for that tab. Routing happens for a
     * tab that is not current when suppressRouting is false; otherwise the bar is restyled. For
     * example, with currentTab 1, setCurrentTab(0, false) starts MainActivityRework and leaves
     * currentTab at 1, while setCurrentTab(0, true) sets it to 0 and highlights home. Values with
     * no case, such as 2, only update currentTab when suppressRouting is true.
     */
    public void setCurrentTab(Integer tab, Boolean suppressRouting){

        // Glide will not start loads for a destroyed activity, so the whole method is skipped
        // then.
        if (controllerActivity.isDestroyed()){
            return;
        }

        // Computed before currentTab can change, so it compares against the tab the host last
        // claimed.
        Boolean isSelected = tab.equals(currentTab);
        Integer previousTab = currentTab;
        // Routed calls restore previousTab after starting the activity, so only suppressed calls
        // change the stored tab.
        if (suppressRouting) currentTab = tab;

        switch (tab) {
            case 0: // Home
                if (!isSelected && !suppressRouting) {
                    Intent intent = new Intent(controllerActivity, MainActivityRework.class);
                    // REORDER_TO_FRONT brings an existing instance of the activity to the front of
                    // the task instead of stacking a new one. The SKIP_ANIM extra goes to the
                    // target activity, and overridePendingTransition(0, 0) removes the window
                    // transition.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("SKIP_ANIM", true);
                    controllerActivity.startActivity(intent);
                    controllerActivity.overridePendingTransition(0, 0);
                    currentTab = previousTab;
                } else {
                    if (!controllerActivity.isDestroyed()) {
                        Glide.with(controllerActivity)
                                .load(R.drawable.home_selected)
                                .into(homeIcon);

                        Glide.with(controllerActivity)
                                .load(R.drawable.explore)
                                .into(exploreIcon);

                        Glide.with(controllerActivity)
                                .load(R.drawable.notifications)
                                .into(notificationsIcon);
                    }

                    // Only the home case scrolls the host's content back to the top when its tab
                    // is re-tapped.
                    controllerActivity.scrollToTop();

                    homeMarker.setVisibility(VISIBLE);
                    exploreMarker.setVisibility(INVISIBLE);
                    notificationsMarker.setVisibility(INVISIBLE);
                    profileMarker.setVisibility(INVISIBLE);

                    avatarBg.setImageResource(R.color.dating_grey);
                }
                break;
            // Same pattern as home, routing to SearchActivity, but without scrolling to the top.
            case 1: // Explore
                if (!isSelected && !suppressRouting) {
                    Intent intent = new Intent(controllerActivity, SearchActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("SKIP_ANIM", true);
                    controllerActivity.startActivity(intent);
                    controllerActivity.overridePendingTransition(0, 0);
                    currentTab = previousTab;
                } else {
                    if (!controllerActivity.isDestroyed()) {
                        Glide.with(controllerActivity)
                                .load(R.drawable.home)
                                .into(homeIcon);

                        Glide.with(controllerActivity)
                                .load(R.drawable.explore_selected)
                                .into(exploreIcon);

                        Glide.with(controllerActivity)
                                .load(R.drawable.notifications)
                                .into(notificationsIcon);
                    }

                    homeMarker.setVisibility(INVISIBLE);
                    exploreMarker.setVisibility(VISIBLE);
                    notificationsMarker.setVisibility(INVISIBLE);
                    profileMarker.setVisibility(INVISIBLE);

                    avatarBg.setImageResource(R.color.dating_grey);
                }
                break;
            // Routes to NotificationActivity. While this tab is current, updateNotificationsCount
            // hides the badge.
            case 3: // Notifications
                if (!isSelected && !suppressRouting) {
                    Intent intent = new Intent(controllerActivity, NotificationActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("SKIP_ANIM", true);
                    controllerActivity.startActivity(intent);
                    controllerActivity.overridePendingTransition(0, 0);
                    currentTab = previousTab;
                } else {
                    if (!controllerActivity.isDestroyed()) {
                        Glide.with(controllerActivity)
                                .load(R.drawable.home)
                                .into(homeIcon);

                        Glide.with(controllerActivity)
                                .load(R.drawable.explore)
                                .into(exploreIcon);

                        Glide.with(controllerActivity)
                                .load(R.drawable.notifications_selected)
                                .into(notificationsIcon);
                    }

                    homeMarker.setVisibility(INVISIBLE);
                    exploreMarker.setVisibility(INVISIBLE);
                    notificationsMarker.setVisibility(VISIBLE);
                    profileMarker.setVisibility(INVISIBLE);

                    avatarBg.setImageResource(R.color.dating_grey);
                }
                break;
            case 4: // Profile
                // The condition is inverted compared with the other tabs. The bar is only
                // highlighted for the user's own profile when it is already current or the call is
                // suppressed. In every other case, including any call while externalProfile is
                // true, ProfileActivityRework is started.
                if (!externalProfile && (isSelected || suppressRouting)) {
                    if (!controllerActivity.isDestroyed()) {
                        Glide.with(controllerActivity)
                                .load(R.drawable.home)
                                .into(homeIcon);

                        Glide.with(controllerActivity)
                                .load(R.drawable.explore)
                                .into(exploreIcon);

                        Glide.with(controllerActivity)
                                .load(R.drawable.notifications)
                                .into(notificationsIcon);
                    }

                    homeMarker.setVisibility(INVISIBLE);
                    exploreMarker.setVisibility(INVISIBLE);
                    notificationsMarker.setVisibility(INVISIBLE);
                    profileMarker.setVisibility(VISIBLE);

                    avatarBg.setImageResource(R.color.bright_mint);
                } else {
                    Intent intent = new Intent(controllerActivity, ProfileActivityRework.class);
                    // CLEAR_TOP finishes any activities above an existing ProfileActivityRework in
                    // the task and returns to it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("SKIP_ANIM", true);
                    controllerActivity.startActivity(intent);

                    controllerActivity.overridePendingTransition(0, 0);
                    currentTab = previousTab;
                }
                break;
            // Clears every highlight and never routes, for hosts that belong to no tab.
            case -1:
                if (!controllerActivity.isDestroyed()) {
                    Glide.with(controllerActivity)
                            .load(R.drawable.home)
                            .into(homeIcon);

                    Glide.with(controllerActivity)
                            .load(R.drawable.explore)
                            .into(exploreIcon);

                    Glide.with(controllerActivity)
                            .load(R.drawable.notifications)
                            .into(notificationsIcon);
                }

                homeMarker.setVisibility(INVISIBLE);
                exploreMarker.setVisibility(INVISIBLE);
                notificationsMarker.setVisibility(INVISIBLE);
                profileMarker.setVisibility(INVISIBLE);

                avatarBg.setImageResource(R.color.dating_grey);
                break;
        }
    }

    /**
     * Returns the tab last set with suppressRouting true, or 0 if no such call has been made.
     */
    public Integer getCurrentTab() {
        return currentTab;
    }
}
