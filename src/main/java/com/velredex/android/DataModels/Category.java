/*
 * Describes one category that Jackson reads from or writes to JSON. Annotated fields are bound to
 * snake_case keys and keep boxed values that stay null when a key is missing. Besides the plain
 * accessors, getId gives the numeric id as text.
 */
package com.velredex.android.DataModels;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Null fields are dropped when Jackson writes. The four listed keys come first, in this order,
 * followed by lyf_link_flag and square_image_url.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "category_id",
        "name",
        "sort_by",
        "age_restricted_flag"
})
public class Category implements Serializable
{
    // The id is a boxed Integer, so a missing or null category_id stays null, and getId checks for
    // that.
    @JsonProperty("category_id")
    private Integer category_id;
    @JsonProperty("name")
    private String name;
    @JsonProperty("sort_by")
    private Integer sort_by;
    @JsonProperty("age_restricted_flag")
    private Integer age_restricted_flag;
    @JsonProperty("lyf_link_flag")
    private Integer lyf_link_flag;
    @JsonProperty("square_image_url")
    private String square_image_url;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("lyf_link_flag")
    public Integer getLyf_link_flag() {
        return lyf_link_flag;
    }
    @JsonProperty("lyf_link_flag")
    public void setLyf_link_flag(Integer lyf_link_flag) {
        this.lyf_link_flag = lyf_link_flag;
    }


    @JsonProperty("square_image_url")
    public String getSquare_image_url() {
        return square_image_url;
    }

    @JsonProperty("square_image_url")
    public void setSquare_image_url(String square_image_url) {
        this.square_image_url = square_image_url;
    }

    // category_id as text, for lists of topic ids.
    @JsonIgnore
    public String getId() {
        // For example, an id of 12 becomes "12". A null id returns null rather than the text
        // "null" that String.valueOf gives for a null object. JsonIgnore keeps this value out of
        // the JSON.
        return category_id == null ? null : String.valueOf(category_id);
    }

    @JsonProperty("category_id")
    public Integer getCategoryId() {
        return category_id;
    }

    @JsonProperty("category_id")
    public void setCategoryId(Integer category_id) {
        this.category_id = category_id;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("sort_by")
    public Integer getSortBy() {
        return sort_by;
    }

    @JsonProperty("sort_by")
    public void setSortBy(Integer sort_by) {
        this.sort_by = sort_by;
    }

    @JsonProperty("age_restricted_flag")
    public Integer getAgeRestrictedFlag() {
        return age_restricted_flag;
    }

    @JsonProperty("age_restricted_flag")
    public void setAgeRestrictedFlag(Integer age_restricted_flag) {
        this.age_restricted_flag = age_restricted_flag;
    }
}
