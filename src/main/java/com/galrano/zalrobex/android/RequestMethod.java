package com.galrano.zalrobex.android;

/*
 * Constants for the request types.
 */
public class RequestMethod
{
    /**
     * Numeric codes for the request type: GET is 0 and POST is 1.
     */
    public static int GET				= 0;
    public static int POST				= 1;
}
