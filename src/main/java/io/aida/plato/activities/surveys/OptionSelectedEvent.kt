package io.aida.plato.activities.surveys

/** Posted when an option of an anonymous survey is tapped. */
class OptionSelectedEvent(val questionId: String, val optionId: String)
