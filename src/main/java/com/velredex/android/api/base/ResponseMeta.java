/*
 * Paging metadata that Gson fills from keys such as current_page and last_page, with per_page
 * stored as pageSize. The fields are package-private, and no accessors are declared here.
 */
package com.velredex.android.api.base;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponseMeta {
    @SerializedName("current_page")
    @Expose
    int currentPage;

    @SerializedName("from")
    @Expose
    int from;

    @SerializedName("last_page")
    @Expose
    int lastPage;

    @SerializedName("path")
    @Expose
    String path;

    @SerializedName("per_page")
    @Expose
    int pageSize;

    @SerializedName("to")
    @Expose
    int to;

    @SerializedName("total")
    @Expose
    int total;
}
