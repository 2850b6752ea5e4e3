// Small replacement of the AWS SDK's BasicAWSCredentials (S3 uploads, see
// mobileconnectors/s3/transferutility/TransferUtility): holds the key pair, which the
// replacement's unsigned PUT does not use.
package com.amazonaws.auth;

public class BasicAWSCredentials {
    private final String accessKey;
    private final String secretKey;

    public BasicAWSCredentials(String accessKey, String secretKey) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
    }
}
