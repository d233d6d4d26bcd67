/*
 * Builds Google Analytics hits for app events and screen views and sends them through the tracker
 * held by the App singleton. Each public sender first sets the category to CATEGORY_APP, then
 * passes an action, and sometimes a label, to a private builder. The builders read the category
 * field, so it must be set before they run. Screen views are sent only when the screen differs
 * from the last one this instance sent. Accessibility approval is also saved in preferences so it
 * can be checked later.
 */
package com.telsavan.batterysaver.analytics;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.telsavan.batterysaver.App;
import com.telsavan.batterysaver.utils.PrefUtil;

public class EventSender {

    public static final String CATEGORY_APP = "Application";
    private static final String TAG = "EventSender";
    public static final String EVENT_BUY_NOW_CLICK = "Buy now click";
    public static final String EVENT_PRO_VERSION_PURCHASED = "Pro version purchased";
    public static final String EVENT_PROVERSION_POPUP_LEARN_MORE_CLICK = "Popup about Pro Click";
    public static final String EVENT_INFO_CLICK = "What is battery consumption?";
    public static final String EVENT_PROVERSION_POPUP_SHOW = "Popup about Pro Show";
    public static final String EVENT_RATING_POPUP_SHOW = "Rating popup Show";
    public static final String EVENT_RATING_POPUP_CLICK = "Rating popup Click";
    public static final String EVENT_RATING_POPUP_CLICK_LATER = "Rating popup Click Later";
    public static final String CLICK_NOTIFICATION = "ClickNotification";
    public static final String EVENT_NOTIFICATION_SHOWN = "Notification Show";
    /**
     * Same string as EVENT_NOTIFICATION_SHOWN, so TapJoy and generic notification shows arrive as
     * one action and differ only by label.
     */
    public static final String EVENT_TAPJOY_NOTIFICATION_SHOWN = EVENT_NOTIFICATION_SHOWN;
    public static final String EVENT_TAPJOY_NOTIFICATION_CLICK = "Notification Click";
    public static final String EVENT_TAP = "TAP";
    public static final String EVENT_KILL_APP = "Kill app";
    public static final String EVENT_PROLONG = "Prolong";
    public static final String EVENT_CALL_TO_RA = "Call to RA";
    public static final String EVENT_GP_INITIALISATION_FALSE = "GP Initialisation false";
    public static final String EVENT_LABEL_CALL_TO_RA_IMMEDIATELY = "Immediately after purchase";
    public static final String EVENT_LABEL_CALL_TO_RA_AFTER_LAUNCH = "After launch";
    public static final String EVENT_TOOLBOX_ICON_CLICK = "Toolbox icon click";
    public static final String EVENT_LANDING_ABOUT_PRO_SHOW = "Landing about Pro Show";
    //Accessibility events
    public static final String EVENT_ACCESSIBILITY_APPROVED = "Accessibility approved";
    public static final String HOME_SCREEN_LABEL = "Home screen";
    public static final String SCREEN_ENERGY_MODE = "Energy mode";
    public static final String SCREEN_ENERGY_MODE_EDIT = "Energy mode edition";
    public static final String SCREEN_PROLONGATION = "Prolongation";
    public static final String SCREEN_PROLONGATION_COMPLETE = "Prolongation complete";
    public static final String SCREEN_ACTIVATION_REQUIRED = "Activation Required";
    public static final String SCREEN_ACTIVATION_REQUIRED_AGAIN = "Activation Required Again";
    public static final String SCREEN_TOOLBOX = "Toolbox";
    public static final String SCREEN_BATTERY = "Battery";
    public static final String SCREEN_LANDING_ABOUT_PRO = "Landing about PRO";
    public static final String SCREEN_WIDGET = "Widget";
    /**
     * Read by every builder method; null until setCategory or a public sender sets it.
     */
    private String category;
    /**
     * Last screen this instance sent, used by sendScreen to skip repeats.
     */
    private String screen;

    /**
     * Returns a fresh instance on each call, so the last-screen state is not shared between
     * callers. A caller must keep its instance to get repeat suppression.
     */
    public static EventSender getInstance() {
        return new EventSender();
    }

    public EventSender setCategory(String category) {
        this.category = category;
        return this;
    }

    /**
     * Reads the flag that sendAccessibilityApprovedEvent writes under the same CATEGORY_APP group
     * and key; false until that method has run.
     */
    public boolean isAccessibilitySent(Context context) {
        return PrefUtil.getBoolean(context, CATEGORY_APP, "isAccessibilitySent", false);
    }

    public void sendScreen(String screen) {
        // Compares references, not content: the same constant passed twice in a row sends one
        // view, while an equal string built elsewhere is sent again.
        if (screen != this.screen) {
            this.screen = screen;

            Log.d(TAG, "send screen: " + screen);
            // The name is set on the shared tracker before the AppView hit is built, so the hit
            // carries it.
            App.get().getTracker().setScreenName(screen);
            App.get().getTracker().send(new HitBuilders.AppViewBuilder().build());
        }

    }


