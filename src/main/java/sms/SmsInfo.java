package sms;

/**
 * Mutable holder with no validation; unset fields stay null or zero.
 */
public final class SmsInfo {
    public String address;
    public double amount;
    public String category;
    public String label;
    public String message;
    public long timestamp;
}
