/*
 * Plain fields that Gson fills from an upload response's nosePrint object.
 */
package org.torbevel.kypsdk.net.str;

public class RESNosePrint {
    public String user_id;
    public String pet_id;
    public String method;
    public String mode;
}
