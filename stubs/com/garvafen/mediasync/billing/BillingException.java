// Stand-in for the store's in-app billing service: thrown while another asynchronous operation runs.
package com.garvafen.mediasync.billing;

public class BillingException extends Exception {
    public BillingException(String message) {
        super(message);
    }
}
