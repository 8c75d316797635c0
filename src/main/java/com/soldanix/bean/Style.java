package com.soldanix.bean;

/**
 * A speed or brightness picker item, shown by its label and number, such as "S1" or "B8".
 */
public class Style {
    private String label;
    private int value;

    public Style(String label, int value) {
        this.label = label;
        this.value = value;
    }

    @Override
    public String toString() {
        return label + value;
    }
}
