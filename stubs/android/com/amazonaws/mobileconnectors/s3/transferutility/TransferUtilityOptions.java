// Small replacement of the AWS SDK's TransferUtilityOptions (see TransferUtility): the size of
// the upload thread pool.
package com.amazonaws.mobileconnectors.s3.transferutility;

public class TransferUtilityOptions {
    private int transferThreadPoolSize = 2;

    public int getTransferThreadPoolSize() {
        return transferThreadPoolSize;
    }

    public void setTransferThreadPoolSize(int transferThreadPoolSize) {
        this.transferThreadPoolSize = transferThreadPoolSize;
    }
}
