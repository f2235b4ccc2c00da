package com.pelrivik.habit.model.Response;

/**
 * Outcome part of every server answer: code 0 (Definition.ERR_SUCCESS) or an error code and message.
 */
public class RResult {
    /**
     * When the answer has no code field, Gson leaves it at 0, which is ERR_SUCCESS.
     */
    public int code;
    public String msg;
}