    /**
     * Each sender sets the category first because sendGoogleEventWithLabel reads the field rather
     * than taking it as an argument.
     */
    public void sendProlongEvent() {
        setCategory(CATEGORY_APP);
        sendEvent(EVENT_PROLONG);
    }

    public void sendKillAppEvent() {
        setCategory(CATEGORY_APP);
        sendEvent(EVENT_KILL_APP);
    }

    public void sendInfoClickEvent() {
        setCategory(CATEGORY_APP);
        sendEvent(EVENT_INFO_CLICK);
    }

    public void sendToolBoxIconClick() {
        setCategory(CATEGORY_APP);
        sendEvent(EVENT_TOOLBOX_ICON_CLICK);
    }

    public void sendAccessibilityApprovedEvent(Context context) {
        setCategory(CATEGORY_APP);
        sendEvent(EVENT_ACCESSIBILITY_APPROVED);
        // Saved only after the hit is handed to the tracker; if sending throws, the flag stays
        // false.
        PrefUtil.saveBoolean(context, CATEGORY_APP, "isAccessibilitySent", true);
    }

    public void sendRatingPopupShow() {
        setCategory(CATEGORY_APP);
        sendEvent(EVENT_RATING_POPUP_SHOW);
    }

    public void sendRatingPopupClick() {
        setCategory(CATEGORY_APP);
        sendEvent(EVENT_RATING_POPUP_CLICK);
    }

    public void sendRatingPopupClickLater() {
        setCategory(CATEGORY_APP);
        sendEvent(EVENT_RATING_POPUP_CLICK_LATER);
    }

    public void sendProPopupShow() {
        setCategory(CATEGORY_APP);
        sendEventWithLabel(EVENT_PROVERSION_POPUP_SHOW, HOME_SCREEN_LABEL);
    }

    public void sendProPopupMoreClick() {
        setCategory(CATEGORY_APP);
        sendEventWithLabel(EVENT_PROVERSION_POPUP_LEARN_MORE_CLICK, HOME_SCREEN_LABEL);
    }

    public void sendEventNotificationClick(String label) {
        setCategory(CATEGORY_APP);
        sendEventWithLabel(CLICK_NOTIFICATION, label);
    }

    public void sendEventNotificationShown(String label) {
        setCategory(CATEGORY_APP);
        sendEventWithLabel(EVENT_NOTIFICATION_SHOWN, label);

    }

    public void sendTapJoyEventNotificationClick(String label) {
        setCategory(CATEGORY_APP);
        sendEventWithLabel(EVENT_TAPJOY_NOTIFICATION_CLICK, label);
    }

    public void sendTapJoyEventNotificationShown(String label) {
        setCategory(CATEGORY_APP);
        sendEventWithLabel(EVENT_TAPJOY_NOTIFICATION_SHOWN, label);
    }


    /**
     * Forwards the label unchanged, using whatever category is currently set on this instance.
     */
    public void sendEventWithLabel(String eventName, String label) {
        Log.v(TAG, "send event with label: " + eventName + " label :" + label);
        sendGoogleEventWithLabel(eventName, label);
    }

    public void sendEvent(String eventName) {
        Log.v(TAG, "send event: " + eventName);
        // Passes null as the label, so plain events go through the same builder as labelled ones.
        sendGoogleEventWithLabel(eventName, null);
    }

    /**
     * Builds an event with category and action only and never calls setLabel. sendBuyNowClick uses
     * it, while sendBuyNowClickEmpty sends the same action with the literal label Empty.
     */
    private void sendEmptyParamsEvent(String eventName) {
        Log.v(TAG, "send empty params event: " + eventName);
        App.get().getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(eventName)
                .build());
    }


    private void sendGoogleEventWithLabel(String eventName, String label) {
        App.get().getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(eventName)
                .setLabel(label)
                .build());

    }

    /**
     * Same as sendGoogleEventWithLabel, but also attaches a numeric event value.
     */
    private void sendGoogleEventWithLabelValue(String eventName, String label, long value) {
        App.get().getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(eventName)
                .setLabel(label)
                .setValue(value)
                .build());
    }

    public void sendBuyNowClickEmpty() {
        setCategory(CATEGORY_APP);
        sendGoogleEventWithLabel(EVENT_BUY_NOW_CLICK, "Empty");
    }

    public void sendBuyNowClick() {
        setCategory(CATEGORY_APP);
        sendEmptyParamsEvent(EVENT_BUY_NOW_CLICK);
    }

    public void sendProVersionPurchased(){
        setCategory(CATEGORY_APP);
        sendEmptyParamsEvent(EVENT_PRO_VERSION_PURCHASED);
    }

    public void sendLandingAboutProShow() {
        setCategory(CATEGORY_APP);
        sendEmptyParamsEvent(EVENT_LANDING_ABOUT_PRO_SHOW);
    }

    /**
     * The action is always the GP initialisation false event; the caller's label carries the
     * detail.
     */
    public void sendEventGpInitialisation(String label) {
        setCategory(CATEGORY_APP);
        sendGoogleEventWithLabel(EVENT_GP_INITIALISATION_FALSE, label);
    }
}
