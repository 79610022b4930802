/*
 * Read-only fields a timeline card renders. Every field but type may be null.
 */
package io.aida.plato.components.lists

import java.util.Date

/** An item a timeline card can show; toString() gives its JSON. */
interface ComponentItem {
    val type: String
    val imageUrl: String?
    val title: String?
    val text: String?
    val createdTime: Date?
    val profileImageRes: Int?
}
