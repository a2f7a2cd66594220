package com.raldelia.expensemanager;

import java.math.BigDecimal;

/**
 * One row of the transactions table. The date is yyyy-MM-dd text; withdrawals have a negative
 * amount.
 */
public class Transaction {
    /**
     * A well-formed amount as typed, such as 5, 5. or .5. An empty field or a lone "." does not
     * match, so it is an invalid amount rather than a parse error.
     */
    public static final String AMOUNT_PATTERN = "\\d+\\.?\\d*|\\.\\d+";

    private int id;
    private String date;
    private String account;
    private BigDecimal amount;
    private String category;
    private String comment;

    public Transaction() {
    }

    public Transaction(String date, String account, BigDecimal amount, String category, String comment) {
        this.date = date;
        this.account = account;
        this.amount = amount;
        this.category = category;
        this.comment = comment;
    }

    public Transaction(int id, String date, String account, BigDecimal amount, String category, String comment) {
        this(date, account, amount, category, comment);
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
