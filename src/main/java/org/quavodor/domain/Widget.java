/*
 * Widgets a user can place; WidgetTable keeps a list of them per user.
 */
package org.quavodor.domain;

/**
 * ウィジェットとして使用できるページの識別ID。
 * WidgetTableで使用される。
 */
public enum Widget {

    GOOGLE_SEARCH, ACTIVE_USER_COUNT, PUBLIC_PROFILE, PUBLIC_BLOGS, PUBLIC_COMMUNITIES, FRIEND, FOOTMARK, MAIL, MAIL_ALERT

}
