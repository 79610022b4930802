/*
 * A companion object holding one fixed string constant shared across the app.
 */
package io.aida.plato.model

class PostConstants {
    companion object {
        /** The type of change events that name no particular kind of item. */
        val default = "default"
    }
}
