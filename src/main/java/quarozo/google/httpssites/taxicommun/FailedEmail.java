/*
 * Holds an email's recipient and body.
 */
package quarozo.google.httpssites.taxicommun;

public class FailedEmail {
    public String to;
    public String body;
}
