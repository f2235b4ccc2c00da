package com.pelrivik.habit.model.Common;

/**
 * One row of the Category table; category_color is a palette index (Definition.COLOR_CATEGORY_*).
 */
public class CategoryData {
    public int category_id;
    public String category_name;
    public int category_color;
    public int category_order;
}
