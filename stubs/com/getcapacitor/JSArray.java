// Stand-in for Capacitor's Android bridge: a JSON array sent to the page.
package com.getcapacitor;

import org.json.JSONArray;

public class JSArray extends JSONArray {}
