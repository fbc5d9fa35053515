/*
 * Holds the details of a reported exception: its category, name, reason and call stack. Each
 * setter returns this, so calls can be chained. Only the category is set at construction, and the
 * other fields stay null until set. getCallStack returns the stored array itself.
 */
package com.mm.rifle.exception;

public class RifleException{

    private RifleExceptionType category;
    private String name;
    private String reason;
    private String[] callStack;

    public RifleException(RifleExceptionType category) {
        this.category = category;
    }

    public RifleExceptionType getCategory() {
        return category;
    }

    public RifleException setCategory(RifleExceptionType category) {
        this.category = category;
        return this;
    }

    public String getName() {
        return name;
    }

    public RifleException setName(String name) {
        this.name = name;
        return this;
    }

    public String getReason() {
        return reason;
    }

    public RifleException setReason(String reason) {
        this.reason = reason;
        return this;
    }

    public String[] getCallStack() {
        return callStack;
    }

    public RifleException setCallStack(String[] callStack) {
        this.callStack = callStack;
        return this;
    }
}
