/*
 * Response body of both MAPIService calls, which Gson fills by field name.
 */
package org.torbevel.kypsdk.net.str;

public class UploadResult {
    public String result;
    public String code;
    public String message;
    public RESNosePrint nosePrint;
}
