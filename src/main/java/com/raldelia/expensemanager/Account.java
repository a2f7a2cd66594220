package com.raldelia.expensemanager;

import java.math.BigDecimal;

/**
 * An account and its balance. Where it is passed to updateAccount the balance is a change to add,
 * not a new value.
 */
public class Account {
    private String account;
    private BigDecimal balance;
    // When the object was made. Stored in the accounts table's time column, which orders the
    // account names with the most recently used first.
    private long millis = System.currentTimeMillis();

    public Account() {
    }

    public Account(String account, BigDecimal balance) {
        this.account = account;
        this.balance = balance;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public long getMillis() {
        return millis;
    }
}
