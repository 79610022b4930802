/*
 * A JsonObjects list under its own name; it adds no behaviour.
 */
package io.aida.plato.model;

import org.json.JSONArray;

public class ConnectItems extends JsonObjects {

    public ConnectItems(JSONArray array) {
        super(array);
    }
}
