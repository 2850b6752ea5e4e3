/*
 * Abstract generic base that Gson fills from a JSON "data" array. getItems returns that list, or
 * null when the key is absent.
 */
package com.velredex.android.api.base;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public abstract class ListResponse<T> {
    @SerializedName("data")
    @Expose
    private ArrayList<T> data;

    public void setData(ArrayList<T> data){
        this.data = data;
    }
    public ArrayList<T> getItems(){
        return data;
    }

}
