/*
 * Abstract base whose public data field receives the JSON "data" value as type T.
 */
package com.velredex.android.api.base;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public abstract class SingleResponse<T> {
    @SerializedName("data")
    @Expose
    public T data;
}
