package com.rallato.whatsapp.enums;

/**
 * List order; the type is the order_by value the product API takes.
 */
public enum SortType {
    NEW("new"),
    POPULAR("popular");

    /**
     * This string, not the constant's name, is what the API receives, so renaming NEW or POPULAR
     * changes nothing on the wire.
     */
    private final String type;

    SortType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
