// Stand-in for the Branch SDK's BranchError (see Branch): getMessage.
package io.branch.referral;

public class BranchError {
    private final String message;

    public BranchError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
