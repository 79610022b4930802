/*
 * Lists its launch extras as text, exactly as ExtrasActivity does.
 */
package io.aida.plato.activities.my_calendar

import io.aida.plato.activities.navigation.ExtrasActivity

class SelectSlotModalActivity : ExtrasActivity()
