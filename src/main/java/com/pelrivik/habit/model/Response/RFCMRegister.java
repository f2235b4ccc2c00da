package com.pelrivik.habit.model.Response;

/**
 * Answer to the push token registration.
 */
public class RFCMRegister {
    private RResult result;

    public RResult getResult() {
        return result;
    }
}
