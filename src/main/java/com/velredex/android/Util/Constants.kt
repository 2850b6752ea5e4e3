package com.velredex.android.Util

object Constants {
    /**
     * What a report is about. UserManager.report and the report sheets dispatch on the position,
     * so the order is part of the meaning.
     */
    enum class ReportType { BEAT, POST, USER, THREAD, COMMENT }

    /**
     * What ViewAllActivity lists. Its name travels in the VIEW_ALL_TYPE extra, and the activity
     * dispatches on the position: 0 all experiences, 1 a category, 2-5 my/your experiences and
     * follows, 6 and 7 the recent and recommended lists, 9 the activity feed.
     */
    enum class ViewAllTypes { ALL, CATEGORY, MY_BEATS, YOUR_BEATS, MY_FOLLOWS, YOUR_FOLLOWS, RECENT, RECOMMENDED, ACTIVE, ACTIVITY_FEED }
}
