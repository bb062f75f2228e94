/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.zalrobex.http;

public class HttpConnector {

}
