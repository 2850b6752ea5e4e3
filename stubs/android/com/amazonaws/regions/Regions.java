// Small replacement of the AWS SDK's Regions (see TransferUtility): the region the app names.
package com.amazonaws.regions;

public enum Regions {
    US_EAST_1("us-east-1"),
    AP_SOUTHEAST_2("ap-southeast-2");

    private final String name;

    Regions(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
