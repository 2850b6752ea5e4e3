package com.velredex.android.DataModels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The product of a purchase or subscription. type_id 6 marks video purchases.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Product {

    @JsonProperty("type_id")
    private Integer type_id;

    @JsonProperty("type_id")
    public Integer getType_id() {
        return type_id;
    }

    @JsonProperty("type_id")
    public void setType_id(Integer type_id) {
        this.type_id = type_id;
    }
}
