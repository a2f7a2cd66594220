package com.raldelia.expensemanager;

import java.math.BigDecimal;

/**
 * A category with its running total and its type, TransactionDatabaseHandler.TYPE_WITHDRAW or
 * TYPE_DEPOSIT. Where it is passed to updateCategory the amount is a change to add.
 */
public class Category {
    private String category;
    private BigDecimal amount;
    private String type;
    // When the object was made. Stored in the category table's timestamp column, which orders the
    // category names with the most recently used first.
    private long millis = System.currentTimeMillis();

    public Category(String category, BigDecimal amount) {
        this.category = category;
        this.amount = amount;
    }

    public Category(String category, BigDecimal amount, String type) {
        this(category, amount);
        this.type = type;
    }

    public String getCategory() {
        return category;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getType() {
        return type;
    }

    public long getMillis() {
        return millis;
    }

    /**
     * True when the name, the amount (by value, so 5.0 equals 5.00) and the type are the same.
     */
    public boolean isSame(Category other) {
        return category.equals(other.getCategory()) && amount.compareTo(other.getAmount()) == 0
                && (type == null ? other.getType() == null : type.equals(other.getType()));
    }
}
