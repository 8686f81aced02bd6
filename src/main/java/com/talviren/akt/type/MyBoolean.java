/*
 * Maps a yes/no choice to a string code: YES is "0" and NO is "1".
 */
package com.talviren.akt.type;

public enum MyBoolean {
    YES("0"),
    NO("1");

    private String values;

    private MyBoolean(String values) {
        this.values = values;
    }

    public String getValues() {
        return values;
    }
}
