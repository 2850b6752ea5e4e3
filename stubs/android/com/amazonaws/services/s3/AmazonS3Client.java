// Small replacement of the AWS SDK's AmazonS3Client (see TransferUtility): the credentials and
// the region, whose S3 endpoint is where uploads go when no backend is set.
package com.amazonaws.services.s3;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;

public class AmazonS3Client {
    private final BasicAWSCredentials credentials;
    private Region region;

    public AmazonS3Client(BasicAWSCredentials credentials) {
        this.credentials = credentials;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    /** e.g. https://s3-ap-southeast-2.amazonaws.com; https://s3.amazonaws.com with no region. */
    public String getEndpoint() {
        return region == null ? "https://s3.amazonaws.com" : "https://s3-" + region.getName() + ".amazonaws.com";
    }
}
