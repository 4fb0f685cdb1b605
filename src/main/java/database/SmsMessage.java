package database;

/**
 * One SMS as stored in the sms table: status 1 not answered, 2 answered by the server.
 */
public final class SmsMessage {

    public int status;
    public String number;
    public long timestamp;
    public String text;
}
