/*
 * Holds one background entry's id and name as public fields.
 */
package com.pelrivik.habit.model.Common;

public class BackgroundData {
    public int bg_id;
    public String bg_name;
}
